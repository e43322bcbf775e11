package com.cyvatro.ui.metronome.model;

/**
 * What a running metronome reports to its screen. The metronome screen sets it on
 * MetronomeSettings; Compasso's countdown calls it on Compasso's worker thread.
 */
public interface MetronomeListener {

    /**
     * Ticks sounded per beat (1 beats only, 2 eighths, 4 sixteenths); never 0.
     */
    int getTicksPerBeat();

    /**
     * One tick: the beat of the bar it falls in (0 is the bar's first, accented beat), whether it
     * starts that beat, and the time left.
     */
    void onTick(int beat, boolean onBeat, long millisUntilFinished);

    /**
     * The duration is over.
     */
    void onFinish();
}
