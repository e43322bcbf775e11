/*
 * A singleton whose hook onActivityCreated takes the activity and does nothing with it.
 */
package com.cyvatro.push;

import android.app.Activity;

/**
 * Where push hooks into every screen. The app has no push service here (nothing registers a push
 * receiver and push is a service that is not rebuilt), so there is nothing to tell it.
 */
public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();
    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public void onActivityCreated(Activity activity) {
    }
}
