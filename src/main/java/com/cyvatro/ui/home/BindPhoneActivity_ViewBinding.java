/*
 * Connects BindPhoneActivity's three view fields to its layout and routes clicks on get_verfy,
 * back_img and btn_commit to its onViewClicked. The constructor looks each view up in the given
 * source view, failing if any is missing. It keeps the clickable views so unbind can detach their
 * listeners. unbind may run only once: it clears the fields and listeners, and a second call
 * throws.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View view2131296379;

  private View view2131296351;

  private View view2131296513;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", EditText.class);
    target.phoneVerfy = Utils.findRequiredViewAsType(source, R.id.phone_verfy, "field 'phoneVerfy'", EditText.class);
    // get_verfy is both a bound field and a click target, so it is looked up once and then cast to
    // TextView.
    view = Utils.findRequiredView(source, R.id.get_verfy, "field 'mGetVerfyTv' and method 'onViewClicked'");
    target.mGetVerfyTv = Utils.castView(view, R.id.get_verfy, "field 'mGetVerfyTv'", TextView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onViewClicked'");
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_commit, "method 'onViewClicked'");
    view2131296513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields and listeners, so a repeated unbind fails the check above.
    this.target = null;

    target.phoneEditText = null;
    target.phoneVerfy = null;
    target.mGetVerfyTv = null;

    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296513.setOnClickListener(null);
    view2131296513 = null;
  }
}
