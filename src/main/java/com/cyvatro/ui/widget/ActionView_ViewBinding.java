/*
 * Wires ActionView's fields and its onClick handler to views in its inflated layout. Each required
 * view is looked up by id and cast, failing with an exception that names the field or method. The
 * three clickable views are kept so unbind can detach their listeners. After unbind clears every
 * field, a second call throws.
 */
package com.cyvatro.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class ActionView_ViewBinding implements Unbinder {
  private ActionView target;

  private View viewShare;
  private View viewDoFavRl;
  private View viewDolikeRl;

  @UiThread
  public ActionView_ViewBinding(ActionView target) {
    // The view itself is the search root, since the layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public ActionView_ViewBinding(final ActionView target, View source) {
    this.target = target;

    View view;
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
    target.likeTv = Utils.findRequiredViewAsType(source, R.id.likeTv, "field 'likeTv'", TextView.class);
    target.shareRl = Utils.findRequiredViewAsType(source, R.id.action_share_rl, "field 'shareRl'", RelativeLayout.class);
    target.favImg = Utils.findRequiredViewAsType(source, R.id.favImg, "field 'favImg'", ImageView.class);
    // doFavRl is both a field and a click target, so it is looked up once, then cast, and its
    // listener is set.
    view = Utils.findRequiredView(source, R.id.doFav_rl, "field 'doFavRl' and method 'onClick'");
    target.doFavRl = Utils.castView(view, R.id.doFav_rl, "field 'doFavRl'", ViewGroup.class);
    viewDoFavRl = view;
    // The debouncing base class suppresses rapid repeated clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mAdImg = Utils.findRequiredViewAsType(source, R.id.adImg, "field 'mAdImg'", ImageView.class);
    // Share has a click handler but no field, so the view is kept only so unbind can remove its
    // listener.
    view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dolike_rl, "method 'onClick'");
    viewDolikeRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActionView target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentCount = null;
    target.likeTv = null;
    target.shareRl = null;
    target.favImg = null;
    target.doFavRl = null;
    target.mAdImg = null;

    // Removing the listeners stops the views from calling into the released target.
    viewDoFavRl.setOnClickListener(null);
    viewDoFavRl = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewDolikeRl.setOnClickListener(null);
    viewDolikeRl = null;
  }
}
