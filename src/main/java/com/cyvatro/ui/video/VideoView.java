/*
 * Builds one grid cell for the video list: it inflates a layout, sizes the cover to the shared
 * column width, and on bind fills the cover image, title, time and formatted like count. A click
 * on the cell reports the bound item and its position to the adapter's listener.
 */
package com.cyvatro.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvatro.R;
import com.cyvatro.app.App;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.model.AV;
import com.cyvatro.utils.ArticleNavigator;

public class VideoView extends RelativeLayout {
  /**
   * Read by the activity's GridLayoutManager and by the width formula below, so both agree on the
   * column count.
   */
  public static final int COLUMN_COUNT = 3;
  ImageView cover;
  TextView titleView;
  TextView timeView;
  TextView likeView;
  private View itemLayout;

  /**
   * Static, so the width is worked out by the first instance and reused by every later one.
   */
  private static int itemWidthCache = -1;

  public VideoView(Context context) {
    super(context);
    initViews(context);
  }

  public VideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  public void initViews(Context context) {
    inflate(context, R.layout.video_list_item, this);
    itemLayout = findViewById(R.id.video_list_item);
    cover = (ImageView) findViewById(R.id.video_list_item_img1);
    titleView = (TextView) findViewById(R.id.video_list_item_title1);
    timeView = (TextView) findViewById(R.id.time);
    likeView = (TextView) findViewById(R.id.like_tv);
    // The cover's height is set to the column width.
    RelativeLayout.LayoutParams params = (LayoutParams) cover.getLayoutParams();
    params.height = getItemWidth();
    cover.setLayoutParams(params);
  }

  public int getItemWidth() {
    // Column width shared by all items: screen width minus the gaps, split across the columns
    if (itemWidthCache < 0) {
      float itemSpace = getResources().getDimension(R.dimen.video_list_space) * 2;
      // Example: screen width 1080 and a space dimension of 8 give itemSpace 16; 1080 - 16 * 4 =
      // 1016, divided by 3 is 338.67, truncated to 338.
      itemWidthCache = (int) ((App.screenWidth - itemSpace * (COLUMN_COUNT + 1)) / COLUMN_COUNT);
    }
    return itemWidthCache;
  }

  public void bind(final AV data, final VideoAdapter.OnVideoClickListener listener, final int position) {
    // Cover loads through the app's loader with a default image for both the wait and a failed
    // load.
    ImageLoader.with(getContext())
        .load(data.title_pic)
        .placeholder(R.drawable.default_img)
        .error(R.drawable.default_img)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(cover);

    titleView.setText(data.title);
    timeView.setText(data.time);
    String likeNum = ArticleNavigator.formatCount(data.like_num);
    likeView.setText(likeNum);

    // A new listener is set on each bind, so a recycled view reports its latest item and position,
    // not the one it showed first.
    itemLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          // The id argument is always 0 from this view.
          listener.onItemClick(position, data, itemLayout, 0);
        }
      }
    });
  }
}
