/*
 * Tests for the MusicActivity search, run against TestServer's scores. open builds the screen and
 * keeps its list. titles reads the titles of the rows the list has laid out, and the tall screen
 * qualifier lets that cover twelve rows. Searches are driven by typing in search_et, picking
 * filter entries from a popup and calling the list's scroll-idle callback for the next page. Each
 * change is awaited with TestServer.idleUntil on the titles shown.
 */
package com.cyvatro.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.dynamic.PublishActivity;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music score search (the home tab "yuepu") against the stub server's scores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MusicSearchTest {
    private MusicActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void theListPagesOnAndNarrowsByFilterAndKeywordAndARowOpensTheScore() {
        open();
        TestServer.idleUntil(() -> titles().size() == 10);
        // The list's idle-scroll callback is called by hand; it asks for the next page, which
        // brings two more scores.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> titles().size() == 12);
        assertEquals("练习曲 第7号", titles().get(11));

        // Entry 1 of the type_dx filter is 渐强, which leaves only the two scores that have it.
        pick(R.id.type_dx, 1);
        TestServer.idleUntil(() -> titles().equals(Arrays.asList("婚礼进行曲", "茉莉花")));
        assertEquals("渐强", ((TextView) activity.findViewById(R.id.type_dx)).getText().toString());
        ((EditText) activity.findViewById(R.id.search_et)).setText("进行曲");
        TestServer.idleUntil(() -> titles().equals(Arrays.asList("婚礼进行曲")));
        // Entry 0 clears the filter, and the keyword alone then matches both 进行曲 scores.
        pick(R.id.type_dx, 0);
        TestServer.idleUntil(() -> titles().equals(Arrays.asList("婚礼进行曲", "拉德斯基进行曲")));

        // Row 1, 拉德斯基进行曲, opens its detail with id 4.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("extra_detail_id"));
    }

    @Test
    public void aNewSearchCancelsTheRunningOne() {
        open();
        TestServer.idleUntil(() -> titles().size() == 10);
        final int[] shown = new int[1];
        // Counts each full change of the adapter's data, that is, each search result shown.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        ((EditText) activity.findViewById(R.id.search_et)).setText("婚礼");
        // the first search's reply waits on the main looper
        long end = System.currentTimeMillis() + 5000;
        // Spins, without running anything, until the main looper has a task queued or 5 s pass.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        ((EditText) activity.findViewById(R.id.search_et)).setText("茉莉");
        // The second search, typed while the first reply is still queued, is the one whose results
        // show.
        TestServer.idleUntil(() -> titles().equals(Arrays.asList("茉莉花")));
        // Only one data change happens, so the first search's reply is never shown.
        assertEquals(1, shown[0]);
    }

    @Test
    public void aFailedSearchOrNextPageIsAskedForAgainAndShortWordsAreRefused() {
        TestServer.stop();
        try {
            open();
            // With the server down, the first load ends on the error view.
            TestServer.idleUntil(() -> activity.getErrorView() != null && activity.getErrorView().getVisibility() == View.VISIBLE);
        } finally {
            TestServer.restart();
        }
        // Tapping the error view loads again, now with the server back.
        activity.getErrorView().performClick();
        TestServer.idleUntil(() -> titles().size() == 10);

        TestServer.stop();
        try {
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            // A failed next page shows the network error toast.
            TestServer.idleUntil(() -> activity.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.restart();
        }
        // The same idle callback asks for the page again and gets the two scores.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> titles().size() == 12);

        ((EditText) activity.findViewById(R.id.search_et)).setText("a");
        // A one-letter keyword is below the minimum length, so the search is refused with a toast.
        activity.findViewById(R.id.search_tv).performClick();
        assertEquals(activity.getString(R.string.tip_search_min_length), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.search_et)).setText("无此曲");
        // A keyword with no matching scores shows the error view with the empty-content message.
        TestServer.idleUntil(() -> activity.getErrorView().getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_content),
                ((TextView) activity.getErrorView().findViewById(R.id.error_msg)).getText().toString());
    }

    @Test
    public void theAddButtonAsksForLoginThenPublishesAScorePost() {
        SessionManager.getInstance().logout();
        open();
        activity.findViewById(R.id.right_img).performClick();
        // While logged out, the add button opens login.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logs in an account that the server already has.
        TestServer.login("13800000004");
        activity.findViewById(R.id.right_img).performClick();
        // The publish form is started for a result; its intent is used to build the form here.
        Intent publish = shadowOf(activity).getNextStartedActivityForResult().intent;
        PublishActivity form = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        // The nanoTime suffix makes the text unique, so only this post can match in the feed.
        String text = "新谱 " + System.nanoTime();
        ((EditText) form.findViewById(R.id.edit_content)).setText(text);
        ((TitleBar) form.findViewById(R.id.titlebar)).getRightText().performClick();
        TestServer.idleUntil(form::isFinishing);
        // The form closes with RESULT_OK once the post has been accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        TestServer.Reply<DiscoverResponse> feed = new TestServer.Reply<>();
        // The new post must come first in the discover feed fetched here.
        UserApi.INSTANCE.getDiscoverList(0, "0", 0, false, feed);
        assertEquals(text, feed.body().data.get(0).content);
    }

    private void open() {
        activity = Robolectric.setupActivity(MusicActivity.class);
        list = activity.findViewById(R.id.recycle_list);
    }

    /** Picks an entry of a filter's popup. */
    private void pick(int spinner, int position) {
        activity.findViewById(spinner).performClick();
        // The entries are read from the popup that the click opened last.
        ListView entries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_spinner_list);
        entries.performItemClick(null, position, position);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads only rows the list has laid out as children, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.music_title)).getText().toString());
        }
        return titles;
    }
}
