/*
 * Connects each field of a TeachViewHoder to a child of its item view and releases them again. The
 * constructor looks up the three click areas, three images and three titles by id, and unbind
 * clears them and may run only once.
 */
package com.cyvatro.ui.home;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class TeachFragment$TeachAdapter$TeachViewHoder_ViewBinding implements Unbinder {
  private TeachFragment.TeachAdapter.TeachViewHoder target;

  @UiThread
  public TeachFragment$TeachAdapter$TeachViewHoder_ViewBinding(TeachFragment.TeachAdapter.TeachViewHoder target,
      View source) {
    this.target = target;

    // A missing id makes the lookup fail with an error that names the field given in the quoted
    // string, so the holder's layout must contain all nine views.
    target.ll1 = Utils.findRequiredView(source, R.id.teach_view_ll1, "field 'll1'");
    target.ll2 = Utils.findRequiredView(source, R.id.teach_view_ll2, "field 'll2'");
    target.ll3 = Utils.findRequiredView(source, R.id.teach_view_ll3, "field 'll3'");
    target.img1 = Utils.findRequiredViewAsType(source, R.id.teach_view_img1, "field 'img1'", ImageView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.teach_view_title1, "field 'text1'", TextView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.teach_view_img2, "field 'img2'", ImageView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.teach_view_title2, "field 'text2'", TextView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.teach_view_img3, "field 'img3'", ImageView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.teach_view_title3, "field 'text3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachFragment.TeachAdapter.TeachViewHoder target = this.target;
    // Because target is cleared first, a second unbind fails here instead of touching a holder
    // that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll1 = null;
    target.ll2 = null;
    target.ll3 = null;
    target.img1 = null;
    target.text1 = null;
    target.img2 = null;
    target.text2 = null;
    target.img3 = null;
    target.text3 = null;
  }
}
