/*
 * toRealPosition maps every position to a real one before creating and destroying pages reaches
 * the wrapped adapter; the other calls pass straight through. Both the copies and their originals
 * are made by the wrapped adapter, so it must be able to make two views for the same real
 * position. An observer on the wrapped adapter makes this adapter notify its own pager of changes.
 */
package com.cyvatro.ui.widget;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * LoopViewPager's wrapper of the caller's adapter: with more than one real page it adds a copy of
 * the last page before the first and a copy of the first after the last, so the pager can scroll
 * on past either end. Changes of the real adapter are passed on.
 */
public class LoopPagerAdapter extends PagerAdapter {
    private final PagerAdapter adapter;

    public LoopPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    private int toRealPosition(int position) {
        int realCount = adapter.getCount();
        // With 0 or 1 pages there are no copies, so positions pass through unchanged.
        if (realCount <= 1) {
            return position;
        }
        // Shifts by one and wraps: with 3 real pages, positions 0..4 map to 2, 0, 1, 2, 0.
        return (position - 1 + realCount) % realCount;
    }

    @Override
    public int getCount() {
        int realCount = adapter.getCount();
        // For example, 3 real pages give 5.
        return realCount > 1 ? realCount + 2 : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        return adapter.getItemPosition(object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }
}
