/*
 * Builds a cache key for a request from its method, its URL and, for form-encoded or JSON bodies,
 * the body text, then hashes that key.
 */
package com.raldano.kit.api.cache;

import com.blankj.utilcode.util.LogUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public interface CacheKeyFactory {
    String CONTENT_TYPE_JSON = "application/json";
    String CONTENT_TYPE_FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    String createCacheKey(Request request);

    class DefaultCacheKeyFactory implements CacheKeyFactory {

        @Override
        public String createCacheKey(Request request) {
            StringBuilder keyBuilder = new StringBuilder();
            // Method and URL come first, so a bodiless GET yields the method, a space, the URL and
            // a newline before hashing.
            keyBuilder.append(request.method())
                    .append(" ").append(request.url());

            RequestBody body = request.body();
            if (body != null) {
                MediaType contentType = body.contentType();
                if (contentType != null) {
                    String ct = contentType.toString();
                    // The check uses contains, so a type with a parameter such as
                    // application/json; charset=utf-8 still matches; other bodies, like multipart,
                    // stay out of the key.
                    if (ct != null && (ct.contains(CacheKeyFactory.CONTENT_TYPE_FORM_URL_ENCODED)
                            || ct.contains(CacheKeyFactory.CONTENT_TYPE_JSON))) {
                        // only deal with CONTENT_TYPE_FORM_URL_ENCODED or Json Body
                        keyBuilder.append(bodyToString(body));
                    }
                }
            }

            keyBuilder.append("\n");
            String cacheKey = keyBuilder.toString();
            LogUtils.vTag("CacheCall", "key=> " + cacheKey);

            // Only the hash from CacheUtils.hashKey is returned; the readable key is just logged.
            return CacheUtils.hashKey(cacheKey);
        }

        /**
         * Writes the body into an in-memory buffer and reads it back as UTF-8; a null body gives
         * an empty string.
         */
        static String bodyToString(final RequestBody request) {
            try {
                final Buffer buffer = new Buffer();
                if (request != null) {
                    request.writeTo(buffer);
                } else {
                    return "";
                }
                return buffer.readUtf8();
            } catch (final IOException e) {
                return "did not work";
            }
        }
    }

}
