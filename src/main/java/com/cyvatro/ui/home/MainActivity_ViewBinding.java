/*
 * Finds the tab strip and pager in MainActivity's layout, stores them on the activity, and nulls
 * them on unbind; unbind may run only once.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.BaseViewPager;
import com.cyvatro.ui.widget.AdvancedPagerSlidingTabStrip;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is searched, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // A missing or wrongly typed view throws with the quoted field name.
    target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabStrip'", AdvancedPagerSlidingTabStrip.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'mViewPager'", BaseViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.mTabStrip = null;
    target.mViewPager = null;
  }
}
