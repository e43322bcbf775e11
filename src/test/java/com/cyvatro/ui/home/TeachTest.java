/*
 * Exercises the Teach and Fingering tabs of MainActivity and the VideoListActivity and
 * AudioListActivity screens they open, all against the test server. Screens are built either as
 * Main tabs through tab(), which selects the page and idles the looper before returning the
 * fragment, or directly from listIntent, which puts the same extras the Teach tiles put. Clicks
 * and started-activity checks go through MeTesting. Rows are read from RecyclerView holders, which
 * exist only for positions that are laid out. revisitPagesOnce and settle check that pages
 * answered from the cache and from the server are added only once.
 */
package com.cyvatro.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.AppConstants;
import com.cyvatro.R;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.audio.AudioListActivity;
import com.cyvatro.ui.me.MeTesting;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.video.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Teach tab (tiles from teach_home.json, help page), the video and audio/article lists it opens
 * (paging, a failed load-more, a pull while a page loads), and the fingering chart tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void teachTabTilesOpenTheirListsAndTheHelpPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View teach = tab(main, MainPagerAdapter.MainTab.TEACH).getView();
        RecyclerView list = teach.findViewById(R.id.recycle_list);
        // Six adapter items arrive from the server: group headers and tile rows together.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 6);
        // Position 0 is a group header; the tile rows follow it.
        assertEquals("视频教程", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.teach_item_group_tv));
        View videos = list.findViewHolderForAdapterPosition(1).itemView;
        // getCreatedFromResId shows which drawable resource the third tile's image was loaded
        // from.
        assertEquals(R.drawable.teach_video_all, shadowOf(((ImageView) videos.findViewById(R.id.teach_view_img3)).getDrawable()).getCreatedFromResId());

        MeTesting.click(videos.findViewById(R.id.teach_view_ll3));
        Intent started = MeTesting.awaitStarted(main);
        assertEquals(VideoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("全部视频", started.getStringExtra("title"));
        // The all-videos tile opens the video list with type 0 and its title as an extra.
        assertEquals(0, started.getIntExtra("type", -1));

        // The first tile of row 3 opens the audio list with list type Audio and type 1.
        MeTesting.click(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.teach_view_ll1));
        started = MeTesting.awaitStarted(main);
        assertEquals(AudioListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Audio", started.getStringExtra("list_type"));
        assertEquals(1, started.getIntExtra("type", -1));
        // a short row hides its empty third slot
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.teach_view_img3).getVisibility());

        // A holder exists only once its position is laid out, so the list is scrolled and the test
        // waits before reading row 5.
        list.scrollToPosition(5);
        TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(5) != null);
        MeTesting.click(list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.teach_view_ll2));
        assertEquals("Article", MeTesting.awaitStarted(main).getStringExtra("list_type"));

        // The tab header's right image opens the help page in the browser.
        MeTesting.click(teach.findViewById(R.id.right_img));
        started = MeTesting.awaitStarted(main);
        assertEquals(CommonBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConstants.HELP_URL, started.getStringExtra("url"));
    }

    @Test
    public void theVideoListPagesOnAndAVideoOpensThePlayer() {
        MeTesting.newUser("viewer");
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, listIntent(VideoListActivity.class, null, 0)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_list);
        // The first page gives more than ten rows.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals("小号进阶：综合练习", text(row(list, 0), R.id.video_list_item_title1));
        // Scrolling to the last row asks for the next page; 13 rows is the first page plus the
        // second.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("小号入门：吹嘴练习", text(row(list, 11), R.id.video_list_item_title1));
        // A second screen built with the same intent must also end at exactly 13 rows.
        revisitPagesOnce(VideoListActivity.class, listIntent(VideoListActivity.class, null, 0), 13);

        // The click goes to the inner item view, which carries the row's listener.
        MeTesting.click(row(list, 11).findViewById(R.id.video_list_item));
        Intent player = MeTesting.awaitStarted(screen);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("id"));
        assertTrue(player.getBooleanExtra("is_video", false));
        assertEquals(1, player.getIntExtra("is_sw", -1));
    }

    @Test
    public void aFailedLoadMoreOfTheAudioListIsRetriedFromItsFooter() {
        MeTesting.newUser("listener");
        AudioListActivity screen = Robolectric.buildActivity(AudioListActivity.class, listIntent(AudioListActivity.class, "Audio", 1)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_list);
        // The first page gives 11 rows before the next page is forced to fail and is then retried
        // from the footer.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        MeTesting.failNextPageThenRetry(list);
        assertEquals("音阶示范", text(row(list, 10), R.id.list_audio_title));
        // After the retry the list must hold 12 rows, also on a revisit.
        revisitPagesOnce(AudioListActivity.class, listIntent(AudioListActivity.class, "Audio", 1), 12);

        MeTesting.click(row(list, 10));
        Intent player = MeTesting.awaitStarted(screen);
        assertEquals("4", player.getStringExtra("id"));
        // The default is true, so false can only come from the extra the row puts.
        assertEquals(false, player.getBooleanExtra("is_video", true));
    }

    @Test
    public void aPullWhileTheNextPageLoadsEndsItsSpinner() throws Exception {
        // The two screens use different swipe layout ids, so each call passes its own.
        pullWhileTheNextPageLoads(Robolectric.buildActivity(VideoListActivity.class, listIntent(VideoListActivity.class, null, 0)).setup().get(), R.id.swipeLayout);
        pullWhileTheNextPageLoads(Robolectric.buildActivity(AudioListActivity.class, listIntent(AudioListActivity.class, "Audio", 1)).setup().get(), R.id.swipe_layout);
    }

    @Test
    public void anArticleRowOpensTheArticleInTheBrowser() {
        AudioListActivity screen = Robolectric.buildActivity(AudioListActivity.class, listIntent(AudioListActivity.class, "Article", 2)).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_list);
        // Waits until row 0 has a laid-out holder, since row() returns null before that.
        TestServer.idleUntil(() -> row(list, 0) != null);
        assertEquals("乐理小知识：拍号", text(row(list, 0), R.id.list_audio_title));
        MeTesting.click(row(list, 0));
        Intent browser = MeTesting.awaitStarted(screen);
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(AppConstants.ARTICLE_URL + "?id=7", browser.getStringExtra("url"));
    }

    @Test
    public void choosingAKeyUpdatesTheFingeringLabelGridAndImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View chart = tab(main, MainPagerAdapter.MainTab.FINGERING).getView();
        TextView key = chart.findViewById(R.id.finger_key_tv);
        GridView grid = chart.findViewById(R.id.grid_view);
        ImageView image = chart.findViewById(R.id.finger_img);
        // The chart opens on C with its own image.
        assertEquals("C调", key.getText().toString());
        assertEquals(R.drawable.finger_13, shadowOf(image.getDrawable()).getCreatedFromResId());

        MeTesting.click(key);
        // The key sheet is the latest dialog; its buttons are the first child of its content view.
        ViewGroup sheet = (ViewGroup) ((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) sheet.getChildAt(0);
        // The fourth button picks 降B, which changes the label and the image.
        MeTesting.click(buttons.getChildAt(3));
        assertEquals("降B调", key.getText().toString());
        assertEquals(R.drawable.finger_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        // getView is called on the adapter directly, building position 1 without attaching it to
        // the grid.
        View low6 = grid.getAdapter().getView(1, null, grid);
        assertEquals("6", text(low6, R.id.finger_item_key_tv));
        assertEquals(View.VISIBLE, low6.findViewById(R.id.down_dot).getVisibility());
        // 降B has no high 3
        assertEquals(View.GONE, grid.getAdapter().getView(12, null, grid).getVisibility());

        // Clicking the low 6 cell, position 1, switches the image to that note's fingering.
        grid.performItemClick(low6, 1, 1);
        assertEquals(R.drawable.finger_0, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    /**
     * On a second visit the pages come from the cache, then from the server: the next page is
     * still added once.
     */
    private static void revisitPagesOnce(Class<? extends Activity> screen, Intent intent, int rows) {
        // Builds a second, independent screen with the same intent.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.recycle_list);
        // Waits for both the cached and the server answer before scrolling, so the first page is
        // in place.
        settle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Waits until at least rows are shown, then settles again so that a late second append
        // would push the count past rows and fail the exact check.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() >= rows);
        settle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static void pullWhileTheNextPageLoads(Activity screen, int swipeId) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(swipeId);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idling lets the footer post its request for the next page, so the pull below starts
        // while that page is still loading.
        shadowOf(Looper.getMainLooper()).idle(); // the footer asks for the next page
        MeTesting.pull(swipe);
        // The spinner must stop even though a page load was in flight when the pull began.
        TestServer.idleUntil(() -> !swipe.isRefreshing());
    }

    /** Runs the main looper for a while, so that the answers on their way arrive. */
    private static void settle() {
        // Uses wall-clock time; idleUntil keeps running the main looper until half a second has
        // passed.
        long end = System.currentTimeMillis() + 500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static Fragment tab(MainActivity main, MainPagerAdapter.MainTab tab) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(tab.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        return main.pagerAdapter.getFragment(tab.ordinal());
    }

    /** The intent as the Teach tab's tiles build it. */
    static Intent listIntent(Class<?> screen, String listType, int type) {
        // The title is always "t". The video list gets a null list type, which putExtra stores as
        // an explicit null.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("list_type", listType).putExtra("type", type).putExtra("title", "t");
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null when the position is not laid out, so callers can wait on it.
        return holder == null ? null : holder.itemView;
    }

    static String text(View view, int id) {
        // Throws a NullPointerException if the view has no child with this id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
