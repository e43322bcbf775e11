/*
 * Moves every AppPrefs flag, and Persistence.firstLaunchFlag, away from its default, then calls
 * clear(). It checks that only the swipe hint goes back, while the launch, guide, record-tip and
 * first-launch state all survive.
 */
package com.cyvatro.persistence;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void clearOnlyResetsTheSwipeHint() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Preconditions: a fresh run has not launched yet and has the record tip on.
        assertFalse(prefs.hasLaunched());
        assertTrue(prefs.isRecordTipEnabled());
        assertTrue(Persistence.firstLaunchFlag.isFirstLaunch());
        prefs.markLaunched();
        prefs.markGuideShown();
        prefs.setRecordTipEnabled(false);
        prefs.setSwipeHintShown(true);
        Persistence.firstLaunchFlag.markDone();

        // what the main screen does when it goes
        prefs.clear();

        assertFalse(prefs.hasShownSwipeHint());
        assertTrue(prefs.hasLaunched());
        assertTrue(prefs.isGuideShown());
        assertFalse(prefs.isRecordTipEnabled());
        assertFalse(Persistence.firstLaunchFlag.isFirstLaunch());
    }
}
