/*
 * A ViewPager whose touch handling can be switched off through setNoFocus.
 */
package com.cyvatro.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public BaseViewPager(Context context) {
        this(context, null);
    }


    /**
     * While true, both touch methods return false: the pager neither takes touches from its pages
     * nor handles swipes, so paging by touch stops; false by default.
     */
    private boolean noFocus = false;


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        if (noFocus) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noFocus) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }


    public void setNoFocus(boolean noFocus) {
        this.noFocus = noFocus;
    }
}
