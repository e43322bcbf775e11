/*
 * Connects PublishActivity's fields to the views of its layout and routes taps on the three type
 * labels to clickType, implementing ButterKnife's Unbinder. The constructor finds each required
 * view under the source view and assigns it to the target; unbind clears those fields and the
 * click listeners, and works only once.
 */
package com.cyvatro.ui.dynamic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class PublishActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared; a second unbind throws.
   */
  private PublishActivity target;

  /**
   * Kept only so unbind can remove the click listeners from the three labels.
   */
  private View type1View;
  private View type2View;
  private View type3View;

  @UiThread
  public PublishActivity_ViewBinding(PublishActivity target) {
    // Uses the window's decor view as the root under which every id is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PublishActivity_ViewBinding(final PublishActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes the lookup fail; the string names the field
    // in that error.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
    target.mEditContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'mEditContent'", EditText.class);
    target.mGridRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'mGridRecyclerView'", RecyclerView.class);
    target.type_container = Utils.findRequiredViewAsType(source, R.id.type_container, "field 'type_container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.type_1, "field 'mType1' and method 'clickType'");
    target.mType1 = Utils.castView(view, R.id.type_1, "field 'mType1'", TextView.class);
    type1View = view;
    // The debouncing listener filters repeated taps, and castParam casts the clicked view to
    // TextView before calling clickType.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickType(Utils.castParam(clickedView, "doClick", 0, "clickType", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.type_2, "field 'mType2' and method 'clickType'");
    target.mType2 = Utils.castView(view, R.id.type_2, "field 'mType2'", TextView.class);
    type2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickType(Utils.castParam(clickedView, "doClick", 0, "clickType", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.type_3, "field 'mType3' and method 'clickType'");
    target.mType3 = Utils.castView(view, R.id.type_3, "field 'mType3'", TextView.class);
    type3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickType(Utils.castParam(clickedView, "doClick", 0, "clickType", 0, TextView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishActivity target = this.target;
    // Reading and clearing target first makes a repeated call fail instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mEditContent = null;
    target.mGridRecyclerView = null;
    target.type_container = null;
    target.mType1 = null;
    target.mType2 = null;
    target.mType3 = null;

    // Removing the listeners keeps the labels from calling back into an activity whose fields are
    // now null.
    type1View.setOnClickListener(null);
    type1View = null;
    type2View.setOnClickListener(null);
    type2View = null;
    type3View.setOnClickListener(null);
    type3View = null;
  }
}
