/*
 * Sets up the status bar in one of two ways, chosen by API level. From Lollipop the window colours
 * the bar itself. On KitKat only a translucent bar exists, so a view fills in the colour. Below
 * KitKat both methods do nothing.
 */
package com.cyvatro.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring: a solid colour above the content, or a transparent bar over it.
 */
public class StatusBarHelper {

    /** A solid status bar of the given colour; the content starts below it. */
    public static void setColorNoTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar ignores setStatusBarColor, and the bar colour is drawn only
            // while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat draws no bar colour: a coloured view of the bar's height stands in for it.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decor = (ViewGroup) window.getDecorView();
            // Each call adds another such view to the decor.
            StatusBarView bar = new StatusBarView(activity);
            bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
            bar.setBackgroundColor(color);
            decor.addView(bar);
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                // Pads the screen's root view by the bar's height, so the screen starts below the
                // coloured view rather than under it.
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    /** A transparent status bar drawn over the screen's content (full-bleed screens). */
    public static void setStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN lays the content out under the bar, and LAYOUT_STABLE keeps the
            // insets the same as system bars show and hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the dimen is missing, and then the bar view gets zero height.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
