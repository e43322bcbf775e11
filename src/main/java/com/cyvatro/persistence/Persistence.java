/*
 * Each Flag is a boolean key in AppPrefs' file. It reads as "first" until markDone() stores true,
 * and AppPrefs.clear() does not reset it.
 */
package com.cyvatro.persistence;

/**
 * Once-only flags, kept with AppPrefs' flags.
 */
public class Persistence {
    /**
     * The main screen's first opening, when it shows the user guide.
     */
    public static final Flag firstLaunchFlag = new Flag("main_first_launch_done");

    public static class Flag {
        private final String key;

        Flag(String key) {
            this.key = key;
        }

        public boolean isFirstLaunch() {
            // A key that is absent reads as false, so a flag counts as first until it is marked.
            return !AppPrefs.getInstance().prefs().getBoolean(key, false);
        }

        public void markDone() {
            AppPrefs.getInstance().prefs().edit().putBoolean(key, true).apply();
        }
    }
}
