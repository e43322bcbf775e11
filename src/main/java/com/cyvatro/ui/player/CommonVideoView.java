/*
 * A SurfaceView that plays a video URI through a MediaPlayer tied to the surface's lifetime, and
 * sizes itself to the video's aspect ratio. surfaceCreated opens the player and surfaceDestroyed
 * releases it. openVideo proceeds only once both a URI and a surface holder exist, so setting the
 * source before or after the surface appears both work. currentState records what the player has
 * reached and targetState what callers asked for: start, pause and seekTo record intent while the
 * player is not ready, and the prepared and surfaceChanged callbacks act on it later. Layout comes
 * from onMeasure and from setVideoSize2, which waits until the video dimensions are known.
 */
package com.cyvatro.ui.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cyvatro.log.Logger;

import java.io.IOException;
import java.util.Map;

public class CommonVideoView extends SurfaceView {
    /**
     * Of these codes, isInPlaybackState treats ERROR, IDLE and PREPARING as not ready; the other
     * four allow direct player calls.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String TAG = "CommonVideoView";

    private Context context;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    private Uri videoUri;
    private Map<String, String> headers;

    /**
     * currentState follows the player; targetState holds the caller's wish, which survives player
     * recreation unless releasePlayer(true), stopPlayback or an error clears it.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private SurfaceHolder surfaceHolder = null;
    private MediaPlayer mediaPlayer = null;

    private boolean canPause;

    private boolean canSeekBack;

    private boolean canSeekForward;
    /**
     * Milliseconds queued by seekTo while the player is not ready; 0 means nothing is queued, so a
     * queued seek to 0 cannot be told apart from no seek.
     */
    private int seekWhenPrepared;


    /**
     * Stays 0 until the first player or getAudioSessionId assigns a session; later players are
     * given the same session.
     */
    private int audioSessionId;
    private int screenWidth;
    private int screenHeight;
    /**
     * screenWidth, screenHeight and fullScreen keep the last setVideoSize2 arguments so
     * applyPendingSize can replay the call.
     */
    private boolean fullScreen;
    /** True while no setVideoSize2 request waits for the video size. */
    private boolean sizeApplied = true;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private int bufferPercentage;
    /**
     * Ignores 0x0 reports, which mean the size is unknown or there is no video; otherwise it fixes
     * the buffer size, requests a layout so onMeasure uses the new ratio, and replays any pending
     * setVideoSize2.
     */
    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                requestLayout();
                applyPendingSize();
            }
        }
    };
    MediaPlayer.OnPreparedListener prepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            canSeekForward = true;
            canSeekBack = true;
            canPause = true;
            if (preparedListener != null) {
                // currentState is already PREPARED here, so start or seekTo called from the
                // outside listener act at once instead of being queued.
                preparedListener.onPrepared(mediaPlayer);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Copied locally because seekTo resets seekWhenPrepared to 0 once it runs.
            int _seekWhenPrepared = seekWhenPrepared;
            if (_seekWhenPrepared != 0) {
                seekTo(_seekWhenPrepared);
            }
            // With no video dimensions there is no surface size to wait for, so playback starts
            // here if it was requested.
            if (videoWidth == 0 || videoHeight == 0) {
                if (targetState == STATE_PLAYING) {
                    start();
                }
                return;
            }
            getHolder().setFixedSize(videoWidth, videoHeight);
            // Starts only when the surface already has the video size. For example, a 1280x720
            // video on a 1080x1920 surface waits here; setFixedSize then leads to surfaceChanged
            // with 1280x720, which starts playback.
            if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                if (targetState == STATE_PLAYING) {
                    start();
                    if (validSizeListener != null) {
                        validSizeListener.onValidSizeChange(videoWidth, videoHeight);
                    }
                    applyPendingSize();
                } else if (!isPlaying() && _seekWhenPrepared == 0) {
                    getCurrentPosition();
                }
            }
        }
    };
    private MediaPlayer.OnCompletionListener completion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Setting targetState as well stops a later surfaceChanged from restarting finished
            // playback. The completion that follows an unhandled error keeps the error state.
            if (currentState != STATE_ERROR) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
            }
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };
    /**
     * Returning false, which happens when no outside listener is set or it declines, makes
     * MediaPlayer follow up with onCompletion.
     */
    private MediaPlayer.OnErrorListener error = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d(TAG, "Error: " + framework_err + "," + impl_err);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return errorListener != null && errorListener.onError(mediaPlayer, framework_err, impl_err);
        }
    };
    private MediaPlayer.OnInfoListener info = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mp, what, extra);
            }
            // Reports the info as handled whatever the outside listener does.
            return true;
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            surfaceWidth = w;
            surfaceHeight = h;
            boolean isValidState = targetState == STATE_PLAYING;
            boolean hasValidSize = videoWidth == w && videoHeight == h;
            if (mediaPlayer != null && isValidState && hasValidSize) {
                if (seekWhenPrepared != 0) {
                    // seekTo applies this only if the player is ready; otherwise the value stays
                    // queued.
                    seekTo(seekWhenPrepared);
                }
                start();
                if (validSizeListener != null) {
                    validSizeListener.onValidSizeChange(videoWidth, videoHeight);
                }
                applyPendingSize();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Must be stored before openVideo, which does nothing without a holder.
            surfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            // Clears targetState too, so when a new surface arrives the video reopens but does not
            // play until start is called again.
            releasePlayer(true);
        }
    };
    /**
     * Called whenever playback begins with the surface at the exact video size.
     */
    public OnValidSizeChangeListener validSizeListener;

    public interface OnValidSizeChangeListener {
        void onValidSizeChange(int width, int height);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public CommonVideoView(Context context) {
        super(context);
        init(context);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    public CommonVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
        init(context);
    }

    // Fits the view to the video's aspect ratio within the given measure specs.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the video dimension for an UNSPECIFIED spec and the spec size for
        // AT_MOST or EXACTLY; those values stand while the video size is still 0.
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
            int fitWidth;
            int fitHeight;
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                // Compares cross products to avoid dividing. Example: a 1280x720 video in an exact
                // 1000x1000 box gives 1280*1000 > 720*1000, so height becomes 720*1000/1280 = 562
                // and width stays 1000.
                if (this.videoWidth * height < this.videoHeight * width) {
                    width = (this.videoWidth * height) / this.videoHeight;
                } else if (this.videoWidth * height > this.videoHeight * width) {
                    height = (this.videoHeight * width) / this.videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                // Example: exact width 1080 with a 1280x720 video gives height 1080*720/1280 =
                // 607, then clamped to an AT_MOST height limit without changing the width.
                height = (this.videoHeight * width) / this.videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Width follows from the exact height and the ratio, and is then cut to an AT_MOST
                // width limit while the height stays.
                fitHeight = heightSpecSize;
                fitWidth = (this.videoWidth * fitHeight) / this.videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST) {
                    width = fitWidth;
                    height = fitHeight;
                    if (fitWidth > widthSpecSize) {
                        width = widthSpecSize;
                        height = fitHeight;
                    }
                } else {
                    width = fitWidth;
                    height = fitHeight;
                }
            } else {
                // Starts at the native size and shrinks the height to an AT_MOST limit keeping the
                // ratio; if it is still too wide, it refits to the width. Example: 1920x1080 under
                // AT_MOST 1080x1920 becomes 1080x607.
                fitWidth = this.videoWidth;
                fitHeight = this.videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && fitHeight > heightSpecSize) {
                    fitHeight = heightSpecSize;
                    fitWidth = (this.videoWidth * fitHeight) / this.videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && fitWidth > widthSpecSize) {
                    width = widthSpecSize;
                    height = (this.videoHeight * width) / this.videoWidth;
                } else {
                    width = fitWidth;
                    height = fitHeight;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Sets RelativeLayout parameters, so the parent is expected to be a RelativeLayout. The
     * arguments are stored and the request is marked pending first; while the video size is still
     * 0 it returns unapplied, and applyPendingSize repeats it once a size is known.
     */
    public void setVideoSize2(boolean fullScreen, int screenWidth, int screenHeight) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        this.fullScreen = fullScreen;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        sizeApplied = false;
        if (videoWidth != 0 && videoHeight != 0) {
            Logger.debug("setVideoSize() videoSize=" + videoWidth + "x" + videoHeight +
                    ", screenSize=" + screenWidth + "x" + screenHeight +
                    ", mFullScreen=" + fullScreen);
            RelativeLayout.LayoutParams lp;
            if (!fullScreen) {
                // Fits to the screen width, then to the height if too tall. Example: screen
                // 1080x1920, video 1280x720 gives 1080x607 with top margin 656. Screen 1920x1080,
                // video 720x1280 gives 607x1080 with left margin 656.
                int height = (screenWidth * videoHeight) / videoWidth;
                int width;
                if (height > screenHeight) {
                    width = (videoWidth * screenHeight) / videoHeight;
                    height = screenHeight;
                } else {
                    width = screenWidth;
                }
                lp = new RelativeLayout.LayoutParams(width, height);
                lp.setMargins((screenWidth - width) / 2, (screenHeight - height) / 2, 0, 0);
                setLayoutParams(lp);
            } else {
                // Gives the view the whole screen; onMeasure then fits the ratio inside that exact
                // size.
                lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                lp.setMargins(0, 0, 0, 0);
                setLayoutParams(lp);
            }
            sizeApplied = true;
        }
    }

    private void applyPendingSize() {
        // Called after a size report and after each start in the prepared and surfaceChanged
        // paths, so a size request made before the video was known takes effect then.
        if (!sizeApplied) {
            setVideoSize2(fullScreen, screenWidth, screenHeight);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return CommonVideoView.class.getName();
    }

    public int resolveDimension(int size, int measureSpec) {
        return getDefaultSize(size, measureSpec);
    }

    /**
     * Each constructor reaches this at least once; it resets the size and both states.
     * SURFACE_TYPE_PUSH_BUFFERS only matters on old platforms that still honour setType.
     */
    private void init(Context context) {
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.context = context;
        getHolder().addCallback(this.surfaceCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.currentState = STATE_IDLE;
        this.targetState = STATE_IDLE;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideoSource(uri, null);
    }

    public void setVideoSource(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        // A new source drops any seek queued for the previous one.
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Unlike releasePlayer, this stops the player first and always clears targetState.
     */
    public void stopPlayback() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.currentState = STATE_IDLE;
            this.targetState = STATE_IDLE;
            ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    private void openVideo() {
        if (this.videoUri != null && this.surfaceHolder != null) {
            // Keeps targetState so that a start requested before the reopen is still honoured when
            // the new player is prepared.
            releasePlayer(false);
            ((AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE))
                    .requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                this.mediaPlayer = new MediaPlayer();
                if (this.audioSessionId != 0) {
                    this.mediaPlayer.setAudioSessionId(this.audioSessionId);
                } else {
                    // The first player's session is recorded and reused by every later player.
                    this.audioSessionId = this.mediaPlayer.getAudioSessionId();
                }
                this.mediaPlayer.setOnPreparedListener(this.prepared);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.sizeChangedListener);
                this.mediaPlayer.setOnCompletionListener(this.completion);
                this.mediaPlayer.setOnErrorListener(this.error);
                this.mediaPlayer.setOnInfoListener(this.info);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
                this.bufferPercentage = 0;
                this.mediaPlayer.setDataSource(this.context, this.videoUri, this.headers);
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Callbacks arrive through the looper of the thread that created the player, so on
                // that thread onPrepared cannot run before the PREPARING state below is set.
                this.mediaPlayer.prepareAsync();
                this.currentState = STATE_PREPARING;
            } catch (IOException ex) {
                Log.w(this.TAG, "Unable to open content: " + this.videoUri, ex);
                this.currentState = STATE_ERROR;
                this.targetState = STATE_ERROR;
                // Routes the failure through the same error handler so outside listeners see it;
                // exceptions other than these two are not caught here.
                this.error.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalArgumentException ex) {
                Log.w(this.TAG, "Unable to open content: " + this.videoUri, ex);
                this.currentState = STATE_ERROR;
                this.targetState = STATE_ERROR;
                this.error.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    public void setOnValidSizeChangeListener(OnValidSizeChangeListener l) {
        this.validSizeListener = l;
    }

    /**
     * cleartargetstate decides whether the caller's requested state survives; surface loss clears
     * it, while openVideo and release keep it.
     */
    private void releasePlayer(boolean cleartargetstate) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.currentState = STATE_IDLE;
            if (cleartargetstate) {
                this.targetState = STATE_IDLE;
            }
            ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        }
    }

    /**
     * targetState is set even when the player is not ready, so the prepared or surfaceChanged
     * callback can start playback later.
     */
    public void start() {
        if (isInPlaybackState()) {
            this.mediaPlayer.start();
            this.currentState = STATE_PLAYING;
        }
        this.targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.currentState = STATE_PAUSED;
        }
        this.targetState = STATE_PAUSED;
    }

    /**
     * Keeps targetState, so reopen can resume playback once the new player is prepared, provided
     * the surface already matches the video size.
     */
    public void release() {
        releasePlayer(false);
    }

    public void reopen() {
        openVideo();
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getDuration();
        }
        // -1 signals that no prepared player can report a duration yet.
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Seeks now if the player is ready; otherwise it queues the position for the prepared or
     * surfaceChanged callback.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            this.mediaPlayer.seekTo(msec);
            this.seekWhenPrepared = 0;
            return;
        }
        this.seekWhenPrepared = msec;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return this.bufferPercentage;
        }
        return 0;
    }

    /**
     * True for PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED with a live player.
     */
    private boolean isInPlaybackState() {
        return (this.mediaPlayer == null
                || this.currentState == STATE_ERROR
                || this.currentState == STATE_IDLE
                || this.currentState == STATE_PREPARING) ? false : true;
    }

    public boolean canPause() {
        return this.canPause;
    }

    public boolean canSeekBack() {
        return this.canSeekBack;
    }

    public boolean canSeekForward() {
        return this.canSeekForward;
    }

    public int getAudioSessionId() {
        // With no session yet, a temporary player is created only to get a session id and is then
        // released; openVideo later gives that id to the real player.
        if (this.audioSessionId == 0) {
            MediaPlayer tempPlayer = new MediaPlayer();
            this.audioSessionId = tempPlayer.getAudioSessionId();
            tempPlayer.release();
        }
        return this.audioSessionId;
    }
}
