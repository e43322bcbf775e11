/*
 * Fills the four view fields of AudioListActivity from a view tree by id and clears them on
 * unbind; the one-argument constructor searches the whole window.
 */
package com.cyvatro.ui.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class AudioListActivity_ViewBinding implements Unbinder {
  private AudioListActivity target;

  @UiThread
  public AudioListActivity_ViewBinding(AudioListActivity target) {
    // The decor view covers the whole window, so views are found wherever the content layout
    // placed them.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioListActivity_ViewBinding(AudioListActivity target, View source) {
    this.target = target;

    // The root must be a RelativeLayout here, since the lookup casts to that type and throws
    // otherwise, as it does for a missing id.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", RelativeLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioListActivity target = this.target;
    // Each binding unbinds once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.titleBar = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
