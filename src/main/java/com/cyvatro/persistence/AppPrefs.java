/*
 * Each getter reads its key fresh from the file. Every flag defaults to false except the
 * record-video tip, which defaults to true. Writes use apply(), so the new value can be read back
 * at once while the disk write happens later. prefs() is package-private so that Persistence's
 * flags live in the same file.
 */
package com.cyvatro.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.app.App;

/**
 * The app's own flags, kept in the preferences file "app_prefs": the first launch (no splash
 * delay), the guide pages, the record-video tip and the favourites swipe hint. The swipe hint is
 * shown once per run of the app: clear(), called when the main screen goes, resets it. The other
 * flags stay.
 */
public class AppPrefs {
    private static final String PREFS = "app_prefs";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private static final String KEY_SWIPE_HINT_SHOWN = "swipe_hint_shown";
    private static final String KEY_RECORD_TIP_ENABLED = "record_tip_enabled";

    private static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    /**
     * Shared with Persistence.Flag, which reads and writes its own keys in this same file.
     */
    SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasLaunched() {
        return prefs().getBoolean(KEY_LAUNCHED, false);
    }

    public void markLaunched() {
        prefs().edit().putBoolean(KEY_LAUNCHED, true).apply();
    }

    public boolean isGuideShown() {
        return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void markGuideShown() {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
    }

    public boolean hasShownSwipeHint() {
        return prefs().getBoolean(KEY_SWIPE_HINT_SHOWN, false);
    }

    public void setSwipeHintShown(boolean shown) {
        prefs().edit().putBoolean(KEY_SWIPE_HINT_SHOWN, shown).apply();
    }

    public boolean isRecordTipEnabled() {
        // The default is true: the tip shows until it is turned off.
        return prefs().getBoolean(KEY_RECORD_TIP_ENABLED, true);
    }

    public void setRecordTipEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_RECORD_TIP_ENABLED, enabled).apply();
    }

    public void clear() {
        // Only the swipe-hint key is removed. The launch, guide and record-tip flags, and
        // Persistence's keys, survive.
        prefs().edit().remove(KEY_SWIPE_HINT_SHOWN).apply();
    }
}
