/*
 * Turns arbitrary request text into a fixed-length hex digest for use as a cache key.
 */
package com.raldano.kit.api.cache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    /**
     * The cache key of a request's text: its SHA-1 in hex, safe as a file name.
     */
    public static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, negatives included (-1 gives "ff"),
                // so the 20-byte digest yields 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
