/*
 * Vibrates the device briefly when a recording hits its limit.
 */
package com.cyvatro.recorder;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * What happens when a recording reaches its longest length, beside the screen's own message: a
 * short vibration, so that a user who is not looking at the screen notices that recording stopped.
 */
public final class RecordLimitHandler {
    private static final long VIBRATE_MS = 300;

    private RecordLimitHandler() {
    }

    public static void onLimitReached(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService gives null where there is no vibrator service, and then nothing
        // happens.
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}
