/*
 * Plugs CacheCall into Retrofit. For each service method returning CacheCall, it reads the
 * response type and the @Cache mode once, then wraps every Retrofit call of that method in a
 * RealCacheCall.
 */
package com.raldano.kit.api.cache;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets a service method return CacheCall&lt;T&gt;: wraps Retrofit's call with the method's @Cache mode
 * (none given: NO_CACHE).
 */
public class CacheCallAdapterFactory extends CallAdapter.Factory {
    private final CachingSystem cachingSystem;

    public CacheCallAdapterFactory(CachingSystem cachingSystem) {
        this.cachingSystem = cachingSystem;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, final Annotation[] annotations, final Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the type, so other adapters
        // get a chance.
        if (getRawType(returnType) != CacheCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("CacheCall must name its response type, e.g. CacheCall<BaseResponse>");
        }
        // For CacheCall<? extends Foo> this yields Foo, the type the converter produces.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        CacheMode mode = CacheMode.NO_CACHE;
        for (Annotation annotation : annotations) {
            if (annotation instanceof Cache) {
                mode = ((Cache) annotation).value();
            }
        }
        // A final copy, so the adapter below can capture it.
        final CacheMode cacheMode = mode;
        return new CallAdapter<Object, CacheCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public CacheCall<Object> adapt(Call<Object> call) {
                // The method's annotations travel along so RealCacheCall can ask Retrofit for the
                // same converters later.
                return new RealCacheCall<>(call, responseType, annotations, retrofit, cachingSystem, cacheMode);
            }
        };
    }
}
