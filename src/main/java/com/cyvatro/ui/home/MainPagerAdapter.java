/*
 * Maps each MainTab ordinal to a page. getItem builds a fragment only when the
 * FragmentPagerAdapter has none stored for that position, and instantiateItem records the fragment
 * the pager actually uses so that getFragment can reach it. Titles and icons come from the same
 * enum, so a new constant without its own case in getItem gets a MeFragment through the default
 * branch.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.cyvatro.R;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.widget.AdvancedPagerSlidingTabStrip;

/**
 * The main screen's tabs, in MainTab's order: each tab's fragment, title and icon.
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {

    public enum MainTab {
        HOME(R.string.tab_home, R.drawable.tab_home),
        DISCOVER(R.string.tab_discover, R.drawable.tab_discover),
        TEACH(R.string.tab_teach, R.drawable.tab_teach),
        FINGERING(R.string.tab_fingering, R.drawable.tab_fingering),
        ME(R.string.tab_me, R.drawable.tab_me);

        public final int titleRes;
        public final int iconRes;

        MainTab(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    private final Context context;
    // the fragment shown at each position (the pager may hand back one it restored)
    private final BaseFragment[] fragments = new BaseFragment[MainTab.values().length];

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only for positions with no existing fragment; the default branch serves ME.
        switch (MainTab.values()[position]) {
            case HOME:
                return HomeFragment.newInstance();
            case DISCOVER:
                return DiscoverFragment.newInstance();
            case TEACH:
                return TeachFragment.newInstance();
            case FINGERING:
                return FingeringFragment.create();
            default:
                return MeFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment found by tag after a restore, or a new one from getItem; the
        // cast requires every page to extend BaseFragment.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        // Recording here rather than in getItem keeps the array correct after a state restore,
        // when getItem is not called for restored pages.
        fragments[position] = fragment;
        return fragment;
    }

    public BaseFragment getFragment(int position) {
        // Null for a position that has not been instantiated yet.
        return fragments[position];
    }

    public int getTabPosition(MainTab tab) {
        // Positions equal ordinals because every lookup indexes MainTab.values().
        return tab.ordinal();
    }

    @Override
    public int getCount() {
        return MainTab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(MainTab.values()[position].titleRes);
    }

    @Override
    public int getPageIcon(int position) {
        return MainTab.values()[position].iconRes;
    }
}
