package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer 2.x's StandardVideoAllCallBack (not served): the player's events that
 * the app handles.
 */
public interface StandardVideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
