/*
 * Tabs are built once in setViewPager from the adapter's count at that time. Each tab is a
 * FrameLayout with the title TextView as child 0 and a hidden badge TextView as child 1, and
 * updateSelection, showBadge and hideBadge find their views by those indices. The strip registers
 * its own page listener on the pager, which recolors the tabs and then passes every event on to
 * the delegate.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvatro.R;

/**
 * The bottom tabs of a pager: one tab per page (its title, and its icon when the adapter gives
 * icons), the shown page's tab highlighted, a tap shows that page, and a tab can carry a badge.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    /**
     * Adapters that implement this get an icon drawn above each tab's title.
     */
    public interface IconTabProvider {
        int getPageIcon(int position);
    }

    private ViewPager viewPager;
    /**
     * Receives every pager event after the strip's own handling; it may be null.
     */
    private ViewPager.OnPageChangeListener delegate;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The pager must have its adapter before this call; pages added later get no tab until
     * setViewPager runs again.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Removes the tabs of any earlier call.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Width 0 with weight 1 gives each tab an equal share of the strip's width.
            addView(createTab(adapter, i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegate != null) {
                    delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Recolors the tabs before the delegate hears of the change.
                updateSelection();
                if (delegate != null) {
                    delegate.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) {
                    delegate.onPageScrollStateChanged(state);
                }
            }
        });
        // Highlights the pager's current page at once, before any page event arrives.
        updateSelection();
    }

    private View createTab(PagerAdapter adapter, final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView title = new TextView(getContext());
        title.setText(adapter.getPageTitle(position));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (adapter instanceof IconTabProvider) {
            // A resource id in the top slot puts the icon above the text.
            title.setCompoundDrawablesWithIntrinsicBounds(0, ((IconTabProvider) adapter).getPageIcon(position), 0, 0);
        }
        tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // The padding is in raw pixels, and a corner radius of 100 rounds the background into a
        // pill for short text.
        badge.setPadding(8, 0, 8, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.colorPrimary));
        background.setCornerRadius(100);
        badge.setBackground(background);
        badge.setVisibility(GONE);
        tab.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager fires onPageSelected, which recolors the tabs.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            boolean selected = i == viewPager.getCurrentItem();
            title.setTextColor(selected ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.text_secondary));
            // The selected state also lets a state-list background on the tab react.
            getChildAt(i).setSelected(selected);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /**
     * position must be a tab index from 0 to count − 1, since getChildAt returns null otherwise;
     * the new text replaces any earlier badge text.
     */
    public void showBadge(int position, String text) {
        TextView badge = (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
        badge.setText(text);
        badge.setVisibility(VISIBLE);
    }

    public void hideBadge(int position) {
        ((FrameLayout) getChildAt(position)).getChildAt(1).setVisibility(GONE);
    }
}
