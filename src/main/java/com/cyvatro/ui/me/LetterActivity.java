/*
 * Lists the logged-in user's private-message conversations in pages. requestData, called from
 * onCreate, loads page 0 through refreshHelper and replaces the rows, while loadMore appends later
 * pages from the adapter's scroll hook. Both share the loading flag, so neither starts while the
 * other is in flight. A row tap opens that conversation, and an avatar tap opens the other user's
 * footprint screen.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.MsgListResponse;
import com.cyvatro.response.model.MsgListItem;
import com.cyvatro.ui.ListRequest;
import com.cyvatro.ui.ListSourceType;
import com.cyvatro.ui.SwipeRefreshActivity;
import com.cyvatro.ui.widget.TitleBar;

import retrofit2.Call;
import retrofit2.Response;

public class LetterActivity extends SwipeRefreshActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, LetterActivity.class);
        context.startActivity(intent);
    }

    private LetterAdapter adapter;
    /**
     * True while a page-0 or load-more request is in flight.
     */
    private boolean loading;
    /**
     * Next page for loadMore: 1 after page 0 is shown, then one more for each non-empty appended
     * page.
     */
    int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.getTitleText().setText(R.string.me_private_letter);
        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {

            }
        });

        adapter = new LetterAdapter();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Logger.debug(logTag, "run load more");
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MsgListItem item = (MsgListItem) adapter.getItem(position);
                if(null == item) return;
                LetterDetailActivity.start(getHostActivity(),
                        item.msgId,
                        item.users.userId,
                        item.users.username,
                        ListSourceType.LetterActivity);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MsgListItem item = (MsgListItem) adapter.getItem(position);
                // The avatar is made a child click target in LetterAdapter; a row without user
                // data is ignored.
                if(item == null || item.users == null){
                    return;
                }
                // Goes straight to the footprint screen, bypassing the login check in
                // FootPrintActivity.start.
                FootPrintActivity.startWithUid(getHostActivity(), item.users.userId);
                return;
            }
        });

        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void requestData() {
        // Also skipped while a load-more is running, so a page-0 reply and a later page cannot
        // interleave.
        if(loading){
            return;
        }
        loading = true;
        pageIndex = 0;
        adapter.enableLoadMoreEndClick(false);
        // The ListCallback supplies hasData and onSuccess to the wrapper, and onFinish clears
        // loading and switches load-more back on.
        UserApi.INSTANCE.getMsgList(pageIndex, refreshHelper.wrap(new ListRequest.ListCallback<MsgListResponse>() {
            @Override
            public void onFinish() {
                loading = false;
                adapter.setEnableLoadMore(true);
            }

            @Override
            public boolean hasData(MsgListResponse response) {
                // An empty response counts as having no data.
                return !response.isEmpty();
            }

            @Override
            public void onSuccess(MsgListResponse response) {
                adapter.setNewData(response.data);
                // Page 0 is now shown, so the next load-more asks for page 1.
                pageIndex = 1;
            }
        }));
    }

    private void loadMore(){
        // No load-more before a first page is on screen.
        if(adapter.getData().size() == 0){
            return;
        }

        if(loading){
            return;
        }

        loading = true;
        Logger.debug(logTag, "loadMore mPage=" + pageIndex);
        UserApi.INSTANCE.getMsgList(pageIndex, new Callback<MsgListResponse>() {
            @Override
            public void onResponse(Call<MsgListResponse> call, Response<MsgListResponse> response, boolean cache) {
                loading = false;
                if(!isAlive()){
                    return;
                }

                MsgListResponse msgListResponse = response.body();
                // A positive count appends, advances the page and ends the spinner. A null body or
                // a zero count calls loadMoreEnd, which stops further paging.
                if(msgListResponse != null && msgListResponse.getCount() > 0){
                    adapter.addData(msgListResponse.data);
                    pageIndex++;
                    adapter.loadMoreComplete();
                }else {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailure(Call<MsgListResponse> call, Throwable t) {
                loading = false;
                if(!isAlive()){
                    return;
                }
                ErrorHandler.handle(getHostActivity(), t);
                // pageIndex stays put, so a retried load-more asks for the same page.
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public int getDataCount() {
        // Row count reported to the base class, read straight from the adapter.
        return adapter.getData().size();
    }

    @Override
    public int getTopPadding() {
        return 0;
    }

    @Override
    protected String getTagName() {
        return "LetterActivity";
    }


}
