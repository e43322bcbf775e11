/*
 * Wires the detail screen's five views into MusicDetailActivity fields by id, with no click
 * handlers. The one-argument constructor searches the activity's whole window, so it must run
 * after setContentView. unbind nulls the fields and rejects a second call.
 */
package com.cyvatro.ui.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.ui.widget.TitleBar;

public class MusicDetailActivity_ViewBinding implements Unbinder {
  private MusicDetailActivity target;

  @UiThread
  public MusicDetailActivity_ViewBinding(MusicDetailActivity target) {
    // The decor view covers the whole window, so the lookups find views anywhere in the content
    // set earlier.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicDetailActivity_ViewBinding(MusicDetailActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBar.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", CommentView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicDetailActivity target = this.target;
    // A null target means the bindings are already cleared, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.titleBar = null;
    target.mSwipeLayout = null;
    target.recyclerView = null;
    target.commentView = null;
  }
}
