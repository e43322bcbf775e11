package com.raldano.kit.api.cache;

import e.b_2;
import e.m;

public interface Callback<T> {

    /**
     * fromCache tells the caller whether this response was served from the cache.
     */
    void onResponse(b_2<T> call, m<T> response, boolean fromCache);

    void onFailure(b_2<T> call, Throwable t);
}
