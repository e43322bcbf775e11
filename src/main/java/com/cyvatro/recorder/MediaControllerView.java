/*
 * A RelativeLayout that shows playback controls (play/pause button, seek bar, current and total
 * time) for any player that implements the nested MediaPlayerControl interface. setAnchorView
 * inflates the media_controller layout into this view and binds its children. showWithTimeout adds
 * this view to the anchor, starts a self-rescheduling progress message and schedules a hide
 * message. hide removes the view and stops the progress messages. The attached and dragging flags
 * are shared by the handler, the seek listener and show/hide, and they decide whether progress
 * refreshes keep rescheduling. setMediaPlayer and setAnchorView must run before show; without an
 * anchor the view is never attached.
 */
package com.cyvatro.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends RelativeLayout {
    /**
     * Tag for this class's log calls; hide logs under its own tag instead.
     */
    private static final String logTag = "acmeMediaController";

    private MediaPlayerControl mediaPlayer;
    private ViewGroup anchorView;
    private ImageButton pauseButton;
    private SeekBar progressBar;
    private TextView endTimeText, currentTimeText;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private boolean customListeners;
    private OnClickListener leftListener, rightListener;
    private boolean showFullscreen;
    private boolean autoShow;
    private boolean attached;

    // Handler 消息类型：隐藏面板、刷新进度
    private static final int msgHide = 1;
    private static final int msgProgress = 2;

    /**
     * About 24.8 days in milliseconds, so in practice a panel shown with it stays until hide is
     * called.
     */
    private static final int infiniteTimeout = Integer.MAX_VALUE;
    private Context context;
    private boolean dragging;

    /**
     * Static with a weak reference so that pending delayed messages do not keep a discarded
     * controller alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MediaControllerView> controllerRef;

        MessageHandler(MediaControllerView view) {
            controllerRef = new WeakReference<MediaControllerView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView controller = controllerRef.get();
            // Drops messages that arrive after the view was collected or before a player is set.
            if (controller == null || controller.mediaPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case msgHide:
                    controller.hide();
                    break;
                case msgProgress:
                    pos = controller.updateProgress();
                    // The loop reschedules only while the panel is attached, not being dragged,
                    // and the player is playing, so pausing or hiding ends it.
                    if (!controller.dragging && controller.attached && controller.mediaPlayer.isPlaying()) {
                        msg = obtainMessage(msgProgress);
                        // Aligns the next tick to the next whole second of playback: at position
                        // 12350 ms the remainder is 350, so the delay is 650 ms and the next
                        // refresh lands at 13000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so the
     * view must be created on a thread that has a Looper, normally the UI thread.
     */
    private Handler handler = new MessageHandler(this);

    private View rootView = null;

    /**
     * XML-inflation constructor: enables showFullscreen and autoShow.
     */
    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        showFullscreen = true;
        autoShow = true;
        Logger.debug(logTag, "acmeMediaController");
    }

    /**
     * Only this path takes showFullscreen from the argument; autoShow keeps its default of false.
     */
    public MediaControllerView(Context context, boolean useFastForward) {
        super(context);
        this.context = context;
        showFullscreen = useFastForward;
        Logger.debug(logTag, "acmeMediaController");
    }

    public MediaControllerView(Context context) {
        this(context, true);
        Logger.debug(logTag, "acmeMediaController");
    }

    /**
     * rootView is set only by createView, so child binding happens here only if setAnchorView has
     * already run.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (rootView != null) bindViews(rootView);
    }

    /**
     * player must be non-null, because the log line calls isPlaying on it before any check.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;

        Logger.info(logTag, "setMediaPlayer :update()" + mediaPlayer.isPlaying());
        updatePlayPauseButton();
    }

    /**
     * Replaces all children with a freshly inflated layout that fills this view; the anchor itself
     * is only stored here and is joined later by showWithTimeout.
     */
    public void setAnchorView(ViewGroup view) {
        anchorView = view;

        LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = createView();
        addView(v, frameParams);
    }

    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the XML root's layout params are dropped; setAnchorView
        // supplies MATCH_PARENT params when adding the view.
        rootView = inflater.inflate(R.layout.media_controller, null);

        bindViews(rootView);

        return rootView;
    }

    /**
     * Any child missing from the layout stays null, and every later use checks for null. The
     * formatter is created here, so formatTime works only after binding.
     */
    private void bindViews(View v) {
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
            pauseButton.invalidate();
        }

        progressBar = (SeekBar) v.findViewById(R.id.mediaController_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // Max of 1000 makes progress a per-mille of the duration; updateProgress and the seek
            // listener both rely on this scale.
            progressBar.setMax(1000);
        }

        endTimeText = (TextView) v.findViewById(R.id.time);
        currentTimeText = (TextView) v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public void show() {
        showWithTimeout(infiniteTimeout);
    }

    /**
     * Can only disable the button; re-enabling is left to setEnabled.
     */
    private void updatePauseButtonState() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (pauseButton != null && !mediaPlayer.canPause()) {
                pauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // An implementation without canPause() leaves the button enabled.
        }
    }

    /**
     * Attaches to the anchor only once. A later call only refreshes the button, restarts the
     * progress loop and resets the hide timer.
     */
    public void showWithTimeout(int timeout) {
        if (!attached && anchorView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            updatePauseButtonState();

            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            anchorView.addView(this, tlp);
            attached = true;
        }

        updatePlayPauseButton();
        handler.sendEmptyMessage(msgProgress);

        Message msg = handler.obtainMessage(msgHide);
        // A timeout of 0 schedules no hide and leaves any earlier pending hide message in place.
        if (timeout != 0) {
            // Clearing first means only the most recent timeout counts.
            handler.removeMessages(msgHide);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return attached;
    }

    /**
     * Clears attached even if removal threw. In that case the progress messages are not removed
     * here, but the handler stops rescheduling once attached is false.
     */
    public void hide() {
        if (anchorView == null) return;

        try {
            anchorView.removeView(this);
            handler.removeMessages(msgProgress);
        } catch (IllegalArgumentException ex) {
            Logger.warn("MediaController", "already removed");
        }
        attached = false;
    }

    /**
     * Example: 3725000 ms becomes 3725 s, then "1:02:05"; 125000 ms becomes "02:05". Hours appear
     * only when there is at least one.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so the builder must be emptied before each
        // format or earlier text would remain.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns 0 and changes nothing while dragging, so the user's thumb position is not
     * overwritten during a drag.
     */
    private int updateProgress() {
        if (mediaPlayer == null || dragging) return 0;

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            // An unknown or zero duration leaves the primary progress unchanged, which avoids
            // dividing by zero.
            if (duration > 0) {
                // Computed in long because position times 1000 overflows int beyond about 35
                // minutes. For example, 30000 of 120000 ms gives 250.
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }

            int percent = mediaPlayer.getBufferPercentage();
            // Scales the player's 0–100 buffer percentage onto the 0–1000 bar.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (endTimeText != null) endTimeText.setText(formatTime(duration));
        if (currentTimeText != null) currentTimeText.setText(formatTime(position));
        return position;
    }

    /**
     * 0 when no player is set.
     */
    public int getDuration(){
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }
    /**
     * Consumes every touch on the panel and keeps it shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showWithTimeout(infiniteTimeout);
        return true;
    }

    /**
     * Re-shows the panel but returns false, so the trackball event continues to other handlers.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(infiniteTimeout);
        return false;
    }

    /**
     * With no player, every key is consumed and does nothing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mediaPlayer == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        // Actions fire only on the first ACTION_DOWN; repeats and ACTION_UP of the handled keys
        // are still consumed so they do not reach other views.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doTogglePlayPause();
                showWithTimeout(infiniteTimeout);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                Logger.info(logTag, "dispatchKeyEvent KEYCODE_MEDIA_PLAY:update()");
                updatePlayPauseButton();
                showWithTimeout(infiniteTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                Logger.info(logTag, "dispatchKeyEvent KEYCODE_MEDIA_PAUSE:update()");
                updatePlayPauseButton();
                showWithTimeout(infiniteTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key re-shows the panel and then takes the default path.
        showWithTimeout(infiniteTimeout);
        return super.dispatchKeyEvent(event);
    }

    public void togglePlayPause() {
        doTogglePlayPause();
        showWithTimeout(infiniteTimeout);
    }

    public void pauseVideo() {
        doPause();
        showWithTimeout(infiniteTimeout);
    }
    public void playVideo() {
        doPlay();
        showWithTimeout(infiniteTimeout);
    }


    /**
     * Does nothing until createView has run and a player is set.
     */
    public void updatePlayPauseButton(){
        if (rootView != null && pauseButton != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                pauseButton.setImageResource(R.drawable.ic_pause);
            } else if (!mediaPlayer.isPlaying()){
                pauseButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * bindViews attaches it.
     */
    private OnClickListener playPauseListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayPause();
        }
    };

    /**
     * Pauses only when playing, so a repeated pause is harmless; the button icon is refreshed
     * either way.
     */
    private void doPause() {
        if (mediaPlayer == null) return;

        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        updatePlayPauseButton();
    }

    /**
     * Starts only when not playing, mirroring doPause.
     */
    private void doPlay(){
        if (mediaPlayer == null) return;
        if(!mediaPlayer.isPlaying()){
            mediaPlayer.start();
        }
        updatePlayPauseButton();
    }

    private void doTogglePlayPause() {
        if (mediaPlayer == null) return;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePlayPauseButton();
    }

    private OnClickListener fullscreenListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleFullscreen();
            showWithTimeout(infiniteTimeout);
        }
    };

    /**
     * Delegates fullscreen switching entirely to the player.
     */
    private void toggleFullscreen() {
        if (mediaPlayer == null) return;

        Logger.debug(logTag, "doToggleFullscreen");
        mediaPlayer.toggleFullScreen();
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // One-hour hide timeout while the thumb is held. This call also queues a progress
            // message, which the removeMessages below clears, so the order of these steps matters.
            showWithTimeout(3600000);

            dragging = true;
            handler.removeMessages(msgProgress);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (mediaPlayer == null) return;
            // Ignores programmatic changes, such as setProgress from updateProgress, so only user
            // drags cause a seek.
            if (!fromuser) return;

            // Maps the per-mille thumb to milliseconds in long: progress 250 of a 120000 ms track
            // seeks to 30000.
            long newposition = (long) mediaPlayer.getDuration() * progress / 1000L;
            mediaPlayer.seekTo((int) newposition);
            if (currentTimeText != null) currentTimeText.setText(formatTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // dragging is cleared before updateProgress, because that method returns early while
            // dragging is true.
            dragging = false;
            updateProgress();
            Logger.info(logTag, "onStopTrackingTouch :update()");
            updatePlayPauseButton();
            showWithTimeout(infiniteTimeout);
            handler.sendEmptyMessage(msgProgress);
        }
    };

    private OnClickListener rewindListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer == null)
                return;
            int pos = mediaPlayer.getCurrentPosition();
            // Step is a tenth of the duration for tracks up to 30 minutes (1800000 ms) and a
            // thirtieth for longer ones: 600000 ms steps 60000 back, 3600000 ms steps 120000 back.
            // The result is passed to seekTo without clamping.
            if (mediaPlayer.getDuration() <= 1800000)
                pos -= mediaPlayer.getDuration() / 10;
            else if (mediaPlayer.getDuration() >= 1800000)
                pos -= mediaPlayer.getDuration() / 30;
            mediaPlayer.seekTo(pos);
            updateProgress();

            showWithTimeout(infiniteTimeout);
        }
    };
    private OnClickListener fastForwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer == null)
                return;
            int pos = mediaPlayer.getCurrentPosition();
            // Same step sizes as rewind, added instead of subtracted: a 600000 ms track moves
            // forward 60000.
            if (mediaPlayer.getDuration() <= 1800000)
                pos += mediaPlayer.getDuration() / 10;
            else if (mediaPlayer.getDuration() >= 1800000)
                pos += mediaPlayer.getDuration() / 30;
            mediaPlayer.seekTo(pos);
            updateProgress();

            showWithTimeout(infiniteTimeout);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        // Runs after the explicit setEnabled so a player that cannot pause still ends with its
        // button disabled.
        updatePauseButtonState();
        super.setEnabled(enabled);
    }

    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name so accessibility services see the controller instead of a plain
        // RelativeLayout.
        event.setClassName(MediaControllerView.class.getName());
    }

    @SuppressLint("NewApi")
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaControllerView.class.getName());
    }

    /**
     * Only stores the two listeners and sets customListeners; no view is changed.
     */
    public void setCustomListeners(OnClickListener left, OnClickListener right) {
        leftListener = left;
        rightListener = right;
        customListeners = true;

        if (rootView == null) return;
    }

    /**
     * What the controller needs from a player. Positions and durations are in milliseconds, as
     * formatTime and the seek math assume, and getBufferPercentage is expected in the range 0–100.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
