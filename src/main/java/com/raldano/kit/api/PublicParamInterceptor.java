/*
 * OkHttp interceptor that copies each request and, when a JWTGet is set and useJWT returns true,
 * adds an Authorization header built by JWTHelper; otherwise the request is sent unchanged.
 */
package com.raldano.kit.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class PublicParamInterceptor implements Interceptor {

    private BmbAPI.JWTGet jwtGet;

    PublicParamInterceptor() {
    }

    void setApiJwtGet(BmbAPI.JWTGet jwtGet) {
        this.jwtGet = jwtGet;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (jwtGet != null) {
            if (jwtGet.useJWT()) {
                // header() replaces any Authorization value the request already had.
                builder.header("Authorization", JWTHelper.getAuthorizationVal(jwtGet.getJWT()));
            }
        }
        return chain.proceed(builder.build());
    }
}
