/*
 * Follows one post from the Discover feed into PersonDynamicDetailActivity and checks its actions
 * on both the screen and the server. A fresh user publishes the post, and a second account
 * comments on it through UserApi. A third account opens it, likes, favours, shares, comments and
 * replies, and detail reads back what the server stored. latestPost and detail fetch straight from
 * the API, bypassing the screens.
 */
package com.cyvatro.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.ActivityDetailResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.testing.TestServer;
import com.cyvatro.ui.home.DiscoverAdapter;
import com.cyvatro.ui.home.MainActivity;
import com.cyvatro.ui.widget.ActionView;
import com.cyvatro.ui.widget.CommentView;
import com.raldano.kit.umeng.UmengUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A post opened from the Discover feed: like, favourite, share, comments and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aPostOpenedFromTheFeedIsLikedFavouredSharedAndCommentedOn() {
        String tag = DiscoverFeedTest.publishTextPosts(1);
        String postId = latestPost().activity_id;
        // Another account adds the first comment, so the screen opens with a comment count of 1
        // and a comment to reply to later.
        TestServer.login("13800000004");
        TestServer.Reply<CommentResponse> first = new TestServer.Reply<>();
        UserApi.INSTANCE.commentActivity(postId, "第一条", null, null, null, first);
        assertTrue(first.body().isValid());
        TestServer.login("13800000002");
        // The viewer is a third account, neither the poster nor the commenter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = DiscoverFeedTest.page(main, 2);
        TestServer.idleUntil(() -> ((DiscoverAdapter) feed.getAdapter()).getData().size() > 0);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_content_tv).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        PersonDynamicDetailActivity detail = Robolectric.buildActivity(PersonDynamicDetailActivity.class, open).setup().get();
        ActionView actions = (ActionView) detail.findViewById(R.id.action_ll);
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycle_list);
        TestServer.idleUntil(() -> comments.getAdapter().getItemCount() > 0);
        assertEquals(tag + " 0", ((TextView) detail.findViewById(R.id.head_view).findViewById(R.id.comment_content_tv)).getText().toString());
        assertEquals("1", actions.getCommentCount().getText().toString());

        // the screen drops a reload while its load-more runs: let the first load-more end
        TestServer.idleUntil(() -> "没有更多了".equals(DiscoverFeedTest.footer(comments)));
        actions.findViewById(R.id.dolike_rl).performClick();
        TestServer.idleUntil(() -> "1".equals(actions.getLikeTv().getText().toString()));
        assertEquals(detail.getString(R.string.dolike_success), ShadowToast.getTextOfLatestToast());
        actions.findViewById(R.id.doFav_rl).performClick();
        // The favourite is checked on the server, as is_fav of the stored detail.
        TestServer.idleUntil(() -> detail(postId).is_fav == 1);

        // Sharing needs the permissions UmengUtils lists. Once they are granted, the tap shows the
        // share dialog, and its item 0 ends with the success toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UmengUtils.PERMISSION_LIST);
        actions.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        CommentView box = (CommentView) detail.findViewById(R.id.comment_view);
        box.commentEt.setText("第二条");
        // The new comment must raise the count to 2 both on the detail screen and on the feed card
        // in MainActivity.
        submit(box);
        TestServer.idleUntil(() -> "2".equals(actions.getCommentCount().getText().toString()));
        assertEquals("评论 2", DiscoverFeedTest.text(feed, 0, R.id.comment_num_tv));

        // Tapping the other account's comment makes the next send a reply to it.
        comments.findViewHolderForAdapterPosition(1).itemView.performClick(); // 13800000004's comment
        box.commentEt.setText("回复第一条");
        submit(box);
        TestServer.idleUntil(() -> "3".equals(actions.getCommentCount().getText().toString()));
        // The reply is stored first among the post's comments and carries the replied-to user id
        // and text.
        ActivityDetailResponse.DataBean stored = detail(postId);
        assertEquals("回复第一条", stored.comment.get(0).content);
        assertEquals("4", stored.comment.get(0).reply_user_id);
        assertEquals("第一条", stored.comment.get(0).reply_content);
    }

    static DiscoverResponse.DataBean latestPost() {
        TestServer.Reply<DiscoverResponse> feed = new TestServer.Reply<>();
        UserApi.INSTANCE.getDiscoverList(3, "0", 0, false, feed);
        return feed.body().data.get(0);
    }

    static ActivityDetailResponse.DataBean detail(String id) {
        TestServer.Reply<ActivityDetailResponse> reply = new TestServer.Reply<>();
        UserApi.INSTANCE.getActivityDetail(id, 0, reply);
        return reply.body().data;
    }

    static void submit(CommentView box) {
        // The box's child at index 1 is the control that sends the typed text.
        box.getChildAt(1).performClick();
    }
}
