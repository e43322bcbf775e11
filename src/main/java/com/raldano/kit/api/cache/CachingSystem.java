package com.raldano.kit.api.cache;

import e.m;

import okhttp3.Request;

/**
 * Stores responses as raw bytes. Entries are read back by request and written from a response.
 */
public interface CachingSystem {
    <T> byte[] getFromCache(Request request);

    <T> void addInCache(m<T> response, byte[] data);
}
