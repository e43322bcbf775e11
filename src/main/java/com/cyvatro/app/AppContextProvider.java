/*
 * Hands out the application context through App.getInstance() and works out the app's storage
 * folder, which the avatar path and other files are built on.
 */
package com.cyvatro.app;

import android.content.Context;

import java.io.File;

/**
 * The application context and the app's storage folders.
 */
public class AppContextProvider {

    public static Context getContext() {
        return App.getInstance();
    }

    /**
     * The app's folder on external storage, or its private files folder when there is none.
     */
    public static File getStorageDir(Context context) {
        // This is null when external storage is not available; the fallback to getFilesDir() keeps
        // the result non-null.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the folder if it is missing. The result is not checked, since the folder may
        // already exist.
        dir.mkdirs();
        return dir;
    }

    public static String getStoragePath() {
        return getStorageDir(getContext()).getAbsolutePath();
    }

    /**
     * Where the user's cropped avatar is written before it is uploaded.
     */
    public static File getAvatarFile(Context context, String userId) {
        // Each user gets one fixed name, so a new crop overwrites the old one. For example, user
        // id "42" gives avatar_42.jpg.
        return new File(getStorageDir(context), "avatar_" + userId + ".jpg");
    }
}
