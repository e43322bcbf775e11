/*
 * Fills the four view fields of SwipeRefreshActivity from a view tree by id and clears them on
 * unbind. The one-argument constructor searches the whole window; unbind can run once per binding.
 */
package com.cyvatro.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class SwipeRefreshActivity_ViewBinding implements Unbinder {
  private SwipeRefreshActivity target;

  @UiThread
  public SwipeRefreshActivity_ViewBinding(SwipeRefreshActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SwipeRefreshActivity_ViewBinding(SwipeRefreshActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a layout lacking one
    // of these views fails here.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", ViewGroup.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwipeRefreshActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mTitleBar = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
