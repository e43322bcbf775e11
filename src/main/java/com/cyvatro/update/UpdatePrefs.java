/*
 * Stores two update answers in a private preferences file, through a lazily created singleton
 * bound to the application object.
 */
package com.cyvatro.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.app.App;

import java.util.Date;

/**
 * The user's answers to the update dialog, kept in the app's preferences.
 */
public class UpdatePrefs {
    private static final String PREFS = "update_prefs";
    private static final String KEY_DECLINED = "update_declined";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static UpdatePrefs instance;

    private final SharedPreferences prefs;

    private UpdatePrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads arriving at the first use still get one instance.
     */
    public static synchronized UpdatePrefs getInstance() {
        if (instance == null) {
            instance = new UpdatePrefs(App.getInstance());
        }
        return instance;
    }

    public void setUpdateDeclined(boolean declined) {
        // apply changes the in-memory preferences at once and writes to disk in the background,
        // returning no result.
        prefs.edit().putBoolean(KEY_DECLINED, declined).apply();
    }

    public void setLastUpdateTime(Date time) {
        prefs.edit().putLong(KEY_LAST_UPDATE_TIME, time.getTime()).apply();
    }
}
