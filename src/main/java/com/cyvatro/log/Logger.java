/*
 * Each level method joins its parts and hands the result to the matching android.util.Log call.
 */
package com.cyvatro.log;

import android.util.Log;

/**
 * Logcat with the parts of a message joined: Logger.e(tag, "a=", a, ", b=", b).
 */
public class Logger {

    public static void verbose(String tag, Object... parts) {
        Log.v(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) uses String.valueOf, so a null part prints as "null". A
            // Throwable part adds only its toString(), not its stack trace.
            builder.append(part);
        }
        return builder.toString();
    }
}
