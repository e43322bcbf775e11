/*
 * Lists one content type of the Discover feed, chosen by the type argument, in a RecyclerView with
 * pull-to-refresh and load-more paging. loadData requests the first page, then loadMore asks for
 * later pages with the lastId cursor and the pageNo counter taken from the previous response. A
 * shared loading flag keeps the two kinds of request from overlapping. Clicks open the item detail
 * or the user's footprint screen, likes are sent to the server and reflected locally, and
 * CommentCountEvent updates comment counts through EventBus.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.PageSource;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.dao.DBManager;
import com.cyvatro.event.CommentCountEvent;
import com.cyvatro.log.Logger;
import com.cyvatro.response.ActivityDoLikeResponse;
import com.cyvatro.response.DiscoverResponse;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.BaseFragment;
import com.cyvatro.ui.dynamic.PersonDynamicDetailActivity;
import com.cyvatro.ui.me.FootPrintActivity;
import com.cyvatro.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverSubFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String EXTRA_TYPE = "extra_type";
    private int type;
    /**
     * Page counter. It is set to 0 for the first-page request and to 1 once that request succeeds,
     * then goes up by one after each non-empty loadMore.
     */
    private int pageNo;

    /**
     * The type travels in the arguments Bundle and is read back in onCreate, so it is also
     * available when the system re-creates the fragment.
     */
    public static DiscoverSubFragment newInstance(int type) {
        Bundle args = new Bundle();

        args.putInt(EXTRA_TYPE, type);

        DiscoverSubFragment fragment = new DiscoverSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTagName() {
        return "DiscoverSubFragment";
    }

    @BindView(R.id.recycle_list)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private DiscoverAdapter adapter;
    /**
     * One flag covers both refresh and load-more. It is cleared in every callback, before the
     * validity check.
     */
    private boolean loading;

    /**
     * Cursor taken from the last successful response and sent with the next loadMore.
     */
    private String lastId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(EXTRA_TYPE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register at the end of onCreateView, which runs each time the view is
        // created, so registrations and unregistrations match once per view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView persists across view re-creation, so the adapter and its listeners are set up
        // only once per fragment instance.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_discover_sub, container, false);
            ButterKnife.bind(this, rootView);

            swipeRefreshLayout.setOnRefreshListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);
            adapter = new DiscoverAdapter(getActivity());
            adapter.setType(type);

            // The adapter calls this when the list reaches its end and load-more is enabled.
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    Logger.e(tag, "run load more");
                    loadMore();
                }
            }, recyclerView);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(adapter);

            adapter.setItemClickListener(new DisconverItemView.ItemClickListener() {
                @Override
                public void onItemClick(View view, String id, int type) {
                    Logger.e(tag, "click-id=" + id);
                    PersonDynamicDetailActivity.start(getHostActivity(), id, PageSource.Disconver);
                }

                @Override
                public void onHeadClick(View view, String uid) {
                    if (uid != null) {
                        FootPrintActivity.start(getHostActivity(), uid);
                    }
                }

                @Override
                public void onLikeClick(String id, boolean liked, ImageView image, TextView sum, String count) {
                    likeDynamic(id, image, sum, count);
                }
            });

            initStateView(-1);

        }
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentCountEvent event) {
        Logger.e(tag, "onEvent-" + event);
        // The adapter applies the new comment count carried by the event to its items.
        adapter.updateCommentCount(event);
    }

    private void likeDynamic(String id, final ImageView like, final TextView sum, final String count) {
        // Without a stored user, no request is sent and the login screen opens instead.
        if (DBManager.INSTANCE.getUser() == null) {
            LoginActivity.start(getActivity());
            return;
        }
        UserApi.INSTANCE.doLikeActivity(id, new Callback<ActivityDoLikeResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ActivityDoLikeResponse> call, retrofit2.Response<ActivityDoLikeResponse> response, boolean fromCache) {
                // The callback can arrive after the fragment is gone, so the views are touched
                // only while isValid holds.
                if (!isValid()) {
                    return;
                }
                ActivityDoLikeResponse result = response.body();
                if (result != null && result.isValid()) {
                    ToastUtils.show(getHostActivity(), R.string.dolike_success);
                    like.setImageResource(R.drawable.action_like_on);
                    // The displayed count goes up by one. For example, "12" becomes "13". A count
                    // that is not a number makes parseInt throw, and the original text is kept.
                    String newCount = count;
                    try {
                        newCount = "" + (Integer.parseInt(count) + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AdHelper.setFormattedText(getContext(),sum, R.string.liker_sum, newCount);

                }
            }

            @Override
            public void onFailure(retrofit2.Call<ActivityDoLikeResponse> call, Throwable t) {
                if (!isValid()) {
                    return;
                }
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both this and onLazyLoad can start a load. The loading flag stops the second call while
        // the first request is in flight.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLazyLoad(View rootView) {
        loadData();
    }

    void loadData() {
        // A repeated pull-to-refresh during a load only stops its spinner, so the spinner does not
        // keep running with no request behind it.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        // An empty list gets the full loading state. A list that already has data keeps showing it
        // under the swipe spinner.
        if (adapter.getData().size() == 0) {
            showLoading();
        } else {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Keeps the footer from asking for more while the first page is being replaced. Only the
        // success callback turns it back on, so after a failed refresh it stays off until a later
        // refresh succeeds.
        adapter.setEnableLoadMore(false);
        pageNo = 0;
        // The first page is requested with cursor "0", page 0 and the flag false. loadMore passes
        // the stored cursor, the page counter and the flag true.
        UserApi.INSTANCE.getDiscoverList(type, "0", pageNo, false, new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(retrofit2.Call<DiscoverResponse> call, retrofit2.Response<DiscoverResponse> response, boolean fromCache) {
                loading = false;
                if (!isValid()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                adapter.setEnableLoadMore(true);
                hideLoading();
                onDataLoaded(response.body());
            }

            @Override
            public void onFailure(retrofit2.Call<DiscoverResponse> call, Throwable t) {
                loading = false;
                if (!isValid()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                hideLoading();
                // With nothing on screen, the error becomes the fragment's error state, and its
                // retry button calls onRetryClick. When items are already listed, the error goes
                // to ErrorHandler and the list stays.
                if (adapter.getData().size() == 0) {
                    showError(t);
                } else {
                    ErrorHandler.handle(getActivity(), t);
                }
            }
        });
    }

    private void loadMore() {
        // Paging only makes sense after a first page, so an empty list never loads more.
        if(adapter.getData().size()==0){
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        Logger.e(tag, "loadMore lastId=" + lastId);
        Logger.e(tag, "loadMore pageNo=" + pageNo);
        UserApi.INSTANCE.getDiscoverList(type, lastId, pageNo, true, new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(retrofit2.Call<DiscoverResponse> call, retrofit2.Response<DiscoverResponse> response, boolean fromCache) {
                loading = false;
                if (!isValid()) {
                    return;
                }

                DiscoverResponse result = response.body();
                // A non-empty page is appended, and the cursor and page counter move forward. For
                // example, after a refresh pageNo is 1, this request asks for page 1, and success
                // sets it to 2. A null or empty page ends paging.
                if (result != null && result.getCount() > 0) {
                    adapter.addData(result.data);
                    lastId = result.getLastId();
                    pageNo++;
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DiscoverResponse> call, Throwable t) {
                loading = false;
                if (!isValid()) {
                    return;
                }
                ErrorHandler.handle(getActivity(), t);

                // Marks the footer as failed, which lets the user retry that page.
                adapter.loadMoreFail();
            }
        });

    }

    private void onDataLoaded(DiscoverResponse result) {
        if (!isValid()) {
            return;
        }
        // A null or invalid response keeps the current list, cursor and page counter.
        if (result != null && result.isValid()) {
            adapter.setNewData(result.data);
            lastId = result.getLastId();
            pageNo = 1;
        }

        // Runs whatever the result, so the load-more footer always leaves its loading state.
        adapter.loadMoreComplete();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void onRetryClick(View view) {
        loadData();
    }

    /**
     * Pauses image loading while the list is dragged or settling from a fling, and resumes it once
     * scrolling stops.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE://空闲状态
                    ImageLoader.with(DiscoverSubFragment.this).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING://用户触摸滚动状态
                    ImageLoader.with(DiscoverSubFragment.this).pauseRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING://惯性滑动状态
                    ImageLoader.with(DiscoverSubFragment.this).pauseRequests();
                    break;
            }
        }

    };

}
