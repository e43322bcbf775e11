/*
 * Runs the update flow from SettingsActivity against TestServer. Opening settings starts an
 * automatic check that starts UpdateDialog, and the dialog's positive button starts a download
 * through DownloadManager. The Download receiver collects that download's local progress and
 * finish broadcasts, so it must be registered before the button is tapped or early broadcasts are
 * lost. setUp clears two static fields by reflection so each test starts as a fresh run, and
 * network failures are made by stopping the server and restarting it in finally.
 */
package com.cyvatro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvatro.ui.me.MeTesting.awaitStarted;
import static com.cyvatro.ui.me.MeTesting.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.app.AppInfo;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.home.ResetPasswordActivity;
import com.cyvatro.ui.me.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The update path from the settings screen: check, dialog, download with its notification, install.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the statics are cleared, because the settings screens check
        // for an update as soon as they are set up.
        TestServer.start();
        // Robolectric gives each test a new Application; the singleton would keep an earlier one's.
        Field instance = DownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // a new run of the app: no version offered yet
        Field offered = AppUpdater.class.getDeclaredField("offeredVersionCode");
        offered.setAccessible(true);
        offered.set(null, 0);
    }

    @Test
    public void aNewerVersionOpensTheDialogAndItsDownloadShowsProgressThenInstalls() throws Exception {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        // awaitStarted returns the activity that settings starts from its automatic check during
        // setup.
        Intent dialogIntent = awaitStarted(settings);
        assertEquals(UpdateDialog.class.getName(), dialogIntent.getComponent().getClassName());
        // back on the screen, the automatic check doesn't offer that version again; the manual one does
        int[] answers = new int[1];
        // The receiver counts answers to new-version checks; pausing and resuming runs the
        // automatic check again, and one answer shows it finished without starting a dialog.
        AppUpdater.registerNewVersionReceiver(settings, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers[0]++;
            }
        });
        screen.pause().resume();
        TestServer.idleUntil(() -> answers[0] == 1);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // A manual check offers the same version again, even though the automatic check has just
        // held it back.
        click(settings.findViewById(R.id.update_rl));
        assertEquals(UpdateDialog.class.getName(), awaitStarted(settings).getComponent().getClassName());
        // The dialog is built from the first intent, whose extras carry the download URL and key.
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, dialogIntent).setup().get();
        assertEquals(dialog.getString(R.string.update_dialogTitle, "1.0.1"),
                ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());

        // Registered before the click, so no progress or finish broadcast is missed.
        Download download = new Download(dialogIntent);
        dialog.findViewById(R.id.update_positive_bt).performClick();
        // The dialog finishes at once while the download carries on.
        assertTrue(dialog.isFinishing());
        TestServer.idleUntil(() -> download.finished != null);

        assertTrue(download.finished.getBooleanExtra(DownloadManager.EXTRA_DOWNLOAD_FINISH_RESULT, false));
        // The downloaded file must be over 256 * 1024 = 262144 bytes.
        assertTrue(new File(download.finished.getStringExtra(DownloadManager.EXTRA_PATH)).length() > 256 * 1024);
        assertFalse(download.percents.isEmpty());
        // the status bar's notification as the last progress left it
        Context app = RuntimeEnvironment.getApplication();
        // contentView is a RemoteViews; applying it into a FrameLayout inflates real views so the
        // progress bar's value can be read.
        View shown = download.taskNotification().contentView.apply(app, new FrameLayout(app));
        int percent = ((ProgressBar) shown.findViewById(R.id.update_notification_progress)).getProgress();
        assertTrue(percent > 0);
        // The bar must hold the last percent broadcast.
        assertEquals(download.percents.get(download.percents.size() - 1).intValue(), percent);
        assertNull(download.notification());
        // The installer is started on the application with the APK MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the next offer installs the downloaded file, which the installer gets by a content URI
        click(settings.findViewById(R.id.update_rl));
        // This overload of awaitStarted waits for an UpdateDialog intent in particular.
        UpdateDialog installDialog = Robolectric.buildActivity(UpdateDialog.class, awaitStarted(settings, UpdateDialog.class)).setup().get();
        installDialog.findViewById(R.id.update_positive_bt).performClick();
        Intent installFile = shadowOf(installDialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installFile.getAction());
        // The second install hands the already downloaded file over as a content URI rather than a
        // file path.
        assertEquals("content", installFile.getData().getScheme());
    }

    /**
     * What a download of the dialog's URL broadcasts: each percent and the end.
     */
    private static class Download extends BroadcastReceiver {
        /**
         * Percents in arrival order; -1 is stored if a progress intent carries no percent.
         */
        final List<Integer> percents = new ArrayList<>();
        final int id;
        final DownloadInfo info;
        Intent finished;

        Download(Intent dialogIntent) {
            // The id comes from hashing the dialog's download URL, and notification() looks up the
            // notification posted under that id.
            id = DownloadManager.hashDownloadUrl(dialogIntent.getStringExtra(AppUpdater.EXTRA_DOWNLOAD_URL));
            // The key from the dialog's intent finds the download's entry in the static
            // DOWNLOAD_INFOS map.
            info = AppUpdater.DOWNLOAD_INFOS.get(dialogIntent.getStringExtra(AppUpdater.EXTRA_DOWNLOAD_KEY));
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_UPDATE_DIALOG_PROGRESSBAR);
            filter.addAction(DownloadManager.ACTION_FINISH_DIALOG);
            // Both actions come through the application's LocalBroadcastManager.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(this, filter);
        }

        Notification notification() {
            Context app = RuntimeEnvironment.getApplication();
            // Returns the notification currently posted under the download's id, or null once it
            // is cancelled.
            return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        }

        /** The notification the download posts its progress in (cancelled at the end). */
        Notification taskNotification() throws ReflectiveOperationException {
            // The task's private field still holds the notification object after it is cancelled,
            // so its last progress can be read.
            Field notification = DownloadManager.DownloadTask.class.getDeclaredField("notification");
            notification.setAccessible(true);
            return (Notification) notification.get(info.getTask());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action other than the finish one is treated as progress.
            if (DownloadManager.ACTION_FINISH_DIALOG.equals(intent.getAction())) {
                finished = intent;
            } else {
                percents.add(intent.getIntExtra(DownloadManager.EXTRA_PERCENT, -1));
            }
        }
    }

    @Test
    public void aDownloadThatCannotReachTheServerSaysSoAndLeavesNoFile() {
        // Settings' automatic check starts the dialog while the server is still up.
        Intent dialogIntent = awaitStarted(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, dialogIntent).setup().get();
        Download download = new Download(dialogIntent);
        // The server is stopped only after the dialog is built, so the download alone fails.
        TestServer.stop();
        try {
            dialog.findViewById(R.id.update_positive_bt).performClick();
            TestServer.idleUntil(() -> download.finished != null);
        } finally {
            TestServer.restart();
        }
        // The default is true, so a finish intent without the result extra would fail the check.
        assertFalse(download.finished.getBooleanExtra(DownloadManager.EXTRA_DOWNLOAD_FINISH_RESULT, true));
        assertEquals(dialog.getString(R.string.update_downloading_toast_error_network), ShadowToast.getTextOfLatestToast());
        // No file is left at the reported path after a failed download.
        assertFalse(new File(download.finished.getStringExtra(DownloadManager.EXTRA_PATH)).exists());
        assertNull(download.notification());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void aManualCheckSaysUpToDateOrReportsAFailure() {
        // AppInfo.versionCode is static, so the installed value is saved and restored in finally;
        // set to 2, the server's offer is expected to count as up to date.
        int installed = AppInfo.versionCode;
        AppInfo.versionCode = 2;
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            click(settings.findViewById(R.id.update_rl));
            String upToDate = settings.getString(R.string.update_no_new_version);
            TestServer.idleUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
            // An up-to-date answer starts no dialog.
            assertNull(shadowOf(settings).getNextStartedActivity());

            TestServer.stop();
            try {
                click(settings.findViewById(R.id.update_rl));
                String networkError = settings.getString(R.string.error_network);
                // With the server stopped, the same manual check ends in the network error toast.
                TestServer.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                TestServer.restart();
            }
        } finally {
            AppInfo.versionCode = installed;
        }
    }

    @Test
    public void settingsOpenHelpAboutAndForAUserThePasswordChange() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // nobody is logged in: no password to change
        assertEquals(View.GONE, settings.findViewById(R.id.reset_pwd_rl).getVisibility());
        // Shows the app's version name.
        assertEquals("1.0.0.1", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
        click(settings.findViewById(R.id.help_rl));
        // Help and about open the in-app browser on URLs ending in pages/help and pages/about.
        assertTrue(awaitStarted(settings, CommonBrowserActivity.class).getStringExtra("url").endsWith("pages/help"));
        click(settings.findViewById(R.id.about_rl));
        assertTrue(awaitStarted(settings, CommonBrowserActivity.class).getStringExtra("url").endsWith("pages/about"));

        TestServer.login("13800000002");
        // A new settings screen is built after login, since the earlier one was set up with no one
        // logged in.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.reset_pwd_rl));
        ShadowActivity.IntentForResult reset = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ResetPasswordActivity.class.getName(), reset.intent.getComponent().getClassName());
        // The password change starts for result with request code 100.
        assertEquals(100, reset.requestCode);
    }
}
