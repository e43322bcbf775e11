/*
 * setData and the mode setters keep their values in fields, and once onCreateView has made the
 * views they push them out through showData and showMode; a null videoView marks that the views
 * don't exist. showData opens a URL only when it differs from playingUrl, so the error listener
 * and onNewIntent clear playingUrl to force a reopen. showProgress refreshes the time, the seek
 * bar and the play icon; it runs on each tick of progressHandler between onResume and onPause, and
 * after user actions. Size changes and rotation both go through fitVideo, which sizes the view
 * from the screen and the host's aspect ratio.
 */
package com.cyvatro.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.app.App;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.utils.DelayedHandler;
import com.cyvatro.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Plays one audio or video in a CommonVideoView: an audio shows its cover over the surface, a video
 * gets full screen (the screen turns to landscape) and PlayerGestureView's gestures there. It has
 * play/pause, a seek bar and the time; a playing error shows a retry that asks the host
 * (PlayerCallback) to load the content again. Data given before the views exist is shown once they
 * are made.
 */
public class AudioPlayerFragment extends Fragment {
    private static final String ARG_IS_VIDEO = "is_video";
    private static final String ARG_SW_MODE = "is_sw";
    private static final int MSG_PROGRESS = 1;
    /**
     * The seek bar runs from 0 to 1000, one step for each thousandth of the duration.
     */
    private static final int SEEK_MAX = 1000;
    /**
     * Used by fitVideo when no host callback supplies a ratio.
     */
    private static final float DEFAULT_RATIO = 16f / 9f;

    private boolean isVideo;
    private boolean showTitle = true;
    private boolean showBack = true;
    private String url;
    private String title;
    private String cover;
    /**
     * Applied only when a new URL is opened.
     */
    private int startPos;
    /** The URL given to the video view; the same URL again (a reload of the detail) keeps playing. */
    private String playingUrl;
    /**
     * Set in onAttach only when the host implements PlayerCallback; while it is null, retry clicks
     * do nothing and fitVideo uses DEFAULT_RATIO.
     */
    private PlayerCallback callback;

    private CommonVideoView videoView;
    private ImageView coverView;
    private PlayerGestureView gestureView;
    private TextView titleView;
    private View backView;
    private View errorView;
    private ImageView playView;
    private TextView timeView;
    private SeekBar seekBar;
    private View fullscreenView;

    /**
     * Each message refreshes the display and posts the next one a second later; onPause removes
     * the pending message, and once onDestroyView nulls videoView the chain stops.
     */
    private final DelayedHandler progressHandler = new DelayedHandler() {
        @Override
        public void onMessage(Message msg) {
            if (videoView != null) {
                showProgress();
                sendDelayed(MSG_PROGRESS, 1000);
            }
        }
    };

    public static AudioPlayerFragment newInstance(boolean isVideo, int swMode) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(arguments(isVideo, swMode));
        return fragment;
    }

    /**
     * Package-visible so VideoPlayerFragment.attach builds the same arguments.
     */
    static Bundle arguments(boolean isVideo, int swMode) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_VIDEO, isVideo);
        args.putInt(ARG_SW_MODE, swMode);
        return args;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlayerCallback) {
            callback = (PlayerCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, isVideo keeps whatever setVideo or the default false left in it.
        if (getArguments() != null) {
            isVideo = getArguments().getBoolean(ARG_IS_VIDEO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        videoView = root.findViewById(R.id.player_video);
        coverView = root.findViewById(R.id.player_cover);
        gestureView = root.findViewById(R.id.player_gesture);
        titleView = root.findViewById(R.id.player_title);
        backView = root.findViewById(R.id.player_back);
        errorView = root.findViewById(R.id.player_error);
        playView = root.findViewById(R.id.player_play);
        timeView = root.findViewById(R.id.player_time);
        seekBar = root.findViewById(R.id.player_seek);
        fullscreenView = root.findViewById(R.id.player_fullscreen);

        View.OnClickListener clicks = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.player_play) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    // Refreshes at once so the play icon flips without waiting for the next tick.
                    showProgress();
                } else if (id == R.id.player_fullscreen) {
                    // Asks for the opposite of the current orientation.
                    setLandscape(!KeyboardUtils.isLandscape(getActivity()));
                } else if (id == R.id.player_back) {
                    // In landscape onKeyDown only returns to portrait and consumes the press;
                    // otherwise back goes to the activity.
                    if (!onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
                        getActivity().onBackPressed();
                    }
                } else if (id == R.id.player_error && callback != null) {
                    errorView.setVisibility(View.GONE);
                    callback.onRetry();
                }
            }
        };
        // One listener serves all four views and dispatches on the view id.
        for (View v : new View[]{playView, fullscreenView, backView, errorView}) {
            v.setOnClickListener(clicks);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // An audio keeps its cover over the surface; a video shows its picture once
                // prepared.
                if (isVideo) {
                    coverView.setVisibility(View.GONE);
                }
                showProgress();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // the retry's setData opens the URL again
                playingUrl = null;
                errorView.setVisibility(View.VISIBLE);
                showProgress();
                return true;
            }
        });
        // Refits the view each time the video reports a usable size.
        videoView.setOnValidSizeChangeListener(new CommonVideoView.OnValidSizeChangeListener() {
            @Override
            public void onValidSizeChange(int width, int height) {
                fitVideo();
            }
        });

        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Maps the 0..1000 position back to milliseconds: 500 on a 240,000 ms track seeks
                // to 120,000 ms. The long product avoids int overflow, since 1000 × 3,000,000 ms
                // is beyond int range. A duration of 0 or less leaves the position alone.
                int duration = videoView.getDuration();
                if (duration > 0) {
                    videoView.seekTo((int) ((long) bar.getProgress() * duration / SEEK_MAX));
                }
            }
        });

        // a horizontal drag in full screen seeks by its share of the width times the duration
        gestureView.attachActivity(getActivity());
        gestureView.setGestureListener(new PlayerGestureView.GestureListener() {
            @Override
            public void onGestureProgress(TextView timeText, float deltaX, boolean flagEnd) {
                int duration = videoView.getDuration();
                if (duration <= 0) {
                    return;
                }
                // The target is clamped to 0..duration: at 50,000 ms of 200,000 ms, a deltaX of
                // 0.25 gives 100,000 ms. The text updates during the drag, but the seek happens
                // only when flagEnd marks the end of the gesture.
                int target = Math.max(0, Math.min(duration, videoView.getCurrentPosition() + (int) (deltaX * duration)));
                timeText.setText(formatTime(target) + "/" + formatTime(duration));
                if (flagEnd) {
                    videoView.seekTo(target);
                }
            }
        });
        // Touches on the root go to the gesture view, and its result decides whether they are
        // consumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureView.handleTouch(event);
            }
        });

        // Applies the mode and any data that was set before the views existed.
        showMode();
        showData();
        return root;
    }

    /**
     * Stores the flag and applies it at once if the views exist; otherwise onCreateView applies
     * it.
     */
    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
        if (videoView != null) {
            showMode();
        }
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        if (videoView != null) {
            showMode();
        }
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
        if (videoView != null) {
            showMode();
        }
    }

    /**
     * The content to play: its URL, title and cover image; startPos in milliseconds.
     */
    public void setData(String id, String url, String title, String cover, int startPos) {
        this.url = url;
        this.title = title;
        this.cover = cover;
        this.startPos = startPos;
        // Before onCreateView the values only wait in the fields.
        if (videoView != null) {
            showData();
        }
    }

    private void showMode() {
        // The title goes INVISIBLE and keeps its space, while back goes GONE and gives its space
        // up.
        titleView.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
        fullscreenView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Full screen and gestures are available only for a video.
        gestureView.setEnableGesture(isVideo);
    }

    private void showData() {
        titleView.setText(title);
        // The cover reloads on every call, with the default image while it loads and on failure.
        ImageLoader.with(this).load(cover).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(coverView);
        // Only a new, non-empty URL is opened; the same URL again only refreshes the title and
        // cover, so playback goes on.
        if (!TextUtils.isEmpty(url) && !url.equals(playingUrl)) {
            playingUrl = url;
            // The cover shows again until onPrepared hides it for a video.
            coverView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            videoView.setVideoPath(url);
            // Seeking before start makes play begin at startPos; 0 or a negative value starts from
            // the beginning.
            if (startPos > 0) {
                videoView.seekTo(startPos);
            }
            videoView.start();
        }
        showProgress();
    }

    private void showProgress() {
        // An unknown, negative duration shows as 00:00 and keeps the bar at 0.
        int duration = Math.max(videoView.getDuration(), 0);
        int position = videoView.getCurrentPosition();
        timeView.setText(formatTime(position) + "/" + formatTime(duration));
        // The position is scaled to 0..1000: 30,000 of 120,000 ms gives 250.
        seekBar.setProgress(duration > 0 ? (int) ((long) position * SEEK_MAX / duration) : 0);
        playView.setImageResource(videoView.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Gives mm:ss from milliseconds, dropping the rest: 125,999 ms becomes 125 s, "02:05". Minutes
     * are not folded into hours, so 6,000,000 ms gives "100:00".
     */
    static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void setLandscape(boolean landscape) {
        getActivity().setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Fits the video into the player: the whole screen in landscape, else the screen's width at the
     * host's ratio.
     */
    private void fitVideo() {
        boolean landscape = KeyboardUtils.isLandscape(getActivity());
        // Min and max make the sides independent of the orientation App.screenWidth and
        // screenHeight were taken in. For 1080×1920 at 16/9, portrait gives 1080×607 and landscape
        // gives 1920×1080.
        int shortSide = Math.min(App.screenWidth, App.screenHeight);
        int longSide = Math.max(App.screenWidth, App.screenHeight);
        float ratio = callback != null ? callback.getAspectRatio() : DEFAULT_RATIO;
        videoView.setVideoSize2(landscape, landscape ? longSide : shortSide,
                landscape ? shortSide : (int) (shortSide / ratio));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped once the views are gone.
        if (videoView != null) {
            fitVideo();
        }
    }

    /**
     * Back in full screen leaves full screen and is used up; otherwise the host handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true tells the caller the key was consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && KeyboardUtils.isLandscape(getActivity())) {
            setLandscape(false);
            return true;
        }
        return false;
    }

    /**
     * Only playback stops here; the views stay until onDestroyView.
     */
    public void onBackPressed() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * The host was given other content: what plays stops until its data comes.
     */
    public void onNewIntent(Intent intent) {
        // Clearing playingUrl makes the next setData open its URL even when it is the same one.
        playingUrl = null;
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first refresh comes one second after resuming.
        progressHandler.sendDelayed(MSG_PROGRESS, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        progressHandler.removeMessage(MSG_PROGRESS);
        // Playback does not restart by itself in onResume.
        videoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoView.stopPlayback();
        gestureView.detachActivity();
        // With videoView null, the setters and setData only store their values, and the progress
        // ticks stop.
        videoView = null;
    }
}
