/*
 * Static helpers that read the window, the configuration and the file system on each call; nothing
 * is cached.
 */
package com.cyvatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

/**
 * Soft keyboard and screen state, and the space left on a storage volume.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and the call is skipped then.
        if (manager != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * True when the window's visible part is smaller than its root view by more than a quarter:
     * the keyboard covers the rest.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // With a 2000 px root, a 1200 px visible frame gives 800 > 500, so the keyboard counts as
        // visible; a 1900 px frame gives 100 and it does not. The quarter uses integer division.
        return root.getHeight() - visible.height() > root.getHeight() / 4;
    }

    /**
     * Also tells whether the player's swipe gestures apply: they do while the player fills the
     * landscape screen.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static long getUsableSpace(String path) {
        // Bytes this app can use on the volume, which may be fewer than the free bytes; 0 when the
        // path names no partition.
        return new File(path).getUsableSpace();
    }

    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }
}
