/*
 * Shows one paged user list, chosen by the type argument: followed users or fans. loadData
 * restarts at page 0, replaces the rows and sets pageIndex to 1. loadMore is run by the helper
 * from AdHelper.attachLoadMore; it requests pageIndex, appends the rows and increments pageIndex.
 * The shared loading flag keeps a refresh and a load-more from overlapping, and each callback
 * checks isValid before touching views. Tapping a row opens FootPrintActivity for that row's
 * userId.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.BaseRecyclerAdapter;
import com.cyvatro.ui.LoadMoreHelper;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.log.Logger;
import com.cyvatro.response.GetBaseFollowResponse;
import com.cyvatro.response.model.MyFollowModel;
import com.cyvatro.ui.widget.LoadingMoreView;
import com.cyvatro.utils.ImageUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One paged user list tab of FollowActivity; the bundle type selects which list is requested.
 */
public class FollowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;
    /**
     * Argument key read in onCreate; its value must be TYPE_FOLLOW or TYPE_FAN, because for any
     * other type loadData and loadMore send no request.
     */
    public static final String BUNDLE_TYPE = "bundle_type";
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_FAN = 1;
    private int type;
    private LoadMoreHelper loadMoreController;
    private MyFollowAdapter adapter;
    /**
     * Next page to request: 0 during a refresh, 1 after a good first page, then +1 per appended
     * page. Example: a refresh and two load-mores request pages 0, 1 and 2, leaving it at 3.
     */
    private int pageIndex;
    /**
     * True while a request is out; set before each call and cleared first in every callback, even
     * when the fragment is no longer valid.
     */
    private boolean loading;

    public static FollowFragment newInstance(int type) {
        FollowFragment fragment = new FollowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to TYPE_FOLLOW if the key is absent; the arguments bundle itself must exist,
        // as newInstance ensures.
        type = getArguments().getInt(BUNDLE_TYPE, TYPE_FOLLOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With rootView already set, inflation, binding and adapter setup are skipped, so the
        // existing adapter and its rows are kept.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_follow, container, false);
            ButterKnife.bind(this, rootView);

            swipeRefreshLayout.setOnRefreshListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new MyFollowAdapter(getActivity());

            // The runnable is the load-more trigger; the returned helper is used afterwards to set
            // the footer's state.
            loadMoreController = AdHelper.attachLoadMore(adapter, getActivity(), recyclerView, linearLayoutManager, new Runnable() {
                @Override
                public void run() {
                    Logger.e(tag, "run load more");
                    loadMore();
                }
            });
            recyclerView.setAdapter(adapter);
            initStateView(-1);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, because loadData uses the adapter, the loading view and the
        // refresh spinner.
        loadData();
    }

    @Override
    protected String getTagName() {
        return "FollowFragment";
    }

    @Override
    protected void onRetryClick(View empty) {
        // Retrying from the error view reloads from page 0.
        loadData();
    }

    private void loadData() {
        if (loading) {
            // A pull has already turned the spinner on.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        hideErrorView();
        // With no rows yet, the loading view fills the page. With rows, the list
        // stays and only the refresh spinner shows.
        if (adapter.getDataCount() == 0) {
            showLoading();
        } else {
            // 显示刷新
            swipeRefreshLayout.setRefreshing(true);
        }
        // Reset before the request so a refresh always asks for page 0; the footer goes back to
        // its clickable state in case an earlier list had ended.
        pageIndex = 0;
        loadMoreController.setState(LoadingMoreView.LoadMoreState.CLICK_TO_LOADMORE);
        // Both branches use the same callbacks; only the endpoint differs.
        if (type == TYPE_FOLLOW) {
            UserApi.INSTANCE.getFollowList(pageIndex, new Callback<GetBaseFollowResponse>() {
                @Override
                public void onResponse(Call<GetBaseFollowResponse> call, Response<GetBaseFollowResponse> response, boolean isCached) {
                    // Cleared before any validity check so the flag can never stay set once a
                    // response arrives.
                    loading = false;
                    onLoadFinished();
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<GetBaseFollowResponse> call, Throwable t) {
                    loading = false;
                    onLoadFinished();
                    onLoadFailed(t, false);
                }
            });
        } else if (type == TYPE_FAN) {
            UserApi.INSTANCE.getFanList(pageIndex, new Callback<GetBaseFollowResponse>() {
                @Override
                public void onResponse(Call<GetBaseFollowResponse> call, Response<GetBaseFollowResponse> response, boolean isCached) {
                    loading = false;
                    onLoadFinished();
                    handleResponse(response);
                }

                @Override
                public void onFailure(Call<GetBaseFollowResponse> call, Throwable t) {
                    loading = false;
                    onLoadFinished();
                    onLoadFailed(t, false);
                }
            });
        }
    }

    /**
     * Turns off whichever indicator loadData turned on: the full loading view or the spinner.
     */
    private void onLoadFinished() {
        if (!isValid()) {
            return;
        }
        hideLoading();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * isLoadMore chooses the UI: a failed first page shows the error view in place of the list,
     * while a failed later page keeps the rows and reports through ErrorHandler. Both leave the
     * footer at FAIL_TO_RELOAD.
     */
    private void onLoadFailed(Throwable t, boolean isLoadMore) {
        if (!isValid()) {
            return;
        }
        loadMoreController.setState(LoadingMoreView.LoadMoreState.FAIL_TO_RELOAD);
        if (!isLoadMore) {
            showError(t);
        } else {
            ErrorHandler.handle(getActivity(), t);
        }
    }

    private void handleResponse(Response<GetBaseFollowResponse> response) {
        if (!isValid()) {
            return;
        }
        // A null body, as Retrofit gives for a non-2xx status, changes nothing on screen.
        GetBaseFollowResponse result = response.body();
        if (result != null) {
            if (result.isValid()) {
                // 正常
                adapter.setItems(result.data);
                // Only a valid first page moves pageIndex to 1, so the next loadMore asks for page
                // 1; on empty or error it stays 0.
                pageIndex = 1;
            } else if (result.isEmpty()) {
                // 没有内容
                showEmptyView();
            } else {
                // 有错误,应该提示
                ErrorHandler.handleResponseError(getActivity(), result);
            }
        }
    }

    private void loadMore() {
        // There is nothing to extend until a first page has loaded.
        if (adapter.getDataCount() == 0) {
            //没有数据啊
            return;
        }
        // Dropped rather than queued while any request, refresh or load-more, is out.
        if (loading) {
            return;
        }
        loading = true;
        if (type == TYPE_FOLLOW) {
            UserApi.INSTANCE.getFollowList(pageIndex, new Callback<GetBaseFollowResponse>() {
                @Override
                public void onResponse(Call<GetBaseFollowResponse> call, Response<GetBaseFollowResponse> response, boolean isCached) {
                    loading = false;
                    if (!isValid()) {
                        return;
                    }
                    GetBaseFollowResponse result = response.body();
                    // A null body or a page whose getCount() is 0 ends paging: the footer shows
                    // NO_MORE and pageIndex stays unchanged.
                    if (result != null && result.getCount() > 0) {
                        loadMoreController.setState(LoadingMoreView.LoadMoreState.CLICK_TO_LOADMORE);
                        adapter.addItems(result.data);
                        pageIndex++;
                    } else {
                        loadMoreController.setState(LoadingMoreView.LoadMoreState.NO_MORE);
                    }
                }

                @Override
                public void onFailure(Call<GetBaseFollowResponse> call, Throwable t) {
                    loading = false;
                    onLoadFailed(t, true);
                }
            });
        } else if (type == TYPE_FAN) {
            // Same handling as the follow branch, using the fan endpoint.
            UserApi.INSTANCE.getFanList(pageIndex, new Callback<GetBaseFollowResponse>() {
                @Override
                public void onResponse(Call<GetBaseFollowResponse> call, Response<GetBaseFollowResponse> response, boolean isCached) {
                    loading = false;
                    if (!isValid()) {
                        return;
                    }
                    GetBaseFollowResponse result = response.body();
                    if (result != null && result.getCount() > 0) {
                        loadMoreController.setState(LoadingMoreView.LoadMoreState.CLICK_TO_LOADMORE);
                        adapter.addItems(result.data);
                        pageIndex++;
                    } else {
                        loadMoreController.setState(LoadingMoreView.LoadMoreState.NO_MORE);
                    }
                }

                @Override
                public void onFailure(Call<GetBaseFollowResponse> call, Throwable t) {
                    loading = false;
                    onLoadFailed(t, true);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }


    /**
     * Inner class so rows can reach the fragment's activity when clicked.
     */
    class MyFollowAdapter extends BaseRecyclerAdapter {

        List<MyFollowModel> items = new ArrayList<>();

        public MyFollowAdapter(Context context) {
            super(context);
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new MyFollowViewHolder(inflater.inflate(MyFollowViewHolder.LAYOUT_ID, parent, false));
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyFollowViewHolder) {
                ((MyFollowViewHolder) holder).bind(items.get(position));
            }
        }

        /**
         * A null list just clears the rows; notifyDataSetChanged then redraws every row.
         */
        public void setItems(List<MyFollowModel> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        /**
         * Unlike setItems, this expects a non-null list.
         */
        public void addItems(List<MyFollowModel> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Inner class: bind uses the adapter's context and onClick the fragment's activity.
         */
        class MyFollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public static final int LAYOUT_ID = R.layout.item_my_follow;
            @BindView(R.id.face)
            ImageView face;
            @BindView(R.id.TvName)
            TextView TvName;
            @BindView(R.id.city)
            TextView city;
            /**
             * Set on every bind, so a recycled holder opens the user it now shows.
             */
            MyFollowModel model;

            public MyFollowViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // One listener per holder, set once; the target user is read from model at click
                // time.
                itemView.setOnClickListener(this);
            }

            public void bind(MyFollowModel model) {
                this.model = model;
                ImageUtils.loadImage(MyFollowAdapter.this.getContext(), this.model.face, face);
                TvName.setText(this.model.username);
                // Puts the level picture at the end of the name; 0 for the other sides means no
                // drawable.
                TvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, ImageUtils.getLevelDrawable(MyFollowAdapter.this.getContext(), this.model.level), 0);
                city.setText(this.model.city);
            }

            @Override
            public void onClick(View v) {
                FootPrintActivity.startWithUid(FollowFragment.this.getActivity(), model.userId);
            }
        }
    }
}
