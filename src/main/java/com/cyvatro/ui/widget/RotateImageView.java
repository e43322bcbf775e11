/*
 * Draws its drawable rotated about the centre of the padded area and, while rotating is on,
 * advances the angle at 40 degrees per second by invalidating on every draw. setRotating turns
 * this on or off; turning it on takes the current angle as the base and resets the clock, so the
 * spin carries on from where it stopped, while turning it off freezes the last drawn angle. onDraw
 * does all of the drawing itself and never calls the ImageView implementation.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyvatro.log.Logger;

public class RotateImageView extends ImageView {
  private static final String TAG = "RotateImageView";
  private static final int DEGREES_PER_SECOND = 40;

  private int rotation = 0;
  private int rotationBase = 0;
  private boolean rotating = false;
  private long startTime = 0;

  public RotateImageView(Context context) {
    super(context);
  }

  public RotateImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void restartAnimation() {
    if (rotating) {
      rotationBase = rotation;
      startTime = AnimationUtils.currentAnimationTimeMillis();
      postInvalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable == null || getVisibility() != VISIBLE) return;

    Rect bounds = drawable.getBounds();
    int w = bounds.right - bounds.left;
    int h = bounds.bottom - bounds.top;

    if (w == 0 || h == 0) {
      Logger.e(TAG, "nothing to draw ");
      return; // nothing to draw
    }

    if (rotating) {
      // Angle is the base plus elapsed time times the rate, kept in 0 to 359; e.g. base 30 after
      // 4500ms gives 30 + 180 = 210.
      int delta = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
      if (delta <= 0) delta = -delta;
      int degrees = rotationBase + DEGREES_PER_SECOND * delta / 1000;
      rotation = degrees >= 0 ? degrees % 360 : degrees % 360 + 360;
      // Requesting another frame here keeps the animation running for as long as rotating stays
      // true.
      invalidate();
    }

    int pl = getPaddingLeft();
    int pt = getPaddingTop();
    int pr = getPaddingRight();
    int pb = getPaddingBottom();
    int width = getWidth() - pl - pr;
    int height = getHeight() - pt - pb;
    int saveCount = canvas.save();

    // With FIT_CENTER and a drawable larger than the padded area, the canvas is scaled by the
    // smaller ratio around the area's centre; a 200×100 drawable in a 100×100 area gives 0.5.
    if (getScaleType() == ScaleType.FIT_CENTER &&  (width < w || height < h)) {
      float s = Math.min((float) width / w, (float) height / h);
      canvas.scale(s, s, pl + (float) width / 2, pt + (float) height / 2);
    }

    // Move to the area centre, rotate, then shift back by half the drawable size so it turns about
    // its own centre.
    canvas.translate(pl + width / 2, pt + height / 2);
    canvas.rotate(rotation);
    canvas.translate(-w / 2, -h / 2);
    drawable.draw(canvas);
    canvas.restoreToCount(saveCount);
  }

  public void setRotating(boolean rotating) {
    this.rotating = rotating;
    restartAnimation();
  }

  public boolean isRotating() {
    return rotating;
  }
}
