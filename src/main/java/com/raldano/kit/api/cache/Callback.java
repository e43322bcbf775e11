/*
 * Receives a response, flagged when served from cache, or a failure.
 */
package com.raldano.kit.api.cache;

import retrofit2.Call;
import retrofit2.Response;

public interface Callback<T> {

    void onResponse(Call<T> call, Response<T> response, boolean fromCache);

    void onFailure(Call<T> call, Throwable t);
}
