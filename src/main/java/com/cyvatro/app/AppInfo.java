/*
 * Reads the version from the PackageManager each time it is asked, except versionCode, which is
 * fixed when the class is first used.
 */
package com.cyvatro.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version and channel of the installed app, read from its package and manifest.
 */
public class AppInfo {
    /**
     * Evaluated when the class is first loaded, so App must already be created. A failure here
     * surfaces as an ExceptionInInitializerError.
     */
    public static int versionCode = getPackageInfo().versionCode;

    private static PackageInfo getPackageInfo() {
        App app = App.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always be found, so a miss is turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * The distribution channel: the manifest's UMENG_CHANNEL meta-data.
     */
    public static String getChannelId() {
        App app = App.getInstance();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data block at all, or when the key is
            // missing.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
