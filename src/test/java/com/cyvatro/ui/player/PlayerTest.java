/*
 * Drives PlayerActivity under Robolectric against the TestServer stub. Each test opens the screen
 * the way a list would, through PlayerActivity.start from a throwaway activity. It then waits with
 * TestServer.idleUntil for the asynchronous replies to reach the views before it asserts. The
 * private helpers either read views (text, content, row, errorText) or call UserApi directly
 * through a Reply, which checks the server's own state apart from what the screen shows. Failure
 * paths stop the server and restart it in a finally block, so later steps and tests always find it
 * running.
 */
package com.cyvatro.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.model.BaseComment;
import com.cyvatro.response.CommentListResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.VideoDetailResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.testing.TestServer.Reply;
import com.cyvatro.ui.me.MeTesting;
import com.cyvatro.ui.widget.CommentView;
import com.raldano.kit.umeng.UmengUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The player for a video and an audio against the stub server: detail, like, favourite, share,
 * comments (post, reply, paging) and the failure paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The per-test Robolectric application; the share test grants permissions on it before opening
     * the player.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The stub must be up before any activity is built, because the player asks for its detail
        // and comments as soon as it is set up.
        TestServer.start();
    }

    @Test
    public void aVideoShowsItsDetailLoadedOnceItsAdAndAnEmptyCommentNoteUnderTheActions() {
        MeTesting.newUser("watcher");
        // Reading click_num before opening lets the later check measure only the rise between the
        // two reads rather than an absolute count.
        int clicks = clicks("2");
        ActivityController<PlayerActivity> screen = screen("2", true);
        PlayerActivity player = screen.get();
        TestServer.idleUntil(() -> "小号入门：长音练习".equals(text(player, R.id.title)));
        // Opened with video set to true, the player fragment is given is_sw as 1.
        assertEquals(1, fragment(player).getArguments().getInt("is_sw"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.adImg).getVisibility());
        assertEquals("小号入门：长音练习", text(player, R.id.player_title));
        // Comments load apart from the detail, so a second wait is needed before the empty-list
        // note becomes visible.
        TestServer.idleUntil(() -> player.getErrorView() != null && player.getErrorView().getVisibility() == View.VISIBLE);
        assertEquals(player.getString(R.string.empty_content), errorText(player));
        // Screen y positions decide the layout check: the note's top must be at or below the
        // action row's bottom, so an action row at y 800 with height 120 needs the note at 920 or
        // lower.
        int[] note = new int[2];
        int[] actions = new int[2];
        player.getErrorView().getLocationOnScreen(note);
        player.findViewById(R.id.action_ll).getLocationOnScreen(actions);
        assertTrue(note[1] >= actions[1] + player.findViewById(R.id.action_ll).getHeight());
        assertEquals(clicks + 2, clicks("2"));

        // Text goes into commentEt first; child 1 of the CommentView is the control that sends it.
        CommentView box = player.findViewById(R.id.comment_view);
        box.commentEt.setText("first");
        MeTesting.click(box.getChildAt(1));
        // The first posted comment replaces the empty note, so the note is gone and the comment is
        // row 0.
        TestServer.idleUntil(() -> player.getErrorView().getVisibility() == View.GONE);
        assertEquals("first", content(player.findViewById(R.id.recycle_list), 0));

        // 全屏 turns this same screen: the player fills it and the details hide
        MeTesting.click(player.findViewById(R.id.player_fullscreen));
        // Requesting landscape only records the orientation, so the test switches the qualifiers
        // and calls configurationChange itself to deliver the change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        // The same instance after configurationChange shows the activity handles the change itself
        // instead of being recreated.
        assertSame(player, screen.get());
        assertEquals(View.GONE, player.findViewById(R.id.detail_container).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.findViewById(R.id.player_container).getLayoutParams().height);

        // a seek drag there that the system cancels ends its gesture: the overlay goes
        View surface = fragment(player).getView();
        // Idling the looper lets layout run, so the surface has a real width and height and the
        // touch lands at its centre.
        shadowOf(Looper.getMainLooper()).idle();
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 200 pixel horizontal move from the centre within 50 ms is what starts the seek
        // overlay.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + 200, y, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_gesture_root).getVisibility());
        // The cancel arrives at the drag's last point instead of an up event, and it must still
        // end the gesture.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, x + 200, y, 0));
        // INVISIBLE, not GONE, is the hidden state the overlay returns to.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.player_gesture_root).getVisibility());
    }

    @Test
    public void likeAndFavouriteOnAndOff() {
        MeTesting.newUser("liker");
        PlayerActivity player = open("3", true);
        TestServer.idleUntil(() -> !text(player, R.id.title).isEmpty());
        // The like count is taken from the screen once the detail has loaded, so the expected
        // value after the tap is exactly one more.
        int likes = Integer.parseInt(text(player, R.id.likeTv));

        MeTesting.click(player.findViewById(R.id.dolike_rl));
        TestServer.idleUntil(() -> String.valueOf(likes + 1).equals(text(player, R.id.likeTv)));
        assertEquals(player.getString(R.string.dolike_success), ShadowToast.getTextOfLatestToast());

        ImageView fav = player.findViewById(R.id.favImg);
        MeTesting.click(player.findViewById(R.id.doFav_rl));
        // The shadow's creating resource id tells which favourite icon is shown; the following
        // detail call confirms the server's is_fav changed too, not only the icon.
        TestServer.idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.action_fav_on);
        assertEquals(1, detail("3").data.is_fav);
        MeTesting.click(player.findViewById(R.id.doFav_rl));
        TestServer.idleUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.action_fav);
        assertEquals(0, detail("3").data.is_fav);
    }

    @Test
    public void anAudioPlaysAndSharesAsMusic() throws Exception {
        MeTesting.newUser("sharer");
        // The permissions UmengUtils lists are granted up front; the share step later expects the
        // share dialog straight away.
        shadowOf(app).grantPermissions(UmengUtils.PERMISSION_LIST);
        PlayerActivity player = open("4", false);
        TestServer.idleUntil(() -> "音阶示范".equals(text(player, R.id.title)));
        // An audio, opened with video set to false, has no fullscreen control.
        assertEquals(View.GONE, player.findViewById(R.id.player_fullscreen).getVisibility());
        // the server has the seed's audio, in a form the player reads
        java.lang.reflect.Field url = AudioPlayerFragment.class.getDeclaredField("playingUrl");
        url.setAccessible(true);
        String played = (String) url.get(fragment(player));
        byte[] head = new byte[4];
        // Only the first four bytes are read from that URL; "RIFF" is the header of a WAV
        // container.
        try (java.io.DataInputStream media = new java.io.DataInputStream(new java.net.URL(played).openStream())) {
            media.readFully(head);
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));

        MeTesting.click(player.findViewById(R.id.share));
        // Item 0 of the share dialog is chosen, and idling the looper lets the share callback post
        // its toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsPageOnAfterAFailedPageAndTakePostsAndReplies() {
        MeTesting.newUser("talker");
        // The nanoTime prefix keeps this test's comments apart from any comment the server already
        // holds for the same id.
        String tag = "c" + System.nanoTime();
        for (int i = 0; i < 11; i++) {
            // Eleven comments are posted through UserApi before the screen opens; post sends id
            // "5" as an Audio.
            assertTrue(post("5", tag + i).isValid());
        }
        PlayerActivity player = open("5", false);
        RecyclerView list = player.findViewById(R.id.recycle_list);
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // The list shows the newest first, so the last one posted, tag+10, is row 0.
        assertEquals(tag + 10, content(list, 0));

        MeTesting.failNextPageThenRetry(list);
        // After the helper's failed page and its retry, the eleventh row still holds the oldest
        // comment, tag+0.
        assertEquals(tag + 0, content(list, 10));

        CommentView box = player.findViewById(R.id.comment_view);
        box.commentEt.setText(tag + " top");
        MeTesting.click(box.getChildAt(1));
        TestServer.idleUntil(() -> (tag + " top").equals(content(list, 0)));
        assertEquals(player.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        // The server's first page from offset 0 starts with the newest comment, which is the one
        // just sent.
        BaseComment top = comments("5").data.get(0);
        assertEquals(tag + " top", top.content);

        // Tapping a row makes the next send a reply to that comment.
        MeTesting.click(row(list, 0));
        box.commentEt.setText(tag + " reply");
        MeTesting.click(box.getChildAt(1));
        TestServer.idleUntil(() -> (tag + " reply").equals(content(list, 0)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.reply_tv).getVisibility());
        BaseComment reply = comments("5").data.get(0);
        // The server links the reply to the top comment by its id and keeps that comment's text as
        // reply_content.
        assertEquals(top.comment_id, reply.reply_comment_id);
        assertEquals(tag + " top", reply.reply_content);
    }

    @Test
    public void failuresOfTheDetailTheCommentsAndAPostAreShownAndRetried() {
        MeTesting.newUser("unlucky");
        // a video the server no longer has: the loading ends with its message
        PlayerActivity gone = open("999", true);
        TestServer.idleUntil(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, gone.getLoadingView().getVisibility());

        // With the server stopped, every request fails at the network level until the finally
        // block restarts it.
        TestServer.stop();
        try {
            PlayerActivity player = open("9", true);
            TestServer.idleUntil(() -> player.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
            MeTesting.click(player.findViewById(R.id.dolike_rl));
            // With no detail loaded, tapping like starts no activity, and the title stays empty.
            assertNull(shadowOf(player).getNextStartedActivity());
            assertEquals("", text(player, R.id.title));
        } finally {
            TestServer.restart();
        }

        // a video without comments: a retry of its comments fails, then succeeds
        PlayerActivity player = open("10", true);
        RecyclerView list = player.findViewById(R.id.recycle_list);
        TestServer.idleUntil(() -> !text(player, R.id.title).isEmpty() && player.getErrorView() != null
                && player.getErrorView().getVisibility() == View.VISIBLE);
        TestServer.stop();
        try {
            // The note retries the comment load when tapped; with the server down, it shows the
            // server_error text instead of the empty message.
            MeTesting.click(player.getErrorView());
            TestServer.idleUntil(() -> player.getString(R.string.server_error).equals(errorText(player)));

            CommentView box = player.findViewById(R.id.comment_view);
            box.commentEt.setText("lost");
            ShadowToast.reset(); // the first player's failure showed this toast already
            MeTesting.click(box.getChildAt(1));
            TestServer.idleUntil(() -> player.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()));
            // A post that fails keeps the typed text in the box.
            assertEquals("lost", box.commentEt.getText().toString());
        } finally {
            TestServer.restart();
        }
        // The comment is posted directly once the server is back, so the next retry from the note
        // has something to list.
        assertTrue(post("10", "earlier").isValid());
        MeTesting.click(player.getErrorView());
        // row returns null until position 0 is bound, so the wait checks for the row before
        // reading its text.
        TestServer.idleUntil(() -> row(list, 0) != null && "earlier".equals(content(list, 0)));
        TestServer.idleUntil(() -> player.getErrorView().getVisibility() == View.GONE);
    }

    private static String errorText(PlayerActivity player) {
        // getErrorView must already be non-null; callers wait for it before reading the message.
        return ((TextView) player.getErrorView().findViewById(R.id.error_msg)).getText().toString();
    }

    /** Opens the player as the lists start it. */
    private PlayerActivity open(String id, boolean video) {
        // Returns the activity once its controller has run setup, when the detail and comment
        // requests have already gone out.
        return screen(id, video).get();
    }

    private ActivityController<PlayerActivity> screen(String id, boolean video) {
        // A plain activity stands in as the launcher; the intent it records from
        // PlayerActivity.start carries the same extras the lists pass. The controller is returned
        // so a test can drive configuration changes.
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PlayerActivity.start(list, id, video, PageSource.VideoList);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static AudioPlayerFragment fragment(PlayerActivity player) {
        // The player fragment is looked up by its tag and cast to AudioPlayerFragment for both the
        // video and the audio opened here.
        return (AudioPlayerFragment) player.getSupportFragmentManager().findFragmentByTag("player_view_fragment");
    }

    private static VideoDetailResponse detail(String id) {
        // The Reply collects the callback, and body() gives the parsed response for checks on
        // server state made apart from the screen.
        Reply<VideoDetailResponse> reply = new Reply<>();
        UserApi.INSTANCE.getVideoDetail(id, reply);
        return reply.body();
    }

    private static int clicks(String id) {
        // click_num arrives as a string and is parsed to compare counts.
        return Integer.parseInt(detail(id).data.click_num);
    }

    private static CommentResponse post(String audioOrVideoId, String content) {
        Reply<CommentResponse> reply = new Reply<>();
        // Only id "5" is posted as an Audio; every other id is posted against a Video.
        UserApi.INSTANCE.postComment(audioOrVideoId.equals("5") ? "Audio" : "Video", audioOrVideoId, null, null, null, content, reply);
        return reply.body();
    }

    private static CommentListResponse comments(String audioId) {
        Reply<CommentListResponse> reply = new Reply<>();
        // Always the Audio type at offset 0, so data.get(0) is the newest comment on that audio.
        UserApi.INSTANCE.getComments("Audio", audioId, 0, reply);
        return reply.body();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // null when the adapter position has no bound view holder.
        return holder == null ? null : holder.itemView;
    }

    private static String content(RecyclerView list, int position) {
        View row = row(list, position);
        // A null row gives null rather than throwing, which lets idleUntil keep polling.
        return row == null ? null : ((TextView) row.findViewById(R.id.comment_content_tv)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Works for any view id whose view is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
