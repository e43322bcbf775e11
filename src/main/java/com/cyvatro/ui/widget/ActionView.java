/*
 * Action bar for an item page, with comment count, like, share and favourite controls and an ad
 * image. Views and the three click handlers are wired by ButterKnife after the layout is inflated.
 * Taps are forwarded to one ActionListener, and the favourite icon and its state change only when
 * the caller calls showFavored or showUnfavored.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.model.AdModel;
import com.cyvatro.ui.AdHelper;

public class ActionView extends LinearLayout {
  public enum ActionButton {comment, share, like, fav}

  public interface ActionListener {
    void onShare();

    void onFavorite(boolean favored);

    void onLike();
  }

  @BindView(R.id.comment_count) TextView commentCount;
  @BindView(R.id.likeTv) TextView likeTv;
  @BindView(R.id.action_share_rl) RelativeLayout shareRl;
  @BindView(R.id.favImg) ImageView favImg;
  @BindView(R.id.doFav_rl) ViewGroup doFavRl;
  @BindView(R.id.adImg) ImageView mAdImg;

  private ActionListener listener;
  /**
   * Kept in step with the icon by showFavored and showUnfavored and passed to the listener on each
   * favourite tap.
   */
  private boolean favored;

  public ActionView(Context context) {
    super(context);
    initViews(context);
  }

  public ActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    inflate(context, R.layout.action_layout, this);
    // Must follow inflate, since binding looks the ids up inside the views just added.
    ButterKnife.bind(this, this);
  }

  /**
   * The listener is used without a null check, so setOnActionListener must run before the first
   * tap.
   */
  @OnClick({ R.id.doFav_rl, R.id.dolike_rl, R.id.share })
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.doFav_rl:
        // Passes the state from before the tap; this view does not flip it, the caller decides and
        // calls showFavored or showUnfavored.
        listener.onFavorite(favored);
        break;
      case R.id.share:
        listener.onShare();
        break;
      case R.id.dolike_rl:
        listener.onLike();
        break;
    }
  }

  public void showFavored() {
    favImg.setImageResource(R.drawable.action_fav_on);
    favored = true;
  }

  public void showUnfavored() {
    favImg.setImageResource(R.drawable.action_fav);
    favored = false;
  }

  public void showAd(AdModel data) {
    AdHelper.show(mAdImg, data);
  }

  public void setOnActionListener(ActionListener listener) {
    this.listener = listener;
  }

  public TextView getCommentCount() {
    return commentCount;
  }

  public TextView getLikeTv() {
    return likeTv;
  }

  /**
   * Only share and fav are hidden; comment and like are accepted but have no effect.
   */
  public void hideActions(ActionButton... actions) {
    for (ActionButton button : actions) {
      switch (button) {
        case comment:
          break;
        case share:
          shareRl.setVisibility(GONE);
          break;
        case like:
          break;
        case fav:
          doFavRl.setVisibility(GONE);
          break;
      }
    }
  }

  /**
   * Swaps the left drawable of the like text between the on and off icons and returns the text
   * view for further changes.
   */
  public TextView setLiked(boolean liked) {
    likeTv.setCompoundDrawablesWithIntrinsicBounds(liked ? getResources().getDrawable(R.drawable.action_like_on) : getResources().getDrawable(R.drawable.action_like), null, null,
        null);
    return likeTv;
  }
}
