/*
 * Both overloads end in the same short toast; the resource overload uses getText, which keeps any
 * styling in the string.
 */
package com.cyvatro.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown through the application context so they outlive the screen that asks.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }

    public static void show(Context context, CharSequence text) {
        // The caller's context is used only to reach its application context.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
