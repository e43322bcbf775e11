/*
 * Walks one favourite through ActionHelper against the test server: it is added, seen in the list,
 * refused when added again, and removed. A final delete that finds nothing confirms the removal.
 */
package com.cyvatro.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvatro.api.UserApi;
import com.cyvatro.response.DelFavResponse;
import com.cyvatro.response.FavoriteResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionHelperTest {

    @Test
    public void aFavouriteIsAddedListedRefusedTwiceAndRemoved() {
        TestServer.start();
        TestServer.login("13800000002");
        ActionHelper helper = new ActionHelper(Robolectric.buildActivity(Activity.class).setup().get());
        // Lambdas can change array elements but not local ints; slot 0 counts adds, slot 1
        // removals.
        final int[] done = new int[2];

        helper.addFavorite("3", "Music", () -> done[0]++);
        TestServer.idleUntil(() -> done[0] == 1);
        Reply<FavoriteResponse> favorites = new Reply<>();
        UserApi.INSTANCE.getFavorites(0, favorites);
        FavoriteResponse.FavItem item = favorites.body().data.get(0);
        assertEquals("茉莉花", item.title);

        // The cast picks which listener overload runs. An add of an existing favourite ends in a
        // toast, not the listener.
        helper.updateFavorite("3", "Music", (ActionHelper.FavoriteAddListener) () -> done[0]++);
        TestServer.idleUntil(() -> "已经收藏了".equals(ShadowToast.getTextOfLatestToast()));

        helper.updateFavorite("3", "Music", (ActionHelper.FavoriteRemoveListener) () -> done[1]++);
        TestServer.idleUntil(() -> done[1] == 1);
        Reply<DelFavResponse> gone = new Reply<>();
        // Deleting the same fav_id again must answer with the not-favourited message.
        UserApi.INSTANCE.deleteFavorite(item.fav_id, gone);
        assertEquals("还没有收藏", gone.body().msg);
        // Still 1, since the refused add never called its listener.
        assertEquals(1, done[0]);
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
