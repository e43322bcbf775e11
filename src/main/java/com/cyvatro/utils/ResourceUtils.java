/*
 * Reads resources through the application object, so callers need no context, and converts dp to
 * pixels.
 */
package com.cyvatro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.cyvatro.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtils {

    public static String getString(int resId) {
        return App.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getInstance(), resId);
    }

    public static int dpToPx(Resources resources, int dp) {
        // The result is truncated: 3 dp at density 2.625 is 7.875, returned as 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * The asset's text (UTF-8), or null when it cannot be read.
     */
    public static String readAssetText(Context context, String name) {
        // try-with-resources closes the stream on every path; a missing asset or a read error
        // returns null.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens only once all bytes are collected, so a multi-byte character split
            // across two reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
