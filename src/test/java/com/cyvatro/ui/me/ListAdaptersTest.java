/*
 * Checks the shared list pieces on bare activities with no server: a LetterAdapter binding rows
 * through its own holder type, and the load-more footer that AdHelper.attachLoadMore adds moving
 * through its states. list() places a RecyclerView with a LinearLayoutManager into the activity.
 * layout() runs the main looper so that pending layout and binding happen before the checks.
 */
package com.cyvatro.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.response.model.MsgListItem;
import com.cyvatro.response.model.MsgUser;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.LoadMoreHelper;
import com.cyvatro.ui.widget.LoadingMoreView;
import com.cyvatro.ui.widget.LoadingMoreView.LoadMoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shared list pieces through the app's own adapters. */
@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

    private RecyclerView list(Activity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(adapter);
        activity.setContentView(view);
        return view;
    }

    private static void layout() {
        // Running the main looper's queued work performs the layout and binding passes posted
        // since the last change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRawQuickAdapterBindsItsRowsThroughItsOwnHolder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LetterAdapter adapter = new LetterAdapter();
        RecyclerView view = list(activity, adapter);
        MsgListItem item = new MsgListItem();
        item.users = new MsgUser();
        item.users.username = "Li Lei";
        item.lastContent = "hello";
        List<MsgListItem> items = new ArrayList<>();
        items.add(item);

        adapter.setNewData(items);
        // setNewData by itself does not bind rows, and the layout pass does.
        layout();

        assertTrue(view.findViewHolderForAdapterPosition(0) instanceof LetterAdapter.ItemViewHolder);
        assertEquals("Li Lei", ((TextView) view.getChildAt(0).findViewById(R.id.TvName)).getText().toString());
        assertEquals("hello", ((TextView) view.getChildAt(0).findViewById(R.id.TvContent)).getText().toString());
    }

    @Test
    public void theLoadMoreFooterFollowsItsStates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FavAdapter adapter = new FavAdapter(activity);
        RecyclerView view = list(activity, adapter);
        // A one-element array lets the lambda count load requests.
        final int[] loads = new int[1];
        LoadMoreHelper helper = AdHelper.attachLoadMore(adapter, activity, view,
                (LinearLayoutManager) view.getLayoutManager(), () -> loads[0]++, false);
        layout();
        // The adapter has no data, so its only child is the footer.
        LoadingMoreView footer = (LoadingMoreView) view.getChildAt(0);
        assertEquals(activity.getString(R.string.load_more_click), ((TextView) footer.getChildAt(1)).getText().toString());

        // A click from the idle prompt asks for one load and switches the footer to LOADING.
        footer.performClick();
        assertEquals(1, loads[0]);
        assertEquals(LoadMoreState.LOADING, footer.getState());
        // A click while loading asks for nothing more, so the count stays at one.
        footer.performClick();
        assertEquals(1, loads[0]);

        helper.setState(LoadMoreState.NO_MORE);
        // In NO_MORE a click is ignored and the footer shows the no-more text.
        footer.performClick();
        assertEquals(1, loads[0]);
        assertEquals(activity.getString(R.string.load_more_no_more), ((TextView) footer.getChildAt(1)).getText().toString());

        helper.setState(LoadMoreState.FAIL_TO_RELOAD);
        // In FAIL_TO_RELOAD a click retries, bringing the count to two.
        footer.performClick();
        assertEquals(2, loads[0]);

        helper.setState(LoadMoreState.VIEW_STATE_GONE);
        assertEquals(View.GONE, footer.getVisibility());
    }
}
