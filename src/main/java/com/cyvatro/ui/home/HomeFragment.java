/*
 * A home page list: a RecyclerView whose adapter has a BannerView header, filled from
 * UserApi.loadIndex and refreshable by a pull-down. The banner shows slides and tabs; tab taps are
 * dispatched by the tab's tag, and list item taps go to ResourceNavigator. Data is loaded when the
 * host activity is created, on pull-to-refresh and on the error view's retry, all through
 * loadData. loadData picks a full loading view for an empty list and the swipe spinner otherwise.
 * Banner auto-scroll follows onResume and onPause.
 */
package com.cyvatro.ui.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.log.Logger;
import com.cyvatro.response.IndexResponse;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.CommonBrowserActivity;
import com.cyvatro.ui.metronome.MetronomeActivity;
import com.cyvatro.ui.music.MusicActivity;
import com.cyvatro.utils.ArticleNavigator;
import com.cyvatro.utils.ResourceNavigator;

import org.billthefarmer.tuner.TunerActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 主页列表
 */

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = HomeFragment.class.getSimpleName();
    @BindView(R.id.recycle_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    HomeAdapter adapter;
    private BannerView bannerView;

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built only on the first call. Later calls reuse rootView, so the
        // adapter keeps its data.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
            ButterKnife.bind(this, rootView);

            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

            adapter = new HomeAdapter(getActivity());
            bannerView = new BannerView(getContext());
            bannerView.setOnItemClickListener(new BannerView.OnTabClickListener() {
                @Override
                public void onTabClick(View view, IndexResponse.DataBean.TabsBean tabsBean, int posit) {
                    Logger.e(TAG, "tab=" + tabsBean + " ,pos =" + posit);
                    // Tags are compared case-insensitively with the constant on the left, so a
                    // null tag matches nothing, and a tag not listed here is ignored. Some tabs
                    // need a logged-in user and open LoginActivity otherwise.
                    if ("choujiang".equalsIgnoreCase(tabsBean.tag)) {
                        if (ArticleNavigator.isLoggedIn()) {
                            ArticleNavigator.openLottery(getActivity(), tabsBean.name);
                        } else {
                            LoginActivity.start(getActivity());
                        }
                    } else if ("yanchu".equalsIgnoreCase(tabsBean.tag)) {
                        if (ArticleNavigator.isLoggedIn()) {
                            CommonBrowserActivity.launch(getHostActivity(), tabsBean.url, tabsBean
                                    .name, 1, null);
                        } else {
                            LoginActivity.start(getActivity());
                        }
                    } else if ("yuepu".equalsIgnoreCase(tabsBean.tag)) {
                        MusicActivity.start(getActivity());
                    } else if ("jiepaiqi".equalsIgnoreCase(tabsBean.tag)) {
                        // 节拍器
                        MetronomeActivity.start(getHostActivity());
                    } else if ("xiaoyinqi".equalsIgnoreCase(tabsBean.tag)) {
                        // 校音器
                        TunerActivity.start(getActivity());
                    } else if ("shangcheng".equalsIgnoreCase(tabsBean.tag)) {
                        if (ArticleNavigator.isLoggedIn()) {
                            CommonBrowserActivity.launch(getHostActivity(), tabsBean.url, null);
                        } else {
                            LoginActivity.start(getActivity());
                        }
                    }
                }
            });

            adapter.setHeaderView(bannerView);
            adapter.setOnListItemClickListener(new HomeAdapter.OnListItemClickListener() {
                @Override
                public void onItemClick(IndexResponse.DataBean.ListBean dataBean, RecyclerView.ViewHolder viewHolder) {
                    ResourceNavigator.open(getHostActivity(), dataBean.type, dataBean.id, dataBean.title, PageSource.HomeListItem);
                }
            });

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(adapter);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loading starts here, after onCreateView has bound the views and built the adapter that
        // loadData reads.
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected void onRetryClick(View view) {
        loadData();
    }

    private void loadData() {
        hideErrorView();
        // Zero items means nothing is shown yet, so the full loading view is used. With content on
        // screen the swipe spinner is used instead, and it is only switched on when it is not
        // already running, as after a pull-down.
        if (adapter.getItemCount() == 0) {
            showLoading();
        } else {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        UserApi.INSTANCE.loadIndex(new Callback<IndexResponse>() {
            @Override
            public void onResponse(Call<IndexResponse> call, Response<IndexResponse> response, boolean isFromCache) {
                // The reply can arrive after the fragment is no longer valid, so the isValid()
                // check returns before any view is touched.
                if (!isValid()) {
                    return;
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                hideLoading();
                onDataLoaded(response.body());
            }

            @Override
            public void onFailure(Call<IndexResponse> call, Throwable throwable) {
                if (!isValid()) {
                    return;
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                hideLoading();
                // A failure with nothing on screen shows the error view, whose retry calls
                // loadData. With content already shown, that content stays and the error goes to
                // ErrorHandler.
                if (adapter.getItemCount() == 0) {
                    showError(throwable);
                } else {
                    ErrorHandler.handle(getActivity(), throwable);
                }
            }
        });
    }

    /**
     * A null body or an invalid response leaves the banner and list as they were; only a valid
     * response replaces them.
     */
    private void onDataLoaded(IndexResponse indexResponse) {
        if (!isValid()) {
            return;
        }

        hideErrorView();
        if (indexResponse != null && indexResponse.isValid()) {
            bannerView.setData(indexResponse.data.slide, indexResponse.data.tabs);
            adapter.setData(indexResponse.data.list);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed, and it stops in onPause.
        bannerView.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopAutoScroll();
    }

    public static BaseFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
