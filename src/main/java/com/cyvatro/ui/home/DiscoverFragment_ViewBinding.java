/*
 * Generated ButterKnife binding for DiscoverFragment. The constructor looks up the pager and tab
 * views and attaches debounced click listeners to the header image and the bottom publish button,
 * and both listeners call onPublisClick. unbind undoes all of this, and it can run only once per
 * binding.
 */
package com.cyvatro.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class DiscoverFragment_ViewBinding implements Unbinder {
  private DiscoverFragment target;

  private View viewBtnBottomPub;

  private View viewRightImg;

  @UiThread
  public DiscoverFragment_ViewBinding(final DiscoverFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name if the layout lacks the view or if
    // the view has a different type.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.right_img, "method 'onPublisClick'");
    viewRightImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPublisClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBottomPub, "method 'onPublisClick'");
    viewBtnBottomPub = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPublisClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverFragment target = this.target;
    // Clearing target makes a second unbind fail here rather than silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabLayout = null;

    // Listeners are detached before the references are dropped, so the views no longer call into
    // the fragment.
    viewRightImg.setOnClickListener(null);
    viewRightImg = null;
    viewBtnBottomPub.setOnClickListener(null);
    viewBtnBottomPub = null;
  }
}
