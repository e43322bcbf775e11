/*
 * Shows one music item by id: a header with title, type labels, an image pager and
 * like/favorite/comment actions, above a paged comment list and a box for posting comments and
 * replies. start passes the id in the intent, and onCreate builds the header and comment adapter
 * and calls loadDetail. A successful loadDetail fills the header and then loads the first comment
 * page. Pull-to-refresh, retry and a successful like all rerun loadDetail, which also reloads
 * comments from page 0. pageIndex and loadingMore are shared by first-page and load-more requests,
 * and each network callback returns early once isAlive() is false.
 */
package com.cyvatro.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.action.ActionHelper;
import com.cyvatro.log.Logger;
import com.cyvatro.model.BaseComment;
import com.cyvatro.response.BaseResponse;
import com.cyvatro.response.CommentResponse;
import com.cyvatro.response.MouthpieceCommentResponse;
import com.cyvatro.response.MusicDetailResponse;
import com.cyvatro.ui.CommentAdapter;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.ui.widget.ActionView;
import com.cyvatro.ui.widget.CommentView;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ToastUtils;
import com.cyvatro.utils.photopicker.fragment.ImagePagerFragment;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MusicDetailActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener {
  /**
   * Intent key shared by start and loadExtras.
   */
  private static final String EXTRA_DETAIL_ID = "extra_detail_id";

  public static void start(Context context, String detailId){
    Intent intent = new Intent(context, MusicDetailActivity.class);
    intent.putExtra(EXTRA_DETAIL_ID, detailId);
    context.startActivity(intent);
  }

  private void loadExtras(Intent intent) {
    // Null when the intent carries no such extra; sendComment then refuses to post.
    detailId = intent.getStringExtra(EXTRA_DETAIL_ID);
  }


  @BindView(R.id.root) ViewGroup root;
  @BindView(R.id.titlebar) TitleBar titleBar;
  @BindView(R.id.swipe_layout) SwipeRefreshLayout mSwipeLayout;
  @BindView(R.id.recycle_list) RecyclerView recyclerView;
  @BindView(R.id.comment_view) CommentView commentView;

  MusicDetailHeaderView headerView;
  /**
   * Shared with the header view, which installs it in its ViewPager; onBackPressed also writes the
   * full-screen pager's paths back into it.
   */
  MusicDetailActivity.HeaderImgAdapter headerImgAdapter;

  private String detailId;
  private com.cyvatro.ui.CommentAdapter<BaseComment> commentAdapter;
  /**
   * Zero-based number of the comment page most recently asked for.
   */
  private int pageIndex;
  /**
   * Set while any comment request is in flight, first page or load-more, so a second request of
   * either kind is skipped until a callback clears it.
   */
  private boolean loadingMore;
  private com.xinghai.imitation_ios.svprogresshud.ProgressHud progressHud;
  private ActionHelper favoriteHelper;
  /**
   * Last full-screen image pager shown; onBackPressed checks it to decide whether Back closes the
   * pager or the screen.
   */
  private ImagePagerFragment imagePagerFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_detail);
    // Must come before anything below uses the bound fields, such as setViewGroup(root) and the
    // recycler setup.
    ButterKnife.bind(this);
    loadExtras(getIntent());
    setViewGroup(root);

    favoriteHelper = new ActionHelper(this);

    // headerView must exist before the comment adapter takes it as its header below.
    initHeader();
    progressHud = new com.xinghai.imitation_ios.svprogresshud.ProgressHud(this);
    commentAdapter = new CommentAdapter<>(this);
    // The header takes adapter position 0, so comment data index i sits at adapter position i + 1.
    commentAdapter.addHeaderView(headerView);

    commentAdapter.setOnCommentActionListener(new CommentAdapter.OnCommentActionListener() {
      @Override
      public void onCommentClick(BaseComment comment, View itemView, int position) {
        Logger.e(logTag, "comment=", comment);
        // Opens the input as a reply to this comment; that comment comes back as replyObject in
        // onSubmit.
        commentView.showReply(comment);
      }

      @Override
      public void onAvatarClick(BaseComment comment, View itemView, int position) {
        FootPrintActivity.start(getHostActivity(), comment.user_id);
      }

    });
    // Passing recyclerView lets the adapter ask for more when the list is scrolled near its end.
    commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        loadMoreComments();
      }
    }, recyclerView);

    // Shown when there are no comments, inflated into the recycler's parent.
    commentAdapter.setEmptyView(R.layout.view_empty_comment, (ViewGroup) recyclerView.getParent());
    // Keeps the header visible while the empty view is shown.
    commentAdapter.setHeaderAndEmpty(true);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

    recyclerView.setLayoutManager(linearLayoutManager);
    mSwipeLayout.setOnRefreshListener(this);
    recyclerView.setAdapter(commentAdapter);

    titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
      @Override
      public void onBackClick() {
        finish();
      }

      @Override
      public void onRightClick(View view, TitleBar.RightAction rightAction) {

      }
    });

    commentView.setBtText(R.string.comment);
    commentView.setCommentListener(new CommentView.CommentListener() {
      @Override
      public void onSubmit(String comment, Object replyObject) {
        String replyUserId = null;
        String replyCommentId = null;
        // replyObject is null for a top-level comment and is the answered comment otherwise, so
        // both reply ids stay null unless replying.
        BaseComment baseComment = (BaseComment) replyObject;
        if (baseComment != null) {
          replyUserId = baseComment.user_id;
          replyCommentId = baseComment.comment_id;
        }
        sendComment(baseComment, comment, replyUserId, replyCommentId);
      }
    });
    // Runs last, because its callbacks fill the header and the comment list, which must already be
    // set up.
    loadDetail();
  }

  /**
   * Posts a top-level comment or a reply and, on success, shows it at the top of the list without
   * a reload. Checks run in order: busy, not logged in (opens login), no detailId, empty text
   * (toast); any one of them stops the post.
   */
  private void sendComment(BaseComment replyCopy, String comment, String replyUserId, String replyCommentId) {
    // Returns while progressHud.isShowing() is true, so a second submit during an in-flight post is
    // dropped.
    if (progressHud.isShowing()) {
      return;
    }

    final User user = DBManager.INSTANCE.getUser();
    if (user == null) {
      LoginActivity.start(getHostActivity());
      return;
    }

    if (detailId == null) {
      return;
    }

    if (TextUtils.isEmpty(comment)) {
      ToastUtils.show(getHostActivity(), R.string.tip_please_input_comment);
      return;
    }

    KeyboardUtils.hideKeyboard(getHostActivity(), commentView.commentEt);

    // The visible hud doubles as the busy flag checked at the top; both callbacks dismiss it.
    progressHud.showWithStatus(getString(R.string.repling));

    UserApi.INSTANCE.postComment(
            "Music",
            detailId,
            replyUserId,
            replyCommentId,
            user.getUser_id(),
            comment,
            new Callback<CommentResponse>() {
              @Override
              public void onResponse(Call<CommentResponse> call, Response<CommentResponse> response, boolean fromCache) {
                // Returns before dismissing the hud, so no view of a finished activity is touched.
                if (isAlive() == false) return;
                progressHud.dismiss();
                CommentResponse commentResponse = response.body();
                if (response.isSuccessful() && commentResponse != null && commentResponse.isValid()) {
                  ToastUtils.show(getHostActivity(), R.string.comment_success);
                  KeyboardUtils.hideKeyboard(getHostActivity(), commentView.commentEt);
                  commentView.reset();
                  // Without a comment id from the server the post still counts as sent, but no
                  // local row is added and the count is not bumped.
                  if (commentResponse.hasCommentId()) {
                    final BaseComment commentSend;
                    // A reply copies data from the answered comment; a top-level comment is built
                    // from the text and new id alone.
                    if (replyCopy == null) {
                      commentSend = new BaseComment().setData(comment, commentResponse.data.commentId);
                    } else {
                      commentSend = new BaseComment().setData(replyCopy, comment, commentResponse.data.commentId);
                    }
                    if (commentSend != null) {
                      commentAdapter.addData(0, commentSend);
                      // Data index 0 is adapter position 1 because of the header, so this brings
                      // the new comment into view just below it.
                      recyclerView.scrollToPosition(1);
                      // Bumps the shown count locally instead of reloading the detail.
                      updateCommentCount();
                    }
                  }
                } else {
                  ErrorHandler.handleResponseError(getHostActivity(), commentResponse);
                }
              }

              @Override
              public void onFailure(Call<CommentResponse> call, Throwable t) {
                if (isAlive() == false) return;
                progressHud.dismiss();
                ErrorHandler.handle(getHostActivity(), t);
              }
            }
    );

  }

  /**
   * Builds the header and its image adapter and wires the like and favorite actions.
   */
  private void initHeader() {
    headerView = new MusicDetailHeaderView(getHostActivity());
    headerImgAdapter = new MusicDetailActivity.HeaderImgAdapter(this);
    headerView.setHeaderImgAdapter(headerImgAdapter);

    // Share is hidden, which is why onShare below is empty.
    headerView.mActionView.hideActions(new ActionView.ActionButton[]{ActionView.ActionButton.share});
    headerView.mActionView.setOnActionListener(new ActionView.ActionListener() {

      @Override
      public void onShare() {
        // share is hidden on this screen
      }

      @Override
      public void onLike() {
        // Liking needs a logged-in user; otherwise the login screen opens.
        User user = DBManager.INSTANCE.getUser();
        if (user == null) {
          LoginActivity.start(getHostActivity());
        } else {
          UserApi.INSTANCE.likeMusic(detailId, user.getUser_id(), new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response, boolean fromCache) {
              if (MusicDetailActivity.this.isAlive() == false) return;
              if (response.isSuccessful() && response.body() != null && response.body().isValid()) {
                ToastUtils.show(getHostActivity(), R.string.dolike_success);
                // Reloads detail so the header shows the server's new like count; this also
                // restarts comments at page 0.
                loadDetail();
              } else {
                ErrorHandler.handleResponseError(getHostActivity(), response.body());
              }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
              if (MusicDetailActivity.this.isAlive() == false) return;
              ErrorHandler.handle(MusicDetailActivity.this, t);
            }
          });
        }
      }

      @Override
      public void onFavorite(boolean isFavored) {
        // isFavored is the current state, so a favored item is removed and an unfavored one added;
        // the icon changes only in the success listener.
        if (isFavored) {
          favoriteHelper.removeFavorite(detailId, "Music", new ActionHelper.FavoriteRemoveListener() {
            @Override
            public void onFavoriteRemoved() {
              headerView.mActionView.showUnfavored();
            }
          });
        } else {
          favoriteHelper.addFavorite(detailId, "Music", new ActionHelper.FavoriteAddListener() {
            @Override
            public void onFavoriteAdded() {
              headerView.mActionView.showFavored();
            }
          });
        }
      }
    });
  }

  @Override
  protected void onRetry(View v) {
    loadDetail();
  }

  /**
   * Shared by onCreate, onRetry, onRefresh and a successful like.
   */
  private void loadDetail() {
    showDefaultLoading();
    UserApi.INSTANCE.getMusicDetail(
            detailId,
            new Callback<MusicDetailResponse>() {
              @Override
              public void onResponse(Call<MusicDetailResponse> call, Response<MusicDetailResponse> response, boolean fromCache) {
                if (isAlive() == false) return;
                hideDefaultLoading();
                // Stops the pull-to-refresh spinner whether or not the load began with a swipe.
                mSwipeLayout.setRefreshing(false);

                // Only a successful status reaches bindDetail; transport failures go to
                // showErrorFor below.
                if (response.isSuccessful()) {
                  bindDetail(response.body());
                }
              }

              @Override
              public void onFailure(Call<MusicDetailResponse> call, Throwable t) {
                if (isAlive() == false) return;
                hideDefaultLoading();
                mSwipeLayout.setRefreshing(false);
                showErrorFor(t);
              }
            }
    );
  }

  private void bindDetail(MusicDetailResponse response) {
    // Checked again because this method reads and writes views.
    if (isAlive() == false) return;
    if (response != null && response.isValid()) {
      headerView.setData(response);
      // Comments load only after the header is filled.
      loadComments();
    } else {
      Logger.e(logTag, "unKnow error");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  public void showImagePager(ImagePagerFragment fragment) {
    // Kept so onBackPressed can find it.
    imagePagerFragment = fragment;
    // Added to the back stack so the popBackStack in onBackPressed removes it.
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.full_screen_container, imagePagerFragment)
            .addToBackStack(null)
            .commit();
  }

  @Override
  public void onBackPressed() {
    if (imagePagerFragment != null && imagePagerFragment.isVisible()) {
      // Copies the pager's paths back into the header's adapter before closing, so the header
      // shows the same list.
      headerImgAdapter.setImages(imagePagerFragment.getPaths());
      headerImgAdapter.notifyDataSetChanged();

      imagePagerFragment.runExitAnimation(new Runnable() {
        @Override
        public void run() {
          // Pops only while the pager's entry is still on the back stack.
          if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
          }
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onRefresh() {
    loadDetail();
  }

  @Override
  protected String getTagName() {
    return "MusicDetailActivity";
  }

  /**
   * Loads page 0 and replaces the list; skipped if another comment request is already running.
   */
  private void loadComments() {
    if (loadingMore) return;
    loadingMore = true;

    pageIndex = 0;
    // Load-more stays off until the first page answers, so scrolling cannot ask for page 1 in the
    // meantime.
    commentAdapter.setEnableLoadMore(false);

    UserApi.INSTANCE.getComments(
            "Music",
            detailId + "",
            pageIndex,
            new Callback<MouthpieceCommentResponse>() {
              @Override
              public void onResponse(Call<MouthpieceCommentResponse> call, Response<MouthpieceCommentResponse> response, boolean fromCache) {
                // Cleared before the isAlive check, so the flag is reset even when the activity is
                // gone.
                loadingMore = false;
                if (isAlive() == false) return;
                commentAdapter.setEnableLoadMore(true);
                if (response.isSuccessful()) {
                  appendComments(response.body(), false);
                }
              }

              @Override
              public void onFailure(Call<MouthpieceCommentResponse> call, Throwable t) {
                loadingMore = false;
                if (isAlive() == false) return;
                ErrorHandler.handle(MusicDetailActivity.this, t);
              }
            }
    );
  }

  /**
   * Handles one comment page: with loadMore false it replaces the list, with true it appends. A
   * non-empty page replaces or appends, an empty page ends load-more, and a null body marks the
   * load as failed.
   */
  private void appendComments(MouthpieceCommentResponse commentListResponse, boolean loadMore) {
    if (isAlive() == false) return;
    if (commentListResponse != null && commentListResponse.isNotEmpty()) {
      if (!loadMore) {
        commentAdapter.setNewData(commentListResponse.data);
      } else {
        commentAdapter.addData(commentListResponse.data);
        commentAdapter.loadMoreComplete();
      }
    } else if (commentListResponse != null && commentListResponse.isEmpty()) {
      // An empty page, first or later, tells the adapter there are no more pages.
      commentAdapter.loadMoreEnd();
    } else {
      if (loadMore) {
        // The failed page is asked for again by the next load-more.
        pageIndex--;
      }
      // Also reached for the first page, where pageIndex stays at 0.
      commentAdapter.loadMoreFail();
    }
  }

  /**
   * A comment posted here adds one to the server's total that the header shows.
   */
  private void updateCommentCount() {
    TextView commentCount = headerView.mActionView.getCommentCount();
    String shown = commentCount.getText().toString();
    // Worked example: shown "12" becomes "13"; an empty text counts as 0, so it becomes "1".
    commentCount.setText(String.valueOf((TextUtils.isEmpty(shown) ? 0 : Long.parseLong(shown)) + 1));
  }

  /**
   * Asks for the next page; skipped while any comment request, including the first page, is in
   * flight.
   */
  private void loadMoreComments() {
    if (loadingMore) return;
    loadingMore = true;

    // The index advances before the request. For example, after the first page (0) the next call
    // asks for page 1; a failed page steps it back, so the retry asks for that page again.
    pageIndex++;

    UserApi.INSTANCE.getComments(
            "Music",
            detailId + "",
            pageIndex,
            new Callback<MouthpieceCommentResponse>() {
              @Override
              public void onResponse(Call<MouthpieceCommentResponse> call, Response<MouthpieceCommentResponse> response, boolean fromCache) {
                loadingMore = false;
                if (isAlive() == false) return;
                if (response.isSuccessful()) {
                  appendComments(response.body(), true);
                }
              }

              @Override
              public void onFailure(Call<MouthpieceCommentResponse> call, Throwable t) {
                loadingMore = false;
                if (isAlive() == false) return;
                ErrorHandler.handle(MusicDetailActivity.this, t);
                // Steps back as a null body does in appendComments, so the retry asks for the same
                // page.
                pageIndex--;
                commentAdapter.loadMoreFail();
              }
            }
    );
  }

  /**
   * Inner, non-static adapter, so a tap can call the activity's showImagePager. Pages are image
   * URLs; each page view is made on demand and removed when the pager drops it.
   */
  class HeaderImgAdapter extends PagerAdapter {

    List<String> imageUrls = new ArrayList<>();
    private final Context context;
    LayoutInflater inflater;

    HeaderImgAdapter(Context context) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return imageUrls.size();
    }

    /**
     * Replaces the list in place; callers then call notifyDataSetChanged, as setData and
     * onBackPressed do.
     */
    void setImages(List<String> urls) {
      imageUrls.clear();
      imageUrls.addAll(urls);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
      View view = inflater.inflate(R.layout.music_detail_img, collection, false);


      ImageView imageView = (ImageView) view.findViewById(R.id.img);
      // Loads the URL at this position, showing a placeholder until it arrives.
      ImageLoader.with(context).load(imageUrls.get(position))
              .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
              .placeholder(R.drawable.default_img)
              .into(imageView);

      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The thumbnail's on-screen position and size go to the full-screen pager along with all
          // URLs and the tapped index.
          final int[] screenLocation = new int[2];
          imageView.getLocationOnScreen(screenLocation);

          ImagePagerFragment imagesFragment = ImagePagerFragment.newInstance(
                  imageUrls,
                  position,
                  screenLocation,
                  imageView.getWidth(),
                  imageView.getHeight(),
                  false);
          showImagePager(imagesFragment);
        }
      });

      // The pager expects the page to be added here; destroyItem removes the same view.
      collection.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
      collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

      // instantiateItem returns the page view itself, so the key object and the view are the same.
      return view == object;
    }
  }

}
