/*
 * Stores raw response bytes and looks them up again by request.
 */
package com.raldano.kit.api.cache;

import retrofit2.Response;

import okhttp3.Request;

public interface CachingSystem {
    <T> byte[] getFromCache(Request request);

    <T> void addInCache(Response<T> response, byte[] data);
}
