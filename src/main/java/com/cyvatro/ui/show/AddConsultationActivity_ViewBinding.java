/*
 * Connects AddConsultationActivity's annotated fields and handlers to its layout. The constructor
 * looks up each view by id in the given root, fails if one is missing, and stores it in the
 * activity's field. It also attaches the poster's click and long-click handlers. unbind reverses
 * this and can run only once for each binding.
 */
package com.cyvatro.ui.show;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class AddConsultationActivity_ViewBinding implements Unbinder {
  private AddConsultationActivity target;

  private View clickView;

  @UiThread
  public AddConsultationActivity_ViewBinding(AddConsultationActivity target) {
    // Without an explicit root, views are searched from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddConsultationActivity_ViewBinding(final AddConsultationActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field it was meant for.
    target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleEt'", EditText.class);
    target.stimeEt = Utils.findRequiredViewAsType(source, R.id.stime, "field 'stimeEt'", EditText.class);
    target.cityEt = Utils.findRequiredViewAsType(source, R.id.city, "field 'cityEt'", EditText.class);
    target.addressEt = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressEt'", EditText.class);
    target.descriptionEt = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionEt'", EditText.class);
    // One view serves as the poster field, the click target and the long-click target, so it is
    // kept in clickView for unbind.
    View view = Utils.findRequiredView(source, R.id.poster, "field 'posterImg', method 'addPoster', and method 'longClickPoster'");
    target.posterImg = Utils.castView(view, R.id.poster, "field 'posterImg'", ImageView.class);
    clickView = view;
    // The debouncing listener drops repeated taps that come in quick succession, so one tap does
    // not open the gallery twice.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addPoster();
      }
    });
    clickView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.longClickPoster();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddConsultationActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar = null;
    target.titleEt = null;
    target.stimeEt = null;
    target.cityEt = null;
    target.addressEt = null;
    target.descriptionEt = null;
    target.posterImg = null;

    clickView.setOnClickListener(null);
    clickView.setOnLongClickListener(null);
    clickView = null;
  }
}
