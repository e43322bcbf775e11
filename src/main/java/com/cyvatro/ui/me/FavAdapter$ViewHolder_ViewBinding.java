/*
 * Fills a FavAdapter.ViewHolder's view fields from its row view and clears them again. The
 * constructor looks up each id under source and casts the view to the field's type.
 * findRequiredViewAsType throws when an id is missing or has another type, and names the field in
 * its message. unbind nulls the same seven fields.
 */
package com.cyvatro.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.cyvatro.R;

public class FavAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind; null afterwards marks this binder as spent.
   */
  private FavAdapter.ViewHolder target;

  @UiThread
  public FavAdapter$ViewHolder_ViewBinding(FavAdapter.ViewHolder target, View source) {
    this.target = target;

    target.swipeMenu = Utils.findRequiredViewAsType(source, R.id.swipe_menu_layout, "field 'swipeMenu'", SwipeMenuLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    target.img = Utils.findRequiredViewAsType(source, R.id.fav_list_item_img, "field 'img'", ImageView.class);
    target.tv = Utils.findRequiredViewAsType(source, R.id.fav_list_item_tv, "field 'tv'", TextView.class);
    target.type_tv = Utils.findRequiredViewAsType(source, R.id.fav_list_type_tv, "field 'type_tv'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.fav_list_item_time, "field 'time'", TextView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binder is released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeMenu = null;
    target.content = null;
    target.img = null;
    target.tv = null;
    target.type_tv = null;
    target.time = null;
    target.btnDelete = null;
  }
}
