/*
 * Turns horizontal and vertical drags on the player into seek, brightness and volume changes, and
 * shows the current value in an overlay that it hides again afterwards. The host forwards touches
 * to handleTouch, which acts only in landscape with gestures enabled. It passes them to a
 * GestureDetector whose GestureHandler.onScroll fixes one mode on the first scroll event, by
 * direction and by the start X position, and then adjusts the value. endGesture runs on up or
 * cancel. It reports the final seek delta or schedules the hide, and it resets the per-gesture
 * state. Brightness changes need an Activity set through attachActivity.
 */
package com.cyvatro.ui.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.app.App;
import com.cyvatro.log.Logger;
import com.cyvatro.utils.DelayedHandler;
import com.cyvatro.utils.KeyboardUtils;

import java.util.Locale;

public class PlayerGestureView extends RelativeLayout {
    private static final String LOG_TAG = "VolumeBrightnessView";

    /**
     * Fixed once per gesture in onScroll and reset to -1 by endGesture, so one drag never switches
     * between seeking, brightness and volume.
     */
    private static final int MODE_SEEK = 0;
    private static final int MODE_BRIGHTNESS = 1;
    private static final int MODE_VOLUME = 2;

    private GestureListener gestureListener;

    private Activity activity;
    private View gestureRoot;
    private TextView brightVolText;
    private TextView timeText;
    private View timeLayout;

    private AudioManager audioManager;
    private int maxVolume;
    /**
     * -1 means not read yet. The first adjust call in a gesture captures the current level, and
     * each later offset in that gesture is applied to this start value rather than added up.
     */
    private int startVolume = -1;
    private float startBrightness = -1;

    private int gestureMode = -1;

    private GestureDetector gestureDetector;
    private boolean gestureEnabled;
    /**
     * Copied from App when the view is built, so a size change after that is not reflected in the
     * fractions computed from them.
     */
    float screenWidth;
    float screenHeight;
    /**
     * Horizontal drag as a fraction of screen width. It is kept between scroll events so that
     * endGesture can report the last value.
     */
    private float seekDelta;

    /**
     * Hides the overlay when message 0 arrives, unless the activity has been detached in the
     * meantime.
     */
    private DelayedHandler hideHandler = new DelayedHandler() {

        @Override
        public void onMessage(Message msg) {
            if (null == activity) return;
            gestureRoot.setVisibility(INVISIBLE);
        }
    };

    public PlayerGestureView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.player_gesture_layout, this);

        this.gestureRoot = this.findViewById(R.id.player_gesture_root);
        this.brightVolText = (TextView) this.findViewById(R.id.gestrue_bright_vol);

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        this.gestureDetector = new GestureDetector(context, new GestureHandler());

        this.timeLayout = findViewById(R.id.player_gesture_time_ll);
        this.timeText = (TextView) findViewById(R.id.player_gesture_time_text);

        this.screenWidth = App.screenWidth;
        this.screenHeight = App.screenHeight;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void detachActivity() {
        this.activity = null;
    }

    public void setGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setEnableGesture(boolean enable) {
        this.gestureEnabled = enable;
    }

    /**
     * Returns true when it takes the touch. If the detector does not consume the event, an up or
     * cancel still ends the gesture. Outside landscape, or with gestures off, every event ends any
     * running gesture and is left to other handlers.
     */
    public boolean handleTouch(MotionEvent event) {
        if (KeyboardUtils.isLandscape(getContext()) && gestureEnabled) {
            if (gestureDetector != null && gestureDetector.onTouchEvent(event))
                return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endGesture();
                    break;
            }
            return true;
        } else {
            endGesture();
            return false;
        }
    }

    /**
     * A seek reports its final delta with flagEnd true and hides at once. Brightness or volume
     * hides 400 ms later so the user can read the last value. Removing the pending message first
     * stops hides from piling up.
     */
    private void endGesture() {
        this.startVolume = -1;
        this.startBrightness = -1f;
        if (gestureMode == MODE_SEEK && gestureListener != null) {
            gestureListener.onGestureProgress(timeText, seekDelta, true);
            gestureRoot.setVisibility(INVISIBLE);
        } else {
            hideHandler.removeMessage(0);
            hideHandler.sendDelayed(0, 400);
        }
        seekDelta = 0f;
        gestureMode = -1;
    }

    /**
     * percent is the upward drag as a fraction of screen height. With maxVolume 15 and a start of
     * 5, a 40% upward drag gives 5 + 6 = 11. Results are clamped to 0..maxVolume.
     */
    private void adjustVolume(float percent) {
        Logger.debug(LOG_TAG, " percent = " + percent);
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }

        int distance = (int) (percent * maxVolume);
        int voiceResult = startVolume + distance;
        if (voiceResult > maxVolume)
            voiceResult = maxVolume;
        else if (voiceResult < 0)
            voiceResult = 0;

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceResult, 0);

        // Shown as a percentage of the stream maximum, for example 11 of 15 is about 73.3.
        float result = (float) (voiceResult * 1.0 / maxVolume) * 100;
        brightVolText.setText(String.format(Locale.US, getContext().getString(R.string.gestrue_volume), result));
    }

    /**
     * distanceY is the upward drag as a fraction of screen height, added to the window brightness
     * that was read at the start of the gesture.
     */
    private void adjustBrightness(float distanceY) {
        if (startBrightness < 0) {
            // The window value is negative when no override is set. Any value of zero or below
            // starts from 0.5, and a small positive value is raised to 0.01.
            startBrightness = this.activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f)
                startBrightness = 0.50f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = this.activity.getWindow().getAttributes();
        // From a start of 0.5, a 0.3 upward drag gives 0.8, shown as 80. The value stays within
        // 0.01..1.0.
        lpa.screenBrightness = startBrightness + distanceY;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        this.activity.getWindow().setAttributes(lpa);

        float result = lpa.screenBrightness * 100;
        brightVolText.setText(String.format(Locale.US, getContext().getString(R.string.gestrue_bright), result));
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the down event of the gesture and e2 the current move, so offsets are measured
            // from the gesture start and not from the previous event.
            if (null == activity || e1 == null || e2 == null) return false;

            float startX = (int) e1.getRawX();
            float startY = (int) e1.getRawY();
            float endY = (int) e2.getRawY();
            float endX = e2.getRawX();

            // Cancels a pending hide, so a new drag within 400 ms of the last one keeps the
            // overlay showing.
            hideHandler.removeMessage(0);
            gestureRoot.setVisibility(VISIBLE);

            // The mode is decided from the deltas of the first scroll event only. A start exactly
            // at one third of the width matches neither side, so the mode stays -1 and nothing is
            // adjusted.
            if (gestureMode == -1) {
                // 判断上下或者左右滑动
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    // 上下滑动
                    brightVolText.setVisibility(VISIBLE);
                    timeLayout.setVisibility(GONE);
                    if (startX > screenWidth / 3) {
                        // 右边屏幕调节声音
                        gestureMode = MODE_VOLUME;
                    } else if (startX < screenWidth / 3) {
                        // 左边屏幕调节亮度
                        gestureMode = MODE_BRIGHTNESS;
                    }
                } else {
                    // 左右滑动
                    brightVolText.setVisibility(GONE);
                    timeLayout.setVisibility(VISIBLE);
                    gestureMode = MODE_SEEK;
                }
            }
            switch (gestureMode) {
                case MODE_SEEK:
                    // Events that are mostly vertical are skipped, so a seek keeps its last
                    // horizontal delta.
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    // Measured from the gesture start. On a 1920-wide screen, a drag from 600 to
                    // 1080 gives 0.25, and a drag to the left gives a negative value.
                    seekDelta = (endX - startX) / screenWidth;
                    if (gestureListener != null)
                        gestureListener.onGestureProgress(timeText, seekDelta, false);

                    break;
                case MODE_BRIGHTNESS:
                    // Only events that are mostly vertical change the level, so horizontal jitter
                    // during the drag is ignored.
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        if (startX < screenWidth / 3) {
                            adjustBrightness((startY - endY) / screenHeight);
                        }
                    }
                    break;
                case MODE_VOLUME:
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        if (startX > screenWidth / 3) {
                            adjustVolume((startY - endY) / screenHeight);
                        }
                    }
                    break;
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Called with flagEnd false during a seek and once with true when it ends. deltaX is a signed
     * fraction of screen width, and timeText is the overlay label for the receiver to fill.
     */
    public interface GestureListener {
        void onGestureProgress(TextView timeText, float deltaX, boolean flagEnd);
    }
}
