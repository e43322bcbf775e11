/*
 * Tests for MusicDetailActivity against TestServer's scores. Each opens the screen with an id in
 * the extra_detail_id extra and waits for the title. Users come from freshUser, which saves the
 * login in SessionManager. Likes, favourites and comments are checked on screen and again on the
 * server through UserApi. The tall screen qualifier lets the comment list lay out a whole page of
 * rows at once, which commentAt needs because it reads only bound view holders.
 */
package com.cyvatro.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.model.MusicDetail;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.LoginResponse;
import com.cyvatro.response.MouthpieceCommentResponse;
import com.cyvatro.response.MusicDetailResponse;
import com.cyvatro.response.VerfyResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.me.MeTesting;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.utils.PasswordEncoder;
import com.cyvatro.utils.photopicker.fragment.ImagePagerFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A score's detail against the stub server: header and image pager, like, favourite, comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MusicDetailTest {
    private MusicDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void theHeaderShowsTheScoreWhoseImagesPageAndOpenFullScreen() {
        open("1");
        assertEquals("婚礼进行曲", text(R.id.title));
        assertEquals(activity.getString(R.string.music_search_item_type_dx, "渐强"), text(R.id.type_dx_tv));
        assertEquals(activity.getString(R.string.music_search_item_type_scene, "婚礼"), text(R.id.type_scene_tv));
        ViewPager images = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, images.getAdapter().getCount());
        // The arrow buttons move the pager one page either way.
        activity.findViewById(R.id.right_img_bt).performClick();
        assertEquals(1, images.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.left_img_bt).performClick();
        assertEquals(0, images.getCurrentItem());

        // Clicking an image page opens both images full screen in the fragment container.
        images.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePagerFragment full = (ImagePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container);
        assertEquals(2, full.getPaths().size());
        // Back closes the full-screen fragment rather than the screen. Idling for 2 s lets its
        // removal finish, and the activity stays open.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.full_screen_container));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aLikeCountsOnceAndTheFavouriteGoesOnAndOffOnTheServer() {
        freshUser();
        open("2");
        TextView likes = (TextView) activity.findViewById(R.id.likeTv);
        long before = Long.parseLong(likes.getText().toString());
        activity.findViewById(R.id.dolike_rl).performClick();
        // One like adds exactly one to the shown count, whatever the score had before.
        TestServer.idleUntil(() -> String.valueOf(before + 1).equals(likes.getText().toString()));
        assertEquals(activity.getString(R.string.dolike_success), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.dolike_rl).performClick();
        TestServer.idleUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));

        ImageView fav = (ImageView) activity.findViewById(R.id.favImg);
        activity.findViewById(R.id.doFav_rl).performClick();
        // The favourite icon's drawable resource tells on from off, and the server's is_fav is
        // checked after each turn.
        TestServer.idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.action_fav_on);
        assertEquals(1, detail("2").is_fav);
        activity.findViewById(R.id.doFav_rl).performClick();
        TestServer.idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.action_fav);
        assertEquals(0, detail("2").is_fav);
    }

    @Test
    public void commentsArePagedAndAPostedCommentGoesOnTop() {
        // A fresh user posts eleven comments on score "11" before the screen opens.
        postElevenComments("11");
        open("11");
        assertEquals("11", text(R.id.comment_count));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_list);
        // the first page of 10, then the next one as the list's end shows
        TestServer.idleUntil(() -> "第2条".equals(commentAt(list, 10)));
        // Newest first, with the header at position 0, so 第11条 is at 1 and 第2条 at 10.
        assertEquals("第11条", commentAt(list, 1));
        // Scrolling to position 11 reaches the list's end and loads the second page; its single
        // comment, 第1条, lands there.
        list.scrollToPosition(11);
        TestServer.idleUntil(() -> "第1条".equals(commentAt(list, 11)));
        // Back to the top so that position 1, where the new comment goes, is laid out.
        list.scrollToPosition(0);

        CommentView box = (CommentView) activity.findViewById(R.id.comment_view);
        box.commentEt.setText("好谱");
        // The CommentView's second child sends the typed text.
        box.getChildAt(1).performClick();
        // The posted comment goes on top, at position 1, and the count becomes 12.
        TestServer.idleUntil(() -> "好谱".equals(commentAt(list, 1)));
        assertEquals(activity.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12", text(R.id.comment_count));
        TestServer.Reply<MouthpieceCommentResponse> stored = new TestServer.Reply<>();
        UserApi.INSTANCE.getComments("Music", "11", 0, stored);
        // The server's comments read from offset 0 now start with the new one.
        assertEquals("好谱", stored.body().data.get(0).content);
    }

    @Test
    public void aFailedNextPageOfCommentsIsAskedForAgainFromItsFooter() {
        // Uses score "10" so its comments do not mix with those posted on score "11".
        postElevenComments("10");
        open("10");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_list);
        TestServer.idleUntil(() -> "第2条".equals(commentAt(list, 10)));
        // After the first page the footer is at position 11, and after the retry the missing
        // comment takes its place.
        MeTesting.failNextPageThenRetry(list);
        assertEquals("第1条", commentAt(list, 11));
    }

    @Test
    public void aLoggedOutUserIsSentToLoginAndAFailedLoadShowsTheErrorViewWhoseRetryLoads() {
        // Logged out, so the like and comment taps below lead to login.
        SessionManager.getInstance().logout();
        TestServer.stop();
        try {
            // Opened with the server down, so the first load fails.
            activity = Robolectric.buildActivity(MusicDetailActivity.class, intent("3")).setup().get();
            TestServer.idleUntil(() -> activity.getErrorView() != null && activity.getErrorView().getVisibility() == View.VISIBLE);
        } finally {
            // Restarted before the error view's retry, so that retry reaches the server.
            TestServer.restart();
        }
        activity.getErrorView().performClick();
        // The retry loads score "3", titled 茉莉花.
        TestServer.idleUntil(() -> "茉莉花".equals(text(R.id.title)));

        activity.findViewById(R.id.dolike_rl).performClick();
        // Without a login, a like starts LoginActivity instead of a request.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CommentView box = (CommentView) activity.findViewById(R.id.comment_view);
        box.commentEt.setText("好谱");
        box.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A fresh user posts 第1条 to 第11条 on the music, one page and one more. */
    private static void postElevenComments(String musicId) {
        // Every comment is posted under this user's id.
        String me = freshUser();
        for (int i = 1; i <= 11; i++) {
            TestServer.Reply<CommentResponse> posted = new TestServer.Reply<>();
            UserApi.INSTANCE.postComment("Music", musicId, null, null, me, "第" + i + "条", posted);
            assertTrue(posted.body().isValid());
        }
    }

    private void open(String id) {
        activity = Robolectric.buildActivity(MusicDetailActivity.class, intent(id)).setup().get();
        TestServer.idleUntil(() -> text(R.id.title).length() > 0);
    }

    private static Intent intent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class).putExtra("extra_detail_id", id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the comment at this adapter position (0 is the header). */
    private static String commentAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no bound holder or its row has no comment text view, as with
        // the header.
        View content = holder == null ? null : holder.itemView.findViewById(R.id.comment_content_tv);
        return content == null ? null : ((TextView) content).getText().toString();
    }

    /**
     * Reads the score as the server now has it, for checking is_fav.
     */
    private static MusicDetail detail(String id) {
        TestServer.Reply<MusicDetailResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.getMusicDetail(id, reply);
        return reply.body().data;
    }

    /** A new user registered through the server and logged in; returns the user id. */
    private static String freshUser() {
        // Takes the last eight digits of the microsecond clock. A nanoTime of 123456789012345
        // gives 123456789012 µs, cut to 56789012, which makes "13756789012".
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        TestServer.Reply<VerfyResponse> code = new TestServer.Reply<>();
        UserApi.INSTANCE.sendVerifyCode(phone, "reg", code);
        code.body();
        TestServer.Reply<LoginResponse> reply = new TestServer.Reply<>();
        // The verification code is read back from the server for this phone.
        UserApi.INSTANCE.register(phone, PasswordEncoder.encode("123456"), TestServer.lastCode(phone), "谱友", reply);
        // Saving the register reply in SessionManager is what logs the user in for the screens.
        SessionManager.getInstance().saveLogin(reply.body());
        return reply.body().data.getUser_id();
    }
}
