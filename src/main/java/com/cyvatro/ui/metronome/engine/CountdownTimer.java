/*
 * Counts ticks itself and works out for each one whether it starts a beat and which beat of the
 * bar it falls on. It then sounds the tick through the shared MetronomePlayer and reports it to
 * the listener. With no listener set, a tick is skipped entirely: nothing sounds and the count
 * does not advance. After release, later ticks and onFinish do nothing.
 */
package com.cyvatro.ui.metronome.engine;

import android.os.CountDownTimer;

import com.cyvatro.ui.metronome.model.MetronomeListener;

/**
 * The metronome's clock: ticks every tick interval until the duration is over, on the looper of
 * the thread that made it. Each tick sounds through MetronomePlayer and reaches the listener; the
 * listener's ticks per beat and the subdivision (beats per bar) place it in the bar.
 */
public class CountdownTimer extends CountDownTimer {
    /**
     * Beats per bar, 4 until setSubdivision changes it. It must not be 0, because onTick takes the
     * remainder by it.
     */
    private int subdivision = 4;
    private volatile MetronomeListener listener;
    private int tick;

    public CountdownTimer(int millisInFuture, long tickInterval) {
        super(millisInFuture, tickInterval);
    }

    public void setSubdivision(int subdivision) {
        this.subdivision = subdivision;
    }

    public void setListener(MetronomeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Copied to a local because release may clear the field from another thread between the
        // null check and the calls below.
        MetronomeListener listener = this.listener;
        if (listener == null) {
            return;
        }
        int ticksPerBeat = listener.getTicksPerBeat();
        boolean onBeat = tick % ticksPerBeat == 0;
        // With 2 ticks per beat and 4 beats per bar, ticks 0 to 7 give beats 0,0,1,1,2,2,3,3 with
        // onBeat true on even ticks, and tick 8 wraps back to beat 0.
        int beat = tick / ticksPerBeat % subdivision;
        tick++;
        // The accent falls only on the tick that starts the bar's first beat.
        MetronomePlayer.getInstance().play(onBeat && beat == 0, onBeat);
        listener.onTick(beat, onBeat, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        MetronomeListener listener = this.listener;
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Stops reporting ticks and frees the player's sounds.
     */
    public void release() {
        listener = null;
        MetronomePlayer.getInstance().release();
    }
}
