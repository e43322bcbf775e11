/*
 * attach reuses a VideoPlayerFragment already under the tag, so a rebuilt host keeps its player;
 * otherwise it adds a new one in video mode.
 */
package com.cyvatro.ui.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The player fragment in its video form, put in a container by attach().
 */
public class VideoPlayerFragment extends AudioPlayerFragment {

    /**
     * The video player under the tag in the container: the one already there, or a new one.
     */
    public static VideoPlayerFragment attach(FragmentManager manager, String tag, int containerId) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof VideoPlayerFragment) {
            return (VideoPlayerFragment) fragment;
        }
        VideoPlayerFragment player = new VideoPlayerFragment();
        player.setArguments(arguments(true, 0));
        // commitAllowingStateLoss lets the replace run even after the host has saved its state,
        // where commit would throw.
        manager.beginTransaction().replace(containerId, player, tag).commitAllowingStateLoss();
        return player;
    }
}
