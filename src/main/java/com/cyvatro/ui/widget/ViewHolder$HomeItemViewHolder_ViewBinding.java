/*
 * Butter Knife binding that fills the public view fields of a home-list item holder from its item
 * view, and clears them again in unbind. The constructor looks up each id on the source view.
 * Butter Knife's required-view helpers throw if an id is missing or the view has the wrong type.
 * unbind may run only once per binding.
 */
package com.cyvatro.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class ViewHolder$HomeItemViewHolder_ViewBinding implements Unbinder {
  private ViewHolder.HomeItemViewHolder target;

  @UiThread
  public ViewHolder$HomeItemViewHolder_ViewBinding(ViewHolder.HomeItemViewHolder target,
      View source) {
    this.target = target;

    target.imgLayout = Utils.findRequiredView(source, R.id.img_layout, "field 'imgLayout'");
    target.avTypeImg = Utils.findRequiredViewAsType(source, R.id.avTypeImg, "field 'avTypeImg'", ImageView.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.home_list_item_img, "field 'img'", ImageView.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.home_list_item_tv, "field 'tv'", TextView.class);
    target.type_tv = Utils.findRequiredViewAsType(source, R.id.home_list_type_tv, "field 'type_tv'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.home_list_item_time, "field 'time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolder.HomeItemViewHolder target = this.target;
    // Because target is nulled below, a second unbind call fails here instead of silently clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgLayout = null;
    target.avTypeImg = null;
    target.img = null;
    target.tv = null;
    target.type_tv = null;
    target.time = null;
  }
}
