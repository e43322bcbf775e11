/*
 * Reads the wall clock, which can jump when the system time changes.
 */
package com.cyvatro.utils;

public class TimeUtils {

    /**
     * Milliseconds since the epoch, e.g. to make file names unique.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
