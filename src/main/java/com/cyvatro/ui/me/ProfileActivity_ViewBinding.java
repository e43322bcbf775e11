/*
 * Wires ProfileActivity's views and click handlers for ButterKnife. The constructor finds each
 * required view in the source view and assigns it to the matching activity field. It also attaches
 * click listeners for the avatar and sex views, and unbind() undoes all of this. A missing id or a
 * view of the wrong type fails at once inside Utils.
 */
package com.cyvatro.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  private View viewUserFace;
  private View viewSex;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // With no explicit source, views are looked up in the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titleBar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.user_face, "field 'user_face' and method 'onClickFace'");
    target.user_face = Utils.castView(view, R.id.user_face, "field 'user_face'", ImageView.class);
    // Kept so that unbind can detach the listener later.
    viewUserFace = view;
    // Debounced so that a quick double tap does not open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFace();
      }
    });
    target.nick_name_text = Utils.findRequiredViewAsType(source, R.id.nick_name_text, "field 'nick_name_text'", EditText.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sex, "field 'sexTv' and method 'onClickSex'");
    target.sexTv = Utils.castView(view, R.id.sex, "field 'sexTv'", TextView.class);
    viewSex = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSex();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.user_face = null;
    target.nick_name_text = null;
    target.emailEt = null;
    target.sexTv = null;

    // The listeners reference target, so removing them releases the activity.
    viewUserFace.setOnClickListener(null);
    viewUserFace = null;
    viewSex.setOnClickListener(null);
    viewSex = null;
  }
}
