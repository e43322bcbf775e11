/*
 * Shows a home-screen header: a looping slide pager with a dot indicator, above a grid of shortcut
 * tabs. setData hands slides to the inner BannerPagerAdapter, which copies them and builds one
 * page per slide. It also filters the tab list to the six tags in TAGS and lays the tabs out in
 * rows of ITEMS_PER_ROW. A Handler advances the pager one page per autoScrollDelay ms: attaching
 * to a window starts it, detaching stops it, and a touch pauses it. A slide click opens a screen
 * chosen by the slide type, while a tab click goes to the listener set with
 * setOnItemClickListener.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvatro.R;
import com.cyvatro.PageSource;
import com.cyvatro.app.App;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.log.Logger;
import com.cyvatro.response.IndexResponse.DataBean;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.widget.CirclePageIndicator;
import com.cyvatro.ui.widget.LoopViewPager;
import com.cyvatro.utils.ArticleNavigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerView extends RelativeLayout {
    private static final String LOG_TAG = "BannerView";
    private LoopViewPager viewPager;
    BannerPagerAdapter adapter;
    private LayoutInflater inflater;
    private LinearLayout tabContainer;
    private int iconSize, rowHeight, labelMargin;
    /**
     * Milliseconds between automatic page advances. onAttachedToWindow and onDetachedFromWindow
     * only start or stop scrolling when this is above zero.
     */
    private long autoScrollDelay = 5000;
    private CirclePageIndicator indicator;
    /**
     * Banner height as a fraction of its width: 1.60 * 2 / 5 = 0.64. A 1080 px wide screen gives a
     * 691 px tall banner (691.2, truncated by the int cast in initView).
     */
    private float aspectRatio = (float) 1.60 * 2 / 5;
    /**
     * Read when a tab is clicked, not when the tab is built, so it can be set before or after
     * setData.
     */
    private BannerView.OnTabClickListener tabClickListener;

    /**
     * 首页tab 通过后台返回的tag来区分
     */
    public static final String TAG_YUEPU = "yuepu";//乐谱
    public static final String TAG_CHOUJIANG = "choujiang";//抽奖
    public static final String TAG_YANCHU = "yanchu";//演出动态
    public static final String TAG_JIEPAIQI = "jiepaiqi";//节拍器
    public static final String TAG_XIAOYINQI = "xiaoyinqi";//校音器
    public static final String TAG_SHANGCHENG = "shangcheng";//商城

    /**
     * Tab 支持 过滤
     */
    public static final String[] TAGS = new String[]{TAG_YUEPU,
            TAG_CHOUJIANG,
            TAG_YANCHU,
            TAG_JIEPAIQI,
            TAG_XIAOYINQI,
            TAG_SHANGCHENG};

    /**
     * 每行显示Tab个数
     */
    public static final int ITEMS_PER_ROW = 5;

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Sizes the banner to the full screen width at aspectRatio and connects the adapter and
     * indicator to the pager. It converts the tab dimensions from dp to pixels once, so
     * createTabItem can reuse them.
     */
    private void initView(Context context) {
        inflate(context, R.layout.banner_view, this);
        RelativeLayout bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        LayoutParams params = (LayoutParams) bannerContainer.getLayoutParams();
        params.width = App.screenWidth;
        params.height = (int) (aspectRatio * params.width);
        bannerContainer.setLayoutParams(params);

        this.inflater = LayoutInflater.from(context);
        viewPager = (LoopViewPager) findViewById(R.id.banner_vp);
        adapter = new BannerPagerAdapter(context);
        viewPager.setAdapter(adapter);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        tabContainer = (LinearLayout) findViewById(R.id.home_list_tabs);

        Context c = getContext();
        // At a display density of 3.0 these become 99 px icons, 270 px rows and a 24 px label
        // margin.
        iconSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, c.getResources().getDisplayMetrics())); // tab 图标尺寸
        rowHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, c.getResources().getDisplayMetrics())); // tab一行高度
        labelMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, c.getResources().getDisplayMetrics())); // tab label 上边距
    }

    /**
     * Replaces the banner content. Null slides keep the slides already shown, and null tabs, or
     * tabs that are all filtered out, hide the tab area. filterTabs prunes the tabs list in place,
     * so the list must support removal and the caller is left holding the filtered result.
     */
    public void setData(List<DataBean.SlideBean> slides, List<DataBean.TabsBean> tabs) {
        if (slides != null) {
            adapter.setSlides(slides);
        }

        // Old rows are cleared first, so repeated calls replace the tab grid instead of stacking a
        // new one under it.
        tabContainer.removeAllViews();
        if (tabs != null) {
            filterTabs(tabs);
            if (tabs.size() == 0) {
                setViewsVisibility(GONE, tabContainer);
                return;
            }

            setViewsVisibility(VISIBLE, tabContainer);
            TableRow rowContainer = null;

            // A row closes on the last tab or on every ITEMS_PER_ROW-th tab. With 7 tabs: i=0
            // opens a row and i=1..3 join it. At i=4, (4+1)%5==0, so that row of five is added and
            // a new one opened. i=5 joins the new row, and i=6, the last, is added and closes a
            // row of two.
            for (int i = 0; i < tabs.size(); i++) {
                final int index = i;
                final DataBean.TabsBean tab = tabs.get(i);
                // A single tab is both first and last, so this branch has to add its row to
                // tabContainer as well.
                if (i == 0) {
                    rowContainer = createTabRow();
                    rowContainer.addView(createTabItem(tab, index));

                    // 按照 ITEMS_PER_ROW 设计 如果新增tab只会导致一行
                    if (i == tabs.size() - 1) {
                        tabContainer.addView(rowContainer);
                    }
                } else if (i == tabs.size() - 1) {
                    rowContainer.addView(createTabItem(tab, index));
                    tabContainer.addView(rowContainer);
                } else if ((i + 1) % ITEMS_PER_ROW == 0) {
                    rowContainer.addView(createTabItem(tab, index));
                    tabContainer.addView(rowContainer);
                    rowContainer = createTabRow();
                } else {
                    rowContainer.addView(createTabItem(tab, index));
                }
            }
        } else {
            setViewsVisibility(GONE, tabContainer);
        }
    }

    @NonNull
    private TableRow createTabRow() {
        TableRow rowContainer = new TableRow(getContext());
        rowContainer.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return rowContainer;
    }

    /**
     * 过滤不支持显示的 tab
     *
     * @param tabs
     */
    private void filterTabs(List<DataBean.TabsBean> tabs) {
        Iterator<DataBean.TabsBean> it = tabs.iterator();

        while (it.hasNext()) {
            DataBean.TabsBean b = it.next();
            boolean support = false;

            for (String tag : TAGS) {
                if (tag.equalsIgnoreCase(b.tag)) {
                    support = true;
                    break;
                }
            }

            if (!support) {
                Logger.e(LOG_TAG, "home tab not support filter tab=" + b);
                it.remove();
            }
        }
    }

    /**
     * Builds one tab cell: a vertical, centered container rowHeight tall, holding an iconSize
     * square icon with a 12sp label below it, spaced by labelMargin.
     */
    private LinearLayout createTabItem(final DataBean.TabsBean tab, final int index) {
        LinearLayout container = new LinearLayout(getContext());
        TableRow.LayoutParams containerParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        ImageView iconImage = new ImageView(getContext());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconImage.setLayoutParams(imageParams);
        container.addView(iconImage);

        TextView iconLabel = new TextView(getContext());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = labelMargin;

        iconLabel.setTextColor(getContext().getResources().getColor(R.color.home_table_tv_color));
        iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        iconLabel.setLayoutParams(labelParams);
        iconLabel.setText(tab.name);
        container.addView(iconLabel);

        // Picks the bundled icon by tag, ignoring case. setData filters to TAGS first and each of
        // its six tags has a branch here, so every tab it builds gets an icon.
        if (TAG_YUEPU.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_yuepu);
        } else if (TAG_CHOUJIANG.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_choujiang);
        } else if (BannerView.TAG_JIEPAIQI.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_metronome);
        } else if (BannerView.TAG_YANCHU.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_shownews);
        } else if (TAG_XIAOYINQI.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_tuner);
        } else if (TAG_SHANGCHENG.equalsIgnoreCase(tab.tag)) {
            iconImage.setImageResource(R.drawable.home_shop);
        }

        // index is the tab's position in the filtered list, not in the list the server sent.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabClickListener.onTabClick(v, tab, index);
            }
        });

        return container;
    }

    private void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Queues one delayed tick. Repeated calls can queue several, which handleMessage collapses by
     * clearing pending ticks before rescheduling.
     */
    public void startAutoScroll() {
        handler.sendEmptyMessageDelayed(0, autoScrollDelay);
    }

    /**
     * Drops all pending ticks, so the pager stays put until the next startAutoScroll.
     */
    public void stopAutoScroll() {
        handler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoScrollDelay > 0) {
            stopAutoScroll();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pauses while a finger is down and restarts the countdown on release or cancel, so a slide
        // doesn't move under the user's touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            stopAutoScroll();
        else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
            startAutoScroll();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        if (autoScrollDelay > 0) {
            startAutoScroll();
        }
        super.onAttachedToWindow();
    }

    /**
     * Bound to the looper of the thread that constructs the view, so ticks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears extra ticks queued by repeated startAutoScroll calls, so only the one posted
            // below remains and pages advance once per delay.
            handler.removeMessages(0);
            // Moves forward one page. The next tick is scheduled only after this move.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            startAutoScroll();
        }
    };

    public void setOnItemClickListener(BannerView.OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Keeps its own copy of the slides and creates one page view per slide when the pager asks for
     * it.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<DataBean.SlideBean> slides = new ArrayList<>();
        private Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the given list, so later edits to the caller's list do not reach the pager. It
         * then refreshes the pages and calls resetToFirstDelayed on the pager.
         */
        public void setSlides(List<DataBean.SlideBean> slides) {
            this.slides.clear();
            this.slides.addAll(slides);
            notifyDataSetChanged();
            viewPager.resetToFirstDelayed();

            Logger.debug(LOG_TAG, "slides.size=" + this.slides.size());
        }

        @Override
        public int getCount() {
            return this.slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager discard and rebuild every page after notifyDataSetChanged,
         * so new slides replace old ones even at the same positions.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * With no slides this returns null and adds no view. Otherwise the page object is the view
         * itself, which is what isViewFromObject and destroyItem rely on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (this.slides.size() > 0) {
                DataBean.SlideBean banner = this.slides.get(position);
                View view = createSlideView(container, banner);
                container.addView(view);
                return view;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates one slide without attaching it, since instantiateItem adds it. It loads the
         * image with default_img as placeholder and error image, and routes clicks by the slide
         * type.
         */
        private View createSlideView(ViewGroup container, final DataBean.SlideBean head) {
            View view = inflater.inflate(R.layout.home_slide, container, false);
            ImageView headImg = (ImageView) view.findViewById(R.id.head_img);
            TextView titleTv = (TextView) view.findViewById(R.id.home_banner_title);
            titleTv.setText(head.title);
            ImageLoader.with(getContext())
                    .load(head.img)
                    .placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(headImg);

            headImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e(LOG_TAG, "Click head->" + head);
                    // Type names are matched exactly, case included, and any other type ignores
                    // the click. Video and Audio both open PlayerActivity and differ only in the
                    // boolean argument.
                    if ("Activity".equals(head.type)) {
                        PersonDynamicDetailActivity.start(getContext(), head.resource_id, PageSource.HomeBanner);
                    } else if ("Article".equals(head.type)) {
                        ArticleNavigator.openArticle(getContext(), head.resource_id, head.title);
                    } else if ("Video".equals(head.type)) {
                        PlayerActivity.start(getContext(), head.resource_id, true, PageSource.HomeBanner);
                    } else if ("Audio".equals(head.type)) {
                        PlayerActivity.start(getContext(), head.resource_id, false, PageSource.HomeBanner);
                    }
                }
            });
            return view;
        }
    }

    public interface OnTabClickListener {
        void onTabClick(View tab, DataBean.TabsBean tabsBean, int position);
    }

}
