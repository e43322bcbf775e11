/*
 * Stores and loads cached reply bytes as one file per request key, under an api-cache folder of
 * the app's cache directory. Reads and writes share the file helper, so both sides resolve the
 * same path for the same key.
 */
package com.raldano.kit.api.cache;

import com.raldano.kit.app.BaseApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import retrofit2.Response;

/**
 * Keeps each cached reply in a file of the app's cache directory, named by its CacheKeyFactory key.
 */
public class DiskCachingSystem implements CachingSystem {
    private final CacheKeyFactory keyFactory = new CacheKeyFactory.DefaultCacheKeyFactory();

    private File file(Request request) {
        // Needs BaseApplication.onCreate to have run, since instance() is null before it.
        File dir = new File(BaseApplication.instance().getCacheDir(), "api-cache");
        dir.mkdirs();
        return new File(dir, keyFactory.createCacheKey(request));
    }

    @Override
    public <T> byte[] getFromCache(Request request) {
        File file = file(request);
        if (!file.exists()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteArray();
        } catch (IOException e) {
            // An unreadable file counts as a miss, like a missing one.
            return null;
        }
    }

    @Override
    public <T> void addInCache(Response<T> response, byte[] data) {
        // Writing overwrites any earlier file for the same key.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file(response.raw().request())))) {
            sink.write(data);
        } catch (IOException e) {
            // the reply is simply not cached
        }
    }
}
