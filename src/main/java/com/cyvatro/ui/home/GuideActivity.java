/*
 * A first-run guide: it shows a swipeable pager of three guide images, and a tap on the last image
 * marks the guide as shown and moves on to the splash screen. On later launches, onCreate sees the
 * stored flag and forwards straight to the splash screen without showing anything. The move is
 * made by sending MSG_START_MAIN to delayedHandler, and handleMessage acts on it.
 */
package com.cyvatro.ui.home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.persistence.AppPrefs;
import com.cyvatro.ui.AbsAppCompatActivity;

public class GuideActivity extends AbsAppCompatActivity {
    private static final int MSG_START_MAIN = 1;

    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the guide has already been shown it is skipped right away, and no layout is set
        // before finish().
        if (AppPrefs.getInstance().isGuideShown()) {
            SplashActivity.start(getFragmentActivity());
            finish();
        } else {
            setContentView(R.layout.activity_guide);

            ViewPager viewPager = (ViewPager) findViewById(R.id.guide_view_page);

            pagerAdapter = new GuidePagerAdapter();
            viewPager.setAdapter(new GuidePagerAdapter());
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Within this class, the guide flag is written only here, after a tap on the last page.
        if (msg.what == MSG_START_MAIN) {
            AppPrefs.getInstance().markGuideShown();
            SplashActivity.start(getFragmentActivity());
            finish();
        }
    }

    @Override
    protected String getTagName() {
        return "GuideActivity";
    }

    class GuidePagerAdapter extends PagerAdapter {
        int[] guideImages = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the key, so a page matches
            // its key by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View viewLayout = LayoutInflater.from(GuideActivity.this.getFragmentActivity()).inflate(R.layout.guide_img_item,
                    container, false);

            ImageView imageView = (ImageView) viewLayout.findViewById(R.id.img);
            // Guide images skip the memory cache and are kept in the disk cache.
            ImageLoader.with(getFragmentActivity()).load(guideImages[position]).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            // the last page finishes the guide
            if (position == getCount() - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideActivity.this.delayedHandler.sendEmptyMessage(MSG_START_MAIN);
                    }
                });
            }

            // The page view is added to the container here and removed again in destroyItem.
            container.addView(viewLayout);
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
