/*
 * Wraps the decor view's first child and lets ViewDragHelper drag it rightwards only, between 0
 * and its own width, starting from the left edge. On release, the content either settles at its
 * full width, and the activity finishes once the helper goes idle, or settles back at 0.
 * computeScroll keeps each settle animation running frame by frame. attachToActivity must run
 * before any drag or scrollToFinishActivity, since it sets the content view and activity that the
 * callbacks use.
 */
package com.cyvatro.ui.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content; a drag from an enabled edge moves the content with the finger, and a
 * release past a third of the width (or a fling) slides it out and finishes the screen.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    /**
     * Share of the content's width past which a slow release finishes. On a view 1080 pixels wide,
     * the left edge must be beyond 324 pixels.
     */
    private static final float FINISH_FRACTION = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * Set when a release or scrollToFinishActivity heads for the right edge.
     * onViewDragStateChanged finishes the activity when the slide stops with this set.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Only the left edge is tracked at first. setEdgeTrackingEnabled can change the flags, but
        // tryCaptureView still requires a left-edge touch.
        dragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Moves the window's content into this layout, giving it the theme's window background. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // Gives 0 when the theme's window background is not a resource, and then the content keeps
        // whatever background it already had.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (background != 0) {
            decorChild.setBackgroundResource(background);
        }
        // A view can have only one parent, so the child must leave the decor before addView. This
        // layout then takes its place inside the decor.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        finishing = true;
        // The slide's end reaches computeScroll and then the idle callback, which finishes the
        // activity because finishing is already set.
        if (dragHelper.smoothSlideViewTo(contentView, contentView.getWidth(), 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // nothing to slide (not laid out yet): close at once
            activity.finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the gesture off, every touch passes to the content.
        return enableGesture && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the remaining events of the gesture coming here, so the drag helper
        // sees every move and the final up.
        return true;
    }

    @Override
    public void computeScroll() {
        // Passing true makes the helper post its switch to the idle state instead of calling it
        // during drawing.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content is captured, and only when the pointer first touched the left edge.
            return child == contentView && dragHelper.isEdgeTouched(EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper treat a sideways move as a drag and intercept it.
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content can't move left of its resting place or further right than its own
            // width.
            return Math.max(0, Math.min(child.getWidth(), left));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Any rightward velocity finishes, however slow. At zero velocity, a 1080-wide view
            // must be released past 324 pixels.
            finishing = xvel > 0 || child.getLeft() > child.getWidth() * FINISH_FRACTION;
            dragHelper.settleCapturedViewAt(finishing ? child.getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && finishing && activity != null && !activity.isFinishing()) {
                activity.finish();
                // Zero animations, because the content has already slid away and an extra window
                // transition would follow it.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
