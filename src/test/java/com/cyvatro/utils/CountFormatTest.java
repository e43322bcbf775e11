/*
 * Pins ArticleNavigator.formatCount for ints and server strings: below 10000 as is, from 10000 a
 * number of 万 with at most one decimal.
 */
package com.cyvatro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Like, play and comment counts as the lists show them.
 */
@RunWith(RobolectricTestRunner.class)
public class CountFormatTest {

    @Test
    public void countsFromTenThousandAreShownInTenThousandsRoundedDown() {
        assertEquals("9999", ArticleNavigator.formatCount(9999));
        assertEquals("1万", ArticleNavigator.formatCount(10000));
        // 12999 is 1.2999万 and the extra digits are cut, giving 1.2 rather than 1.3.
        assertEquals("1.2万", ArticleNavigator.formatCount(12999));
        assertEquals("120万", ArticleNavigator.formatCount(1200000));
    }

    @Test
    public void theServersTextCountsTooAndAMissingOneIsZero() {
        assertEquals("2.5万", ArticleNavigator.formatCount("25000"));
        assertEquals("0", ArticleNavigator.formatCount((String) null));
        // Non-numeric text gives 0, like null.
        assertEquals("0", ArticleNavigator.formatCount("many"));
    }
}
