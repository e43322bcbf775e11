package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer 2.x's StandardGSYVideoPlayer (not served): the plain player of
 * GSYVideoPlayer, with the static way back from full screen.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean backFromWindowFull(Context context) {
        // The context is ignored: only the player last started is put back, and only if it is full
        // screen.
        return quitFullscreen();
    }
}
