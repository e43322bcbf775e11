package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * Stand-in for GSYVideoPlayer 2.x's base player view (com.shuyu.gsyvideoplayer, not served): a plain
 * player over android.media.MediaPlayer on a SurfaceView. It holds the URL, plays it from
 * startPlayLogic, reports onPrepared, goes "full screen" by moving itself over the activity's
 * content and back, and a tap pauses or resumes when touch is enabled; onVideoPause pauses a playing
 * video and onVideoResume plays it on. One player plays at a time.
 */
public class GSYVideoPlayer extends FrameLayout {
    private static final String TAG = "GSYVideoPlayer";
    protected static GSYVideoPlayer current;

    protected String url;
    protected StandardVideoAllCallBack callBack;
    protected MediaPlayer mediaPlayer;
    private final SurfaceView surfaceView;
    private final TextView fullscreenButton;
    private boolean touchEnabled;
    private boolean fullscreen;
    private boolean pausedByHost;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        fullscreenButton = new TextView(context);
        fullscreenButton.setText("[ ]");
        fullscreenButton.setTextColor(Color.WHITE);
        fullscreenButton.setPadding(24, 24, 24, 24);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!touchEnabled || mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * cacheWithPlay and title are ignored, so the URL is streamed as is and no title is shown,
     * whereas GSYVideoPlayer caches while playing when cacheWithPlay is true and shows the title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        touchEnabled = isTouchWiget;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    public void startPlayLogic() {
        releaseAllVideos();
        current = this;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                        mp.setDisplay(surfaceView.getHolder());
                    }
                    mp.start();
                    if (callBack != null) {
                        callBack.onPrepared(url);
                    }
                }
            });
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
        }
    }

    public void onVideoPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByHost = true;
        }
    }

    public void onVideoResume() {
        if (mediaPlayer != null && pausedByHost) {
            mediaPlayer.start();
        }
        pausedByHost = false;
    }

    public int getDuration() {
        try {
            return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullscreen;
    }

    /** Moves the player over the activity's content, filling it. */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored, so the bars stay as they are. GSYVideoPlayer hides
        // them when asked, and it plays full screen in a new copy of the player rather than moving
        // this view.
        if (fullscreen || !(context instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreen = true;
    }

    /** Puts a full-screen player back where it was; false if none is full screen. */
    protected static boolean quitFullscreen() {
        GSYVideoPlayer player = current;
        if (player == null || !player.fullscreen) {
            return false;
        }
        ((ViewGroup) player.getParent()).removeView(player);
        player.normalParent.addView(player, player.normalIndex, player.normalParams);
        player.fullscreen = false;
        if (player.callBack != null) {
            player.callBack.onQuitFullscreen(player.url);
        }
        return true;
    }

    public static void releaseAllVideos() {
        if (current != null && current.mediaPlayer != null) {
            current.mediaPlayer.release();
            current.mediaPlayer = null;
        }
    }
}
