/*
 * Runs one version check against the server and turns a newer release into a dialog intent. The
 * response handler compares the server's versionCode with AppInfo.versionCode. Only a newer one
 * builds a DownloadInfo through dialogIntent before the callback is called. Two static fields are
 * shared by all instances for the life of the process: DOWNLOAD_INFOS, which the dialog reads back
 * by key, and offeredVersionCode, which keeps automatic checks from repeating an offer. Receivers
 * of ACTION_NEW_VERSION are registered and unregistered through the two static helpers with the
 * same context.
 */
package com.cyvatro.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.app.AppContextProvider;
import com.cyvatro.app.AppInfo;
import com.cyvatro.response.VersionResponse;
import com.raldano.kit.api.cache.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server for the newest release. When it is newer than this app, its download is kept in
 * DOWNLOAD_INFOS, a local ACTION_NEW_VERSION broadcast goes out and the callback opens the dialog
 * class with the EXTRA_* values. The automatic check offers each version once while the app runs and
 * stays quiet otherwise; the manual one always answers, also for an up-to-date app and errors.
 */
public class AppUpdater {
    public static final String EXTRA_DOWNLOAD_KEY = "extra_download_key";
    public static final String EXTRA_CONTENT = "extra_content";
    public static final String EXTRA_VERSION = "extra_version";
    public static final String EXTRA_APK_SIZE = "extra_apk_size";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_APK_PATH = "extra_apk_path";
    public static final String EXTRA_FORCED = "extra_forced";
    /**
     * Prefixed with the class name, so the action string is unlikely to collide with other local
     * broadcasts.
     */
    public static final String ACTION_NEW_VERSION = AppUpdater.class.getName() + ".new_version";

    /**
     * The downloads the dialog can start, by the EXTRA_DOWNLOAD_KEY it was given.
     */
    public static final Map<String, DownloadInfo> DOWNLOAD_INFOS = new HashMap<>();

    /**
     * The version an automatic check offered last.
     */
    private static int offeredVersionCode;

    private final Activity activity;
    private final UpdateCallback callback;
    private final Class<?> dialogClass;

    public AppUpdater(Activity activity, UpdateCallback callback, Class<?> dialogClass) {
        this.activity = activity;
        this.callback = callback;
        this.dialogClass = dialogClass;
    }

    public static void check(Activity activity, UpdateCallback callback, Class<?> dialogClass) {
        new AppUpdater(activity, callback, dialogClass).checkForUpdate();
    }

    public static void registerNewVersionReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_NEW_VERSION));
    }

    public static void unregisterNewVersionReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public void checkForUpdate() {
        check(false);
    }

    public void checkForUpdateManually() {
        check(true);
    }

    private void check(final boolean manual) {
        UserApi.INSTANCE.checkVersion(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response, boolean fromCache) {
                // The reply can arrive after the screen has started closing; no dialog, toast or
                // error is shown then.
                if (activity.isFinishing()) {
                    return;
                }
                VersionResponse body = response.body();
                if (body == null || !body.isValid()) {
                    if (manual) {
                        ErrorHandler.handleResponseError(activity, body);
                    }
                } else if (body.data.versionCode > AppInfo.versionCode) {
                    // Sent on every check that finds a newer version, even when the offer below is
                    // suppressed.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_NEW_VERSION));
                    // An automatic check offers a version only if it differs from the last one
                    // offered; offeredVersionCode starts at 0, so the first newer version is
                    // always offered. A manual check records the code too, so a later automatic
                    // check stays quiet about that version.
                    if (manual || offeredVersionCode != body.data.versionCode) {
                        offeredVersionCode = body.data.versionCode;
                        callback.onNewVersion(activity, dialogIntent(body.data));
                    }
                } else if (manual) {
                    callback.onUpToDate(activity);
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                // Network failures are reported only to a manual check whose screen is still open.
                if (manual && !activity.isFinishing()) {
                    ErrorHandler.handle(activity, t);
                }
            }
        });
    }

    /**
     * An APK this release downloaded already is installed from its file; otherwise the dialog
     * downloads it.
     */
    private Intent dialogIntent(final VersionResponse.Version version) {
        String key = String.valueOf(version.versionCode);
        // apkSize is scaled by 1024 × 1024 and cast to int, e.g. 2 becomes 2097152. The folder is
        // the apk directory under the app's storage path, and the listener supplies the file name.
        DownloadInfo info = new DownloadInfo(version.downloadUrl, (int) (version.apkSize * 1024 * 1024),
                new File(AppContextProvider.getStoragePath(), "apk").getAbsolutePath(), new DownloadListener2() {
            @Override
            public String getApkName() {
                return "app-" + version.versionName + ".apk";
            }
        });
        info.setName(version.versionName);
        // The server marks a forced update with 1; any other value counts as optional.
        info.setForced(version.forced == 1);
        // Keyed by the version code as text, so a repeat check for the same version replaces the
        // earlier entry.
        DOWNLOAD_INFOS.put(key, info);

        Intent intent = new Intent(activity, dialogClass)
                .putExtra(EXTRA_DOWNLOAD_KEY, key)
                .putExtra(EXTRA_CONTENT, version.content)
                .putExtra(EXTRA_VERSION, version.versionName)
                .putExtra(EXTRA_APK_SIZE, version.apkSize)
                .putExtra(EXTRA_FORCED, info.isForced());
        File apk = new File(info.getFileName(), info.listener.getApkName());
        // The path is offered only when DownloadManager reports a result for this download id and
        // the file is still on disk; if either fails, the dialog gets the URL instead.
        if (DownloadManager.instance().getDownloadResult(info.getDownloadId()) && apk.exists()) {
            intent.putExtra(EXTRA_APK_PATH, apk.getAbsolutePath());
        } else {
            intent.putExtra(EXTRA_DOWNLOAD_URL, version.downloadUrl);
        }
        return intent;
    }
}
