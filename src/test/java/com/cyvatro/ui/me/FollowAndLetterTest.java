/*
 * Tests another user's footprint page and the screens it leads to. It covers following and
 * unfollowing from its header, paging of the fans list and of the footprint list, and sending a
 * letter that then appears in both users' letter lists. Users are created with newUser and
 * switched with TestServer.login, so each list is read as whoever is logged in at that moment.
 * openFootPrints waits until the header shows the expected name before its buttons are used.
 * followTab builds a new FollowActivity on each call, so each call loads the list afresh.
 */
package com.cyvatro.ui.me;

import static com.cyvatro.ui.me.MeTesting.click;
import static com.cyvatro.ui.me.MeTesting.layout;
import static com.cyvatro.ui.me.MeTesting.newUser;
import static com.cyvatro.ui.me.MeTesting.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.FollowAddResponse;
import com.cyvatro.response.model.MsgListItem;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.cyvatro.ui.ErrorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's footprint page: following them shows in both users' lists, a letter in both users'
 * letter lists.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowAndLetterTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The profile load is finished once the header shows the expected name, and only then are the
     * header buttons used.
     */
    private static FootPrintActivity openFootPrints(String uid, String name) {
        FootPrintActivity page = Robolectric.buildActivity(FootPrintActivity.class,
                new Intent().putExtra("extra_uid", uid)).setup().get();
        TextView shownName = page.header.findViewById(R.id.me_name);
        TestServer.idleUntil(() -> name.equals(shownName.getText().toString()));
        return page;
    }

    /**
     * idleUntil keeps running pending work until this text is the latest toast.
     */
    private static void awaitToast(int text) {
        String expected = org.robolectric.RuntimeEnvironment.getApplication().getString(text);
        TestServer.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The names on a tab of the logged-in user's follow screen (0 follows, 1 fans), once loaded.
     */
    private static List<String> followTab(int tab, int expected) {
        // A new activity on each call means the tab loads from the server afresh.
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        FollowFragment fragment = (FollowFragment) follows.pagerAdapter.getOrCreateFragment(tab);
        FollowFragment.MyFollowAdapter adapter = (FollowFragment.MyFollowAdapter) fragment.recyclerView.getAdapter();
        // For an expected count of zero, an empty adapter is true even before the load. So the
        // wait also needs the visible empty page as proof that the load finished with nothing.
        TestServer.idleUntil(() -> adapter.items.size() == expected && (expected > 0 || emptyShown(fragment)));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.items.size(); i++) {
            names.add(adapter.items.get(i).username);
        }
        return names;
    }

    /**
     * Only direct children of the fragment's content view are checked for a visible ErrorView.
     */
    private static boolean emptyShown(FollowFragment fragment) {
        ViewGroup content = (ViewGroup) fragment.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ErrorView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followingFromAFootprintShowsInBothListsUntilUnfollowed() {
        String idolPhone = newUser("偶像");
        // The id is read while the idol is still the stored user, before the next newUser replaces
        // that user.
        String idol = DBManager.INSTANCE.getUser().getUser_id();
        String fanPhone = newUser("粉丝甲");

        android.widget.ImageView follow = openFootPrints(idol, "偶像").header.findViewById(R.id.ImgFollow);
        // the button stands out on the header
        assertNotEquals(follow.getResources().getColor(R.color.colorPrimary),
                ((android.graphics.drawable.BitmapDrawable) follow.getDrawable()).getBitmap().getPixel(4, 4));
        click(follow);
        awaitToast(R.string.follow_success);
        assertEquals("[偶像]", followTab(0, 1).toString());
        // Switching to the idol shows the fan on the fans tab, index 1.
        TestServer.login(idolPhone);
        assertEquals("[粉丝甲]", followTab(1, 1).toString());

        // Back as the fan, a newly opened footprint page loads the existing follow, so the same
        // button now unfollows.
        TestServer.login(fanPhone);
        // the page shows the follow from the server, so the button now unfollows
        click(openFootPrints(idol, "偶像").header.findViewById(R.id.ImgFollow));
        awaitToast(R.string.follow_cancel_success);
        // With zero expected, followTab also waits for the empty page.
        assertEquals("[]", followTab(0, 0).toString());
    }

    @Test
    public void theFansListPagesOnToTheLastFan() {
        String idolPhone = newUser("大明星");
        String idol = DBManager.INSTANCE.getUser().getUser_id();
        // Each newUser logs in a new fan, who then follows the idol: eleven fans in all, one more
        // than the first page holds.
        for (int i = 1; i <= 11; i++) {
            newUser("路人粉" + i);
            Reply<FollowAddResponse> followed = new Reply<>();
            UserApi.INSTANCE.followAdd(idol, followed);
            assertTrue(followed.body().isValid());
        }
        TestServer.login(idolPhone);
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class).setup().get();
        FollowFragment fans = (FollowFragment) follows.pagerAdapter.getOrCreateFragment(1);
        FollowFragment.MyFollowAdapter adapter = (FollowFragment.MyFollowAdapter) fans.recyclerView.getAdapter();
        // Only the first page of ten is loaded at this point.
        TestServer.idleUntil(() -> adapter.items.size() == 10);
        // The last adapter position is the load-more footer.
        fans.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        // the footer comes into view and asks for the next page; a pull meanwhile only stops its spinner
        layout(fans.recyclerView);
        pull(fans.swipeRefreshLayout);
        // Once the eleventh fan arrives, the pull must not have left the refresh spinner running.
        TestServer.idleUntil(() -> adapter.items.size() == 11);
        assertEquals("路人粉11", adapter.items.get(10).username);
        assertFalse(fans.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aFootprintPageThatFailedToLoadMoreLoadsItOnTheNextScroll() {
        newUser("话痨");
        String me = DBManager.INSTANCE.getUser().getUser_id();
        // Eleven footprints posted by this user are one more than the first page holds.
        for (int i = 1; i <= 11; i++) {
            Reply<CommentResponse> posted = new Reply<>();
            UserApi.INSTANCE.postComment("Video", "1", null, null, me, "第" + i + "条", posted);
            assertTrue(posted.body().isValid());
        }
        FootPrintActivity page = openFootPrints(me, "话痨");
        FootPrintAdapter adapter = (FootPrintAdapter) page.recyclerView.getAdapter();
        TestServer.idleUntil(() -> adapter.getDataCount() == 10);
        // Scrolling to the last position brings the footer into view.
        page.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        layout(page.recyclerView);
        TestServer.stop();
        try {
            // The list is sent the idle scroll state directly, as a real scroll end would send it.
            // With the server down, the next-page request fails and shows the network-error toast.
            page.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            awaitToast(R.string.error_network);
        } finally {
            TestServer.restart();
        }
        // scrolled to the end again
        layout(page.recyclerView);
        // The same signal after the restart must load the page again, so the failure did not block
        // further loads.
        page.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> adapter.getDataCount() == 11);
    }

    @Test
    public void aLetterWrittenFromAFootprintShowsInBothUsersLetterLists() {
        String toPhone = newUser("收信人");
        String to = DBManager.INSTANCE.getUser().getUser_id();
        newUser("写信人");
        FootPrintActivity page = openFootPrints(to, "收信人");
        // The letter button starts a chat screen. Its intent is then used to build
        // LetterDetailActivity by hand.
        click(page.header.findViewById(R.id.ImgLetter));
        Intent chat = shadowOf(page).getNextStartedActivity();
        LetterDetailActivity letter = Robolectric.buildActivity(LetterDetailActivity.class, chat).setup().get();
        assertEquals("收信人", letter.titlebar.getTitleText().getText().toString());
        // The send is held back until the initial history load has finished.
        TestServer.idleUntil(() -> !letter.swipeRefreshLayout.isRefreshing());

        // Sending empty text shows its toast at once, without reaching the server.
        click(letter.sendTv);
        assertEquals(letter.getString(R.string.send_msg_empty), ShadowToast.getTextOfLatestToast());
        letter.editLetter.setText("你好，一起排练吧");
        click(letter.sendTv);
        awaitToast(R.string.send_msg_success);
        LetterDetailAdapter adapter = (LetterDetailAdapter) letter.recycleList.getAdapter();
        assertEquals(1, adapter.getDataCount());
        // A successful send adds the letter to the list and clears the input.
        assertEquals("", letter.editLetter.getText().toString());

        // Read as the sender, the only conversation is with the recipient.
        MsgListItem mine = firstLetter();
        assertEquals("收信人", mine.users.username);
        assertEquals("你好，一起排练吧", mine.lastContent);
        TestServer.login(toPhone);
        MsgListItem theirs = firstLetter();
        assertEquals("写信人", theirs.users.username);
        assertEquals("你好，一起排练吧", theirs.lastContent);
        // unread for the recipient
        assertEquals(0, theirs.userIdToRead);
    }

    /**
     * Opens the logged-in user's letter list, waits for any row, and requires exactly one
     * conversation.
     */
    private static MsgListItem firstLetter() {
        LetterActivity letters = Robolectric.buildActivity(LetterActivity.class).setup().get();
        LetterAdapter adapter = (LetterAdapter) letters.mRecyclerView.getAdapter();
        TestServer.idleUntil(() -> adapter.getData().size() > 0);
        assertEquals(1, adapter.getData().size());
        return adapter.getData().get(0);
    }

    @Test
    public void aFootprintOfAnUnknownUserShowsNoHeaderAndTheEmptyPage() {
        newUser("访客");
        FootPrintActivity page = Robolectric.buildActivity(FootPrintActivity.class,
                new Intent().putExtra("extra_uid", "999999")).setup().get();
        // For an unknown user the page ends on a visible error view, the header name stays empty,
        // and no other screen is started.
        TestServer.idleUntil(() -> page.getErrorView() != null && page.getErrorView().getVisibility() == View.VISIBLE);
        assertEquals("", ((TextView) page.header.findViewById(R.id.me_name)).getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
