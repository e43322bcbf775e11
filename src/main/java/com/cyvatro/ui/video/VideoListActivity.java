/*
 * Shows a paged grid of videos for one content type passed through the launch intent, loading them
 * through VideoRepository. loadData fetches the first page, which may answer once from cache and
 * once from the server, and replaces the list. Scrolling near the end triggers loadMore, which
 * appends pages using the last id stored after each good response. A single loading flag is shared
 * by both paths, so a first-page load and a next-page load never run at the same time. A tap on a
 * cell opens PlayerActivity for that item.
 */
package com.cyvatro.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.R;
import com.cyvatro.PageSource;
import com.cyvatro.log.Logger;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.model.AV;
import com.cyvatro.response.AudioListResponse;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.widget.TitleBar;

import retrofit2.Call;
import retrofit2.Response;

public class VideoListActivity extends SwipeBackActivity {
  public static final String TAG = "VideoListActivity";

  @BindView(R.id.titlebar) TitleBar titleBar;
  @BindView(R.id.root) RelativeLayout mRoot;
  @BindView(R.id.swipeLayout) SwipeRefreshLayout mSwipeLayout;
  @BindView(R.id.recycle_list) RecyclerView mRecyclerView;

  private VideoRepository videoRepo;

  private VideoAdapter adapter;
  /**
   * Set for the whole of any fetch; the first-page path clears it on the first callback, the
   * next-page path only on the server answer.
   */
  private boolean loading;
  private static final String TYPE_EXTRA = "type";
  private static final String TITLE_EXTRA = "title";
  private int contentType;
  private String title;

  @Override protected String getTagName() {
    return TAG;
  }

  /**
   * Launch helper; the extras written here are the ones parseIntent reads back.
   */
  public static void start(Activity activity, String title, int contentType) {
    Intent intent = new Intent(activity, VideoListActivity.class);
    intent.putExtra(TYPE_EXTRA, contentType);
    intent.putExtra(TITLE_EXTRA, title);
    activity.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_list);
    ButterKnife.bind(this);
    Intent intent = getIntent();
    parseIntent(intent);
    titleBar.getTitleText().setText(title);
    titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
      @Override public void onBackClick() {
        finish();
      }

      @Override public void onRightClick(View v, TitleBar.RightAction action) {

      }
    });
    mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        loadData();
      }
    });
    adapter = new VideoAdapter(this);
    // Load-more is tied to the RecyclerView so the adapter can tell when the last rows are
    // reached.
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override public void onLoadMoreRequested() {
        loadMore();
      }
    }, mRecyclerView);
    // The grid uses the same column count VideoView uses to size its cells.
    GridLayoutManager manager = new GridLayoutManager(this, VideoView.COLUMN_COUNT);
    mRecyclerView.setLayoutManager(manager);
    mRecyclerView.setHasFixedSize(false);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerView.setAdapter(adapter);
    adapter.setListener(new VideoAdapter.OnVideoClickListener() {
      @Override public void onItemClick(int pos, AV data, View itemView, int id) {
        Logger.e(TAG, "data=" + data);
        PlayerActivity.start(VideoListActivity.this, data.id, true, PageSource.VideoList);
      }
    });

    setViewGroup(mRoot);
    applyDefaultLayoutParams();
    videoRepo = new VideoRepository();
    loadData();
  }

  /**
   * Only the fields change here; the title bar keeps its text and the new content type is used
   * from the next loadData.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    parseIntent(intent);
  }

  private void parseIntent(Intent intent) {
    // With no type extra the content type defaults to 0.
    contentType = intent.getIntExtra(TYPE_EXTRA, 0);
    title = intent.getStringExtra(TITLE_EXTRA);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onRetry(View v) {
    loadData();
  }

  private void loadData() {
    if (loading) {
      // a pull while a page loads is dropped, so its spinner ends here
      mSwipeLayout.setRefreshing(false);
      return;
    }
    loading = true;
    // The full-screen loading view shows only on an empty list; with items present, the pull
    // spinner alone marks the reload.
    if (adapter.getData().size() == 0) {
      hideDefaultError();
      showDefaultLoading();
    }
    // Turned off so a scroll to the bottom cannot start loadMore against a list about to be
    // replaced.
    adapter.setEnableLoadMore(false);
    videoRepo.fetch(this, contentType, new Callback<AudioListResponse>() {
      @Override public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response,
          boolean fromCache) {
        // Cleared before the liveness check, so the flag is released even when the screen is gone.
        loading = false;
        if (!isAlive()) {
          return;
        }
        hideDefaultLoading();
        adapter.setEnableLoadMore(true);
        mSwipeLayout.setRefreshing(false);
        handleResponse(response, fromCache);
      }

      @Override public void onFailure(Call<AudioListResponse> call, Throwable t) {
        loading = false;
        if (!isAlive()) {
          return;
        }
        hideDefaultLoading();
        adapter.setEnableLoadMore(true);
        mSwipeLayout.setRefreshing(false);
        // With nothing on screen the failure replaces the list with an error view; otherwise the
        // items stay and the error is only reported.
        if (adapter.getData().size() == 0) {
          showErrorFor(t);
        } else {
          ErrorHandler.handle(VideoListActivity.this, t);
        }
      }
    });
  }

  /**
   * A non-empty page replaces all current items and stores its last id as the cursor for the next
   * loadMore.
   */
  private void handleResponse(Response<AudioListResponse> response, boolean fromCache) {
    AudioListResponse body = response.body();
    if (body != null && body.getCount() > 0) {
      hideDefaultError();
      LogUtils.dTag(TAG, "count->" + body.getCount());
      adapter.setNewData(body.data);
      videoRepo.setLastId(body.getLastId());
    } else {
      // An empty cached copy leaves the screen as it is; only an empty server result shows the
      // empty state.
      if (!fromCache) {
        showEmptyError();
      }
    }
  }

  /**
   * Paging needs a first page and its stored last id, so nothing happens on an empty list.
   */
  private void loadMore() {
    if (adapter.getData().size() == 0) {
      return;
    }
    if (loading) {
      return;
    }
    loading = true;
    videoRepo.fetchMore(new Callback<AudioListResponse>() {
      @Override public void onResponse(Call<AudioListResponse> call, Response<AudioListResponse> response,
          boolean fromCache) {
        // A later page is appended once, from the server; its cached copy comes first and is skipped.
        if (fromCache || !isAlive()) {
          return;
        }
        // Reset only here and in onFailure, so loadData stays blocked until the server answers or
        // fails.
        loading = false;
        AudioListResponse body = response.body();
        // Example: a successful response with count 20 appends 20 items and moves the cursor;
        // count 0 or an unsuccessful status ends paging.
        if (response.isSuccessful() && body != null && body.getCount() > 0) {
          LogUtils.dTag(TAG, "loadMore count->" + body.getCount());
          adapter.addData(body.data);
          adapter.loadMoreComplete();
          videoRepo.setLastId(body.getLastId());
        } else {
          // loadMoreEnd tells the adapter there are no more pages, so it stops asking.
          adapter.loadMoreEnd();
        }
      }

      @Override public void onFailure(Call<AudioListResponse> call, Throwable t) {
        loading = false;
        if (!isAlive()) {
          return;
        }
        // loadMoreFail leaves the footer in a failed state, from which the adapter can ask for
        // this page again.
        adapter.loadMoreFail();
        ErrorHandler.handle(VideoListActivity.this, t);
      }
    });
  }
}
