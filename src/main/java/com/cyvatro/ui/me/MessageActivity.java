/*
 * Lists the current user's notification messages in the pull-to-refresh list provided by
 * SwipeRefreshActivity. requestData loads page 0 into MessageAdapter, and reaching the end of the
 * list calls loadMore, which appends the next page and advances currentPage. Tapping a message
 * opens the resource it refers to and marks it read if it is still unread. onResume calls loadData
 * each time the screen comes back.
 */
package com.cyvatro.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.PageSource;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.MessageReadApi;
import com.cyvatro.api.UserApi;
import com.cyvatro.log.Logger;
import com.cyvatro.response.MessageResponse;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.ListRequest;
import com.cyvatro.ui.LoadMoreHelper;
import com.cyvatro.ui.SwipeRefreshActivity;
import com.cyvatro.ui.widget.LoadingMoreView.LoadMoreState;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ResourceNavigator;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends SwipeRefreshActivity {

    MessageAdapter messageAdapter;
    private LoadMoreHelper loadMoreHelper;
    /**
     * Next page for loadMore: 1 after a successful first page, then one more for each non-empty
     * page appended.
     */
    private int currentPage;
    /**
     * Guards loadMore against overlapping requests; requestData does not check it.
     */
    private boolean loading;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.getTitleText().setText(R.string.me_msg);
        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View rightView, TitleBar.RightAction action) {

            }
        });

        messageAdapter = new MessageAdapter(this);
        mRecyclerView.setAdapter(messageAdapter);
        // Reaching the end of the list triggers loadMore.
        loadMoreHelper = AdHelper.attachLoadMore(messageAdapter, this, mRecyclerView, layoutManager, new Runnable() {
            @Override
            public void run() {
                Logger.e(logTag, "run load more");
                loadMore();
            }
        });

        messageAdapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos, MessageResponse.DataBean data) {
                ResourceNavigator.open(getHostActivity(), data.resourceType, data.resourceId, data.typeName, PageSource.Message);
                // Items already marked read skip the markRead call.
                if (data.isRead != 1) {
                    MessageReadApi.markRead(data.id);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void requestData() {
        // A reload always restarts at page 0.
        currentPage = 0;
        UserApi.INSTANCE.getMessages(currentPage, refreshHelper.wrap(new ListRequest.ListCallback<MessageResponse>() {
            @Override
            public boolean hasData(MessageResponse response) {
                // Empty responses fail hasData, so onSuccess does not replace the list with them.
                return !response.isEmpty();
            }

            @Override
            public void onSuccess(MessageResponse response) {
                // A successful reload lets further pages load again and replaces the whole list.
                loadMoreHelper.setState(LoadMoreState.CLICK_TO_LOADMORE);
                messageAdapter.setItems(response.data);
                currentPage = 1;
            }

            @Override
            public void onFinish() {

            }
        }));
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    public int getDataCount() {
        // Reports the adapter's item count to the base class.
        return messageAdapter.getDataCount();
    }

    private void loadMore() {
        // Paging starts only after the first page is shown.
        if (messageAdapter.getDataCount() == 0) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        Logger.e(logTag, "loadMore mCurrent=" + currentPage);
        UserApi.INSTANCE.getMessages(currentPage, new Callback<MessageResponse>() {
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response, boolean isFromCache) {
                loading = false;
                if (!isAlive()) return;

                MessageResponse apiResponse = response.body();
                // A missing body or a zero count marks the list as complete.
                if (apiResponse == null || apiResponse.getCount() <= 0) {
                    loadMoreHelper.setState(LoadMoreState.NO_MORE);
                } else {
                    loadMoreHelper.setState(LoadMoreState.CLICK_TO_LOADMORE);

                    messageAdapter.addItems(apiResponse.data);
                    // Advances only after new items were added; a failure keeps the page number
                    // unchanged.
                    currentPage++;
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) return;
                ErrorHandler.handle(getHostActivity(), t);
                loadMoreHelper.setState(LoadMoreState.FAIL_TO_RELOAD);
            }
        });
    }

    @Override
    protected String getTagName() {
        return "MessageActivity";
    }
}
