/*
 * Fills the image and three text views of a row holder from that row's view and nulls them on
 * unbind, throwing if called a second time.
 */
package com.cyvatro.ui.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class AudioListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioListAdapter.ViewHolder target;

  @UiThread
  public AudioListAdapter$ViewHolder_ViewBinding(AudioListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Lookups throw on a missing id, which is why the holder binds only views that contain the
    // title.
    target.img = Utils.findRequiredViewAsType(source, R.id.list_audio_img, "field 'img'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.list_audio_title, "field 'title'", TextView.class);
    target.like_tv = Utils.findRequiredViewAsType(source, R.id.like_tv, "field 'like_tv'", TextView.class);
    target.click_tv = Utils.findRequiredViewAsType(source, R.id.click_tv, "field 'click_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the four views can still be
    // nulled on it.
    AudioListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.title = null;
    target.like_tv = null;
    target.click_tv = null;
  }
}
