/*
 * Carries a failed HTTP status and its reason text.
 */
package com.raldano.kit.api;

/**
 * A reply that the server did not answer with a success status (HTTP 4xx/5xx). CacheCall hands it
 * to Callback.onFailure; getMsg is the text to show.
 */
public class APIException extends Exception {
    private final String msg;

    public APIException(int code, String msg) {
        // The exception message reads like "404 Not Found", while getMsg keeps only "Not Found".
        super(code + " " + msg);
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
