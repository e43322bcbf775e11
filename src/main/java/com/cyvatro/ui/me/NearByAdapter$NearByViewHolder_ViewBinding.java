/*
 * Fills the five NearByViewHolder view fields from a row view and sets them back to null on
 * unbind. The holder reference is kept only until then.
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
import com.cyvatro.ui.widget.FollowButton;

public class NearByAdapter$NearByViewHolder_ViewBinding implements Unbinder {
  private NearByAdapter.NearByViewHolder holder;

  @UiThread
  public NearByAdapter$NearByViewHolder_ViewBinding(NearByAdapter.NearByViewHolder holder, View source) {
    this.holder = holder;

    // Each lookup throws if the row layout lacks the id or holds another view type, and the
    // message names the field.
    holder.face = Utils.findRequiredViewAsType(source, R.id.face, "field 'face'", ImageView.class);
    holder.BtFollow = Utils.findRequiredViewAsType(source, R.id.BtFollow, "field 'BtFollow'", FollowButton.class);
    holder.TvName = Utils.findRequiredViewAsType(source, R.id.TvName, "field 'TvName'", TextView.class);
    holder.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    holder.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NearByAdapter.NearByViewHolder holder = this.holder;
    // A second unbind throws, since the holder reference was cleared by the first.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.face = null;
    holder.BtFollow = null;
    holder.TvName = null;
    holder.city = null;
    holder.distance = null;
  }
}
