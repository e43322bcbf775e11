/*
 * Draws recording progress as a filled bar over a dark grey track. The filled width is the
 * recorded milliseconds over the longest length, capped at full, and is red while the state is
 * START and the primary colour otherwise. Each setter stores its value and invalidates, so onDraw
 * repaints with it.
 */
package com.cyvatro.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvatro.R;

/**
 * The video recorder's progress bar: the recorded time (ms) as a share of
 * RecordLimits.MAX_DURATION, red while a segment records, with a white mark at the shortest length.
 */
public class ProgressView extends View {

    public enum State {
        START, PAUSE
    }

    private final Paint paint = new Paint();
    private State currentState = State.PAUSE;
    /**
     * Recorded milliseconds, starting at 0.
     */
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentState(State state) {
        currentState = state;
        invalidate();
    }

    public int getLastProgress() {
        return progress;
    }

    public void setProgress(int millis) {
        progress = millis;
        invalidate();
    }

    public boolean isMinimumReached() {
        return progress >= RecordLimits.MIN_DURATION;
    }

    public void reset() {
        progress = 0;
        currentState = State.PAUSE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(currentState == State.START ? Color.RED : getResources().getColor(R.color.colorPrimary));
        // The float MAX_DURATION keeps the share fractional: 90,000 ms of 180,000 on a 1080 px
        // view fills 540 px.
        canvas.drawRect(0, 0, width * Math.min(1f, progress / RecordLimits.MAX_DURATION), height, paint);
        // The mark sits at 10,000 / 180,000 of the width, which is 60 px on a 1080 px view, and is
        // 2 px wide.
        float min = width * RecordLimits.MIN_DURATION / RecordLimits.MAX_DURATION;
        paint.setColor(Color.WHITE);
        canvas.drawRect(min, 0, min + 2, height, paint);
    }
}
