package com.cyvatro.app;

import android.util.DisplayMetrics;

import com.raldano.kit.app.BaseApplication;

public class App extends BaseApplication {
    public static int screenWidth;
    public static int screenHeight;

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
