/*
 * Shows a paged list of favorites fetched through UserApi, with pull-to-refresh, a load-more
 * footer and deletion of single rows. loadData is the one entry point for the first load, refresh,
 * retry and load-more. The loading flag lets only one request run at a time, and page holds the
 * index of the next page to ask for. Each reply goes to handleResponse, which replaces or appends
 * adapter items and sets the footer state. A deletion calls the server first and removes the row
 * only on a valid reply, with a progress HUD shown while it waits.
 */
package com.cyvatro.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.DelFavResponse;
import com.cyvatro.response.FavoriteResponse;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.LoadMoreHelper;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.widget.LoadingMoreView;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ResourceNavigator;
import com.cyvatro.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class MyFavoriteActivity extends SwipeBackActivity {

    @BindView(R.id.root)
    ViewGroup mRoot;
    @BindView(R.id.titlebar)
    TitleBar mTitleBar;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recycle_list)
    RecyclerView mRecyclerView;

    private FavAdapter adapter;
    private com.xinghai.imitation_ios.svprogresshud.ProgressHud progressHud;
    /**
     * True while a favorites request is in flight. Both callbacks clear it before the isAlive
     * check, so a request that finishes after the screen has closed still releases it.
     */
    private boolean loading;
    LoadMoreHelper loadMoreHelper;
    /**
     * Zero-based index of the next page to request. Example: the first load asks for page 0 and a
     * valid reply makes it 1. Load-more then asks for 1 and moves it to 2. Pull-to-refresh sets it
     * back to 0.
     */
    int page = 0;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyFavoriteActivity.class));
    }

    @Override
    protected String getTagName() {
        return "MyFavoriteActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        // Views must be bound here, before any of the listeners below touch mRoot, mTitleBar,
        // mSwipeRefreshLayout or mRecyclerView.
        ButterKnife.bind(this);
        setViewGroup(mRoot);
        applyDefaultLayoutParams();

        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction rightAction) {

            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        adapter = new FavAdapter(this);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(lm);
        // The footer's runnable starts a load-more. The returned helper is kept so handleResponse
        // can switch the footer between its click-to-load, no-more, retry and hidden states.
        loadMoreHelper = AdHelper.attachLoadMore(adapter, getHostActivity(), mRecyclerView, lm, new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        });

        mRecyclerView.setAdapter(adapter);
        progressHud = new com.xinghai.imitation_ios.svprogresshud.ProgressHud(this);
        adapter.setItemListener(new FavAdapter.ItemActionListener() {
            @Override
            public void onContentClick(FavoriteResponse.FavItem item, FavAdapter.ViewHolder holder) {
                ResourceNavigator.open(getHostActivity(), item.resource_type, item.resource_id, item.title, PageSource.MyFavorite);
            }

            @Override
            public void onDeleteClick(FavoriteResponse.FavItem item, FavAdapter.ViewHolder holder, final int position) {
                // The HUD is dismissed in both callbacks below, but only while the activity is
                // alive.
                progressHud.showWithStatus(getString(R.string.fav_deling));
                UserApi.INSTANCE.deleteFavorite(item.fav_id, new Callback<DelFavResponse>() {
                    @Override
                    public void onResponse(Call<DelFavResponse> call, Response<DelFavResponse> response, boolean isCache) {
                        // Once the activity is gone, all UI work is skipped and the HUD and list
                        // are left as they are.
                        if (!isAlive()) {
                            return;
                        }
                        progressHud.dismiss();
                        final DelFavResponse body = response.body();
                        // A null body, or one that fails isValid, is reported and the row stays in
                        // the list.
                        if (body == null || !body.isValid()) {
                            ErrorHandler.handleResponseError(getHostActivity(), body);
                            return;
                        }
                        ToastUtils.show(getHostActivity(), body.msg);

                        // The row is looked up by its item, since rows may have moved since the
                        // click. It is removed only after the server returns a valid body.
                        adapter.removeItem(item);
                    }

                    @Override
                    public void onFailure(Call<DelFavResponse> call, Throwable t) {
                        if (!isAlive()) {
                            return;
                        }
                        progressHud.dismiss();
                        ErrorHandler.handle(getHostActivity(), t);
                    }
                });
            }
        });
        // Loads the first page once the screen is set up. The adapter is still empty here, so the
        // full-screen loading view is shown rather than the refresh spinner.
        loadData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRetry(View view) {
        // A retry from the error page always starts again at page 0.
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        // A call made while a request is running is dropped, not queued. For example, a
        // pull-to-refresh during a load-more does nothing.
        if (loading) {
            return;
        }
        loading = true;

        // The full-screen loading view is used only when there is nothing to show. Otherwise the
        // swipe spinner is used, so the current items stay visible. Load-more uses neither and
        // leaves progress to the footer.
        if (!isLoadMore) {
            if (adapter.getDataCount() == 0) {
                showDefaultLoading();
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        // Refresh and retry start again from the first page. Load-more keeps the page reached by
        // the last valid reply.
        if (!isLoadMore) {
            page = 0;
        }

        UserApi.INSTANCE.getFavorites(page, new Callback<FavoriteResponse>() {
            @Override
            public void onResponse(Call<FavoriteResponse> call, Response<FavoriteResponse> response, boolean isCache) {
                loading = false;
                if (!isAlive()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hideDefaultLoading();
                // A null body ends the request with no change to the list or the footer.
                if (response.body() != null) {
                    handleResponse(response.body(), isLoadMore);
                }
            }

            @Override
            public void onFailure(Call<FavoriteResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) {
                    return;
                }
                mSwipeRefreshLayout.setRefreshing(false);
                hideDefaultLoading();
                // With nothing on screen the error page offers a retry. With items showing, they stay
                // and the error is only reported.
                if (adapter.getDataCount() == 0) {
                    showErrorFor(t);
                } else {
                    ErrorHandler.handle(getHostActivity(), t);
                }
            }
        });
    }

    private void handleResponse(FavoriteResponse res, boolean isLoadMore) {
        // On a valid reply, the first page replaces the items and later pages are appended. page
        // advances only in this branch, so after an empty or failed reply the next call asks for
        // the same page.
        if (res.isValid()) {

            loadMoreHelper.setState(LoadingMoreView.LoadMoreState.CLICK_TO_LOADMORE);
            if (!isLoadMore) {
                adapter.setItems(res.data);
            } else {
                adapter.addItems(res.data);
            }
            adapter.notifyDataSetChanged();
            page++;
        } else if (res.isEmpty()) {
            if (!isLoadMore) {
                showEmptyError();
                loadMoreHelper.setState(LoadingMoreView.LoadMoreState.VIEW_STATE_GONE);
            } else {
                loadMoreHelper.setState(LoadingMoreView.LoadMoreState.NO_MORE);
            }

        } else {
            // Any other reply is reported to the user. During load-more, the footer offers a retry
            // of the same page.
            if (!isLoadMore) {
                loadMoreHelper.setState(LoadingMoreView.LoadMoreState.VIEW_STATE_GONE);
            } else {
                loadMoreHelper.setState(LoadingMoreView.LoadMoreState.FAIL_TO_RELOAD);
            }
            ErrorHandler.handleResponseError(getHostActivity(), res);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
