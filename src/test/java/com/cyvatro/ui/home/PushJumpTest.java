/*
 * Checks how MainActivity routes push messages. A cold start through MainActivity.start is
 * captured from the application's recorded starts and used to build Main, which must then start
 * the video player. Pushes delivered to the running Main through newIntent must switch to the ME
 * tab, or start nothing. Messages are built by push() as JSON text parsed with
 * PushMessage.parseJson.
 */
package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cyvatro.push.PushMessage;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.player.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A push message opens Main, which jumps by the message's target type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJumpTest {

    @Test
    public void aVideoPushOpensThePlayerAndAMePushSelectsTheMeTab() throws Exception {
        TestServer.start();
        TestServer.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();

        // start() only records the intent on the application; the test builds Main from that
        // recorded intent itself.
        MainActivity.start(app, push("video", "{\"id\":\"7\"}"));
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        // startedActivity skips any other starts Main makes on creation and returns the player's
        // intent.
        Intent player = startedActivity(app, PlayerActivity.class);
        assertEquals("7", player.getStringExtra("id"));
        assertEquals(true, player.getBooleanExtra("is_video", false));

        // a push while Main is open goes to it (onNewIntent), not to a second copy
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(mainIntent.getComponent(), 0).launchMode);
        main.newIntent(new Intent(app, MainActivity.class).putExtra("extra_push_message", push("My", "")));
        // A "My" push must make the pager show the ME tab's position as reported by the pager
        // adapter.
        assertEquals(main.get().pagerAdapter.getTabPosition(MainPagerAdapter.MainTab.ME), main.get().mViewPager.getCurrentItem());

        main.newIntent(new Intent(app, MainActivity.class).putExtra("extra_push_message", push("Lottery", "{\"id\":\"7\"}")));
        // A Lottery push carrying the same id must not start the player; the search drains every
        // remaining start.
        assertNull(startedActivity(app, PlayerActivity.class));
    }

    private static PushMessage push(String type, String args) {
        // JSONObject.quote escapes the args text into a JSON string literal, so args are carried
        // as a string inside ext. Empty args become an empty string value.
        return PushMessage.parseJson("{\"id\": 1, \"msg\": {\"icon\": \"\", \"title\": \"t\", \"text\": \"x\"},"
                + " \"ext\": {\"type\": \"" + type + "\", \"uid\": \"u\", \"args\": " + org.json.JSONObject.quote(args) + "}}");
    }

    private static Intent startedActivity(Application app, Class<?> activity) {
        // Each start taken before the match is consumed and lost; with no match the queue ends up
        // empty and null is returned.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, activity).equals(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }
}
