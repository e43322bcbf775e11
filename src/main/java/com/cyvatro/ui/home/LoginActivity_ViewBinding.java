/*
 * Wires LoginActivity to its layout: the two input fields and the close view are stored on the
 * activity, and six buttons get debouncing click listeners that call its login, registration,
 * reset and third-party methods. Each button is also kept in a field so unbind can remove its
 * listener. unbind may run only once.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btnRegister;
  private View btnRestPasswd;
  private View btnLogin;
  private View btnQq;
  private View btnWx;
  private View btnSina;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit root, the window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted description if the id is missing, so a layout change
    // fails here rather than as a null field later.
    target.mPhoneNum = Utils.findRequiredViewAsType(source, R.id.login_phone_num, "field 'mPhoneNum'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mPassword'", EditText.class);
    target.mCloseView = Utils.findRequiredView(source, R.id.close, "field 'mCloseView'");
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'toRegister'");
    btnRegister = view;
    // ButterKnife's debouncing listener drops further clicks until the main thread has handled the
    // first, so a double tap starts one request or screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rest_passwd, "method 'toRestPasswd'");
    btnRestPasswd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toRestPasswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
    btnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // The three provider buttons call the same method with the clicked view, and thridLogin tells
    // them apart by its id.
    view = Utils.findRequiredView(source, R.id.btn_qq, "method 'thridLogin'");
    btnQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thridLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wx, "method 'thridLogin'");
    btnWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thridLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sina, "method 'thridLogin'");
    btnSina = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thridLogin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.mPhoneNum = null;
    target.mPassword = null;
    target.mCloseView = null;

    // Removing each listener drops the reference that the anonymous listener holds to the activity
    // through the view.
    btnRegister.setOnClickListener(null);
    btnRegister = null;
    btnRestPasswd.setOnClickListener(null);
    btnRestPasswd = null;
    btnLogin.setOnClickListener(null);
    btnLogin = null;
    btnQq.setOnClickListener(null);
    btnQq = null;
    btnWx.setOnClickListener(null);
    btnWx = null;
    btnSina.setOnClickListener(null);
    btnSina = null;
  }
}
