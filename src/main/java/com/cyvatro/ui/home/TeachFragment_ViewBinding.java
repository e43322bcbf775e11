/*
 * Fills the fragment's title bar and list fields from its root view and clears them on unbind.
 * Each lookup fails with an error naming the field if its id is missing or has the wrong type, and
 * a second unbind throws because target is already null.
 */
package com.cyvatro.ui.home;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class TeachFragment_ViewBinding implements Unbinder {
  private TeachFragment target;

  @UiThread
  public TeachFragment_ViewBinding(TeachFragment target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
  }
}
