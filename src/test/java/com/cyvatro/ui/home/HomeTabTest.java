/*
 * Drives MainActivity's home tab under Robolectric against the test server and checks that each
 * list row, auto-scrolling slide and tool tab starts the expected activity with the expected
 * extras. Every test opens Main, takes the HomeFragment at pager position 0 and waits for its
 * adapter to fill. The helpers then find views by their shown text through a depth-first walk of
 * the view tree. started() pops the next recorded activity start and asserts its component. The
 * home field is shared by these helpers, so it must be set before row, tab or errorView is called.
 */
package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.AppConstants;
import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.ErrorView;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.metronome.MetronomeActivity;
import com.cyvatro.ui.music.MusicActivity;
import com.cyvatro.ui.music.MusicDetailActivity;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.widget.LoopViewPager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.billthefarmer.tuner.TunerActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home tab (page 0 of MainActivity) against the stub server's index: slides, tool tabs and the
 * list, and where each of them leads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class HomeTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The expected addresses of the shows and mall pages are built from the api_base_url resource,
     * so they follow whatever that string holds.
     */
    private final String pages = app.getString(R.string.api_base_url) + "pages/";
    /**
     * Set by openHome, or directly in the error test; row, tab and errorView all read it, so
     * calling them before it is set throws a NullPointerException.
     */
    private HomeFragment home;

    @Before
    public void setUp() {
        // Every test starts with the server running; the error test stops it itself and restarts
        // it before asserting.
        TestServer.start();
    }

    @Test
    public void theListRowsAndTheAutoScrollingSlidesOpenTheirResources() throws Exception {
        TestServer.login("13800000003");
        MainActivity main = openHome();
        // The expected label comes from the string resource rather than a literal, so it matches
        // whatever the resource holds.
        assertEquals(app.getString(R.string.home_type_music), text(row("婚礼进行曲"), R.id.home_list_type_tv));
        // Each click is followed at once by started(), because started() takes starts in order; an
        // unchecked start left in the queue would make the next assertion see the wrong activity.
        row("婚礼进行曲").performClick();
        assertEquals("1", started(MusicDetailActivity.class).getStringExtra("extra_detail_id"));
        row("小号入门：吹嘴练习").performClick();
        assertEquals("1", started(PlayerActivity.class).getStringExtra("id"));
        row("如何保养你的铜管乐器").performClick();
        String article = started(CommonBrowserActivity.class).getStringExtra("url");
        assertEquals(AppConstants.ARTICLE_URL + "?id=6", article);
        // page() fetches the address over real HTTP, so this body must be served by the running
        // test server.
        assertTrue(page(article).contains("每次吹奏后用温水冲洗吹嘴"));

        LoopViewPager slides = main.findViewById(R.id.banner_vp);
        int shown = slides.getCurrentItem();
        // Five seconds of idle main-looper time must produce exactly one auto-advance: the
        // assertion below expects the index to grow by one, so both a stopped timer and two
        // advances fail it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown + 1, slides.getCurrentItem());
        // slide() searches every child the pager has attached, so the slide clicked need not be
        // the one currently shown.
        slide(slides, "小号入门课程").performClick();
        Intent player = started(PlayerActivity.class);
        assertEquals("1", player.getStringExtra("id"));
        assertTrue(player.getBooleanExtra("is_video", false));
        slide(slides, "乐器保养指南").performClick();
        assertEquals(AppConstants.ARTICLE_URL + "?id=6", started(CommonBrowserActivity.class).getStringExtra("url"));
        slide(slides, "本周精选动态").performClick();
        assertEquals("1", started(PersonDynamicDetailActivity.class).getStringExtra("activity_id"));
    }

    @Test
    public void eachToolTabOpensItsScreenAndTheWebPagesAskALoggedOutUserToLogInFirst() throws Exception {
        // With no session, the guarded web tabs must send the user to login instead of the
        // browser.
        SessionManager.getInstance().logout();
        openHome();
        for (String guarded : new String[]{"演出动态", "抽奖", "商城"}) {
            tab(guarded).performClick();
            started(LoginActivity.class);
        }

        TestServer.login("13800000003");
        tab("乐谱").performClick();
        started(MusicActivity.class);
        tab("节拍器").performClick();
        started(MetronomeActivity.class);
        tab("校音器").performClick();
        started(TunerActivity.class);
        tab("演出动态").performClick();
        Intent shows = started(CommonBrowserActivity.class);
        assertEquals(pages + "shows", shows.getStringExtra("url"));
        assertEquals(1, shows.getIntExtra("action", -1));
        tab("抽奖").performClick();
        assertEquals(AppConstants.LOTTERY_URL, started(CommonBrowserActivity.class).getStringExtra("url"));
        assertTrue(page(AppConstants.LOTTERY_URL).contains("每周五晚八点开奖"));
        tab("商城").performClick();
        assertEquals(pages + "mall", started(CommonBrowserActivity.class).getStringExtra("url"));
        assertTrue(page(pages + "mall").contains("乐器与配件"));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWhoseRetryLoadsTheList() {
        // The server is stopped before Main is built so that the first list load fails. The
        // finally block restarts it even if the wait below throws, so the retry and later tests
        // have a server.
        TestServer.stop();
        try {
            home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
            TestServer.idleUntil(() -> errorView() != null && errorView().getVisibility() == View.VISIBLE);
        } finally {
            TestServer.restart();
        }
        // Nothing from the failed load may reach the adapter.
        assertEquals(0, home.adapter.getItemCount());
        // Clicking the error view retries the load. After the rows arrive, it must be hidden
        // again.
        errorView().performClick();
        TestServer.idleUntil(() -> home.adapter.getItemCount() > 0);
        assertEquals(View.GONE, errorView().getVisibility());
    }

    /**
     * Builds and resumes Main, then waits until the home list has rows.
     */
    private MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = home(main);
        TestServer.idleUntil(() -> home.adapter.getItemCount() > 0);
        // Drains every start recorded so far, including the guide page opened on first launch, so
        // that started() in the tests sees only starts caused by their own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the first launch's guide page
        }
        return main;
    }

    /**
     * Position 0 of the pager adapter is cast to HomeFragment; a change in tab order fails here
     * with a ClassCastException.
     */
    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.pagerAdapter.getFragment(0);
    }

    /**
     * Returns the first ErrorView in pre-order under the fragment's root, or null when none is in
     * the tree yet. That is why the idleUntil conditions check for null before reading its
     * visibility.
     */
    private ErrorView errorView() {
        List<View> found = new ArrayList<>();
        collect(home.getView(), ErrorView.class, found);
        return found.isEmpty() ? null : (ErrorView) found.get(0);
    }

    /** The list row with this title. */
    private View row(String title) {
        RecyclerView list = home.getView().findViewById(R.id.recycle_list);
        // Finds the title TextView with the row's text id, then climbs to the RecyclerView item
        // that holds it, so the click goes to the whole row and not just to the label.
        return list.findContainingItemView(holding(list, R.id.home_list_item_tv, title));
    }

    /** The picture of the slide with this title. */
    private static View slide(LoopViewPager slides, String title) {
        // Climbs one level from the title to its parent and looks up head_img there, so a slide's
        // title and picture must share that parent.
        return ((View) holding(slides, R.id.home_banner_title, title).getParent()).findViewById(R.id.head_img);
    }

    /** The tool tab with this name. */
    private View tab(String name) {
        // A text id of 0 matches a TextView with any id. The tab is the title's direct parent.
        return (View) holding(home.getView().findViewById(R.id.home_list_tabs), 0, name).getParent();
    }

    /** The view of the list row, the slide or the tool tab that shows this text. */
    private static View holding(View root, int textId, String text) {
        List<View> found = new ArrayList<>();
        collect(root, TextView.class, found);
        for (View view : found) {
            // contentEquals compares against the CharSequence as it is, so styled text matches on
            // its characters alone.
            if (text.contentEquals(((TextView) view).getText()) && (textId == 0 || view.getId() == textId)) {
                return view;
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    /**
     * Pre-order recursion that also tests the root itself; found keeps the tree order, which
     * callers rely on when they take the first match.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The page the stub server serves at this address. */
    private static String page(String url) throws IOException {
        // Makes a fresh client for every call and runs the request synchronously on the test
        // thread; string() reads the whole body and closes it.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** The next started activity, which must be this one. */
    private Intent started(Class<?> activity) {
        // Consumes one start from the application's queue whether or not it matches.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A missing start is compared as a null component, so the failure names the expected
        // activity instead of throwing a NullPointerException.
        assertEquals(new ComponentName(app, activity), intent == null ? null : intent.getComponent());
        return intent;
    }
}
