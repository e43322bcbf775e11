/*
 * Connects SettingsActivity's annotated fields and its click handler to views in the activity
 * layout. The constructor looks up each required view by id and stores the title bar, reset row
 * and version label in the activity's fields. It wires the about, help, update and reset rows to
 * debouncing listeners that forward to SettingsActivity.onClick. The four clickable rows are kept
 * here so unbind can detach their listeners, and unbind can run only once.
 */
package com.cyvatro.ui.me.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View viewResetPwd;

  private View viewHelp;

  private View viewUpdate;

  private View viewAbout;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Searches the whole window's decor view, so setContentView must already have run, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    // The description string appears in the error if the view is missing. The reset row is both an
    // activity field and a click source, so it is stored in two places.
    view = Utils.findRequiredView(source, R.id.reset_pwd_rl, "field 'reset_pwd_rl' and method 'onClick'");
    target.reset_pwd_rl = view;
    viewResetPwd = view;
    // The debouncing listener drops rapid repeat taps before forwarding to the shared onClick,
    // which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.version_tv = Utils.findRequiredViewAsType(source, R.id.version_tv, "field 'version_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.help_rl, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_rl, "method 'onClick'");
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_rl, "method 'onClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently repeating the
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.reset_pwd_rl = null;
    target.version_tv = null;

    // Removing each listener stops the rows from holding the anonymous listener that references
    // the activity.
    viewResetPwd.setOnClickListener(null);
    viewResetPwd = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
  }
}
