/*
 * Drives the Discover tab's feed pages against TestServer. Each test registers a poster through
 * UserApi, publishes posts, opens MainActivity and waits with TestServer.idleUntil until the
 * page's adapter holds the expected data. The static helpers newUser, publishTextPosts, page,
 * discover, footer, text and errorView are shared with the publish and detail tests, which use
 * them to reach a feed page and read its cards. page must be called after the activity is set up,
 * because it walks the activity's fragments to find the list.
 */
package com.cyvatro.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.PushActiveResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.account.SessionManager;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.ui.ErrorView;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.home.DiscoverAdapter;
import com.cyvatro.ui.home.DiscoverFragment;
import com.cyvatro.ui.home.MainActivity;
import com.cyvatro.ui.home.MainPagerAdapter;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.ui.me.MeTesting;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Discover tab's feed pages against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFeedTest {

    @Before
    public void setUp() {
        // Each test starts the stub server, so the UserApi calls and the screens' loads are
        // answered.
        TestServer.start();
    }

    @Test
    public void aPageListsPostsNewestFirstPagesOnByTheLastIdAndOpensAPostOrItsAuthor() {
        // Twelve posts, "tag 0" to "tag 11". The feed lists them newest first, so the first page
        // of 10 runs from "tag 11" down to "tag 2".
        String tag = publishTextPosts(12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 2);
        DiscoverAdapter adapter = (DiscoverAdapter) list.getAdapter();
        TestServer.idleUntil(() -> adapter.getData().size() == 10);
        assertEquals(tag + " 11", text(list, 0, R.id.comment_content_tv));

        // Scrolling to the last item triggers the load-more. The next page, asked for from the
        // last id shown, adds the two remaining posts "tag 1" and "tag 0" at indices 10 and 11.
        list.scrollToPosition(adapter.getItemCount() - 1);
        TestServer.idleUntil(() -> adapter.getData().size() > 10);
        assertEquals(tag + " 1", adapter.getData().get(10).content);
        assertEquals(tag + " 0", adapter.getData().get(11).content);
        // Keeps scrolling and idling until the footer shows the no-more text, which means the list
        // has stopped paging.
        while (!"没有更多了".equals(footer(list))) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
        }

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the text opens the post's detail screen with its activity_id. Tapping the avatar
        // opens the author's FootPrintActivity.
        card.findViewById(R.id.comment_content_tv).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonDynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(adapter.getData().get(0).activity_id, detail.getStringExtra("activity_id"));
        card.findViewById(R.id.face).performClick();
        Intent footprint = shadowOf(main).getNextStartedActivity();
        assertEquals(FootPrintActivity.class.getName(), footprint.getComponent().getClassName());
    }

    @Test
    public void aLikeNeedsALoginAndCountsOnce() {
        String tag = publishTextPosts(1);
        // Logging out after publishing makes the like tap send the user to LoginActivity instead
        // of the server.
        SessionManager.getInstance().logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 2);
        TestServer.idleUntil(() -> ((DiscoverAdapter) list.getAdapter()).getData().size() > 0);
        assertEquals(tag + " 0", text(list, 0, R.id.comment_content_tv));
        View like = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.self_like_img);
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logs in as an account other than the freshly registered poster before liking.
        TestServer.login("13800000003");
        like.performClick();
        TestServer.idleUntil(() -> main.getString(R.string.dolike_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("赞 1", text(list, 0, R.id.like_num_tv));
        // After the refused second like, the card still shows 1, and a direct feed fetch confirms
        // the server kept like_num at 1 with is_like set.
        like.performClick(); // the server refuses a second like
        TestServer.Reply<DiscoverResponse> feed = new TestServer.Reply<>();
        UserApi.INSTANCE.getDiscoverList(3, "0", 0, false, feed);
        assertEquals("赞 1", text(list, 0, R.id.like_num_tv));
        assertEquals("1", feed.body().data.get(0).like_num);
        assertEquals(1, feed.body().data.get(0).is_like);
    }

    @Test
    public void aPageThatCannotLoadShowsTheErrorWhichReloadsOnATap() {
        // The server is stopped before the activity loads, so the page's first request fails. The
        // finally block restarts it even if setup throws, so later tests still find it running.
        TestServer.stop();
        MainActivity main;
        ErrorView error;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView list = page(main, 0);
            // errorView returns null until the error view has been added, so the null check comes
            // first.
            TestServer.idleUntil(() -> errorView(list) != null && errorView(list).getVisibility() == View.VISIBLE);
            error = errorView(list);
        } finally {
            TestServer.restart();
        }
        assertEquals(main.getString(R.string.server_error), ((TextView) error.findViewById(R.id.error_msg)).getText().toString());
        // Tapping the error view reloads the page; once posts arrive, the error view must be
        // hidden.
        error.performClick();
        RecyclerView list = page(main, 0);
        TestServer.idleUntil(() -> ((DiscoverAdapter) list.getAdapter()).getData().size() > 0);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aPullDuringALoadMoreStopsItsSpinnerAndAPageLeftWhileLoadingLoadsWhenShownAgain() {
        publishTextPosts(12);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(main, 2);
        DiscoverAdapter adapter = (DiscoverAdapter) list.getAdapter();
        TestServer.idleUntil(() -> adapter.getData().size() == 10);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Scrolling to the end starts a load-more. Pulling while it runs must still leave the
        // spinner stopped once the extra posts arrive.
        list.scrollToPosition(adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        MeTesting.pull(swipe);
        TestServer.idleUntil(() -> adapter.getData().size() > 10);
        assertFalse(swipe.isRefreshing());

        // Moving the inner pager to item 4 takes page 2 away while its refresh runs. A post
        // published meanwhile must appear at the top of the same adapter when page 2 is shown
        // again, with no spinner left on.
        MeTesting.pull(swipe); // page 2's view goes while its refresh runs
        ((ViewPager) discover(main).getView().findViewById(R.id.view_pager)).setCurrentItem(4, false);
        String newer = publishTextPosts(1);
        page(main, 2);
        TestServer.idleUntil(() -> (newer + " 0").equals(adapter.getData().get(0).content));
        assertFalse(swipe.isRefreshing());

        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment discover = discover(main);
        // Detaching and reattaching the Discover fragment must leave it registered on the default
        // EventBus.
        fragments.beginTransaction().detach(discover).commitNow();
        fragments.beginTransaction().attach(discover).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(discover));
    }

    /**
     * Looks among the children of the view three levels above the list for an ErrorView, and
     * returns null when there is none.
     */
    static ErrorView errorView(RecyclerView list) {
        ViewGroup content = (ViewGroup) list.getParent().getParent().getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ErrorView) {
                return (ErrorView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** A new user publishes count text posts of the third kind, "<tag> 0" to "<tag> count-1"; returns the tag. */
    static String publishTextPosts(int count) {
        // Each call registers a fresh user, so the posts come from a poster with no earlier posts.
        newUser();
        // nanoTime makes the tag unique, so posts that earlier tests left on the shared server
        // never match.
        String tag = "p" + System.nanoTime();
        for (int i = 0; i < count; i++) {
            TestServer.Reply<PushActiveResponse> sent = new TestServer.Reply<>();
            UserApi.INSTANCE.publishActive(tag + " " + i, null, null, null, 3, sent);
            // Kind 3 with null attachments publishes text only. Each reply must be valid before
            // the next post is sent.
            assertTrue(sent.body().isValid());
        }
        return tag;
    }

    /** Registers a new user (password 123456) and logs them in. */
    static void newUser() {
        // The phone is "136" plus eight digits of the time in microseconds. For example, nanoTime
        // 123456789012345 gives 123456789012 µs; taken mod 100000000 that is 56789012, so the
        // phone is 13656789012.
        String phone = String.format("136%08d", System.nanoTime() / 1000 % 100000000);
        TestServer.Reply<VerfyResponse> sent = new TestServer.Reply<>();
        // The code is sent first so that TestServer.lastCode can return it for the registration.
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", sent);
        sent.body();
        TestServer.Reply<LoginResponse> registered = new TestServer.Reply<>();
        UserApi.INSTANCE.register(phone, TestServer.PASSWORD_MD5, TestServer.lastCode(phone), "poster", registered);
        // Saving the login response makes later UserApi calls and screens act as this user.
        SessionManager.getInstance().saveLogin(registered.body());
    }

    static String footer(RecyclerView list) {
        // Returns the text of the second child of the last item, which is the load-more footer's
        // message. It returns null while that item is not laid out or has no such TextView child.
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return last == null || !(last.itemView instanceof ViewGroup) || !(((ViewGroup) last.itemView).getChildAt(1) instanceof TextView) ? null
                : ((TextView) ((ViewGroup) last.itemView).getChildAt(1)).getText().toString();
    }

    /** Opens the Discover tab and its page of the index; returns the page's list. */
    static RecyclerView page(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(MainPagerAdapter.MainTab.DISCOVER.ordinal());
        // First selects the Discover tab of the main pager, then the inner page, and idles the
        // main looper so the pager attaches that page's fragment.
        Fragment discover = discover(main);
        ((ViewPager) discover.getView().findViewById(R.id.view_pager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // The page on screen is taken to be the child fragment whose user-visible hint is set.
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f.getView().findViewById(R.id.recycle_list);
            }
        }
        // Thrown when no child page is marked visible.
        throw new AssertionError("no page " + index);
    }

    static Fragment discover(MainActivity main) {
        // Returns the last DiscoverFragment the activity's manager holds, or null if there is
        // none.
        Fragment discover = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragment) {
                discover = f;
            }
        }
        return discover;
    }

    static String text(RecyclerView list, int position, int id) {
        // The card at the position must already be bound; otherwise the holder lookup returns
        // null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
