/*
 * Describes a cancellable, cloneable call run synchronously or asynchronously, whose async form
 * can be told whether a cached response may be delivered.
 */
package com.raldano.kit.api.cache;

import retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Request;

public interface CacheCall<T> {
    void enqueue(final Callback<T> callback);

    void enqueue(boolean enableCacheResponse, final Callback<T> callback);

    Response<T> execute() throws IOException;

    void cancel();

    CacheCall<T> clone();

    Request buildRequest();

    Type responseType();
}
