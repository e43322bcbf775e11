/*
 * Base screen for a pull-to-refresh list under a title bar, left to subclasses to fill through
 * requestData. onCreate inflates the layout from getLayoutId, binds its views, sets a vertical
 * list, wires this screen as the refresh listener and builds a ListRequest over the swipe layout.
 * Pulls and retry taps both go through loadData, which picks the indicator and then asks the
 * subclass for data.
 */
package com.cyvatro.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvatro.R;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.TitleBar;

public abstract class SwipeRefreshActivity extends SwipeBackActivity
    implements SwipeRefreshLayout.OnRefreshListener, RefreshCallback {

  @BindView(R.id.root) public ViewGroup mRoot;
  @BindView(R.id.titlebar) public TitleBar mTitleBar;
  @BindView(R.id.swipe_layout) public SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.recycle_list) public RecyclerView mRecyclerView;

  protected LinearLayoutManager layoutManager;
  public ListRequest refreshHelper;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    ButterKnife.bind(this);

    layoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(layoutManager);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
    // Only the top padding changes, to getTopPadding, which by default returns the current value;
    // it reads the bound swipe layout, so this must run after binding.
    mSwipeRefreshLayout.setPadding(mSwipeRefreshLayout.getPaddingLeft(), getTopPadding(),
        mSwipeRefreshLayout.getPaddingRight(), mSwipeRefreshLayout.getPaddingBottom());
    refreshHelper = new ListRequest(this, mSwipeRefreshLayout);

    setViewGroup(mRoot);

    // State views sit below the title bar
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.BELOW, R.id.titlebar);
    // The loading and error/empty views share one params object, so changing it for one changes both.
    setLoadingLayoutParams(params);
    setErrorLayoutParams(params);
  }

  /**
   * An override must still hold views with the ids root, titlebar, swipe_layout and recycle_list,
   * since binding fails on any missing one.
   */
  public int getLayoutId() {
    return R.layout.activity_swipe_refresh;
  }

  @Override protected void onRetry(View v) {
    loadData();
  }

  @Override public void onRefresh() {
    loadData();
  }

  protected abstract void requestData();

  public void loadData() {
    // With nothing shown the full-screen loading view is used; with, say, 10 rows the list stays
    // and only the swipe spinner turns on.
    if (getDataCount() == 0) {
      showDefaultLoading();
    } else {
      mSwipeRefreshLayout.setRefreshing(true);
    }
    requestData();
  }

  public int getTopPadding() {
    return mSwipeRefreshLayout.getPaddingTop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }
}
