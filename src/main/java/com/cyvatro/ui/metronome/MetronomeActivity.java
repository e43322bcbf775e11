/*
 * Fills the fields from the shared MetronomeSettings. On start it writes the fields back,
 * registers itself as the settings' listener and starts the Compasso service; stop ends the
 * service. Compasso calls onTick and onFinish from another thread, so both move to the UI thread
 * before touching views. running tracks whether this screen started the service and decides the
 * button's action and label. onFinish and onDestroy both stop a running metronome, and onDestroy
 * also drops the listener if it still points here.
 */
package com.cyvatro.ui.metronome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.metronome.engine.MetronomeSettings;
import com.cyvatro.ui.metronome.model.Compasso;
import com.cyvatro.ui.metronome.model.MetronomeListener;
import com.cyvatro.ui.widget.TitleBar;

/**
 * 节拍器: sets tempo, beats per bar, duration, ticks per beat, mute and vibrate, then starts and
 * stops Compasso, which ticks this screen.
 */
public class MetronomeActivity extends AbsAppCompatActivity implements MetronomeListener {
    private EditText tempoEt, subdivisionEt, durationEt;
    private Spinner ticksSpinner;
    private CheckBox muteCb, vibrateCb;
    private TextView beatTv;
    private Button startBt;
    /**
     * True from startMetronome until stopMetronome. Read and written on the UI thread only.
     */
    private boolean running;
    /**
     * Volatile because the countdown reads it on its own thread through getTicksPerBeat. Starts at
     * 1, which means beats only.
     */
    private volatile int ticksPerBeat = 1;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MetronomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.getTitleText().setText(R.string.metronome_title);
        titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onRightClick(View view, TitleBar.RightAction action) {
            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        beatTv = (TextView) findViewById(R.id.metronome_beat);
        tempoEt = (EditText) findViewById(R.id.metronome_tempo);
        subdivisionEt = (EditText) findViewById(R.id.metronome_subdivision);
        durationEt = (EditText) findViewById(R.id.metronome_duration);
        ticksSpinner = (Spinner) findViewById(R.id.metronome_ticks);
        muteCb = (CheckBox) findViewById(R.id.metronome_mute);
        vibrateCb = (CheckBox) findViewById(R.id.metronome_vibrate);
        startBt = (Button) findViewById(R.id.metronome_start);

        // Shows the settings last written, so values typed earlier reappear when the screen is
        // reopened while the process lives.
        MetronomeSettings settings = MetronomeSettings.getInstance();
        tempoEt.setText(String.valueOf(settings.getTempo()));
        subdivisionEt.setText(String.valueOf(settings.getSubdivision()));
        durationEt.setText(String.valueOf(settings.getDuration()));
        muteCb.setChecked(settings.isMute());
        vibrateCb.setChecked(settings.isVibrate());
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    stopMetronome();
                } else {
                    startMetronome();
                }
            }
        });
    }

    private void startMetronome() {
        MetronomeSettings settings = MetronomeSettings.getInstance();
        // Compasso replaces values out of range (and an empty field, read as 0) by its defaults.
        settings.setTempo(readNumber(tempoEt));
        settings.setSubdivision(readNumber(subdivisionEt));
        settings.setDuration(readNumber(durationEt));
        settings.setMute(muteCb.isChecked());
        settings.setVibrate(vibrateCb.isChecked());
        // The spinner position plus one: position 0 gives 1 tick per beat, position 1 gives 2.
        ticksPerBeat = ticksSpinner.getSelectedItemPosition() + 1;
        // The listener is in place before the service starts, so Compasso finds this screen when
        // it reads the settings.
        settings.setListener(this);
        startService(new Intent(this, Compasso.class));
        running = true;
        startBt.setText(R.string.metronome_stop);
    }

    private void stopMetronome() {
        // Stopping leaves the listener registered; onDestroy removes it.
        stopService(new Intent(this, Compasso.class));
        running = false;
        startBt.setText(R.string.metronome_start);
    }

    private static int readNumber(EditText editText) {
        try {
            // The text is trimmed first, so " 90 " reads as 90. Text such as "9a", or a number
            // past int's range, reads as 0 just like an empty field.
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getTicksPerBeat() {
        return ticksPerBeat;
    }

    @Override
    public void onTick(final int beat, boolean onBeat, final long millisUntilFinished) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: 125,400 ms left gives 125 seconds, shown as 2 minutes and 5 seconds.
                // Beat 0 is displayed as 1.
                long seconds = millisUntilFinished / 1000;
                beatTv.setText(getString(R.string.metronome_beat, beat + 1, seconds / 60, seconds % 60));
            }
        });
    }

    @Override
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The user may already have stopped in the meantime, so this check keeps the
                // service from being stopped twice.
                if (running) {
                    stopMetronome();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (running) {
            stopMetronome();
        }
        // Cleared only if it is still this screen, so a newer metronome screen that registered
        // itself keeps its ticks.
        if (MetronomeSettings.getInstance().getListener() == this) {
            MetronomeSettings.getInstance().setListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected String getTagName() {
        return "MetronomeActivity";
    }
}
