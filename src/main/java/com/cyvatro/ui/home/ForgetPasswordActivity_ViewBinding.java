/*
 * Binds ForgetPasswordActivity's title bar, three input fields and verify button, and connects a
 * tap on that button to getVerfy. unbind clears them all and detaches the listener.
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
import com.cyvatro.ui.widget.TitleBar;

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  private View verfyView;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // The one-argument form searches the whole window from its decor view, so it only works after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.mPhoneNumEt = Utils.findRequiredViewAsType(source, R.id.old_pwd_et, "field 'mPhoneNumEt'", EditText.class);
    target.mNewPassWdEt = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mNewPassWdEt'", EditText.class);
    target.mPhoneVerfyEt = Utils.findRequiredViewAsType(source, R.id.register_verfy, "field 'mPhoneVerfyEt'", EditText.class);
    // The button is looked up once as a plain view, so the same view can both fill mVerfyBt and
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.register_get_verfy, "field 'mVerfyBt' and method 'getVerfy'");
    target.mVerfyBt = Utils.castView(view, R.id.register_get_verfy, "field 'mVerfyBt'", TextView.class);
    verfyView = view;
    // The click is debounced, so a rapid double tap does not call getVerfy twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerfy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.mPhoneNumEt = null;
    target.mNewPassWdEt = null;
    target.mPhoneVerfyEt = null;
    target.mVerfyBt = null;

    // verfyView is held apart from target, so the listener can still be removed after target has
    // been nulled.
    verfyView.setOnClickListener(null);
    verfyView = null;
  }
}
