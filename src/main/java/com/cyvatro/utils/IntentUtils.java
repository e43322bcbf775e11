/*
 * Tells whether any activity resolves an intent before it is started.
 */
package com.cyvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtils {

    /**
     * Whether some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only CATEGORY_DEFAULT activities, the ones an implicit
        // startActivity reaches.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
