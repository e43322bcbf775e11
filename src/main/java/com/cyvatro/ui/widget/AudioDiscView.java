/*
 * Disc graphic built from two RotateImageView layers inflated from a layout, a background disc and
 * a foreground image. setRotating starts or stops both layers together. rotateImage is public, so
 * callers reach the foreground layer directly.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvatro.R;

public class AudioDiscView extends RelativeLayout {
  public RotateImageView rotateImage;
  private RotateImageView discBackground;

  public AudioDiscView(Context context) {
    super(context);
    initViews(context);
  }

  public AudioDiscView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public AudioDiscView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    inflate(context, R.layout.audio_disc_view, this);
    discBackground = (RotateImageView) findViewById(R.id.audio_disc_bg1);
    rotateImage = (RotateImageView) findViewById(R.id.audio_rotate_img);
  }

  /**
   * Both layers get the same flag, so they start and stop together.
   */
  public void setRotating(boolean rotating) {
    discBackground.setRotating(rotating);
    rotateImage.setRotating(rotating);
  }
}
