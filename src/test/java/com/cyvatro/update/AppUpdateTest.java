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
import com.cyvatro.ui.me.setting.SettingsActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        TestServer.start();
        // Robolectric gives each test a new Application; the singleton would keep an earlier one's.
        Field instance = DownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aNewerVersionOpensTheDialogAndItsDownloadShowsProgressThenInstalls() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent dialogIntent = awaitStarted(settings);
        assertEquals(UpdateDialog.class.getName(), dialogIntent.getComponent().getClassName());
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, dialogIntent).setup().get();
        assertEquals(dialog.getString(R.string.update_dialogTitle, "1.0.1"),
                ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());

        final List<Integer> percents = new ArrayList<>();
        final Intent[] finished = new Intent[1];
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadManager.ACTION_FINISH_DIALOG.equals(intent.getAction())) {
                    finished[0] = intent;
                } else {
                    percents.add(intent.getIntExtra(DownloadManager.EXTRA_PERCENT, -1));
                }
            }
        }, filter(DownloadManager.ACTION_UPDATE_DIALOG_PROGRESSBAR, DownloadManager.ACTION_FINISH_DIALOG));

        dialog.findViewById(R.id.update_positive_bt).performClick();
        assertTrue(dialog.isFinishing());
        // the status bar's notification, which the download updates
        int id = DownloadManager.hashDownloadUrl(dialogIntent.getStringExtra(AppUpdater.EXTRA_DOWNLOAD_URL));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(id);
        TestServer.idleUntil(() -> finished[0] != null);

        assertTrue(finished[0].getBooleanExtra(DownloadManager.EXTRA_DOWNLOAD_FINISH_RESULT, false));
        assertTrue(new File(finished[0].getStringExtra(DownloadManager.EXTRA_PATH)).length() > 256 * 1024);
        assertFalse(percents.isEmpty());
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        int percent = ((ProgressBar) shown.findViewById(R.id.update_notification_progress)).getProgress();
        assertTrue(percent > 0);
        assertEquals(percents.get(percents.size() - 1).intValue(), percent);
        assertNull(shadowOf(notifications).getNotification(id));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    @Test
    public void aManualCheckSaysUpToDateOrReportsAFailure() {
        int installed = AppInfo.versionCode;
        AppInfo.versionCode = 2;
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            click(settings.findViewById(R.id.update_rl));
            String upToDate = settings.getString(R.string.update_no_new_version);
            TestServer.idleUntil(() -> upToDate.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(settings).getNextStartedActivity());

            TestServer.stop();
            try {
                click(settings.findViewById(R.id.update_rl));
                String networkError = settings.getString(R.string.error_network);
                TestServer.idleUntil(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                TestServer.restart();
            }
        } finally {
            AppInfo.versionCode = installed;
        }
    }

    @Test
    public void settingsOpenTheHelpAndAboutPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // nobody is logged in: no password to change
        assertEquals(View.GONE, settings.findViewById(R.id.reset_pwd_rl).getVisibility());
        click(settings.findViewById(R.id.help_rl));
        click(settings.findViewById(R.id.about_rl));
        List<String> pages = new ArrayList<>();
        // the latest first
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null; ) {
            // the update check may open its dialog as well
            if (CommonBrowserActivity.class.getName().equals(started.getComponent().getClassName())) {
                pages.add(started.getStringExtra("url"));
            }
        }
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).endsWith("pages/about"));
        assertTrue(pages.get(1).endsWith("pages/help"));
    }
}
