/*
 * Calls Activity.setTranslucent on API 30 and above, and below that reaches the non-public
 * convertToTranslucent by reflection, passing null for both the listener and the options. Any
 * failure, such as a missing method or class, is only logged, so the window then stays opaque and
 * the call never throws to its caller.
 */
package com.cyvatro.ui.lib;

import android.app.Activity;
import android.os.Build;

import com.cyvatro.log.Logger;

/**
 * Makes a screen's window translucent before it slides away, so the screen below shows through.
 */
public class SwipeUtils {

    public static void prepare(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.setTranslucent(true);
            } else {
                // Before API 30 the call is hidden; without it the slide shows a black background.
                Activity.class.getMethod("convertToTranslucent",
                        Class.forName("android.app.Activity$TranslucentConversionListener"),
                        Class.forName("android.app.ActivityOptions")).invoke(activity, null, null);
            }
        } catch (Exception e) {
            Logger.warn("SwipeUtils", "cannot make the window translucent: " + e);
        }
    }
}
