/*
 * Checks two app-wide handlers under Robolectric. The first test rebuilds the intent the crash
 * library sends, opens CrashActivity with it and follows the more-info button to the dialog that
 * shows the stack trace. The second opens the WeChat callback screen with an intent that carries
 * no WeChat data and expects it to finish at once.
 */
package com.cyvatro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    /**
     * Robolectric's application for the running test, used as the context of the intents built
     * here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCrashOpensTheCrashScreenWithItsDetails() {
        // App installs the crash handler with CrashActivity as its error screen
        assertEquals(CrashActivity.class, CustomActivityOnCrash.getConfig().getErrorActivityClass());

        // the intent the handler starts it with
        Intent intent = new Intent(app, CrashActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig())
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", "java.lang.IllegalStateException: boom");
        // setup() runs the activity through create, start and resume, so its views exist before
        // the click.
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        crash.findViewById(R.id.customactivityoncrash_error_activity_more_info_button).performClick();

        // The more-info button opens an AlertDialog whose message view holds the trace passed in
        // the extra, so "boom" must appear in it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView details = dialog.findViewById(android.R.id.message);
        assertTrue(details.getText().toString().contains("boom"));
    }

    @Test
    public void theWeChatCallbackClosesOnAnIntentThatIsNotWeChats() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
