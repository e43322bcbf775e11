/*
 * Screen with two swipeable tabs, each a FollowFragment created with its tab index as the list
 * type. onCreate binds the views and makes the title bar's back button finish the screen. It then
 * gives a FollowPagerAdapter to the ViewPager and links the TabLayout, which takes its titles from
 * getPageTitle. start opens the screen from a Context.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvatro.R;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ResourceUtils;

public class FollowActivity extends AbsAppCompatActivity {
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    FollowPagerAdapter pagerAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FollowActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        // Must follow setContentView, since binding looks the views up in the layout just set.
        ButterKnife.bind(this);
        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction action) {

            }
        });

        pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter's two pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected String getTagName() {
        return "FollowActivity";
    }

    class FollowPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by position, keeping one fragment per tab for this adapter instance.
         */
        SparseArray<BaseFragment> fragmentCache = new SparseArray<>();

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getOrCreateFragment(position);
        }

        public BaseFragment getOrCreateFragment(int position) {
            BaseFragment baseFragment = fragmentCache.get(position);
            if (baseFragment == null) {
                // Position 0 gives TYPE_FOLLOW and 1 gives TYPE_FAN, because those type values
                // equal the tab indices.
                baseFragment = FollowFragment.newInstance(position);
                fragmentCache.put(position, baseFragment);
            }
            return baseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any other position gets an empty title; getCount keeps positions at 0 and 1.
            switch (position) {
                case 0:
                    return ResourceUtils.getString(R.string.my_follow_tab0);
                case 1:
                    return ResourceUtils.getString(R.string.my_follow_tab1);
                default:
                    break;
            }
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
