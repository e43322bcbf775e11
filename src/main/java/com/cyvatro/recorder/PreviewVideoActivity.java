/*
 * Previews a recorded video file in a GSY video player and lets the user go back or continue to
 * publishing. onCreate binds the views and sets up the player with the path from the launch
 * intent. It also wires an OrientationUtils helper, enabled only once playback is prepared, and
 * then starts playback. videoPrepared and paused gate onConfigurationChanged, which enters full
 * screen in landscape and leaves it in portrait. A screen-bright wake lock is held from onResume
 * to onPause, and the players are released on back, confirm and destroy.
 */
package com.cyvatro.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.dynamic.PublishActivity;
import com.cyvatro.ui.player.StandardVideoCallback;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;

public class PreviewVideoActivity extends AbsAppCompatActivity {

    private static final String KEY_VIDEO_PATH = "VIDEO_PATH";
    private static final String KEY_DURATION = "duration";

    @BindView(R.id.videoView)
    NormalGSYVideoPlayer videoPlayer;

    @BindView(R.id.back)
    ImageView backButton;
    @BindView(R.id.confirm)
    ImageView confirmButton;

    OrientationUtils orientationUtils;

    private PowerManager.WakeLock wakeLock = null;
    private String videoPath = null;
    private boolean videoPrepared;

    private boolean paused;

    /**
     * Uses request code 0; the caller receives this activity's result.
     */
    public static void startForResult(Activity activity, String videoPath, int duration) {
        Intent intent = new Intent(activity, PreviewVideoActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        intent.putExtra(KEY_DURATION, duration);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to launch it; no result comes back this
     * way.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, PreviewVideoActivity.class);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preivew_video);

        ButterKnife.bind(this);

        // The path extra is required, since getExtras returns null for an intent with no extras.
        videoPath = getIntent().getExtras().getString(KEY_VIDEO_PATH);

        File videoFile = new File(videoPath);
        // Plays the file by its absolute path, with caching off and an empty title.
        videoPlayer.setUp(videoFile.getAbsolutePath(), false, "");
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // The helper rotates first, then the player opens its full-screen window.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
                videoPlayer.startWindowFullscreen(PreviewVideoActivity.this, true, true);
            }
        });

        videoPlayer.setIsTouchWiget(true);
        videoPlayer.setStandardVideoAllCallBack(new StandardVideoCallback() {
            @Override
            public void onPrepared(String url, Object... objects) {
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // This lets onConfigurationChanged react to rotation.
                videoPrepared = true;
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // After leaving full screen, the helper returns the screen to portrait.
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });
        videoPlayer.startPlayLogic();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 如果不是本页面时，旋转屏幕不处理
        if (!videoPrepared || paused) {
            return;
        }
        //如果旋转了就全屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!videoPlayer.isIfCurrentIsFullscreen()) {
                videoPlayer.startWindowFullscreen(this, true, true);
            }
        } else {
            if (videoPlayer.isIfCurrentIsFullscreen()) {
                StandardGSYVideoPlayer.backFromWindowFull(this);
            }
            if (orientationUtils != null) {
                orientationUtils.setEnable(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the preview is visible; the null
            // check makes repeated resumes acquire at most one lock.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
            wakeLock.acquire();
        }
        videoPlayer.onVideoResume();

        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            // Cleared to null so that the next onResume acquires a new lock.
            wakeLock.release();
            wakeLock = null;
        }
        videoPlayer.onVideoPause();
        paused = true;
    }

    @OnClick(R.id.back)
    public void pressedBack() {
        onBackPressed();
    }

    @OnClick(R.id.confirm)
    public void onConfirmClicked() {
        int duration = videoPlayer.getDuration();
        Logger.debug("PreviewVideoActivity", "duration:" + duration);
        if (duration > 0) {
            duration = duration / 1000;
        }

        releaseVideo();
        PublishActivity.startVideo(this, videoPath, duration, 0);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onDestroy() {
        super.onDestroy();
        // Releases every GSY player and detaches the orientation helper's listener.
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(logTag, "onActivityResult:" + resultCode);
        // When a screen opened from here returns OK, the OK is passed up and this preview closes,
        // so the caller sees the whole flow finish.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }

        //try to backfrom full screen and return.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        releaseVideo();
        super.onBackPressed();
    }

    private void releaseVideo() {
        // The callback is cleared before release so that release events do not reach this
        // activity.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    protected String getTagName() {
        return "PreviewVideoActivity";
    }

}
