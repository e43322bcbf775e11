/*
 * Binds the web view of a FingerWebFragment from its inflated layout and releases it in unbind.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class FingerWebFragment_ViewBinding implements Unbinder {
  private FingerWebFragment target;

  @UiThread
  public FingerWebFragment_ViewBinding(FingerWebFragment target, View source) {
    this.target = target;

    // This throws if R.id.webview is absent or is not a WebView, so the layout must provide it.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FingerWebFragment target = this.target;
    // Calling unbind twice throws here, since the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
