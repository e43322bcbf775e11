/*
 * Each check accepts only a non-null string that the whole pattern matches; null gives false.
 */
package com.cyvatro.utils;

import java.util.regex.Pattern;

/**
 * The rules of the login, register and profile forms.
 */
public class InputValidator {
    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /** 6 to 16 characters without spaces. */
    private static final Pattern PASSWORD = Pattern.compile("\\S{6,16}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
