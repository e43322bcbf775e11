/*
 * Runs a metronome as an IntentService. onCreate reads the listener, duration, tempo, subdivision
 * and mute/vibrate flags from the MetronomeSettings singleton, clamps them through configure, and
 * then initializes and prepares the MetronomePlayer singleton. onHandleIntent turns the tempo into
 * a tick interval, starts a CountdownTimer for the configured minutes that reports to the
 * listener, and then runs Looper.loop on the worker thread. stopMetronome, also reached from
 * onDestroy, releases and cancels that timer.
 */
package com.cyvatro.ui.metronome.model;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import com.cyvatro.ui.metronome.engine.CountdownTimer;
import com.cyvatro.ui.metronome.engine.MetronomePlayer;
import com.cyvatro.ui.metronome.engine.MetronomeSettings;

public class Compasso extends IntentService {

    private int durationMinutes;
    private long tempo;
    private int subdivision;
    private MetronomeListener listener;
    private CountdownTimer countdownTimer;

    public Compasso() {
        super("Compasso");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configure(MetronomeSettings.getInstance().getListener(),
                MetronomeSettings.getInstance().getDuration(),
                MetronomeSettings.getInstance().getTempo(),
                MetronomeSettings.getInstance().getSubdivision());
        boolean mute = MetronomeSettings.getInstance().isMute();
        boolean vibrate = MetronomeSettings.getInstance().isVibrate();
        MetronomePlayer.getInstance().init(mute, vibrate, getApplicationContext());
        MetronomePlayer.getInstance().prepare();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Beat period in ms, cast to long after dividing. For example, 120 bpm is 2 beats/s,
        // giving 500 ms; 90 bpm is 1.5 beats/s, giving 666.67, truncated to 666.
        long period = (long) (1000 / toBeatsPerSecond(tempo));
        // The duration is clamped to at most 15 minutes, so the value never exceeds 900000 ms and
        // fits in an int.
        int countdownMs = this.durationMinutes * 60 * 1000;
        int subStep = listener.getTicksPerBeat();
        // The tick interval is the beat period split by the listener's ticks per beat. For
        // example, 500 ms with 4 ticks per beat fires every 125 ms.
        countdownTimer = new CountdownTimer(countdownMs, period / subStep);
        countdownTimer.setSubdivision(this.subdivision);
        countdownTimer.setListener(listener);
        countdownTimer.start();
        Looper.loop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMetronome();
    }

    public void stopMetronome() {
        countdownTimer.release();
        countdownTimer.cancel();
        stopSelf();
    }

    public void configure(MetronomeListener listener, int durationMinutes, long tempo, int subdivision) {
        this.listener = listener;

        // An out-of-range value falls back to a default, not to the nearest bound: 0 or 20 minutes
        // both become 1 minute.
        if (durationMinutes < 1 || durationMinutes > 15) {
            this.durationMinutes = 1;
        } else {
            this.durationMinutes = durationMinutes;
        }

        // A tempo such as 5 or 400 becomes 120 bpm. The kept range 10..300 bounds the beat period
        // between 6000 ms and 200 ms.
        if (tempo < 10 || tempo > 300) {
            this.tempo = 120;
        } else {
            this.tempo = tempo;
        }

        // A subdivision outside 1..16 becomes 4. This value goes to the timer's setSubdivision and
        // is separate from the listener's ticks per beat used for the interval.
        if (subdivision < 1 || subdivision > 16) {
            this.subdivision = 4;
        } else {
            this.subdivision = subdivision;
        }

    }

    private double toBeatsPerSecond(long bpm) {
        return (double) bpm / 60;
    }
}
