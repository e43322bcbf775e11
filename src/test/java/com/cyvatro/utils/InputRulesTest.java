/*
 * Pins InputValidator's phone, password and email rules at their edges and PasswordEncoder's
 * output, each test feeding valid input next to the nearest invalid ones.
 */
package com.cyvatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the login and register forms, and what is sent for a password.
 */
public class InputRulesTest {

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(InputValidator.isPhoneNumber("13812345678"));
        assertFalse(InputValidator.isPhoneNumber("23812345678"));
        // Ten and twelve digits both fail, so the length must be exactly eleven, and a null number
        // is rejected rather than thrown on.
        assertFalse(InputValidator.isPhoneNumber("1381234567"));
        assertFalse(InputValidator.isPhoneNumber("138123456789"));
        assertFalse(InputValidator.isPhoneNumber("1381234567a"));
        assertFalse(InputValidator.isPhoneNumber(null));
    }

    @Test
    public void passwordsAreSixToSixteenCharactersWithoutSpaces() {
        assertTrue(InputValidator.isPassword("abc123"));
        // Sixteen characters pass and seventeen fail, as six pass and five fail, so both ends of
        // the range are inclusive.
        assertTrue(InputValidator.isPassword("abcdefgh12345678"));
        assertFalse(InputValidator.isPassword("abc12"));
        assertFalse(InputValidator.isPassword("abcdefgh123456789"));
        assertFalse(InputValidator.isPassword("abc 123"));
    }

    @Test
    public void emailsNeedANameAndADottedDomain() {
        // Dots and a plus sign are allowed before the @, and the domain may have more than one
        // dot.
        assertTrue(InputValidator.isEmail("li.lei+music@example.com.cn"));
        assertFalse(InputValidator.isEmail("li.lei@example"));
        assertFalse(InputValidator.isEmail("@example.com"));
        assertFalse(InputValidator.isEmail("li lei@example.com"));
    }

    @Test
    public void passwordIsSentAsLowercaseHexMd5OfItsUtf8Bytes() {
        assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordEncoder.encode("123456"));
        // UTF-8, not the platform's charset
        assertEquals("66053eb2c90d699bcdc05f5a61f08a93", PasswordEncoder.encode("\u00e9"));
    }
}
