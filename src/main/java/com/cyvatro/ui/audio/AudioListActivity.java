/*
 * Screen that lists audio or article entries with pull-to-refresh and paging. start packs a list
 * type, a content type and a title into the intent, and onCreate reads them, sets up the title
 * bar, list and adapter, then loads the first page. loadList fetches the first page and replaces
 * the rows; loadMore appends the next page after the last id the loader was given. Both share the
 * loading flag, so only one request runs at a time. Taps on a row open the player or an article,
 * chosen by the list type.
 */
package com.cyvatro.ui.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.log.Logger;
import com.cyvatro.model.AV;
import com.cyvatro.response.AudioListResponse;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.player.PlayerActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ArticleNavigator;

import retrofit2.Call;
import retrofit2.Response;

public class AudioListActivity extends SwipeBackActivity
    implements SwipeRefreshLayout.OnRefreshListener {

  private static final String TAG = "AudioListActivity";

  /**
   * The three extras written here are read back by readExtras; a missing type reads as 0.
   */
  public static void start(Activity ctx, String listType, String title, int type) {
    Intent intent = new Intent(ctx, AudioListActivity.class);
    intent.putExtra(EXTRA_LIST_TYPE, listType);
    intent.putExtra(EXTRA_TYPE, type);
    intent.putExtra(EXTRA_TITLE, title);
    ctx.startActivity(intent);
  }

  private static final String EXTRA_LIST_TYPE = "list_type";
  private static final String EXTRA_TYPE = "type";
  private static final String EXTRA_TITLE = "title";
  @BindView(R.id.root) RelativeLayout mRoot;
  @BindView(R.id.titlebar) TitleBar titleBar;
  @BindView(R.id.swipe_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.recycle_list) RecyclerView mRecyclerView;
  AudioListAdapter adapter;
  AudioListLoader loader;

  /**
   * Overwritten in readExtras; if the intent lacks the extra it becomes null and item taps do
   * nothing.
   */
  private String listType = "Audio";
  private int contentType;
  private String title;

  // Guards against overlapping requests
  private boolean loading;

  /**
   * Only the fields change here: the title and rows stay as they are until the next loadList or
   * tap uses the new values.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    readExtras(intent);
  }

  private void readExtras(Intent intent) {
    listType = intent.getStringExtra(EXTRA_LIST_TYPE);
    contentType = intent.getIntExtra(EXTRA_TYPE, 0);
    title = intent.getStringExtra(EXTRA_TITLE);
  }

  @Override protected String getTagName() {
    return TAG;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_audio_list);
    ButterKnife.bind(this);
    readExtras(getIntent());
    titleBar.getTitleText().setText(title);
    titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
      @Override public void onBackClick() {
        finish();
      }

      @Override public void onRightClick(View rightView, TitleBar.RightAction action) {
      }
    });

    mSwipeRefreshLayout.setOnRefreshListener(this);
    adapter = new AudioListAdapter();
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.setHasFixedSize(false);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    // Bound to the RecyclerView before the adapter is set. loadList turns it off, and only a
    // response with rows, or a failure over rows, turns it back on.
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override public void onLoadMoreRequested() {
        loadMore();
      }
    }, mRecyclerView);
    mRecyclerView.setAdapter(adapter);
    adapter.setItemClickListener(new AudioListAdapter.ItemClickListener() {
      @Override public void onItemClick(View view, int position, AV av) {
        Logger.e(TAG, "position=" + position + ",av=" + av);
        // TextUtils.equals tolerates a null list type; any value other than the two handled ones
        // ignores the tap.
        if (TextUtils.equals(listType, "Audio")) {
          PlayerActivity.start(AudioListActivity.this, av.id, false, PageSource.AudioList);
        } else if (TextUtils.equals(listType, "Article")) {
          ArticleNavigator.openArticle(getHostActivity(), av.id, av.title);
        }
      }
    });

    setViewGroup(mRoot);
    applyDefaultLayoutParams();
    // Created before loadList, which uses it at once.
    loader = new AudioListLoader();
    loadList();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onRetry(View v) {
    loadList();
  }

  private void loadList() {
    if (loading) {
      // a pull while a page loads is dropped, so its spinner ends here
      mSwipeRefreshLayout.setRefreshing(false);
      return;
    }
    loading = true;
    // Empty list: clear any error and show the full-screen loader. Otherwise keep the rows and use
    // the swipe spinner; a pull has already turned it on, while a retry or first call turns it on
    // here.
    if (adapter.getData().size() == 0) {
      hideDefaultError();
      showDefaultLoading();
    } else {
      if (!mSwipeRefreshLayout.isRefreshing()) {
        mSwipeRefreshLayout.setRefreshing(true);
      }
    }
    // Paging stays off for the length of this request so the footer cannot fire loadMore against a
    // page that is about to be replaced.
    adapter.setEnableLoadMore(false);
    loader.load(this, listType, contentType, new Callback<AudioListResponse>() {
      // fromCache is not checked here: every answer that arrives replaces the rows through
      // setData.
      @Override public void onResponse(Call<AudioListResponse> call,
          Response<AudioListResponse> response, boolean fromCache) {
        // Nothing is touched once the screen is no longer alive.
        if (!isAlive()) {
          return;
        }
        loading = false;
        hideDefaultLoading();
        mSwipeRefreshLayout.setRefreshing(false);
        AudioListResponse rsp = response.body();
        // A null body or a zero count shows the empty view whether or not rows were on screen, and
        // paging stays off.
        if (rsp != null && rsp.getCount() > 0) {
          adapter.setEnableLoadMore(true);
          hideDefaultError();
          AudioListActivity.this.adapter.setData(rsp.data);
          // The last id of this page is what loadMore pages on from.
          loader.setLastId(rsp.getLastId());
        } else {
          showEmptyError();
        }
      }

      @Override public void onFailure(Call<AudioListResponse> call, Throwable t) {
        if (!isAlive()) {
          return;
        }
        loading = false;
        hideDefaultLoading();
        mSwipeRefreshLayout.setRefreshing(false);
        // With no rows the error view takes the screen. With rows on screen the error is only
        // reported, so the list stays and pages on.
        if (AudioListActivity.this.adapter.getData().size() == 0) {
          showErrorFor(t);
        } else {
          adapter.setEnableLoadMore(true);
          ErrorHandler.handle(AudioListActivity.this, t);
        }
      }
    });
  }

  private void loadMore() {
    // No rows means no page to continue from; a running first-page load or earlier page also
    // blocks this one.
    if (adapter.getData().size() == 0) {
      return;
    }
    if (loading) {
      return;
    }
    loading = true;

    loader.loadMore(new Callback<AudioListResponse>() {
      @Override public void onResponse(Call<AudioListResponse> call,
          Response<AudioListResponse> response, boolean fromCache) {
        // A later page is appended once, from the server; its cached copy comes first and is skipped.
        if (fromCache) {
          return;
        }
        // Reset before the alive check, so a skipped result still frees the flag.
        loading = false;
        if (!isAlive()) {
          return;
        }
        AudioListResponse rsp = response.body();
        if (rsp != null && rsp.getCount() > 0) {
          AudioListActivity.this.adapter.appendData(rsp.data);
          loader.setLastId(rsp.getLastId());
          // loadMoreComplete lets the footer ask for the next page; loadMoreEnd marks the list as
          // finished when a page comes back empty.
          adapter.loadMoreComplete();
        } else {
          adapter.loadMoreEnd();
        }
      }

      @Override public void onFailure(Call<AudioListResponse> call, Throwable t) {
        loading = false;
        if (!isAlive()) {
          return;
        }
        // Failure keeps the current rows, reports the error and lets a tap on the footer retry.
        adapter.loadMoreFail();
        ErrorHandler.handle(AudioListActivity.this, t);
      }
    });
  }

  @Override public void onRefresh() {
    loadList();
  }
}
