/*
 * Shows one activity post: a header, an optional video or audio player, like, favorite and share
 * actions, and a paged comment list with a reply box. start opens it with the post id in the
 * intent, unless the login interceptor takes over. onCreate wires the views and listeners, then
 * calls loadData, whose callbacks pass the response to showDetail. showDetail rebinds the whole
 * page for page 0 and only appends comments for load-more pages. isLoading keeps requests from
 * overlapping. Posting a comment puts a local copy at the top of the list, increments commentNum
 * and broadcasts the new count on EventBus.
 */
package com.cyvatro.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.AppConstants;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.action.ActionHelper;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.app.App;
import com.cyvatro.dao.DBManager;
import com.cyvatro.event.CommentCountEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.login.LoginInterceptor;
import com.cyvatro.model.ActivityComment;
import com.cyvatro.model.BaseComment;
import com.cyvatro.response.ActivityDetailResponse;
import com.cyvatro.response.ActivityDoLikeResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.share.ShareHelper;
import com.cyvatro.ui.CommentAdapter;
import com.cyvatro.ui.home.DisconverItemView;
import com.cyvatro.ui.home.DiscoverItemHeadView;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.ui.player.AudioPlayerFragment;
import com.cyvatro.ui.player.PlayerCallback;
import com.cyvatro.ui.player.VideoPlayerFragment;
import com.cyvatro.ui.widget.ActionView;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.ui.widget.FullyLinearLayoutManager;
import com.cyvatro.ui.widget.MyNestedScrollView;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ArticleNavigator;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class PersonDynamicDetailActivity extends SwipeBackActivity implements PlayerCallback {

    private static final String TAG = "PersonDynamicDetailActivity";

    private static final String PLAYER_FRAGMENT_TAG = "player_view_fragment";

    private static final String ACTIVITY_ID_KEY = "activity_id";

    /**
     * When intercept returns true nothing is started; otherwise the id goes into the
     * ACTIVITY_ID_KEY extra, which readActivityId reads back.
     */
    public static void start(Context context, String activityId, PageSource pageSource) {
        if (LoginInterceptor.getInstance().intercept(context, pageSource)) {
            return;
        }
        Intent intent = new Intent(context, PersonDynamicDetailActivity.class);
        intent.putExtra(ACTIVITY_ID_KEY, activityId);
        context.startActivity(intent);
    }


    @BindView(R.id.root)
    ViewGroup root;

    @BindView(R.id.titlebar)
    TitleBar titlebar;

    @BindView(R.id.head_view)
    DiscoverItemHeadView headView;


    @BindView(R.id.action_ll)
    ActionView actionLl;

    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;

    @BindView(R.id.comment_view)
    CommentView commentView;

    private CommentAdapter<ActivityComment> commentAdapter;

    /**
     * Set from the detail on each full load; until the first one succeeds it is null and
     * sendComment returns without sending.
     */
    private String authorUserId;

    @BindView(R.id.myscrollview)
    MyNestedScrollView nestedScrollView;

    /**
     * Taken from the response on each full load, then incremented once per comment posted from
     * this screen.
     */
    private long commentNum;

    private com.xinghai.imitation_ios.svprogresshud.ProgressHud progressHud;

    String activityId;

    /**
     * True from the start of a loadData request until either callback runs; while it is set,
     * further loadData calls return at once.
     */
    private boolean isLoading;

    /**
     * Last page whose comments are on screen. A full reload resets it to 0; load-more asks for
     * pageIndex + 1 and only commits that value when the page returns comments.
     */
    int pageIndex = 0;

    private boolean isVideo;
    private String shareContent;
    private String shareImage;

    @BindView(R.id.player_container)
    RelativeLayout playerContainer;

    VideoPlayerFragment videoPlayerFragment;
    AudioPlayerFragment audioPlayerFragment;

    /**
     * Width to height of the player. On a 1080 px wide screen adjustPlayerHeight sets 1080 /
     * 1.777… = 607.5, truncated to 607 px.
     */
    private float aspectRatio = 16f / 9f;

    private ActionHelper actionHelper;

    /**
     * Called from onCreate and onNewIntent; it only overwrites activityId and starts no request.
     */
    private void readActivityId(Intent intent) {
        activityId = intent.getStringExtra(ACTIVITY_ID_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_dynamic_detail);
        ButterKnife.bind(this);
        readActivityId(getIntent());
        setViewGroup(root);
        applyDefaultLayoutParams();

        // Loading and error layouts fill the area below the title bar, so its back button still
        // works while they are shown.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.titlebar);
        setLoadingLayoutParams(lp);
        setErrorLayoutParams(lp);

        progressHud = new com.xinghai.imitation_ios.svprogresshud.ProgressHud(this);
        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction rightAction) {

            }
        });

        nestedScrollView.setNestedScrollingEnabled(false);
        // The auto-measured manager lets the list take its full height inside the scroll view, so
        // the outer scroll view scrolls header and comments together.
        FullyLinearLayoutManager llm = new FullyLinearLayoutManager(this);
        llm.setSmoothScrollbarEnabled(true);
        llm.setAutoMeasureEnabled(true);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        commentAdapter = new CommentAdapter<>(this);
        // Tapping a comment aims the reply box at it; tapping an avatar opens that user's
        // footprint page.
        commentAdapter.setOnCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentClick(BaseComment comment, View view, int position) {
                Logger.e(TAG, "comment=", comment);
                commentView.showReply(comment);
            }

            @Override
            public void onAvatarClick(BaseComment comment, View view, int position) {
                FootPrintActivity.start(getHostActivity(), comment.user_id);
            }
        });

        // One of two load-more triggers; the other is the scroll listener below. Both go through
        // loadData, where isLoading drops duplicates.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(false, true);
            }
        }, recyclerView);

        recyclerView.setAdapter(commentAdapter);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll reaches exactly the bottom: with content 3000 px tall
                // and a 1800 px viewport, at scrollY 1200.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    loadData(false, true);
                }
            }
        });
        actionHelper = new ActionHelper(this);
        actionLl.setOnActionListener(new ActionView.ActionListener() {
            @Override
            public void onShare() {
                share();

            }

            @Override
            public void onLike() {
                doLike();
            }

            @Override
            public void onFavorite(boolean favorited) {
                // favorited is the state before the tap.
                if (favorited) {
                    // The icon changes only in the success callback, so a failed request leaves
                    // the old state showing.
                    actionHelper.removeFavorite(activityId, "Activity", new ActionHelper.FavoriteRemoveListener() {
                        @Override
                        public void onFavoriteRemoved() {
                            actionLl.showUnfavored();
                        }
                    });
                } else {
                    actionHelper.addFavorite(activityId, "Activity", new ActionHelper.FavoriteAddListener() {
                        @Override
                        public void onFavoriteAdded() {
                            actionLl.showFavored();
                        }
                    });
                }
            }
        });
        // The first load shows the default loading view and may attach a player, since
        // notifyContainer is true.
        loadData(true, false);

        commentView.setBtText(R.string.reply);
        commentView.setCommentListener(new CommentView.CommentListener() {
            @Override
            public void onSubmit(String content, Object tag) {
                // The tag is the comment being replied to, or null for a top-level comment; then
                // both reply ids stay null.
                BaseComment comment = (BaseComment) tag;
                String replyUserId = null;
                String replyCommentId = null;
                if (comment != null) {
                    replyUserId = comment.user_id;
                    replyCommentId = comment.comment_id;
                }
                sendComment(comment, content, replyUserId, replyCommentId);
            }
        });
    }

    /**
     * Guards run in order: ignore while the HUD shows a request in flight, send a guest to login,
     * skip until the author id is known, and show a tip for empty text.
     */
    private void sendComment(final BaseComment comment, final String commentContent, String replyUserId, String replyCommentId) {
        if (progressHud.isShowing()) {
            return;
        }
        if (DBManager.INSTANCE.getUser() == null) {
            LoginActivity.start(getHostActivity());
            return;
        }
        if (authorUserId == null) {
            return;
        }
        if (TextUtils.isEmpty(commentContent)) {
            ToastUtils.show(getHostActivity(), R.string.tip_please_input_comment);
            return;
        }
        KeyboardUtils.hideKeyboard(getHostActivity(), commentView.commentEt);
        progressHud.showWithStatus(getString(R.string.repling));
        UserApi.INSTANCE.commentActivity(activityId, commentContent, authorUserId, replyUserId, replyCommentId, new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response, boolean isCacheResponse) {
                // The activity may be finishing by the time the response arrives, so views are
                // left alone in that case.
                if (!isAlive()) {
                    return;
                }
                progressHud.dismiss();
                CommentResponse data = response.body();
                if (data != null && data.isValid()) {
                    ToastUtils.show(getHostActivity(), data.msg);
                    commentView.reset();
                    //update list
                    if (data.hasCommentId()) {
                        // Builds the new entry locally from the server's comment id instead of
                        // reloading: createSelf for a top-level comment, createFake for a reply to
                        // comment.
                        ActivityComment commentFake = null;
                        if (comment == null) {
                            commentFake = ActivityComment.createSelf(commentContent, data.data.commentId);
                        } else {
                            commentFake = ActivityComment.createFake(comment, commentContent, data.data.commentId);
                        }
                        if (commentFake != null) {
                            // Inserted at position 0 and scrolled into view; the raised count is
                            // shown here and posted as a CommentCountEvent for other screens.
                            commentAdapter.addData(0, commentFake);
                            recyclerView.scrollToPosition(0);
                            commentNum++;
                            showCommentCount(commentNum);
                            EventBus.getDefault().post(new CommentCountEvent(activityId, commentNum));
                        }
                    }
                } else {
                    ErrorHandler.handleResponseError(getHostActivity(), data);
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable error) {
                if (!isAlive()) {
                    return;
                }
                progressHud.dismiss();
                ErrorHandler.handle(getHostActivity(), error);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back first only closes the progress HUD.
        if (progressHud.isShowing()) {
            progressHud.dismiss();
            return;
        }

        // Both players are notified but do not consume the press; after that an open reply box is
        // closed, and only otherwise does the activity go back.
        if (audioPlayerFragment != null) {
            audioPlayerFragment.onBackPressed();
        }

        if (videoPlayerFragment != null) {
            videoPlayerFragment.onBackPressed();
        }

        if (commentView != null && commentView.isReplyShowing()) {
            commentView.closeReply();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The audio player gets the first chance at key events and stops them when it returns
        // true.
        if (audioPlayerFragment != null && audioPlayerFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Guests are sent to login. A successful like reloads page 0 with notifyContainer false, so
     * header, counts and comments are rebound but no player is attached again.
     */
    private void doLike() {
        if (DBManager.INSTANCE.getUser() == null) {
            LoginActivity.start(this);
            return;
        }
        UserApi.INSTANCE.doLikeActivity(activityId, new Callback<ActivityDoLikeResponse>() {
            @Override
            public void onResponse(Call<ActivityDoLikeResponse> call, Response<ActivityDoLikeResponse> response, boolean isCacheResponse) {
                if (!isAlive()) {
                    return;
                }
                ActivityDoLikeResponse data = response.body();
                if (data != null && data.isValid()) {
                    ToastUtils.show(getHostActivity(), R.string.dolike_success);
                    loadData(false, false);
                }
            }

            @Override
            public void onFailure(Call<ActivityDoLikeResponse> call, Throwable error) {
                if (!isAlive()) {
                    return;
                }
                ErrorHandler.handle(getHostActivity(), error);
            }
        });
    }


    private void share() {
        // The share type follows isVideo from the last full load, with MUSIC otherwise; the link
        // is SHARE_URL + "?id=" + activityId and null content becomes "".
        ShareHelper.getInstance().share(isVideo ? ShareHelper.ShareType.VIDEO : ShareHelper.ShareType.MUSIC, this, getString(R.string.share_title), shareContent == null ? "" : shareContent, AppConstants.SHARE_URL + "?id=" + activityId, shareImage == null ? null : shareImage);
    }


    @Override
    protected void onRetry(View view) {
        loadData(true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so ShareHelper can finish share flows that return a result.
        ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * notifyContainer asks showDetail to attach a player; isLoadMore asks for the next page and
     * appends it. With pageIndex 2, load-more requests page 3; a full reload requests 0 and resets
     * pageIndex at once.
     */
    private void loadData(final boolean notifyContainer, final boolean isLoadMore) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        int newPage = 0;
        if (isLoadMore) {
            newPage = pageIndex + 1;
        } else {
            newPage = 0;
            pageIndex = newPage;
        }

        if (!isLoadMore) {
            showDefaultLoading();
            // Adapter load-more is off during a full reload so it cannot ask for page 1 on top of
            // it; both callbacks switch it back on.
            commentAdapter.setEnableLoadMore(false);
        }

        hideDefaultError();
        // Captured so showDetail can commit pageIndex only after this page has actually arrived.
        final int finalPageIndex = newPage;
        UserApi.INSTANCE.getActivityDetail(activityId, newPage, new Callback<ActivityDetailResponse>() {

            @Override
            public void onResponse(Call<ActivityDetailResponse> call, Response<ActivityDetailResponse> response, boolean isCacheResponse) {
                // Cleared before the isAlive check so the flag never stays set once a callback has
                // run.
                isLoading = false;
                if (!isAlive()) {
                    return;
                }
                hideDefaultLoading();

                if (!isLoadMore) {
                    commentAdapter.setEnableLoadMore(true);
                }
                ActivityDetailResponse data = response.body();
                showDetail(data, notifyContainer, isLoadMore, finalPageIndex);
            }


            @Override
            public void onFailure(Call<ActivityDetailResponse> call, Throwable error) {
                isLoading = false;
                if (!isAlive()) {
                    return;
                }
                hideDefaultLoading();
                if (!isLoadMore) {
                    commentAdapter.setEnableLoadMore(true);
                } else {
                    commentAdapter.loadMoreFail();
                }
                // With comments already shown, the error goes to ErrorHandler and the list stays;
                // on an empty screen the error layout replaces it, and its retry comes back
                // through onRetry.
                if (commentAdapter.getData().size() > 0) {
                    ErrorHandler.handle(getHostActivity(), error);
                } else {
                    showErrorFor(error);
                }
            }
        });

    }

    /**
     * The pageIndex parameter is the page that was requested; it hides the field, which is
     * assigned explicitly further down.
     */
    private void showDetail(ActivityDetailResponse data, boolean notifyContainer, boolean isLoadMore, int pageIndex) {
        if (!isAlive()) {
            return;
        }

        if (data != null && data.isValid()) {
            if (!isLoadMore) {
                // Header and click handlers are bound only on full loads; load-more pages touch
                // only the list.
                headView.bindData(data.data.type, activityId, 0, data.data.face, data.data.user_id, data.data.user_name, data.data.level, data.data.ctime, data.data.content, data.data.attachment);
                headView.setClickListener(new DisconverItemView.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, String id, int pos) {

                    }

                    @Override
                    public void onHeadClick(View view, String id) {
                        if (id != null) {
                            FootPrintActivity.start(getHostActivity(), id);
                        }
                    }

                    @Override
                    public void onLikeClick(String activityId, boolean noLiked, ImageView ivLike, TextView tvLike, String activityAuthorId) {

                    }
                });

                // isVideo is refreshed on every full load, even when no player is attached,
                // because share reads it.
                isVideo = data.isValidVideo();
                // Video is checked before audio. A player is attached only when notifyContainer is
                // true, so like reloads keep the current one.
                if (notifyContainer && data.isValidVideo()) {
                    if (!KeyboardUtils.isLandscape(this)) {
                        adjustPlayerHeight();
                    }
                    // In portrait the container is resized before attaching; in landscape its
                    // height is left alone.
                    videoPlayerFragment = VideoPlayerFragment.attach(getSupportFragmentManager(), PLAYER_FRAGMENT_TAG, R.id.player_container);
                    videoPlayerFragment.setData(data.data.activity_id, data.data.video, data.data.content, data.data.title_pic, 0);
                } else if (notifyContainer && data.isValidAudio()) {
                    // An existing fragment under the tag is reused; otherwise a new one is put in
                    // the container with replace. Video and audio share PLAYER_FRAGMENT_TAG.
                    audioPlayerFragment = ((AudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG));
                    if (audioPlayerFragment == null) {
                        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                        audioPlayerFragment = AudioPlayerFragment.newInstance(isVideo, 0);
                        t.replace(R.id.player_container, audioPlayerFragment, PLAYER_FRAGMENT_TAG).commit();
                    }
                    if (!KeyboardUtils.isLandscape(this)) {
                        adjustPlayerHeight();
                    }
                    audioPlayerFragment.setShowTitle(false);
                    audioPlayerFragment.setShowBack(false);
                    audioPlayerFragment.setData(data.data.activity_id, data.data.media, data.data.content, data.data.title_pic, 0);
                } else {
                    Logger.warn(TAG, "what happen? playUrl  is null ........");
                }

                shareContent = data.data.content;
                shareImage = data.data.title_pic;
                // Page 0 comments replace the whole list.
                commentAdapter.setNewData(data.data.comment);

                // is_like equal to 1 means the current user has liked the post.
                actionLl.setLiked(data.data.is_like == 1 ? true:false).setText(data.data.like_num);
                actionLl.showAd(data.data.ad);
                // Only the favored state is shown here; nothing on this path switches the icon
                // back to unfavored.
                if (data.data.is_fav == 1) {
                    actionLl.showFavored();
                }
                authorUserId = data.data.user_id;

                // Rebinding can leave the scroll view away from the top, so it is reset after a
                // delay.
                scrollToTop();

                commentNum = data.getCommentNum();
                showCommentCount(commentNum);

            } else {
                // A load-more page with comments is appended and commits its page number; an empty
                // page ends load-more. If page 3 is empty, pageIndex stays 2.
                if (data.getCommentCount() > 0) {
                    this.pageIndex = pageIndex;
                    commentAdapter.addData(data.data.comment);
                    commentAdapter.loadMoreComplete();
                } else {
                    commentAdapter.loadMoreEnd();
                }
            }
        } else {
            // A null or invalid response marks load-more as failed so it can be retried; on a full
            // load it shows the empty error.
            if (isLoadMore) {
                commentAdapter.loadMoreFail();
            } else {
                showEmptyError();
            }
        }
    }

    private void showCommentCount(long commentNum) {
        // The raw count goes through ArticleNavigator.formatCount before display.
        actionLl.getCommentCount().setText(ArticleNavigator.formatCount(commentNum));
    }

    private void adjustPlayerHeight() {
        // The cast needs the container's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = (int) (App.screenWidth / aspectRatio);
        playerContainer.setLayoutParams(lp);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readActivityId(intent);
        // Only the audio player receives the new intent.
        if (audioPlayerFragment != null) {
            audioPlayerFragment.onNewIntent(intent);
        }
    }

    private void scrollToTop() {
        // The 100 ms delay lets the new content lay out first, and isAlive keeps it from scrolling
        // a destroyed screen.
        nestedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAlive()) {
                    nestedScrollView.scrollTo(0, 0);
                }
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getTagName() {
        return TAG;
    }


    @Override
    public void onRetry() {
        loadData(true, false);
    }

    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }
}
