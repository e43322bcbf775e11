/*
 * Thin wrappers over TextUtils and String.format, plus lenient number parsing.
 */
package com.cyvatro.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * 0 for a missing or malformed number.
     */
    public static long toLong(String text) {
        try {
            // Trimmed first, so " 42 " gives 42; a null text or "4.2" throws here and becomes 0.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
