/*
 * Both callbacks are empty, so an instance ignores preparation and leaving full screen unless a
 * subclass overrides them.
 */
package com.cyvatro.ui.player;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * The player's events with nothing done on them; subclasses override the ones they handle.
 */
public class StandardVideoCallback implements StandardVideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
