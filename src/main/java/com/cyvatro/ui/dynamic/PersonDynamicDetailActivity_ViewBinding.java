/*
 * Binds the activity's eight view fields to views found by id in a source view, which is the
 * window's decor view by default, and clears them again on unbind. ButterKnife.bind(this) in
 * onCreate reaches the one-argument constructor. findRequiredViewAsType fails when a view is
 * missing or has another type.
 */
package com.cyvatro.ui.dynamic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.home.DiscoverItemHeadView;
import com.cyvatro.ui.widget.ActionView;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.ui.widget.MyNestedScrollView;
import com.cyvatro.ui.widget.TitleBar;

public class PersonDynamicDetailActivity_ViewBinding implements Unbinder {
  private PersonDynamicDetailActivity target;

  @UiThread
  public PersonDynamicDetailActivity_ViewBinding(PersonDynamicDetailActivity target) {
    // Searches the whole window, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonDynamicDetailActivity_ViewBinding(PersonDynamicDetailActivity target, View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", DiscoverItemHeadView.class);
    target.actionLl = Utils.findRequiredViewAsType(source, R.id.action_ll, "field 'actionLl'", ActionView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.comment_view, "field 'commentView'", CommentView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.myscrollview, "field 'nestedScrollView'", MyNestedScrollView.class);
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'playerContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonDynamicDetailActivity target = this.target;
    // Unbind works once; target is nulled, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is nulled so the activity holds no views after unbinding.
    target.root = null;
    target.titlebar = null;
    target.headView = null;
    target.actionLl = null;
    target.recyclerView = null;
    target.commentView = null;
    target.nestedScrollView = null;
    target.playerContainer = null;
  }
}
