/*
 * Drives a SwipeBackLayout from an activity's lifecycle. onActivityCreate clears the window and
 * decor backgrounds and creates the layout. onPostCreate moves the content into that layout and
 * turns the gesture off for a SwipeBackable screen that opts out. onPostCreate must follow
 * onActivityCreate, since it uses the layout that call creates.
 */
package com.cyvatro.ui.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Puts a screen's content into a SwipeBackLayout: the window itself turns transparent and the
 * content keeps the theme's background, so what lies below shows while it slides.
 */
public class SwipeBackHelper {
    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both backgrounds cleared, the only background drawn is the content's own, which
        // attachToActivity sets.
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
        // Screens that don't implement SwipeBackable always keep the gesture on.
        if (activity instanceof SwipeBackable && !((SwipeBackable) activity).isSwipeBackEnabled()) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    public View findViewById(int id) {
        // Returns null before onActivityCreate has run.
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
