/*
 * Shows one audio or video item: a player fragment on top and, below it, a detail pane with a
 * title, a like/favorite/share bar and a paged comment list. The static start overloads may stop
 * at the login interceptor; otherwise they pack the id, ratio, video flag, sw mode and start
 * position into the intent, and handleIntent reads them back. onCreate wires views and listeners,
 * then loadDetail fetches the item. A successful bind sets detailLoaded, which gates share, like,
 * favorite and commenting, and starts the first comment page. Network callbacks check isAlive
 * before touching views.
 */
package com.cyvatro.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.cyvatro.dao.User;
import com.cyvatro.login.LoginInterceptor;
import com.cyvatro.log.Logger;
import com.cyvatro.model.AdModel;
import com.cyvatro.model.BaseComment;
import com.cyvatro.model.VideoComment;
import com.cyvatro.response.AudioDetailResponse;
import com.cyvatro.response.AudioDoLikeResponse;
import com.cyvatro.response.CommentListResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.VideoDetailResponse;
import com.cyvatro.response.VideoDoLikeResponse;
import com.cyvatro.share.ShareHelper;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.CommentAdapter;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.ui.widget.ActionView;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ResourceUtils;
import com.cyvatro.utils.ToastUtils;
import com.xinghai.imitation_ios.svprogresshud.ProgressHud;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements PlayerCallback so the player fragment can ask this activity to retry loading and can
 * read the aspect ratio.
 */
public class PlayerActivity extends AbsAppCompatActivity implements PlayerCallback {

    /**
     * The tag lets onCreate find a fragment the fragment manager restored after recreation, so a
     * second player is not added.
     */
    private static final String PLAYER_FRAGMENT_TAG = "player_view_fragment";

    // 16:9
    private static final float DEFAULT_RATIO = 1.7777778F;

    /**
     * Found with findViewById in onCreate rather than by the view binding.
     */
    RelativeLayout playerContainer;
    AudioPlayerFragment playerFragment;
    /**
     * Taken from the action bar in onCreate, so it is valid only after binding.
     */
    TextView commentCountTv;

    @BindView(R.id.action_ll)
    ActionView actionView;
    @BindView(R.id.root)
    RelativeLayout mRootView;
    @BindView(R.id.title)
    TextView titleTv;
    @BindView(R.id.detail_container)
    RelativeLayout detailContainer;
    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;
    @BindView(R.id.comment_view)
    CommentView commentView;

    private boolean isVideo;
    /**
     * Passed to the player fragment's factory; -1 when the intent lacks it, while all start
     * overloads pass 1.
     */
    private int swMode;
    private String contentId;

    /**
     * Handed to the player fragment in bindDetail as the position to start playback from.
     */
    private int startPlayPos;

    /**
     * Width over height of the player. Audio always uses the default, whatever the intent carries.
     */
    private float ratio;
    /**
     * Set only in bindDetail; share, like, favorite and sendComment return early while it is
     * false, and onRetry uses it to pick what to reload.
     */
    private boolean detailLoaded;
    /**
     * Guards loadComments against overlapping requests; cleared in both callbacks before the
     * isAlive check, so it cannot stay stuck.
     */
    private boolean commentLoading;
    /**
     * Zero-based page of the last comment request; reset to 0 on refresh and stepped back when a
     * load-more fails.
     */
    private int commentPage;
    /**
     * Kept so share can read the title and cover; only the field matching isVideo is ever filled.
     */
    private AudioDetailResponse audioDetail;
    private VideoDetailResponse videoDetail;
    private ActionHelper actionHelper;
    private CommentAdapter<VideoComment> commentAdapter;
    private ProgressHud progressHud;

    /**
     * Uses the 16:9 default ratio, sw mode 1 and start position 0, and passes the page source to
     * the login check.
     */
    public static void start(Context context, String contentId, boolean isVideo, PageSource pageSource) {
        start(context, contentId, DEFAULT_RATIO, isVideo, 1, 0, pageSource);
    }

    /**
     * Passes a null page source to the login interceptor.
     */
    public static void start(Context context, String contentId, float ratio, boolean isVideo) {
        start(context, contentId, ratio, isVideo, 1, 0, null);
    }

    /**
     * startTime is stored as the start_play_pos extra.
     */
    public static void start(Context context, String contentId, boolean isVideo, int startTime) {
        start(context, contentId, DEFAULT_RATIO, isVideo, 1, startTime, null);
    }

    /**
     * When the interceptor returns true nothing is launched. The extra keys here must match those
     * read in handleIntent.
     */
    public static void start(Context context, String contentId, float ratio, boolean isVideo, int swMode, int startPlayTime, PageSource pageSource) {
        if (LoginInterceptor.getInstance().intercept(context, pageSource)) {
            return;
        }
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("id", contentId);
        intent.putExtra("ratio", ratio);
        intent.putExtra("is_video", isVideo);
        intent.putExtra("is_sw", swMode);

        intent.putExtra("start_play_pos", startPlayTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Must run before the fragment is created below, which reads isVideo and swMode, and
        // before updatePlayerSize, which reads ratio.
        handleIntent(getIntent());
        // Binding must precede the next line, which reads the bound actionView.
        ButterKnife.bind(this);
        commentCountTv = actionView.getCommentCount();
        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        actionHelper = new ActionHelper(this);
        progressHud = new ProgressHud(this);
        actionView.setOnActionListener(new ActionView.ActionListener() {
            @Override
            public void onShare() {
                share();
            }

            @Override
            public void onLike() {
                like();
            }

            @Override
            public void onFavorite(boolean state) {
                // Favorite taps do nothing until the detail has bound.
                if (!detailLoaded) {
                    return;
                }
                // state is the bar's current favored state: when false the add listener is passed
                // and the bar shows favored on success; otherwise the remove listener is passed
                // and it shows unfavored.
                if (!state) {
                    actionHelper.updateFavorite(contentId, isVideo ? "Video":"Audio", new ActionHelper.FavoriteAddListener() {
                        @Override
                        public void onFavoriteAdded() {
                            actionView.showFavored();
                        }
                    });
                } else {
                    actionHelper.updateFavorite(contentId, isVideo ? "Video":"Audio", new ActionHelper.FavoriteRemoveListener() {
                        @Override
                        public void onFavoriteRemoved() {
                            actionView.showUnfavored();
                        }
                    });
                }
            }
        });
        // player
        playerFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentByTag(PLAYER_FRAGMENT_TAG);
        // Only when no tagged fragment exists is a new one created and committed, so restoring the
        // activity reuses the existing player.
        if (playerFragment == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            playerFragment = AudioPlayerFragment.newInstance(isVideo, swMode);
            transaction.replace(R.id.player_container, playerFragment, PLAYER_FRAGMENT_TAG).commit();
        }
        // The player is sized here only while the soft keyboard is hidden.
        if (!KeyboardUtils.isKeyboardVisible(this)) {
            updatePlayerSize();
        }

        // The loading and error overlays fill the detail area below the action bar and leave 50 dp
        // free at the bottom.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.action_ll);
        lp.setMargins(0, 0, 0, ResourceUtils.dpToPx(getResources(), 50));
        // the overlays go next to the action bar, so that BELOW places them under it
        setViewGroup(detailContainer);
        setLoadingLayoutParams(lp);
        setErrorLayoutParams(lp);

        // comment
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter<>(this);
        // Scrolling to the end of the list fetches the next page via loadComments(true).
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadComments(true);
            }
        }, recyclerView);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentClick(BaseComment bizComment, View view, int position) {
                Logger.e(logTag, "comment=", bizComment);
                // Opens the input in reply mode; the clicked comment comes back as data in
                // onSubmit.
                commentView.showReply(bizComment);
            }

            @Override
            public void onAvatarClick(BaseComment bizComment, View view, int position) {
                FootPrintActivity.start(getHostActivity(), bizComment.user_id);
            }
        });
        commentView.setCommentListener(new CommentView.CommentListener() {
            @Override
            public void onSubmit(String content, Object data) {
                // data is the reply target, or null for a top-level comment, in which case toUid
                // and commentId stay null.
                BaseComment bizComment = (BaseComment) data;
                String id = null;
                String commentId = null;
                if (bizComment != null) {
                    id = bizComment.user_id;
                    commentId = bizComment.comment_id;
                }
                sendComment(bizComment, content, id, commentId);
            }
        });

        // Runs last so every listener the detail and comment callbacks rely on is already set.
        loadDetail();
    }

    private void handleIntent(Intent intent) {
        contentId = intent.getStringExtra("id");
        isVideo = intent.getBooleanExtra("is_video", false);
        // Missing extras fall back to a null id, audio mode, sw mode -1 and start position 0.
        swMode = intent.getIntExtra("is_sw", -1);
        if (isVideo) {
            ratio = intent.getFloatExtra("ratio", DEFAULT_RATIO);
        } else {
            ratio = DEFAULT_RATIO;
        }
        startPlayPos = intent.getIntExtra("start_play_pos", 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the fields and forwards the intent to the fragment; detail and comments are
        // not reloaded here.
        handleIntent(intent);
        if (playerFragment != null) {
            playerFragment.onNewIntent(intent);
        }
    }

    /**
     * Builds the share payload from whichever detail is loaded: an empty title and null cover when
     * its data is missing. The link is the type's share URL plus "?id=" and the content id, e.g.
     * id 42 gives "<base>?id=42".
     */
    public void share() {
        if (!detailLoaded) {
            return;
        }
        String title = isVideo ? (videoDetail != null && videoDetail.data != null ? videoDetail.data.title : "") : (audioDetail != null && audioDetail.data != null ? audioDetail.data.title : "");
        String coverUrl = isVideo ? (videoDetail != null && videoDetail.data != null ? videoDetail.data.title_pic : null) : (audioDetail != null && audioDetail.data != null ? audioDetail.data.title_pic : null);
        String linkUrl = (isVideo ? new StringBuilder(AppConstants.VIDEO_SHARE_URL) : new StringBuilder(AppConstants.AUDIO_SHARE_URL)).append("?id=").append(contentId).toString();
        ShareHelper.getInstance().share(isVideo ? ShareHelper.ShareType.VIDEO : ShareHelper.ShareType.MUSIC, this, title, getString(R.string.app_name), linkUrl, coverUrl);
    }

    /**
     * Needs the detail loaded and a stored user, or it opens login. A valid reply shows a toast
     * and reloads the whole detail, which is how the like count and liked state are refreshed;
     * nothing is toggled locally.
     */
    public void like() {
        if (!detailLoaded) {
            return;
        }
        if (DBManager.INSTANCE.getUser() == null) {
            LoginActivity.start(this);
            return;
        }
        if (isVideo) {
            UserApi.INSTANCE.likeVideo(contentId, new Callback<VideoDoLikeResponse>() {
                @Override
                public void onResponse(Call<VideoDoLikeResponse> call, Response<VideoDoLikeResponse> response, boolean fromCache) {
                    if (!isAlive()) {
                        return;
                    }
                    VideoDoLikeResponse rsp = response.body();
                    if (response.isSuccessful() && rsp != null && rsp.isValid()) {
                        ToastUtils.show(getHostActivity(), R.string.dolike_success);
                        loadDetail();
                    }
                }

                @Override
                public void onFailure(Call<VideoDoLikeResponse> call, Throwable t) {
                    if (!isAlive()) {
                        return;
                    }
                    ErrorHandler.handle(getHostActivity(), t);
                }
            });
        } else {
            UserApi.INSTANCE.likeAudio(contentId, new Callback<AudioDoLikeResponse>() {
                @Override
                public void onResponse(Call<AudioDoLikeResponse> call, Response<AudioDoLikeResponse> response, boolean fromCache) {
                    if (!isAlive()) {
                        return;
                    }
                    AudioDoLikeResponse rsp = response.body();
                    if (response.isSuccessful() && rsp != null && rsp.isValid()) {
                        ToastUtils.show(getHostActivity(), R.string.dolike_success);
                        loadDetail();
                    }
                }

                @Override
                public void onFailure(Call<AudioDoLikeResponse> call, Throwable t) {
                    if (!isAlive()) {
                        return;
                    }
                    ErrorHandler.handle(getHostActivity(), t);
                }
            });
        }
    }

    /**
     * Silently drops the submit before the detail has loaded, and opens login when no user is
     * stored.
     */
    private void sendComment(final BaseComment bizComment, final String content, String toUid, String commentId) {
        if (!detailLoaded) {
            return;
        }
        User user = DBManager.INSTANCE.getUser();
        if (user == null) {
            LoginActivity.start(this);
            return;
        }

        // The visible progress HUD serves as the in-flight flag, so a second submit during a
        // pending post is dropped.
        if (progressHud.isShowing()) {
            return;
        }

        KeyboardUtils.hideKeyboard(getHostActivity(), commentView.commentEt);
        progressHud.showWithStatus(getString(R.string.repling));
        // The type string "Video" or "Audio" matches the one used for favorites and the comment
        // list.
        UserApi.INSTANCE.postComment(isVideo ? "Video" : "Audio", contentId, toUid, commentId, user.getUser_id(), content, new Callback<CommentResponse>() {
            @Override
            public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response,
                                   boolean fromCache) {
                if (!isAlive()) {
                    return;
                }
                // The HUD is dismissed on both paths, which frees the in-flight check above.
                progressHud.dismiss();
                CommentResponse rsp = response.body();
                if (response.isSuccessful() && rsp != null && rsp.isValid()) {
                    ToastUtils.show(getHostActivity(), R.string.comment_success);
                    KeyboardUtils.hideKeyboard(getHostActivity(), commentView.commentEt);
                    commentView.reset();
                    // Only when the server returns a comment id is a local entry inserted;
                    // otherwise the list is unchanged until the next load.
                    if (rsp.hasCommentId()) {
                        // A top-level post builds an own comment, a reply builds one from the
                        // replied-to comment; either may be null, in which case nothing is
                        // inserted.
                        VideoComment fakeComment = bizComment == null ? VideoComment.createSelf(content, rsp.data.commentId) : VideoComment.createFake(bizComment, content, rsp.data.commentId);
                        if (fakeComment != null) {
                            commentAdapter.addData(0, fakeComment);
                            // The list may have been showing the empty view before this first
                            // comment.
                            hideDefaultError();
                            recyclerView.scrollToPosition(0);
                            // The count is the number of loaded entries, so it rises by one here.
                            updateCommentCount();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentResponse> call, Throwable t) {
                if (!isAlive()) {
                    return;
                }
                progressHud.dismiss();
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    @Override
    protected void onRetry(View view) {
        if (!detailLoaded) loadDetail();
        else loadComments(false);
    }


    // request detail
    private void loadDetail() {
        // The loading view stays up until bindDetail, a response error or a failure hides it.
        showDefaultLoading();
        if (isVideo) {
            UserApi.INSTANCE.getVideoDetail(contentId, new Callback<VideoDetailResponse>() {
                @Override
                public void onResponse(Call<VideoDetailResponse> call, Response<VideoDetailResponse> response, boolean fromCache) {
                    if (!isAlive()) {
                        return;
                    }
                    // Only a valid reply binds; otherwise the loading ends and the server's message shows.
                    if (response.isSuccessful() && response.body() != null && response.body().isValid()) {
                        bindVideoDetail(response.body());
                    } else {
                        hideDefaultLoading();
                        // body may be null here, for example on an unsuccessful HTTP status.
                        ErrorHandler.handleResponseError(PlayerActivity.this, response.body());
                    }
                }

                @Override
                public void onFailure(Call<VideoDetailResponse> call, Throwable t) {
                    if (!isAlive()) {
                        return;
                    }
                    showLoadError(t);
                }
            });
        } else {
            UserApi.INSTANCE.getAudioDetail(contentId, new Callback<AudioDetailResponse>() {
                @Override
                public void onResponse(Call<AudioDetailResponse> call, Response<AudioDetailResponse> response, boolean fromCache) {
                    if (!isAlive()) {
                        return;
                    }
                    if (response.isSuccessful() && response.body() != null && response.body().isValid()) {
                        bindAudioDetail(response.body());
                    } else {
                        hideDefaultLoading();
                        ErrorHandler.handleResponseError(PlayerActivity.this, response.body());
                    }
                }

                @Override
                public void onFailure(Call<AudioDetailResponse> call, Throwable t) {
                    if (!isAlive()) {
                        return;
                    }
                    showLoadError(t);
                }
            });
        }
    }

    /**
     * Missing data binds id "-1", empty strings, like text "0", both flags false and no ad. A
     * server flag of exactly 1 counts as liked or favored.
     */
    private void bindVideoDetail(VideoDetailResponse rsp) {
        videoDetail = rsp;
        bindDetail(rsp.data != null ? rsp.data.video_id : "-1",
                rsp.data != null ? rsp.data.content : "",
                rsp.data != null ? rsp.data.title : "",
                rsp.data != null ? rsp.data.title_pic : "",
                rsp.data != null ? rsp.data.like_num : "0",
                rsp.data != null ? rsp.data.is_like == 1 : false,
                rsp.data != null ? rsp.data.is_fav == 1 : false,
                rsp.data != null ? rsp.data.ad : null);
    }

    private void bindAudioDetail(AudioDetailResponse rsp) {
        audioDetail = rsp;
        bindDetail(rsp.data != null ? rsp.data.audio_id : "-1",
                rsp.data != null ? rsp.data.content : "",
                rsp.data != null ? rsp.data.title : "",
                rsp.data != null ? rsp.data.title_pic : "",
                rsp.data != null ? rsp.data.like_num : "0",
                rsp.data != null ? rsp.data.is_like == 1 : false,
                rsp.data != null ? rsp.data.is_fav == 1 : false,
                rsp.data != null ? rsp.data.ad : null);
    }

    private void showLoadError(@NonNull Throwable t) {
        hideDefaultLoading();
        ErrorHandler.handle(this, t);
    }

    /**
     * The contentId parameter is the id from the response and shadows the field; the player gets
     * this one, while comments, likes and favorites use the field.
     */
    private void bindDetail(String contentId, String url, String title, String coverUrl, String like, boolean isLiked, boolean isFavored, AdModel ad) {
        hideDefaultLoading();
        hideDefaultError();
        // The mode is set before data so the fragment prepares the right kind of player.
        playerFragment.setVideo(isVideo);
        playerFragment.setData(contentId, url, title, coverUrl, startPlayPos);
        titleTv.setText(title);
        actionView.setLiked(isLiked).setText(like);
        // Only the favored state is applied; a false flag leaves the bar as it is.
        if (isFavored) actionView.showFavored();
        // Set before loadComments, so a later comment failure makes onRetry reload comments rather
        // than the detail.
        detailLoaded = true;
        loadComments(false);
        actionView.showAd(ad);
    }

    // request comments
    private void loadComments(boolean loadMore) {
        if (commentLoading) {
            return;
        }
        commentLoading = true;
        if (loadMore) {
            commentPage++;
        } else {
            commentPage = 0;
            commentAdapter.setEnableLoadMore(false);
        }
        UserApi.INSTANCE.getComments(isVideo ? "Video" : "Audio", contentId, commentPage, new Callback<CommentListResponse>() {
            @Override
            public void onResponse(Call<CommentListResponse> call, Response<CommentListResponse> response, boolean fromCache) {
                commentLoading = false;
                if (!isAlive()) {
                    return;
                }
                showComments(response.body(), loadMore);
                hideDefaultLoading();
                if (!loadMore) {
                    // Load-more is turned back on only after a successful refresh; after a failed
                    // refresh it stays off.
                    commentAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onFailure(Call<CommentListResponse> call, Throwable t) {
                commentLoading = false;
                if (!isAlive()) {
                    return;
                }
                hideDefaultLoading();
                // With comments already listed the error goes to the error handler; with none, the
                // full-area error view is shown instead.
                if (commentAdapter.getData().size() > 0) {
                    ErrorHandler.handle(PlayerActivity.this, t);
                } else {
                    showErrorFor(t);
                }
                if (loadMore) {
                    // the failed page is asked for again by the next load-more
                    commentPage--;
                    commentAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * A non-empty page replaces the list on refresh or is appended on load-more. An empty page
     * ends load-more or shows the empty view; a null body changes nothing.
     */
    private void showComments(CommentListResponse rsp, boolean loadMore) {
        if (rsp != null && rsp.isNotEmpty()) {
            if (!loadMore) {
                hideDefaultError();
                commentAdapter.setNewData(rsp.data);
            } else {
                commentAdapter.addData(rsp.data);
                commentAdapter.loadMoreComplete();
            }
            updateCommentCount();
        } else if (rsp != null && rsp.isEmpty()) {
            if (loadMore) {
                commentAdapter.loadMoreEnd();
            } else {
                showEmptyError();
            }
        }
    }

    /**
     * Shows the count of loaded comments, not a server total.
     */
    private void updateCommentCount() {
        commentCountTv.setText(String.valueOf(commentAdapter.getData().size()));
    }

    /**
     * The cast requires the container's parent to be a LinearLayout. Height is screen width over
     * ratio: 1080 px / 1.7777778 gives 607 after truncation.
     */
    private void updatePlayerSize() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = (int) (App.screenWidth / ratio);
        playerContainer.setLayoutParams(lp);
        detailContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Landscape hides the detail pane and lets the player fill the screen; any other orientation
     * restores the ratio-based height and shows the details.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // playerContainer is set only in onCreate, so an earlier call has nothing to resize.
        if (playerContainer == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                detailContainer.setVisibility(View.GONE);
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(lp);
                break;
            }
            default: {
                updatePlayerSize();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is told first, and the default back handling still runs afterward.
        if (playerFragment != null) {
            playerFragment.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player fragment gets each key first; when it returns true the key is consumed here.
        if (playerFragment != null && playerFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share helper can complete share flows it started from this
        // activity.
        ShareHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRetry() {
        loadDetail();
    }

    @Override
    public float getAspectRatio() {
        return ratio;
    }

    @Override
    protected String getTagName() {
        return "PlayerActivity";
    }
}
