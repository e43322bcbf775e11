/*
 * Binds a DiscoverSubFragment's swipe-refresh layout and recycler view from an inflated view, and
 * clears both fields again in unbind.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class DiscoverSubFragment_ViewBinding implements Unbinder {
  private DiscoverSubFragment target;

  @UiThread
  public DiscoverSubFragment_ViewBinding(DiscoverSubFragment target, View source) {
    this.target = target;

    // These are required lookups: a missing id or a view of another type makes Butter Knife throw,
    // and the quoted field name is used in that error message.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverSubFragment target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call fails here instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
