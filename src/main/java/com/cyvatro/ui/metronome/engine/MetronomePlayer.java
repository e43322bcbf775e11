/*
 * One shared player. init records mute, vibrate and the application context; prepare opens a
 * ToneGenerator and fetches the Vibrator as those flags ask; play sounds one tick; release frees
 * both. Every method is synchronized, so ticks from the countdown's thread never overlap a
 * release. init must come before prepare, since prepare reads the context.
 */
package com.cyvatro.ui.metronome.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Sounds the metronome's ticks: a short tone per tick (a higher one on the bar's first beat, a
 * lower one between beats) unless muted, and a short vibration on each beat when asked.
 */
public class MetronomePlayer {
    private static final MetronomePlayer INSTANCE = new MetronomePlayer();
    /**
     * Length of each tone in milliseconds. An accented vibration lasts twice as long, 80 ms.
     */
    private static final int TONE_MS = 40;

    private boolean mute;
    private boolean vibrate;
    private Context context;
    private ToneGenerator toneGenerator;
    private Vibrator vibrator;

    public static MetronomePlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(boolean mute, boolean vibrate, Context context) {
        this.mute = mute;
        this.vibrate = vibrate;
        this.context = context.getApplicationContext();
    }

    /**
     * Opens the tone generator and the vibrator that init asked for.
     */
    public synchronized void prepare() {
        // Releasing first frees any generator left from an earlier run, so prepare can be called
        // again with new settings.
        release();
        if (!mute) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        if (vibrate) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public synchronized void play(boolean accent, boolean onBeat) {
        if (toneGenerator != null) {
            toneGenerator.startTone(accent ? ToneGenerator.TONE_DTMF_D : onBeat ? ToneGenerator.TONE_DTMF_5
                    : ToneGenerator.TONE_DTMF_0, TONE_MS);
        }
        // Vibration happens only on beats, never on the ticks between them.
        if (vibrator != null && onBeat) {
            vibrator.vibrate(accent ? 2 * TONE_MS : TONE_MS);
        }
    }

    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        vibrator = null;
    }
}
