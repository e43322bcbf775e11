/*
 * Logs the joined contents directly, without utilcode's config switch, borders or stack head
 * lines.
 */
package com.blankj.utilcode.util;

import android.util.Log;

/**
 * Stand-in for utilcode's LogUtils (com.blankj:utilcode): the served 1.30.7 is AndroidX-based and its
 * LogUtils cannot load here without AndroidX's collection classes. Only the tagged calls the app
 * makes, written to logcat.
 */
public final class LogUtils {

    public static void vTag(String tag, Object... contents) {
        Log.v(tag, join(contents));
    }

    public static void dTag(String tag, Object... contents) {
        Log.d(tag, join(contents));
    }

    public static void eTag(String tag, Object... contents) {
        Log.e(tag, join(contents));
    }

    private static String join(Object... contents) {
        StringBuilder builder = new StringBuilder();
        for (Object content : contents) {
            builder.append(content);
        }
        return builder.toString();
    }
}
