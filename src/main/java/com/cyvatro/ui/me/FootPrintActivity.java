/*
 * Shows a paged list of footprint entries for the user id passed in the launching Intent, above a
 * header filled from that user's profile. onCreate binds the views, wires the title bar, header,
 * adapter and XRecyclerView listeners, then calls refresh. refresh resets to page 0 and fires the
 * profile request and the first footprint page together, while loadMore appends the page held in
 * pageIndex. Both share the loading flag, so a load-more is skipped while another footprint
 * request is outstanding. Each network callback first checks isAlive and does nothing once the
 * activity is gone.
 */
package com.cyvatro.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raldano.kit.api.cache.Callback;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.dao.User;
import com.cyvatro.PageSource;
import com.cyvatro.log.Logger;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.GetUserInfoReponse;
import com.cyvatro.response.MeFootPrintResponse;
import com.cyvatro.ui.home.LoginActivity;
import com.cyvatro.ui.lib.SwipeBackActivity;
import com.cyvatro.ui.lib.RecyclerHelper;
import com.cyvatro.ui.widget.FootPrintHeader;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ResourceNavigator;

import retrofit2.Call;
import retrofit2.Response;

public class FootPrintActivity extends SwipeBackActivity {
    /**
     * Intent extra key, written by startWithUid and read back by readUid.
     */
    private static final String extraUidKey = "extra_uid";
    /**
     * User whose footprints and profile are requested; it is null when the extra is absent,
     * because getStringExtra returns null for a missing key.
     */
    private String uid;

    /**
     * Login gate: with no stored user it opens the login screen instead, and the uid is dropped
     * rather than carried over.
     */
    public static void start(Activity activity , String uid){
        if (null == DBManager.INSTANCE.getUser()) {
            LoginActivity.start(activity);
        } else {
            FootPrintActivity.startWithUid(activity, uid);
        }
    }

    /**
     * Opens the screen without the login check in start; LetterActivity calls this directly for an
     * avatar tap.
     */
    public static void startWithUid(Activity activity, String uid){
        Intent intent = new Intent(activity, FootPrintActivity.class);
        intent.putExtra(extraUidKey, uid);
        activity.startActivity(intent);
    }

    private void readUid(Intent intent){
        uid = intent.getStringExtra(extraUidKey);
    }

    @BindView(R.id.root)
    ViewGroup root;
    @BindView(R.id.titlebar)
    TitleBar titleBar;
    @BindView(R.id.recycle_list)
    XRecyclerView recyclerView;
    private FootPrintAdapter adapter;
    /**
     * Next page to ask for on load-more. refresh requests page 0, a shown first page sets it to 1,
     * and each non-empty appended page adds one, so page 0 followed by two loads leaves it at 3.
     */
    private int pageIndex;
    /**
     * True while a footprint request is in flight; loadMore returns early while it is set.
     */
    private boolean loading;
    FootPrintHeader header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        ButterKnife.bind(this);
        // Must run before refresh at the end of onCreate, since both requests send uid.
        readUid(getIntent());

        setViewGroup(root);

        titleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        adapter = new FootPrintAdapter(this);
        header = new FootPrintHeader(this);
        // The header is set on the adapter before setAdapter, so the first layout already includes
        // it.
        adapter.setHeader(header);
        // Paired with detach in onDestroy.
        RecyclerHelper.attach(recyclerView);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                Logger.debug(logTag, "run load more");
                loadMore();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FootPrintAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, MeFootPrintResponse.DataBean data) {
                // Opens the tapped entry from its own type, id and title, tagged with
                // PageSource.FootPrint as the origin.
                ResourceNavigator.open(getHostActivity(), data.type, data.resourceId, data.title, PageSource.FootPrint);
            }
        });

        applyDefaultLayoutParams();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecyclerHelper.detach(recyclerView);
    }

    @Override
    protected void onRetry(View view) {
        // A retry from the error view restarts from page 0 through refresh.
        refresh();
    }

    private void refresh(){
        // The full-screen loader shows only when the list is empty, so a pull-to-refresh over
        // existing rows shows just the pull indicator.
        if(adapter.getDataCount() == 0){
            showDefaultLoading();
        }

        pageIndex = 0;
        loading = true;
        // The profile is fetched again on every refresh, and the header is rebound when it
        // returns.
        loadUserInfo();
        UserApi.INSTANCE.getFootPrints(uid, pageIndex, new Callback<MeFootPrintResponse>() {
            @Override
            public void onResponse(Call<MeFootPrintResponse> call, Response<MeFootPrintResponse> response, boolean cache) {
                if(!isAlive()){
                    return;
                }
                if(recyclerView != null) {
                    // The pull indicator is stopped on success and on failure alike, or it would
                    // keep spinning.
                    recyclerView.refreshComplete();
                }
                hideDefaultLoading();
                loading = false;
                // A non-success status or an empty body stops the indicators but leaves the
                // current rows and pageIndex as they were.
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        showFootPrints(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<MeFootPrintResponse> call, Throwable t) {
                if(!isAlive()){
                    return;
                }
                if(recyclerView != null) {
                    recyclerView.refreshComplete();
                }
                hideDefaultLoading();
                loading = false;
                // With no rows to keep, the failure replaces the page with an error view;
                // otherwise the rows stay and ErrorHandler reports it.
                if(adapter.getDataCount() == 0){
                    showErrorFor(t);
                }else {
                    ErrorHandler.handle(getHostActivity(), t);
                }
            }
        });
    }

    private void loadUserInfo(){
        // loginUid is null when no user is stored; it is sent alongside the viewed uid.
        String loginUid = null != DBManager.INSTANCE.getUser() ? DBManager.INSTANCE.getUser().getUser_id() : null;
        UserApi.INSTANCE.getUserInfo(uid, loginUid, new Callback<GetUserInfoReponse>() {
            @Override
            public void onResponse(Call<GetUserInfoReponse> call, Response<GetUserInfoReponse> response, boolean cache) {
                if(!isAlive()){
                    return;
                }
                // An error reply carries no user.
                if(response.isSuccessful() && response.body() != null && response.body().isValid()){
                    User dataBean = response.body().data;
                    header.bind(dataBean.getFace(), dataBean.getUsername(),
                            dataBean.getCity(),
                            dataBean.getPoint(),
                            dataBean.getLevel(),
                            dataBean.getFollow(),
                            dataBean.getUser_id());
                    // The header lives inside the adapter, so the adapter is notified to redraw
                    // it.
                    adapter.notifyDataSetChanged();
                }else {
                    Logger.e(logTag, " 用户名为空！！");
                }
            }

            @Override
            public void onFailure(Call<GetUserInfoReponse> call, Throwable t) {
                if(!isAlive()){
                    return;
                }
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    /**
     * A null or invalid response shows the empty view and leaves the rows alone; a valid one
     * replaces every row and sets pageIndex to 1, so the next load-more asks for page 1.
     */
    private void showFootPrints(MeFootPrintResponse response) {
        if(!isAlive()){
            return;
        }

        if (response == null || !response.isValid()) {
            showEmptyError();
        } else {
            adapter.setData(response.data);
            adapter.notifyDataSetChanged();
            pageIndex = 1;
        }
    }

    private void loadMore(){
        // Load-more needs a first page on screen, and it never overlaps another footprint request.
        if(adapter.getDataCount() == 0){
            return;
        }

        if(loading){
            return;
        }
        loading = true;
        Logger.debug(logTag, "loadMore mCurrent=" + pageIndex);
        UserApi.INSTANCE.getFootPrints(uid, pageIndex, new Callback<MeFootPrintResponse>() {
            @Override
            public void onResponse(Call<MeFootPrintResponse> call, Response<MeFootPrintResponse> response, boolean cache) {
                // The flag is cleared before the isAlive check, so it is reset even when the
                // result is dropped.
                loading = false;
                if(!isAlive()){
                    return;
                }

                MeFootPrintResponse footPrintResponse = response.body();
                // Only a body with a positive count is appended. A null body, which includes any
                // response that carried none, or a zero count marks the list as having no more
                // pages.
                if(footPrintResponse != null && footPrintResponse.getCount() > 0){
                    if(recyclerView != null) {
                        recyclerView.loadMoreComplete();
                    }
                    adapter.addData(footPrintResponse.data);
                    adapter.notifyDataSetChanged();
                    // For example, appending page 1 moves pageIndex to 2.
                    pageIndex++;
                }else {
                    if(recyclerView != null) {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<MeFootPrintResponse> call, Throwable t) {
                loading = false;
                if(!isAlive()){
                    return;
                }
                if(recyclerView != null) {
                    // pageIndex is not advanced on failure, so the next scroll asks for the same
                    // page again.
                    recyclerView.loadMoreComplete();
                }
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    @Override
    protected String getTagName() {
        return "FootPrintActivity";
    }
}
