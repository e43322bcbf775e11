/*
 * Fills a follow-list row holder's picture, name and city fields from its row view and clears them
 * again. Each lookup throws and names the field when the id is missing or the view has the wrong
 * type. unbind nulls the three fields and may run only once; a second call throws because target
 * is already null.
 */
package com.cyvatro.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class FollowFragment$MyFollowAdapter$MyFollowViewHolder_ViewBinding implements Unbinder {
  private FollowFragment.MyFollowAdapter.MyFollowViewHolder target;

  @UiThread
  public FollowFragment$MyFollowAdapter$MyFollowViewHolder_ViewBinding(FollowFragment.MyFollowAdapter.MyFollowViewHolder target,
      View source) {
    this.target = target;

    target.face = Utils.findRequiredViewAsType(source, R.id.face, "field 'face'", ImageView.class);
    target.TvName = Utils.findRequiredViewAsType(source, R.id.TvName, "field 'TvName'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowFragment.MyFollowAdapter.MyFollowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.face = null;
    target.TvName = null;
    target.city = null;
  }
}
