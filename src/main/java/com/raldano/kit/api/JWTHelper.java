/*
 * Formats a JWT as a bearer-scheme Authorization header value.
 */
package com.raldano.kit.api;

public class JWTHelper {

    /**
     * The Authorization header value that carries a JWT.
     */
    public static String getAuthorizationVal(String jwt) {
        return "Bearer " + jwt;
    }
}
