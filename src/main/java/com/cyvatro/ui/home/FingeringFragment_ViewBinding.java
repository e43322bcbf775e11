/*
 * Binds FingeringFragment's key label, grid and fingering image, and wires a click on the key
 * label to onClick. unbind clears the fields and removes that listener.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class FingeringFragment_ViewBinding implements Unbinder {
  private FingeringFragment target;

  private View fingerKeyView;

  @UiThread
  public FingeringFragment_ViewBinding(final FingeringFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.finger_key_tv, "field 'fingerKeyTv' and method 'onClick'");
    target.fingerKeyTv = Utils.castView(view, R.id.finger_key_tv, "field 'fingerKeyTv'", TextView.class);
    // The label view is kept so that unbind can detach its click listener later.
    fingerKeyView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not call
    // onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridView.class);
    target.fingerImg = Utils.findRequiredViewAsType(source, R.id.finger_img, "field 'fingerImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FingeringFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fingerKeyTv = null;
    target.gridView = null;
    target.fingerImg = null;

    // Removing the listener stops clicks on the old view from reaching the fragment after unbind.
    fingerKeyView.setOnClickListener(null);
    fingerKeyView = null;
  }
}
