/*
 * Plays the app's launch as a chain of separately built activities. Each screen's outgoing start
 * is taken from the application's recorded starts by started() and used to build the next screen
 * through start(). The first test seeds two unread items for a new user through the test server,
 * then walks the guide, splash and Main. It checks the tabs and the ME badge, then repeats the
 * launch to see the guide skipped. The second test drives back presses against the exit dialog.
 * start, started and button are not private, so other test classes in the package can use them.
 */
package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.persistence.WebConfigSharePre;
import com.cyvatro.response.AddMsgDetailResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.widget.AdvancedPagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start as Android does it: the launcher GuideActivity, then Splash, then Main with its
 * tabs; the ME badge; back and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void firstStartGoesThroughTheGuideAndSplashToMainWithItsTabsAndTheSecondSkipsTheGuide() {
        // me keeps the new account's login response, whose user id receives the letter and the
        // comment.
        LoginResponse me = AccountTest.newUser("abc123");
        // another user writes a letter to me and replies to me: the server counts both as unread
        TestServer.login("13800000002");
        TestServer.Reply<AddMsgDetailResponse> letter = new TestServer.Reply<>();
        UserApi.INSTANCE.addMsgDetail(me.data.getUser_id(), "hi", letter);
        assertTrue(letter.body().isValid());
        TestServer.Reply<CommentResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.postComment("Video", "16", me.data.getUser_id(), null, null, "re", reply);
        assertTrue(reply.body().isValid());
        // me's login is saved only after the other account's posts, so the session belongs to me
        // from here on. The local unread flag must still be 0 until the splash refreshes the user.
        SessionManager.getInstance().saveLogin(me);
        assertEquals(0, DBManager.INSTANCE.getUser().getIs_msg());

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.guide_view_page);
        assertEquals(3, pages.getAdapter().getCount());
        // Jumps to the last of the three pages without animation; idling lets the pager lay that
        // page out before it is searched.
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        lastPageImage(pages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the last page's image must finish the guide, and its recorded start leads to
        // the splash.
        assertTrue(guide.isFinishing());

        Activity splash = start(SplashActivity.class);
        // the launcher icon stands out on the splash's background
        ImageView logo = (ImageView) ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int centre = ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(24, 24);
        // The sampled logo pixel must differ from colorPrimary.
        assertNotEquals(splash.getResources().getColor(R.color.colorPrimary), centre);
        // The splash has to finish, the refreshed user must carry the unread flag, and the web
        // config must be stored before the checks below.
        TestServer.idleUntil(() -> splash.isFinishing() && DBManager.INSTANCE.getUser().getIs_msg() == 1
                && WebConfigSharePre.getPrefs().contains("local_upload_video"));
        assertEquals("60", WebConfigSharePre.getPrefs().getString("local_upload_video", null));
        assertEquals(1, DBManager.INSTANCE.getUser().getIs_remind());

        // Builds Main from the start the splash recorded, not from a bare intent.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        MainActivity main = mainScreen.get();
        // the first start of Main also opens the help pages once
        assertNotNull(started(CommonBrowserActivity.class));
        AdvancedPagerSlidingTabStrip tabs = main.findViewById(R.id.tabs);
        String[] titles = {"首页", "发现", "教学", "指法", "我的"};
        Class<?>[] screens = {HomeFragment.class, DiscoverFragment.class, TeachFragment.class, FingeringFragment.class, MeFragment.class};
        // The strip holds one child per tab, in the order of titles and screens.
        assertEquals(titles.length, tabs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            tabs.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Child 0 of each tab is its title.
            TextView title = tabText(tabs, i, 0);
            assertEquals(titles[i], title.getText().toString());
            // icon and title both fit in the strip
            assertTrue(title.getHeight() - title.getCompoundPaddingTop() - title.getCompoundPaddingBottom() >= title.getTextSize());
            assertEquals(i, main.mViewPager.getCurrentItem());
            BaseFragment fragment = main.pagerAdapter.getFragment(i);
            assertEquals(screens[i], fragment.getClass());
            assertTrue(fragment.isResumed() && fragment.getView().isShown());
        }
        // The ME tab's index is its enum ordinal, so the enum order must match the strip order.
        // Child 1 of the tab is the badge.
        TextView badge = tabText(tabs, MainPagerAdapter.MainTab.ME.ordinal(), 1);
        TestServer.idleUntil(badge::isShown);
        // The badge counts both seeded items: the letter and the reply.
        assertEquals("2", badge.getText().toString());

        // the app is closed; the second start skips the guide and waits on the splash
        mainScreen.pause().stop().destroy();
        Activity guide2 = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // On a second start the guide finishes at once.
        assertTrue(guide2.isFinishing());
        Activity splash2 = start(SplashActivity.class);
        // After two seconds of idle time the second splash must still be open; the loop below then
        // advances 100 ms per check until it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(splash2.isFinishing());
        TestServer.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash2.isFinishing();
        });
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void backAsksBeforeLeavingAndASecondBackClosesTheQuestion() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the home tab the first back opens the exit dialog, and a second back closes it
        // without finishing Main.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        main.onBackPressed();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // On another tab, back still asks before leaving, and OK finishes the activity.
        main.mViewPager.setCurrentItem(MainPagerAdapter.MainTab.DISCOVER.ordinal());
        main.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        button(exit, main.getString(R.string.ok)).performClick();
        assertTrue(main.isFinishing());
    }

    /** Builds the screen that was started, with its intent. */
    static Activity start(Class<? extends Activity> screen) {
        Intent intent = started(screen);
        // A missing start fails with the screen's name instead of a NullPointerException from
        // buildActivity.
        assertNotNull(screen.getName() + " not started", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The last start of the screen since the last look, or null; the starts of other screens are passed over. */
    static Intent started(Class<? extends Activity> screen) {
        Intent found = null;
        // Drains the entire queue, keeping the last matching start. This assumes every recorded
        // start names a component; an implicit intent would throw here.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    private static View lastPageImage(ViewPager pages) {
        // Only the last page's image has a click listener, so the first image with one is the last
        // page. If none of the attached pages has one, the test fails.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View image = pages.getChildAt(i).findViewById(R.id.img);
            if (image.hasOnClickListeners()) {
                return image;
            }
        }
        throw new AssertionError("no last page");
    }

    /** The tab's title (0) or badge (1). */
    private static TextView tabText(AdvancedPagerSlidingTabStrip tabs, int tab, int child) {
        // The tab's title is child 0 and its badge child 1.
        return (TextView) ((ViewGroup) tabs.getChildAt(tab)).getChildAt(child);
    }

    /** The dialog's button with the text. */
    public static View button(Dialog dialog, String text) {
        // The search is limited to the dialog's content view.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        View found = find(content, text);
        if (found == null) {
            throw new AssertionError("no button " + text);
        }
        return found;
    }

    private static View find(View view, String text) {
        // A view must show exactly this text and have a click listener, so plain labels with the
        // same text are passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
