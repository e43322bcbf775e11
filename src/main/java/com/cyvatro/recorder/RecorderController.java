/*
 * Wraps one MediaPlayer for a single data source and reports its state to one Listener. play
 * creates and prepares the player on first use, then starts it. pause keeps the player, so a later
 * play resumes where it stopped. setDataSource drops the player when the path changes or the
 * file's length differs from when it was loaded. While playing, a main-thread Handler repeats
 * progressTask every 500 ms.
 */
package com.cyvatro.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.cyvatro.R;

import java.io.File;

/**
 * Plays a recording or a picked audio file (MediaPlayer) for RecordAudioActivity and tells its
 * Listener what the player does, with the position every half second while it plays.
 */
public class RecorderController {
    private static final int PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    /**
     * Bound to the main looper, so progress ticks and their listener calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private MediaPlayer player;
    private String dataSource;
    /** The length of the file when the player loaded it; a recording that went on is loaded anew. */
    private long loadedLength;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops rescheduling itself once the player is gone or has stopped playing.
            if (isPlaying()) {
                // The position goes out as whole seconds: 12,345 ms reports 12.
                listener.onProgress(player.getCurrentPosition() / 1000, player.getDuration());
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public RecorderController(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The file to play; playing goes on where it paused unless the file is another one or has
     * grown.
     */
    public void setDataSource(String path) {
        // Releasing here makes the next play() load the file anew from its start.
        if (player != null && (!path.equals(dataSource) || new File(path).length() != loadedLength)) {
            releasePlayer();
        }
        dataSource = path;
    }

    /**
     * setListener must be called first, because every outcome goes to the listener without a null
     * check.
     */
    public void play() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(dataSource);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        handler.removeCallbacks(progressTask);
                        listener.onComplete();
                    }
                });
                // prepare() is synchronous, so start() below runs on a ready player.
                player.prepare();
                // Stored so that setDataSource can tell when the file has grown since it was
                // loaded.
                loadedLength = new File(dataSource).length();
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            listener.onError(context.getString(R.string.record_audio_play_error));
            return;
        }
        listener.onPlaying();
        // post runs the first tick at once rather than after 500 ms.
        handler.post(progressTask);
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            listener.onPaused();
        }
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface Listener {
        void onError(String errorReason);

        void onComplete();

        void onPaused();

        void onPlaying();

        /**
         * @param position the played seconds
         * @param duration the file's length in milliseconds
         */
        void onProgress(int position, long duration);
    }
}
