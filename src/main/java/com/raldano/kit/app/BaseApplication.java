/*
 * Exposes the running application as a static Context once onCreate has run.
 */
package com.raldano.kit.app;

import android.app.Application;
import android.content.Context;

/**
 * The kit's application: keeps the running instance for code that has no Context of its own.
 */
public class BaseApplication extends Application {
    /**
     * Null until onCreate, so callers during startup get null.
     */
    private static BaseApplication sInstance;

    public static Context instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
