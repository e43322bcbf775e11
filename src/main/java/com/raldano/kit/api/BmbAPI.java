/*
 * Builds the kit's single Retrofit instance and turns service interfaces into callable objects.
 * Every request passes the JWT interceptor first, and every CacheCall return type goes through the
 * caching adapter.
 */
package com.raldano.kit.api;

import com.raldano.kit.api.cache.CacheCallAdapterFactory;
import com.raldano.kit.api.cache.CachingSystem;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The kit's API client: one Retrofit over an OkHttp client whose requests carry the app's JWT
 * (PublicParamInterceptor). Service methods return CacheCall and may carry @Cache.
 */
public class BmbAPI {

    /**
     * Where the JWT comes from. useJWT false sends requests without it.
     */
    public interface JWTGet {
        boolean useJWT();

        String getJWT();
    }

    private final Retrofit retrofit;

    public BmbAPI(String baseUrl, JWTGet jwtGet, CachingSystem cachingSystem) {
        PublicParamInterceptor interceptor = new PublicParamInterceptor();
        interceptor.setApiJwtGet(jwtGet);
        // The interceptor is this client's only one, so the JWT rule covers every call made
        // through this Retrofit.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        // Gson decodes replies, and RealCacheCall also uses it to re-encode bodies for the cache
        // and decode them back, so cached entries are JSON.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(new CacheCallAdapterFactory(cachingSystem))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
