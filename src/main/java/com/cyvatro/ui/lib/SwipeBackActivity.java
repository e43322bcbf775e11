/*
 * Lets the user close an activity by dragging from the left edge. A SwipeBackHelper created in
 * onCreate owns the SwipeBackLayout, so getSwipeBackLayout and the gesture methods work only after
 * onCreate has run.
 */
package com.cyvatro.ui.lib;

import android.os.Bundle;
import android.view.View;

import com.cyvatro.ui.AbsAppCompatActivity;

public abstract class SwipeBackActivity extends AbsAppCompatActivity implements SwipeBackable {

    private SwipeBackHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackHelper(this);
        helper.onActivityCreate();
        // Only drags that start at the left edge are tracked.
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        helper.onPostCreate();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // helper is still null before onCreate, so a lookup made that early returns the plain
        // result.
        if (view == null && helper != null)
            return helper.findViewById(id);
        return view;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return helper.getSwipeBackLayout();
    }

    @Override
    public void setGestureEnabled(boolean enabled) {
        getSwipeBackLayout().setEnableGesture(enabled);
    }

    @Override
    public void scrollToFinish() {
        SwipeUtils.prepare(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
