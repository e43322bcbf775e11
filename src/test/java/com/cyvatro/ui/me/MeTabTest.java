/*
 * Tests the Me tab of MainActivity: what it shows logged out and logged in, which screen each row
 * opens, and the unread-message badge on the tab bar. ROWS and SCREENS are parallel arrays, so the
 * i-th row must open the i-th screen. Logged out, each of those rows starts LoginActivity instead,
 * and only settings opens directly. The badge test creates a like as one user and logs back in as
 * the liked author. It then follows the badge from visible to gone once the message has been
 * opened and the server's remind count has dropped to zero.
 */
package com.cyvatro.ui.me;

import static com.cyvatro.ui.me.MeTesting.awaitStarted;
import static com.cyvatro.ui.me.MeTesting.click;
import static com.cyvatro.ui.me.MeTesting.newUser;
import static com.cyvatro.ui.me.MeTesting.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.ActivityDoLikeResponse;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.response.MeFootPrintResponse;
import com.cyvatro.response.PushActiveResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.home.MainActivity;
import com.cyvatro.ui.home.MainPagerAdapter;
import com.cyvatro.ui.home.MeFragment;
import com.cyvatro.ui.me.setting.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Me tab of the main screen: the user it shows, the screens it opens behind the login guard,
 * and its message badge.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * The index of each row must match the index of its screen in SCREENS.
     */
    private static final int[] ROWS = {R.id.me_user_rl, R.id.me_footprint_rl, R.id.me_msg_rl, R.id.me_follow_rl,
            R.id.me_private_letter_rl, R.id.me_nearby_rl, R.id.me_favorite_rl};
    private static final Class<?>[] SCREENS = {ProfileActivity.class, FootPrintActivity.class, MessageActivity.class,
            FollowActivity.class, LetterActivity.class, NearByActivity.class, MyFavoriteActivity.class};

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** The Me tab's view, selected. */
    private static View meTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(MainPagerAdapter.MainTab.ME.ordinal());
        // Selecting the tab first lets the pager create the MeFragment, which is then found among
        // the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return f.getView();
            }
        }
        // Reaching this point means the pager never created a MeFragment.
        throw new AssertionError("no Me tab");
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutEveryRowButSettingsAsksForTheLoginThenTheTabShowsTheUserAndOpensTheirScreens() {
        // The controller is kept so the test can pause and resume the activity, and the tab is
        // only checked for the new user after that.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = meTab(main);
        assertEquals(main.getString(R.string.login), text(tab, R.id.me_name));
        assertEquals(View.GONE, tab.findViewById(R.id.me_exit_rl).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.letter_dot).getVisibility());
        for (int row : ROWS) {
            click(tab.findViewById(row));
            awaitStarted(main, LoginActivity.class);
        }
        // Settings is the one row that opens even when logged out.
        click(tab.findViewById(R.id.me_settings_rl));
        awaitStarted(main, SettingsActivity.class);

        String phone = newUser("我的页");
        controller.pause().resume();
        assertEquals("我的页", text(tab, R.id.me_name));
        // Three characters are kept, then five asterisks, then everything from index eight. For an
        // eleven-digit number the first three and last three digits show.
        assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8), text(tab, R.id.me_phone));
        assertEquals(main.getString(R.string.point, "0"), text(tab, R.id.point_tv));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.level_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.me_exit_rl).getVisibility());
        for (int i = 0; i < ROWS.length; i++) {
            click(tab.findViewById(ROWS[i]));
            Intent screen = awaitStarted(main, SCREENS[i]);
            // The footprint row opens the logged-in user's own footprints.
            if (SCREENS[i] == FootPrintActivity.class) {
                assertEquals(DBManager.INSTANCE.getUser().getUser_id(), screen.getStringExtra("extra_uid"));
            }
        }
    }

    /**
     * Reads the remind count straight from the server through getUserInfo.
     */
    private static int unreadMessages() {
        Reply<GetUserInfoReponse> info = new Reply<>();
        UserApi.INSTANCE.getUserInfo(info);
        return info.body().data.getIs_remind();
    }

    /**
     * The ME tab's view in the tab bar is found by the enum ordinal, and its second child is the
     * badge.
     */
    private static View meBadge(MainActivity main) {
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(MainPagerAdapter.MainTab.ME.ordinal())).getChildAt(1);
    }

    @Test
    public void aLikeShowsTheMessageBadgeUntilTheMessageIsOpened() {
        String authorPhone = newUser("被赞的人");
        Reply<PushActiveResponse> posted = new Reply<>();
        UserApi.INSTANCE.publishActive("今天的练习", null, null, null, 3, posted);
        assertTrue(posted.body().isValid());
        Reply<MeFootPrintResponse> prints = new Reply<>();
        UserApi.INSTANCE.getFootPrints(DBManager.INSTANCE.getUser().getUser_id(), 0, prints);
        // The author's newest footprint is the activity just published, and its resourceId is used
        // as the post id.
        String post = prints.body().data.get(0).resourceId;
        newUser("点赞的人");
        Reply<ActivityDoLikeResponse> liked = new Reply<>();
        // The like comes from a second user, so the author gets a message.
        UserApi.INSTANCE.doLikeActivity(post, liked);
        assertTrue(liked.body().isValid());

        TestServer.login(authorPhone);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = meTab(main);
        // The badge appears only after the asynchronous user-info load, and it shows 1 for the
        // single like.
        TestServer.idleUntil(() -> meBadge(main).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) meBadge(main)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.msg_dot).getVisibility());

        click(tab.findViewById(R.id.me_msg_rl));
        // The intent that was started is used to build MessageActivity by hand.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, awaitStarted(main, MessageActivity.class))
                .setup().get();
        TestServer.idleUntil(() -> messages.getDataCount() == 1);
        View row = messages.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("点赞的人", text(row, R.id.message_name));
        // The row's dot marks the message as unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_dot).getVisibility());
        click(row);
        assertEquals(post, awaitStarted(messages, PersonDynamicDetailActivity.class).getStringExtra("activity_id"));
        // Opening the message should clear the server's remind count, so the test polls until it
        // is zero.
        TestServer.idleUntil(() -> unreadMessages() == 0);

        // Resuming makes the tab read the count again, and the badge and the dot go away.
        controller.pause().resume();
        TestServer.idleUntil(() -> meBadge(main).getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.findViewById(R.id.msg_dot).getVisibility());
    }

    @Test
    public void noMessagesShowTheEmptyPageAndAFailedLoadOffersARetry() {
        newUser("没消息");
        // With the server down, the first load shows the server-error text. After the restart, the
        // retry click shows the empty page, because this user has no messages.
        TestServer.stop();
        MessageActivity messages;
        try {
            messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
            TestServer.idleUntil(() -> shownError(messages) != null);
            assertEquals(messages.getString(R.string.server_error), shownError(messages));
        } finally {
            TestServer.restart();
        }
        click(messages.getErrorView());
        String empty = messages.getString(R.string.empty_content);
        TestServer.idleUntil(() -> empty.equals(shownError(messages)));
    }
}
