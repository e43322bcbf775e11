/*
 * Tests the favourites and nearby-people screens end to end against TestServer. Each test creates
 * users and data through UserApi with Reply callbacks, then builds the activity with Robolectric.
 * It waits with TestServer.idleUntil for the asynchronous list load before checking adapters, view
 * holders or a second server query. Stopping the server before a load and restarting it afterwards
 * makes that load fail, so the next click on the error view or footer exercises the retry path.
 * locateAt gives the shadowed system location service a fixed GPS position before NearByActivity
 * asks for one.
 */
package com.cyvatro.ui.me;

import static com.cyvatro.ui.me.MeTesting.awaitStarted;
import static com.cyvatro.ui.me.MeTesting.click;
import static com.cyvatro.ui.me.MeTesting.layout;
import static com.cyvatro.ui.me.MeTesting.newUser;
import static com.cyvatro.ui.me.MeTesting.shownError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.location.LocationManager;
import com.cyvatro.response.AddFavResponse;
import com.cyvatro.response.FavoriteResponse;
import com.cyvatro.response.GetBaseFollowResponse;
import com.cyvatro.response.UserLocationResponse;
import com.cyvatro.response.model.NearBy;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAndNearByTest {

    @Before
    public void setUp() {
        // Every test needs a running server, because newUser and each UserApi call go through it.
        TestServer.start();
    }


    @Test
    public void deletingTheTopFavouriteTwiceLeavesTheThirdOnScreenAndOnTheServer() {
        // The UserApi calls that follow act as the user set up by the latest newUser or
        // TestServer.login call.
        newUser("收藏家");
        // The pairs are id and type. The Article, added last, is expected to survive two deletions
        // of the top row, so the test expects the list in the order the favourites were added.
        for (String[] favourite : new String[][]{{"1", "Video"}, {"2", "Video"}, {"6", "Article"}}) {
            Reply<AddFavResponse> added = new Reply<>();
            UserApi.INSTANCE.addFavorite(favourite[0], favourite[1], added);
            // Each add is checked so a failed setup cannot pass for a deletion result later.
            assertTrue(added.body().isValid());
        }
        MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        RecyclerView list = favourites.mRecyclerView;
        FavAdapter adapter = (FavAdapter) list.getAdapter();
        // All three rows must be loaded before any row is clicked.
        TestServer.idleUntil(() -> adapter.getDataCount() == 3);
        // Each pass deletes the row at position 0 and waits for the count to fall to left: first 3
        // to 2, then 2 to 1.
        for (int left = 2; left >= 1; left--) {
            // After the previous removal, a layout pass is needed so that position 0 has a bound
            // holder again.
            layout(list);
            click(((FavAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).btnDelete);
            // The lambda needs an effectively final copy of the loop variable.
            final int count = left;
            TestServer.idleUntil(() -> adapter.getDataCount() == count);
        }
        layout(list);
        // This is read after a final layout, so the holder shows the one remaining item.
        String shown = ((FavAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).tv.getText().toString();
        Reply<FavoriteResponse> server = new Reply<>();
        // Page 0 is asked for again straight from the server, which checks that both deletions
        // reached it and did not only change the adapter.
        UserApi.INSTANCE.getFavorites(0, server);
        assertEquals(1, server.body().data.size());
        assertEquals(server.body().data.get(0).title, shown);
        assertEquals("小号入门：吹嘴练习", shown);
    }

    @Test
    public void noFavouritesShowTheEmptyPageAndAFailedLoadOffersARetry() {
        newUser("空收藏");
        // With the server stopped before the activity is built, its first load fails and the error
        // view appears with some text.
        TestServer.stop();
        MyFavoriteActivity favourites;
        try {
            favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
            TestServer.idleUntil(() -> shownError(favourites) != null);
        } finally {
            // The restart sits in finally so that a timed-out wait does not leave the server down.
            TestServer.restart();
        }
        // Clicking the error view retries the load. This time the server answers with no
        // favourites for this new user, so the empty-content text replaces the failure text.
        click(favourites.getErrorView());
        String empty = favourites.getString(R.string.empty_content);
        TestServer.idleUntil(() -> empty.equals(shownError(favourites)));
    }

    /**
     * Grants both location permissions, enables the GPS provider and sets its last known fix.
     * Longitude comes first, matching the order of uploadLocation's arguments.
     */
    private static void locateAt(double longitude, double latitude) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Location here = new Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void peopleNearTheUploadedLocationAreListedNearestFirst() {
        newUser("隔壁邻居");
        Reply<UserLocationResponse> located = new Reply<>();
        // The neighbour sits 0.001 degree east and north of the point the searcher is given below.
        UserApi.INSTANCE.uploadLocation("100.0010", "30.0010", located);
        assertTrue(located.body().isValid());
        newUser("找邻居");
        locateAt(100.0, 30.0);
        // no position from an earlier screen
        LocationManager.getInstance().stopLocation();

        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
        NearByAdapter adapter = (NearByAdapter) nearby.mRecyclerView.getAdapter();
        TestServer.idleUntil(() -> adapter.getData().size() > 0);
        NearBy nearest = adapter.getData().get(0);
        assertEquals("隔壁邻居", nearest.username);
        // 0.001 degree of latitude is about 111 m, and 0.001 degree of longitude at 30 degrees
        // latitude is about 96 m. The straight-line distance is about 147 m, shown rounded to
        // whole metres.
        assertEquals("147m", nearest.distance);

        // the rows and the load-more footer lay out; a row shows its user, opens their page and follows them
        layout(nearby.mRecyclerView);
        NearByAdapter.NearByViewHolder row = (NearByAdapter.NearByViewHolder) nearby.mRecyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("147m", row.distance.getText().toString());
        click(row.itemView);
        // A row click opens FootPrintActivity for the listed user's id.
        assertEquals(nearest.userId, awaitStarted(nearby, FootPrintActivity.class).getStringExtra("extra_uid"));
        click(row.BtFollow);
        // Following is asynchronous, so the success toast is the signal that it finished.
        TestServer.idleUntil(() -> nearby.getString(R.string.follow_success).equals(ShadowToast.getTextOfLatestToast()));
        Reply<GetBaseFollowResponse> follows = new Reply<>();
        // The searcher follows nobody else, so the neighbour must be the first entry in the follow
        // list.
        UserApi.INSTANCE.getFollowList(0, follows);
        assertEquals(nearest.userId, follows.body().data.get(0).userId);
    }

    @Test
    public void aFailedNextPageOfPeopleNearbyIsRetriedFromTheFooter() {
        // eleven neighbours around a place of this test's own, nearer than anyone else
        for (int i = 1; i <= 11; i++) {
            newUser("邻居" + i);
            Reply<UserLocationResponse> located = new Reply<>();
            // Longitudes run from 60.001 to 60.011 at a fixed latitude, so neighbour 11 is the
            // farthest and sorts last. Locale.US keeps the decimal separator a dot whatever the
            // default locale is.
            UserApi.INSTANCE.uploadLocation(String.format(Locale.US, "%.4f", 60 + i * 0.001), "-40.0000", located);
            assertTrue(located.body().isValid());
        }
        newUser("找邻居们");
        locateAt(60.0, -40.0);
        LocationManager.getInstance().stopLocation();

        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
        RecyclerView list = nearby.mRecyclerView;
        NearByAdapter adapter = (NearByAdapter) list.getAdapter();
        // Eleven items means the first page of ten neighbours plus the load-more footer at
        // position 10.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        TestServer.stop();
        try {
            // Bringing the footer into view asks for the next page. With the server down, that
            // request fails, and the footer's second child changes to the failure prompt.
            list.scrollToPosition(10);
            TestServer.idleUntil(() -> list.findViewHolderForAdapterPosition(10) != null && "加载失败，点击重试".equals(
                    ((TextView) ((ViewGroup) list.findViewHolderForAdapterPosition(10).itemView).getChildAt(1)).getText().toString()));
        } finally {
            TestServer.restart();
        }
        // Clicking the footer in its failed state retries. Now that the server answers, the
        // eleventh neighbour is appended.
        click(list.findViewHolderForAdapterPosition(10).itemView);
        TestServer.idleUntil(() -> adapter.getData().size() > 10);
        assertEquals("邻居11", adapter.getData().get(10).username);
    }

    @Test
    public void withoutAPositionNearbySaysItCannotLocate() {
        newUser("没定位");
        // No fix is set in this test, so the activity cannot find a position.
        LocationManager.getInstance().stopLocation();
        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
        // The locate error is already showing right after setup, without waiting on the server,
        // and no rows are loaded.
        assertEquals(nearby.getString(R.string.msg_err_locate), shownError(nearby));
        assertEquals(0, nearby.getDataCount());
    }
}
