/*
 * Shows a settings screen whose rows open the about and help pages in a browser activity, run a
 * manual update check, or open password reset. onCreate binds the views with ButterKnife and hides
 * the reset row when DBManager has no user. It also registers a new-version broadcast receiver and
 * fills in the version label, and onDestroy unregisters that receiver. Each onResume builds a
 * fresh AppUpdater and runs an automatic check, so the update row uses the updater from the latest
 * resume.
 */
package com.cyvatro.ui.me.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.AppConstants;
import com.cyvatro.R;
import com.cyvatro.app.AppInfo;
import com.cyvatro.dao.DBManager;
import com.cyvatro.log.Logger;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.home.ResetPasswordActivity;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.update.AppUpdater;
import com.cyvatro.update.UpdateCallback;
import com.cyvatro.update.UpdateDialog;

public class SettingsActivity extends SwipeBackActivity {

    private final static String TAG = "SettingsActivity";
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.reset_pwd_rl)
    View reset_pwd_rl;
    @BindView(R.id.version_tv)
    TextView version_tv;
    private AppUpdater updateChecker;
    /**
     * Registered in onCreate and unregistered in onDestroy. Its onReceive only logs, so a
     * new-version broadcast changes nothing on screen.
     */
    private BroadcastReceiver newVersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e(TAG, "new Version find!!!!!");
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction action) {

            }
        });
        // With no stored user the password-reset row is hidden, so the reset branch of onClick can
        // only be reached by a signed-in user.
        if (DBManager.INSTANCE.getUser() == null) {
            reset_pwd_rl.setVisibility(View.GONE);
        }

        AppUpdater.registerNewVersionReceiver(getFragmentActivity(), newVersionReceiver);

        version_tv.setText(getVersionText());
    }

    private String getVersionText() {
        // Builds the version name, a dot, then the last three digits of versionCode without zero
        // padding. For example, name "2.1" with versionCode 21005 gives "2.1.5", because 21005 %
        // 1000 = 5.
        return new StringBuilder(AppInfo.getVersionName()).append(".").append(AppInfo.versionCode % 1000).toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaced on every resume, so updateChecker is already set by the time a row click
        // reaches onClick after the first onResume.
        updateChecker = new AppUpdater(this, new UpdateCallback(), UpdateDialog.class);
        updateChecker.checkForUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUpdater.unregisterNewVersionReceiver(this, newVersionReceiver);

    }

    @OnClick({R.id.about_rl, R.id.help_rl, R.id.update_rl, R.id.reset_pwd_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_rl:
                CommonBrowserActivity.launch(SettingsActivity.this, AppConstants.ABOUT_URL, getString(R.string.me_about));
                break;
            case R.id.help_rl:
                CommonBrowserActivity.launch(SettingsActivity.this, AppConstants.HELP_URL, getString(R.string.me_help));
                break;
            case R.id.update_rl:
                updateChecker.checkForUpdateManually();
                break;
            case R.id.reset_pwd_rl:
                // The 100 is passed to ResetPasswordActivity.start, and this class does not
                // override onActivityResult.
                ResetPasswordActivity.start(this, 100);
                break;
        }
    }
}
