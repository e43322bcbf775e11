/*
 * Holds only the data of a background track and the callback for choosing one; no list or adapter
 * logic lives here.
 */
package com.cyvatro.recorder;

import android.support.v7.widget.RecyclerView;

/**
 * The background tracks of RecordAudioActivity: a track and the listener of its choice. (The
 * screen keeps a field for the list, but nothing in it builds the list or opens it.)
 */
public class SoundTrackAdapter {

    public static class SoundTrack {
        public String name;
        /** The raw resource of the track; 0 for none. */
        public int resId;
        public boolean selected;
    }

    public interface SoundTrackListener {
        void onItemClick(RecyclerView.ViewHolder holder, SoundTrack item, int position);
    }
}
