package org.billthefarmer.tuner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the embedded Tuner screen (org.billthefarmer.tuner, not served): a plain tuner screen
 * with the reference pitch and no detected note. Listening to the microphone and detecting the pitch
 * is a device's work and is not rebuilt.
 */
public class TunerActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TunerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tuner");
        TextView note = new TextView(this);
        note.setGravity(Gravity.CENTER);
        note.setTextSize(32);
        note.setText("--\nA4 = 440 Hz");
        setContentView(note);
    }
}
