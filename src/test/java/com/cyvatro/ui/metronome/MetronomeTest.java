/*
 * Tests for the Compasso metronome service, run with Robolectric's countdown held so that each
 * tick is fired by hand through the shadow of the CountdownTimer that Compasso builds. One test
 * fills in the screen's fields, starts the service and follows it to the end. The other gives
 * MetronomeSettings out-of-range values directly and checks the fallbacks. Tones and vibrations
 * are read back from Robolectric's shadows after the ticks.
 */
package com.cyvatro.ui.metronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.ui.metronome.engine.CountdownTimer;
import com.cyvatro.ui.metronome.engine.MetronomeSettings;
import com.cyvatro.ui.metronome.model.Compasso;
import com.cyvatro.ui.metronome.model.MetronomeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    /**
     * The countdowns tick only when a test says so.
     */
    @Before
    public void holdTheClock() {
        System.setProperty("robolectric.useRealCountDownTimer", "false");
    }

    @After
    public void releaseTheClock() {
        // Cleared after each test so the setting does not carry into other test classes in the
        // same JVM.
        System.clearProperty("robolectric.useRealCountDownTimer");
    }

    @Test
    public void theScreenRunsCompassoWhichTicksItThroughTheBarUntilTheDurationEnds() throws Exception {
        MetronomeActivity activity = Robolectric.setupActivity(MetronomeActivity.class);
        ((EditText) activity.findViewById(R.id.metronome_tempo)).setText("90");
        ((EditText) activity.findViewById(R.id.metronome_subdivision)).setText("3");
        ((EditText) activity.findViewById(R.id.metronome_duration)).setText("2");
        ((Spinner) activity.findViewById(R.id.metronome_ticks)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.metronome_mute)).setChecked(false);
        // Starting only records a service intent; the test builds and starts the service itself
        // from that intent.
        activity.findViewById(R.id.metronome_start).performClick();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(Compasso.class.getName(), started.getComponent().getClassName());

        // Passes no flags and start id 1.
        ServiceController<Compasso> service = Robolectric.buildService(Compasso.class, started).create().startCommand(0, 1);
        CountdownTimer timer = awaitTimer(service.get());
        // 90 bpm is a beat every 666 ms, 2 ticks a beat
        assertEquals(333, shadowOf(timer).getCountDownInterval());
        // The duration field is in minutes: 2 becomes 120000 ms.
        assertEquals(2 * 60000, shadowOf(timer).getMillisInFuture());
        for (int tick = 0; tick < 7; tick++) {
            // Each tick passes the time left, one interval less each time: 120000, 119667, down to
            // 118002 on the seventh.
            shadowOf(timer).invokeTick(2 * 60000 - tick * 333);
        }
        // a bar of 3 beats: accent, tick, beat, tick, beat, tick, accent
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_D, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_5,
                ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_D),
                playedTones());
        // Drained so the display updates posted by the ticks run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 118002 ms left shows as 1:58, and the seventh tick begins a new bar, so the beat reads
        // 1.
        assertEquals("1　1:58", ((TextView) activity.findViewById(R.id.metronome_beat)).getText().toString());

        shadowOf(timer).invokeFinish();
        shadowOf(Looper.getMainLooper()).idle();
        // When the countdown finishes, the screen stops the service.
        assertEquals(Compasso.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void settingsOutOfRangeFallBackToTheDefaults() throws Exception {
        MetronomeSettings settings = MetronomeSettings.getInstance();
        // 301, 0 and 16 are each rejected, as the expected 120 bpm, 4 beats a bar and 1 minute
        // show.
        settings.setTempo(301);
        settings.setSubdivision(0);
        settings.setDuration(16);
        settings.setMute(true);
        settings.setVibrate(true);
        // With no screen running, this listener is what gives the ticks per beat.
        settings.setListener(new MetronomeListener() {
            public int getTicksPerBeat() {
                return 4;
            }

            public void onTick(int beat, boolean onBeat, long millisUntilFinished) {
            }

            public void onFinish() {
            }
        });
        ServiceController<Compasso> service = Robolectric.buildService(Compasso.class).create().startCommand(0, 1);
        CountdownTimer timer = awaitTimer(service.get());
        // 120 bpm, 4 ticks a beat, 4 beats a bar, 1 minute
        assertEquals(125, shadowOf(timer).getCountDownInterval());
        // 60000 / 120 bpm is 500 ms a beat, and over 4 ticks that is 125 ms.
        assertEquals(60000, shadowOf(timer).getMillisInFuture());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        List<Long> vibrations = new ArrayList<>();
        // Ticks 0 to 16 cover one bar of 4 beats of 4 ticks, plus the first tick of the next bar.
        for (int tick = 0; tick <= 16; tick++) {
            // Reset before each tick so getMilliseconds reports only that tick's vibration, 0 when
            // there is none.
            ShadowVibrator.reset();
            shadowOf(timer).invokeTick(60000 - tick * 125);
            vibrations.add(shadowOf(vibrator).getMilliseconds());
        }
        // muted: no tone; the bar's first beat vibrates longer, the ticks between beats not at all
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(Arrays.asList(80L, 0L, 0L, 0L, 40L, 0L, 0L, 0L, 40L, 0L, 0L, 0L, 40L, 0L, 0L, 0L, 80L), vibrations);
        service.destroy();
    }

    private static List<Integer> playedTones() {
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            // Only the tone types are kept, so a plain list of constants can be compared.
            tones.add(tone.type());
        }
        return tones;
    }

    /**
     * Compasso makes its countdown on its worker thread.
     */
    private static CountdownTimer awaitTimer(Compasso compasso) throws Exception {
        Field field = Compasso.class.getDeclaredField("countdownTimer");
        field.setAccessible(true);
        // Polls every 10 ms for up to 10 s, because the field is set from another thread; the test
        // fails if it stays null.
        for (long end = System.currentTimeMillis() + 10000; field.get(compasso) == null; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no countdown");
            }
        }
        return (CountdownTimer) field.get(compasso);
    }
}
