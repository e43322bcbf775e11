/*
 * Header shown above the comment list on the music detail screen: title, four type labels, an
 * image pager with previous/next buttons, and an action bar. Each constructor inflates the layout
 * into this view and binds its children. The activity then installs the image adapter with
 * setHeaderImgAdapter, and setData fills every part from one detail response. The adapter must be
 * set before setData or the arrow buttons are used.
 */
package com.cyvatro.ui.music;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.response.MusicDetailResponse;
import com.cyvatro.ui.widget.ActionView;

public class MusicDetailHeaderView extends RelativeLayout {
  @BindView(R.id.title) TextView musicTitle;
  @BindView(R.id.type_jx_tv) TextView type_jx_tv;
  @BindView(R.id.type_scene_tv) TextView type_scene_tv;
  @BindView(R.id.type_dx_tv) TextView type_dx_tv;
  @BindView(R.id.type_style_tv) TextView type_style_tv;
  @BindView(R.id.viewPager) ViewPager viewPager;
  @BindView(R.id.action_view) ActionView mActionView;

  /**
   * Set by setHeaderImgAdapter; setData and both arrow buttons read it.
   */
  private MusicDetailActivity.HeaderImgAdapter imageAdapter;

  public MusicDetailHeaderView(Context context) {
    super(context);
    initView(context);
  }

  public MusicDetailHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public MusicDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    // Inflates with this as parent, so the layout's children become this view's children before
    // binding looks them up.
    inflate(context, R.layout.music_detail_header_view, this);
    ButterKnife.bind(this, this);
  }

  public void setHeaderImgAdapter(MusicDetailActivity.HeaderImgAdapter headerImgAdapter) {
    imageAdapter = headerImgAdapter;
    viewPager.setAdapter(imageAdapter);
  }

  public void setData(MusicDetailResponse musicDetailResponse) {
    musicTitle.setText(musicDetailResponse.data.title);

    type_jx_tv.setText(getContext().getString(R.string.music_search_item_type_jx, musicDetailResponse.data.type_jx.type_name));
    type_scene_tv.setText(getContext().getString(R.string.music_search_item_type_scene, musicDetailResponse.data.type_scene.type_name));
    type_dx_tv.setText(getContext().getString(R.string.music_search_item_type_dx, musicDetailResponse.data.type_dx.type_name));
    type_style_tv.setText(getContext().getString(R.string.music_search_item_type_style, musicDetailResponse.data.type_style.type_name));

    // Replaces the pager's image list; notifyDataSetChanged then makes the pager redraw its pages.
    imageAdapter.setImages(musicDetailResponse.data.content);
    imageAdapter.notifyDataSetChanged();

    mActionView.getCommentCount().setText(musicDetailResponse.data.comment_num);
    mActionView.getLikeTv().setText(musicDetailResponse.data.like_num);
    // Only the value 1 switches to the favored look; other values leave it as it is.
    if (musicDetailResponse.data.is_fav == 1) {
      mActionView.showFavored();
    }
    mActionView.showAd(musicDetailResponse.data.ad);
  }

  @OnClick(R.id.left_img_bt)
  public void onClickLeftImg() {
    // Does nothing while there are no images.
    if (imageAdapter.getCount() == 0) return;
    // Steps back one page: from 2 it goes to 1, from 1 to 0.
    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1 == 0 ? 0 : viewPager.getCurrentItem() - 1);
  }

  @OnClick(R.id.right_img_bt)
  public void onClickRightImg() {
    if (imageAdapter.getCount() == 0) return;
    // Steps forward but stops at the last page: with 3 images, 0 goes to 1 and 2 stays at 2.
    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 >= imageAdapter.getCount() ? imageAdapter.getCount() - 1 : viewPager.getCurrentItem() + 1);
  }


}
