/*
 * On process start, stores itself as the shared instance that other classes reach through
 * getInstance(), and records the screen size in pixels once. It then sets up the Umeng SDK with
 * the app key, the channel and the share targets WeChat, WeChat Moments, QQ and Sina, and installs
 * the crash screen.
 */
package com.cyvatro.app;

import android.util.DisplayMetrics;

import com.cyvatro.R;
import com.cyvatro.ui.CrashActivity;

import com.raldano.kit.app.BaseApplication;
import com.raldano.kit.umeng.UmengUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

public class App extends BaseApplication {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Null until onCreate runs, so getInstance() is only usable after the application has been
     * created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate() and before anything below, so the calls that follow can
        // already reach the app through getInstance().
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        UmengUtils.init(this, getString(R.string.umeng_app_key), getString(R.string.umeng_channel), false,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
        // an uncaught crash opens CrashActivity, which can restart the app from its launcher
        CaocConfig.Builder.create().errorActivity(CrashActivity.class).apply();
        CustomActivityOnCrash.install(this);
    }
}
