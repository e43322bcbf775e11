/*
 * Wires the music list screen's views into the fields of a MusicActivity and routes three clicks
 * to its handler methods. The constructor looks up each view by id in a source view and casts it
 * to the field's type. It attaches click listeners and keeps the clicked views so unbind can
 * detach them later. unbind must run once, after which the activity's bound fields are null.
 */
package com.cyvatro.ui.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.cyvatro.R;
import com.cyvatro.ui.widget.PopSpinner;

public class MusicActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; once it is null, the bindings count as cleared.
   */
  private MusicActivity target;

  /**
   * Kept so unbind can remove the click listener set on this view.
   */
  private View backImgView;

  private View searchTvView;

  private View rightImgView;

  @UiThread
  public MusicActivity_ViewBinding(MusicActivity target) {
    // With no source given, lookups search the whole window through its decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicActivity_ViewBinding(final MusicActivity target, View source) {
    this.target = target;

    View view;
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
    // The back image is both stored in a field and given a click handler, so it is looked up once
    // as a plain View and then cast.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg' and method 'onClickBack'");
    target.mBackImg = Utils.castView(view, R.id.back_img, "field 'mBackImg'", ImageView.class);
    backImgView = view;
    // Clicks go through a debouncing listener, whose doClick forwards to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_tv, "field 'mSearchTv' and method 'onClickSearch'");
    target.mSearchTv = Utils.castView(view, R.id.search_tv, "field 'mSearchTv'", TextView.class);
    searchTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSearch();
      }
    });
    target.mSearchEt = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'mSearchEt'", EditText.class);
    target.recycle_list = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recycle_list'", XRecyclerView.class);
    target.typeDxPop = Utils.findRequiredViewAsType(source, R.id.type_dx, "field 'typeDxPop'", PopSpinner.class);
    target.typeJxPop = Utils.findRequiredViewAsType(source, R.id.type_jx, "field 'typeJxPop'", PopSpinner.class);
    target.typeStylePop = Utils.findRequiredViewAsType(source, R.id.type_style, "field 'typeStylePop'", PopSpinner.class);
    target.typeScenePop = Utils.findRequiredViewAsType(source, R.id.type_scene, "field 'typeScenePop'", PopSpinner.class);
    // The right image has a click handler but no field, so it is never cast.
    view = Utils.findRequiredView(source, R.id.right_img, "method 'onClickAdd'");
    rightImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAdd();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicActivity target = this.target;
    // A second unbind is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.mBackImg = null;
    target.mSearchTv = null;
    target.mSearchEt = null;
    target.recycle_list = null;
    target.typeDxPop = null;
    target.typeJxPop = null;
    target.typeStylePop = null;
    target.typeScenePop = null;

    // Clearing the listeners drops the references that these views hold, through the anonymous
    // listeners, to the activity.
    backImgView.setOnClickListener(null);
    backImgView = null;
    searchTvView.setOnClickListener(null);
    searchTvView = null;
    rightImgView.setOnClickListener(null);
    rightImgView = null;
  }
}
