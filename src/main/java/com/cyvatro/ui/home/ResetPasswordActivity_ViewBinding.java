/*
 * Binds ResetPasswordActivity's four view fields to the views with the matching ids, and clears
 * them again. The one-argument constructor searches the activity's decor view, and
 * findRequiredViewAsType throws when a view is missing or has the wrong type. unbind nulls the
 * fields and may only run once per binding.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.mOldPwdEt = Utils.findRequiredViewAsType(source, R.id.old_pwd_et, "field 'mOldPwdEt'", EditText.class);
    target.mNewPassWdEt = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mNewPassWdEt'", EditText.class);
    target.mRetryNewPassword = Utils.findRequiredViewAsType(source, R.id.retry_new_password, "field 'mRetryNewPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind throws IllegalStateException, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.mOldPwdEt = null;
    target.mNewPassWdEt = null;
    target.mRetryNewPassword = null;
  }
}
