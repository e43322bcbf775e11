/*
 * Connects MeFragment's annotated fields and click methods to the fragment_me layout. The
 * constructor looks up every required view in the source hierarchy, stores it in the fragment's
 * fields, and attaches debouncing click listeners that call the matching MeFragment method. The
 * clickable views are also kept in this object so that unbind can detach their listeners. After
 * unbind clears the fragment's fields and this object's references, a second unbind throws.
 */
package com.cyvatro.ui.home;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private MeFragment target;

  /**
   * This field and the other view fields below hold the clickable views only so that unbind can
   * remove their listeners; the fragment does not read them.
   */
  private View exitLoginView;

  private View userView;

  private View footprintView;

  private View msgView;

  private View followView;

  private View letterView;

  private View nearByView;

  private View favoriteView;

  private View settingsView;

  private View shareView;

  @UiThread
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // The string argument names the field in the exception message when R.id.me_face is missing or
    // is not an ImageView.
    target.mFaceImg = Utils.findRequiredViewAsType(source, R.id.me_face, "field 'mFaceImg'", ImageView.class);
    target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.me_name, "field 'mNickNameTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.me_phone, "field 'mPhoneTv'", TextView.class);
    target.pointTv = Utils.findRequiredViewAsType(source, R.id.point_tv, "field 'pointTv'", TextView.class);
    target.cityTv = Utils.findRequiredViewAsType(source, R.id.city_tv, "field 'cityTv'", TextView.class);
    target.levelLayout = Utils.findRequiredView(source, R.id.level_layout, "field 'levelLayout'");
    target.levelImg = Utils.findRequiredViewAsType(source, R.id.level_img, "field 'levelImg'", ImageView.class);
    // me_exit_rl is both stored in mExitLoginRl, which bindUser shows or hides, and wired to
    // exitLogin, so a single lookup serves both.
    view = Utils.findRequiredView(source, R.id.me_exit_rl, "field 'mExitLoginRl' and method 'exitLogin'");
    target.mExitLoginRl = view;
    exitLoginView = view;
    // ButterKnife's DebouncingOnClickListener drops a rapid repeat click, so one double tap does
    // not open a screen or a dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitLogin();
      }
    });
    target.mMsgDot = Utils.findRequiredView(source, R.id.msg_dot, "field 'mMsgDot'");
    target.mLetterDot = Utils.findRequiredView(source, R.id.letter_dot, "field 'mLetterDot'");
    // The remaining rows are wired for clicks only; the fragment has no fields for them.
    view = Utils.findRequiredView(source, R.id.me_user_rl, "method 'clickUser'");
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_footprint_rl, "method 'clickPublish'");
    footprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPublish();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_msg_rl, "method 'clickMsg'");
    msgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_follow_rl, "method 'clickFollow'");
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFollow();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_private_letter_rl, "method 'clickLetter'");
    letterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLetter();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_nearby_rl, "method 'clickNearBy'");
    nearByView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNearBy();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_favorite_rl, "method 'clickFav'");
    favoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickFav();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_settings_rl, "method 'clickSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.me_share_rl, "method 'clickShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickShare();
      }
    });
  }

  /**
   * Reverses the constructor: it clears every field on the fragment, detaches each stored listener
   * and drops the view references so the views no longer call back into the fragment.
   */
  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    // The first call nulls target, so a second call always fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFaceImg = null;
    target.mNickNameTv = null;
    target.mPhoneTv = null;
    target.pointTv = null;
    target.cityTv = null;
    target.levelLayout = null;
    target.levelImg = null;
    target.mExitLoginRl = null;
    target.mMsgDot = null;
    target.mLetterDot = null;

    // Setting the listener to null releases the anonymous listener, which holds a reference to the
    // fragment.
    exitLoginView.setOnClickListener(null);
    exitLoginView = null;
    userView.setOnClickListener(null);
    userView = null;
    footprintView.setOnClickListener(null);
    footprintView = null;
    msgView.setOnClickListener(null);
    msgView = null;
    followView.setOnClickListener(null);
    followView = null;
    letterView.setOnClickListener(null);
    letterView = null;
    nearByView.setOnClickListener(null);
    nearByView = null;
    favoriteView.setOnClickListener(null);
    favoriteView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
