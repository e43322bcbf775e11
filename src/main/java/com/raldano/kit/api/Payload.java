/*
 * Gson model for the registered JWT claims issuer, issued-at, expiry, audience and subject, mapped
 * by their short claim names.
 */
package com.raldano.kit.api;

import com.google.gson.annotations.SerializedName;

public class Payload {
    @SerializedName(value = "iss")
    public String iss;

    @SerializedName(value = "iat")
    public long iat;

    @SerializedName(value = "exp")
    public long exp;

    @SerializedName(value = "aud")
    public String aud;

    @SerializedName(value = "sub")
    public String sub;

    @Override
    public String toString() {
        return "Payload{" +
                "iss='" + iss + '\'' +
                ", iat=" + iat +
                ", exp=" + exp +
                ", aud='" + aud + '\'' +
                ", sub='" + sub + '\'' +
                '}';
    }
}
