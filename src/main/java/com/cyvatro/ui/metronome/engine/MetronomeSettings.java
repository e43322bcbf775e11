/*
 * A process-wide holder of plain fields. The setters store whatever they receive, including 0 from
 * an empty field, and leave range checks to Compasso. The screen writes every value, and itself as
 * listener, before starting the service. Nothing is saved, so the defaults below return when the
 * process restarts.
 */
package com.cyvatro.ui.metronome.engine;

import com.cyvatro.ui.metronome.model.MetronomeListener;

/**
 * The metronome's settings as the screen last set them. Compasso reads them when it starts and
 * falls back to its defaults for values out of range.
 */
public class MetronomeSettings {
    private static final MetronomeSettings INSTANCE = new MetronomeSettings();

    /**
     * The screen that receives ticks, or null. The screen clears it on destroy only while it is
     * still the one set.
     */
    private MetronomeListener listener;
    /**
     * Defaults: 1 minute at 120 beats per minute, 4 beats per bar, with sound and no vibration.
     */
    private int duration = 1;
    private int tempo = 120;
    private int subdivision = 4;
    private boolean mute;
    private boolean vibrate;

    public static MetronomeSettings getInstance() {
        return INSTANCE;
    }

    public MetronomeListener getListener() {
        return listener;
    }

    public void setListener(MetronomeListener listener) {
        this.listener = listener;
    }

    /**
     * Minutes the metronome runs.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Beats per minute.
     */
    public int getTempo() {
        return tempo;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    /**
     * Beats per bar; the first beat of each bar is accented.
     */
    public int getSubdivision() {
        return subdivision;
    }

    public void setSubdivision(int subdivision) {
        this.subdivision = subdivision;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
