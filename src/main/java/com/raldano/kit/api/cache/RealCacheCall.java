/*
 * Runs one Retrofit call under a cache mode, answering from a CachingSystem before the network,
 * after a failure, or both. Every answer goes through deliver to the main thread. readCache and
 * writeCache encode bodies with the call's own Retrofit converters, so stored and live replies
 * decode alike.
 */
package com.raldano.kit.api.cache;

import android.os.Handler;
import android.os.Looper;

import com.raldano.kit.api.APIException;
import com.raldano.kit.api.BmbResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A Retrofit call run under a CacheMode. Responses are stored as the converter's bytes under the
 * request's CacheKeyFactory key; callbacks run on the main thread, none after cancel().
 * DEFAULT and NO_CACHE leave the cache alone (DEFAULT: HTTP's own rules, and the client keeps no
 * HTTP cache).
 */
final class RealCacheCall<T> implements CacheCall<T> {
    private final Call<T> call;
    private final Type responseType;
    private final Annotation[] annotations;
    private final Retrofit retrofit;
    private final CachingSystem cachingSystem;
    private final CacheMode mode;

    RealCacheCall(Call<T> call, Type responseType, Annotation[] annotations, Retrofit retrofit,
                  CachingSystem cachingSystem, CacheMode mode) {
        this.call = call;
        this.responseType = responseType;
        this.annotations = annotations;
        this.retrofit = retrofit;
        this.cachingSystem = cachingSystem;
        this.mode = mode;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        enqueue(true, callback);
    }

    @Override
    public void enqueue(final boolean enableCacheResponse, final Callback<T> callback) {
        // Only these two modes look at the cache before the network; passing false skips it so the
        // caller gets only a fresh reply.
        if (enableCacheResponse && (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            Response<T> cached = readCache();
            if (cached != null) {
                deliver(callback, cached, null, true);
                // IF_NONE_CACHE_REQUEST stops at a hit. FIRST_CACHE_THEN_REQUEST goes on to the
                // network, so the callback can get onResponse twice, first with fromCache true.
                if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    return;
                }
            }
        }
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                if (response.isSuccessful()) {
                    writeCache(response);
                    deliver(callback, response, null, false);
                } else {
                    // Routing HTTP errors through onFailure lets REQUEST_FAILED_READ_CACHE fall
                    // back to the cache on a 404 or 500 too, not only on network errors.
                    onFailure(c, new APIException(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                Response<T> cached = enableCacheResponse && mode == CacheMode.REQUEST_FAILED_READ_CACHE ? readCache() : null;
                // A hit turns the failure into a response marked fromCache; a miss passes the
                // original error on.
                deliver(callback, cached, cached == null ? t : null, true);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final Throwable t, final boolean fromCache) {
        // Posting puts every callback on the main thread, cache hits included. When enqueue is
        // called from the main thread, even a hit arrives only after enqueue has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs, so a cancel between posting and running still
                // suppresses the callback.
                if (call.isCanceled()) {
                    return;
                }
                if (t != null) {
                    callback.onFailure(call, t);
                } else {
                    callback.onResponse(call, response, fromCache);
                }
            }
        });
    }

    private boolean cached() {
        return mode == CacheMode.REQUEST_FAILED_READ_CACHE || mode == CacheMode.IF_NONE_CACHE_REQUEST
                || mode == CacheMode.FIRST_CACHE_THEN_REQUEST;
    }

    private Response<T> readCache() {
        if (!cached()) {
            return null;
        }
        byte[] data = cachingSystem.getFromCache(buildRequest());
        if (data == null) {
            return null;
        }
        try {
            // Decodes the stored bytes with the converter a live reply of this method would use.
            T body = retrofit.<T>responseBodyConverter(responseType, annotations).convert(ResponseBody.create(data, null));
            // The rebuilt response is a bare 200 with none of the original headers.
            return Response.success(body);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Stores a successful reply; a BmbResponse is stored only when its errno is a success code.
     */
    private void writeCache(Response<T> response) {
        T body = response.body();
        // A null body, as Retrofit gives for a 204 reply, is never stored.
        if (!cached() || body == null || (body instanceof BmbResponse && !((BmbResponse) body).isSuccessful())) {
            return;
        }
        try {
            Buffer buffer = new Buffer();
            // The body is serialized back through the request-body converter, so the store holds
            // the re-encoded object rather than the bytes the server sent; readCache decodes it
            // the same way.
            retrofit.<T>requestBodyConverter(responseType, new Annotation[0], annotations).convert(body).writeTo(buffer);
            cachingSystem.addInCache(response, buffer.readByteArray());
        } catch (IOException | RuntimeException e) {
            // not cached: the reply itself still goes to the caller
        }
    }

    @Override
    public Response<T> execute() throws IOException {
        // The synchronous path never reads the cache, whatever the mode; it only stores a
        // successful reply.
        Response<T> response = call.execute();
        if (response.isSuccessful()) {
            writeCache(response);
        }
        return response;
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public CacheCall<T> clone() {
        // A clone keeps the mode and cache settings but wraps a fresh Retrofit call, which
        // Retrofit needs to run a request again.
        return new RealCacheCall<>(call.clone(), responseType, annotations, retrofit, cachingSystem, mode);
    }

    @Override
    public Request buildRequest() {
        return call.request();
    }

    @Override
    public Type responseType() {
        return responseType;
    }
}
