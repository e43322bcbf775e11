/*
 * Connects RegisterActivity's fields and click methods to its layout. The constructor finds each
 * required view, stores it in the activity's fields and attaches debouncing listeners that call
 * getVerfy and toRegister. The two clickable views are kept here so unbind can detach those
 * listeners and clear the activity's references.
 */
package com.cyvatro.ui.home;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View verfyButtonView;

  private View registerButtonView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // For an activity, the root for view lookup is its window's decor view, which contains the
    // content view set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.back_img = Utils.findRequiredView(source, R.id.back_img, "field 'back_img'");
    target.mPhoneNumEt = Utils.findRequiredViewAsType(source, R.id.old_pwd_et, "field 'mPhoneNumEt'", EditText.class);
    target.mPassWdEt = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'mPassWdEt'", EditText.class);
    target.mNickNameEt = Utils.findRequiredViewAsType(source, R.id.register_nick_name, "field 'mNickNameEt'", EditText.class);
    target.mPhoneVerfyEt = Utils.findRequiredViewAsType(source, R.id.register_verfy, "field 'mPhoneVerfyEt'", EditText.class);
    // The code button is looked up once as a plain View for the click listener, then cast to
    // TextView for the mVerfyBt field; a wrong type fails at the cast.
    view = Utils.findRequiredView(source, R.id.register_get_verfy, "field 'mVerfyBt' and method 'getVerfy'");
    target.mVerfyBt = Utils.castView(view, R.id.register_get_verfy, "field 'mVerfyBt'", TextView.class);
    verfyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getVerfy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'toRegister'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target is nulled on the first call, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back_img = null;
    target.mPhoneNumEt = null;
    target.mPassWdEt = null;
    target.mNickNameEt = null;
    target.mPhoneVerfyEt = null;
    target.mVerfyBt = null;

    // Detaching the listeners releases the anonymous callbacks, which hold the activity, before
    // the view references are dropped.
    verfyButtonView.setOnClickListener(null);
    verfyButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
