/*
 * A NestedScrollView that takes a touch gesture away from its children once the finger has moved
 * vertically further than the system touch slop since the press. This override looks only at
 * vertical distance; all other interception is left to NestedScrollView.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyNestedScrollView extends NestedScrollView {
    private int downX;
    private int downY;
    /**
     * Scaled touch slop in pixels, read from ViewConfiguration in every constructor.
     */
    private int touchSlop;

    public MyNestedScrollView(Context context) {
        super(context);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Raw screen coordinates are used, so the measured distance does not change if the view
        // itself scrolls during the gesture.
        int y = (int) ev.getRawY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with a slop of 8px, a press at raw y 100 followed by a move to 110
                // gives 10 > 8, and the gesture is intercepted.
                if(Math.abs(y - downY) > touchSlop) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
