package com.raldano.kit.api.cache;

public enum CacheMode {
    /**
     * The value Cache falls back to when no mode is given.
     */
    DEFAULT,

    /**
     * Does not use the cache.
     */
    NO_CACHE,

    /**
     * If the request fails, the result stored in the cache is used
     */
    REQUEST_FAILED_READ_CACHE,

    /**
     * If there is a local cache, it is used. The request is not sent.
     * Otherwise the request is sent to obtain the data.
     */
    IF_NONE_CACHE_REQUEST,

    /**
     * First using the local cache, then requesting the network
     */
    FIRST_CACHE_THEN_REQUEST
}
