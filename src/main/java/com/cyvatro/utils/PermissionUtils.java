/*
 * Requests runtime permissions with a fixed request code, and starts the system package installer
 * on an APK file.
 */
package com.cyvatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.cyvatro.app.App;

import java.io.File;

public class PermissionUtils {
    /**
     * Every request from requestPermission reports back to onRequestPermissionsResult with 100.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Asks for the runtime permission unless it is granted already.
     */
    public static void requestPermission(Activity activity, String permission) {
        // If the permission is already granted, nothing is asked and no result callback follows.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    /**
     * Opens the system installer on a downloaded APK (shared through the manifest's FileProvider
     * from API 24 on).
     */
    public static void installApk(String path) {
        Context context = App.getInstance();
        File file = new File(path);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the application context is not an activity; the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
