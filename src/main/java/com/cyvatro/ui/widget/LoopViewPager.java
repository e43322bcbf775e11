/*
 * Makes a ViewPager wrap around: setAdapter wraps the caller's adapter in LoopPagerAdapter, and
 * the public page methods translate between real and wrapper indices, adding one on the way in and
 * using toRealPosition on the way out. An internal listener stays registered with the superclass,
 * forwards events to the caller's listener in real indices, and when scrolling stops on a wrapper
 * edge page it jumps without animation to the matching real page. getAdapter hands back the
 * caller's adapter, not the wrapper.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {

    /**
     * Installed once in initWrapper; setOnPageChangeListener only swaps its delegate, so the edge
     * jumping keeps working whatever listener the caller sets.
     */
    private LoopPageChangeListener pageListener;

    private PagerAdapter adapter;

    private PagerAdapter loopAdapter;

    public LoopViewPager(Context context) {
        super(context);
        initWrapper();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWrapper();
    }

    private void initWrapper() {
        pageListener = new LoopPageChangeListener();
        super.setOnPageChangeListener(pageListener);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener.setDelegate(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        this.loopAdapter = adapter == null ? null : new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);

        resetToFirstDelayed();

    }

    /**
     * Posts a jump to real page 0, without animation, after 200ms; does nothing for a null or
     * empty adapter.
     */
    public void resetToFirstDelayed() {
        if(adapter != null && adapter.getCount() != 0){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(0, false);
                }
            }, 200);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setCurrentItem(int position) {
        // Real index n maps to wrapper index n + 1.
        super.setCurrentItem(position + 1);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        super.setCurrentItem(position + 1, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    /**
     * Wrapper page 0 maps to the last real page, the wrapper's last page to real page 0, and the
     * rest shift down by one; with a wrapper count of 5 over 3 real pages, 0→2, 1→0, 2→1, 3→2,
     * 4→0. With one real page or none the position comes back unchanged.
     */
    private int toRealPosition(int position) {
        if (adapter == null) return position;
        int realCount = adapter.getCount();

        if (realCount > 1) {
            if (position == 0) {
                position = realCount - 1;
            } else if (position == loopAdapter.getCount() - 1) {
                position = 0;
            } else {
                position = position - 1;
            }
        }
        return position;
    }

    /**
     * Reads the superclass position directly, skipping the real-index translation done by
     * getCurrentItem.
     */
    private int getCurrentItemOfWrapper() {
        return super.getCurrentItem();
    }

    private int getCountOfWrapper() {
        if (loopAdapter != null) {
            return loopAdapter.getCount();
        }
        return 0;
    }

    private int getCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    private class LoopPageChangeListener implements OnPageChangeListener {

        private OnPageChangeListener delegate;

        public LoopPageChangeListener() {
        }

        public void setDelegate(OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only wrapper positions above 0 and below the real count reach the delegate, shifted
            // down by one.
            if (delegate != null && position > 0 && position < getCount()) {
                delegate.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            final int realPosition = toRealPosition(position);
            if (delegate != null) {
                // Delivery is posted, so the delegate sees the selection only after this callback
                // has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.onPageSelected(realPosition);
                    }
                });
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // jump from the wrapper's edge pages back to the matching real page
                if (getCount() > 1) {
                    if (getCurrentItemOfWrapper() == 0) {
                        // Example with 3 real pages: settling on wrapper page 0 calls
                        // setCurrentItem(2), which lands on wrapper page 3; settling on the
                        // wrapper's last page calls setCurrentItem(0), which lands on wrapper page
                        // 1.
                        setCurrentItem(getCount() - 1, false);
                    } else if (getCurrentItemOfWrapper() == getCountOfWrapper() - 1) {
                        setCurrentItem(0, false);
                    }
                }
            }

            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }

}
