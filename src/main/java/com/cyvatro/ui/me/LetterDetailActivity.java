/*
 * Shows one private-message conversation with another user and lets the current user send new
 * messages to them. Opening the screen runs refresh, which loads page 0 into LetterDetailAdapter
 * and scrolls to the newest message. Each swipe-down then calls loadMore, which puts the next
 * older page in front and advances the page counter. Sending posts the typed text and appends the
 * returned message at the bottom. One loading flag is shared by refresh, loadMore and send, so
 * only one of these requests runs at a time, and every callback clears it before checking whether
 * the activity is still alive.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.raldano.kit.api.cache.Callback;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.dao.DBManager;
import com.cyvatro.log.Logger;
import com.cyvatro.response.AddMsgDetailResponse;
import com.cyvatro.response.MsgDetailResponse;
import com.cyvatro.response.model.MsgDetail;
import com.cyvatro.ui.AbsAppCompatActivity;
import com.cyvatro.ui.ListSourceType;
import com.cyvatro.ui.LoadMoreHelper;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.widget.LoadingMoreView.LoadMoreState;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.KeyboardUtils;
import com.cyvatro.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

public class LetterDetailActivity extends AbsAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys written by start and read back by readExtras; the two sets of calls must
     * use the same keys.
     */
    private static final String EXTRA_MSG_ID = "extra_msg_id";
    private static final String EXTRA_USER_ID_TO = "extra_user_id_to";
    private static final String EXTRA_USER_NAME = "extra_user_name";
    private static final String EXTRA_PAGE_SOURCE = "extra_page_source";
    
    @BindView(R.id.titlebar)
    TitleBar titlebar;
    @BindView(R.id.send_tv)
    TextView sendTv;
    @BindView(R.id.edit_letter)
    EditText editLetter;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycle_list)
    RecyclerView recycleList;

    /**
     * Drives the load-more footer state; refresh and loadMore both set it, so it must be attached
     * before the first refresh runs.
     */
    LoadMoreHelper loadMoreHelper;

    private LetterDetailAdapter adapter;
    /**
     * Conversation id passed to every getMsgDetail call; start allows it to be null.
     */
    private String msgId;
    private String userIdTo;
    private String userName;
    private ListSourceType pageSource;
    /**
     * Next page to request: refresh resets it to 0 and sets it to 1 after a valid first page, and
     * each non-empty older page adds one.
     */
    private int page;
    /**
     * True while any fetch or send is in flight; refresh, loadMore and the send button all refuse
     * to start while it is set.
     */
    private boolean loading;

    /**
     * Packs the conversation identifiers into the launch intent; pageSource travels as a
     * Serializable extra.
     */
    public static void start(Context context, @Nullable String msgId, @NonNull String userIdTo, String userName, ListSourceType pageSource) {
        Intent intent = new Intent(context, LetterDetailActivity.class);
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_USER_ID_TO, userIdTo);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_PAGE_SOURCE, pageSource);
        context.startActivity(intent);
    }

    /**
     * Reads back the values start stored; any extra that was not put in comes back null.
     */
    private void readExtras(Intent intent) {
        msgId = intent.getStringExtra(EXTRA_MSG_ID);
        userIdTo = intent.getStringExtra(EXTRA_USER_ID_TO);
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        pageSource = (ListSourceType) intent.getSerializableExtra(EXTRA_PAGE_SOURCE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_detail);
        ButterKnife.bind(this);

        readExtras(getIntent());

        // Keeps the layout's default title when no user name was passed.
        if (userName != null) {
            titlebar.getTitleText().setText(userName);
        }
        titlebar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v, TitleBar.RightAction action) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycleList.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        adapter = new LetterDetailAdapter(this);
        // Both avatar callbacks open the footprint screen of the user attached to the tapped
        // message, and ignore a message without user data.
        adapter.setOnAvatarClickListener(new LetterDetailAdapter.OnAvatarClickListener() {
            @Override
            public void onOtherAvatarClick(MsgDetail msg) {
                if (msg == null || msg.users == null) {
                    return;
                }
                FootPrintActivity.startWithUid(getHostActivity(), msg.users.userId);
            }

            @Override
            public void onMineAvatarClick(MsgDetail msg) {
                if (msg == null || msg.users == null) {
                    return;
                }
                FootPrintActivity.startWithUid(getHostActivity(), msg.users.userId);
            }
        });
        loadMoreHelper = AdHelper.attachLoadMore(adapter, this, recycleList, layoutManager, new Runnable() {
            @Override
            public void run() {
                Logger.e(logTag, "run load more");
            }
        }, false);
        recycleList.setAdapter(adapter);

        // Runs last because refresh uses loadMoreHelper and the adapter, which exist only from
        // here on; the non-silent call shows the spinner.
        refresh(false);
    }

    private void loadMore() {
        // Paging backward needs the first page loaded. The pull's spinner stops either way.
        if (adapter.getDataCount() == 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // A request already running, including a send, ends this pull without fetching.
        if (loading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        Logger.e(logTag, "loadMore mPage=" + page);
        // Requests the page after those already shown; page is only advanced once the response has
        // added messages.
        UserApi.INSTANCE.getMsgDetail(msgId, userIdTo, page, new Callback<MsgDetailResponse>() {
            @Override
            public void onResponse(Call<MsgDetailResponse> call, Response<MsgDetailResponse> response, boolean isFromCache) {
                loading = false;
                if (!isAlive()) return;
                swipeRefreshLayout.setRefreshing(false);
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<MsgDetailResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) return;
                swipeRefreshLayout.setRefreshing(false);
                ErrorHandler.handle(getHostActivity(), t);
                // A failure leaves page unchanged, so the next pull asks for the same page again.
                loadMoreHelper.setState(LoadMoreState.FAIL_TO_RELOAD);
            }

            private void handleResponse(Response<MsgDetailResponse> response) {
                if (!isAlive()) return;
                MsgDetailResponse apiResponse = response.body();
                // A missing body or a zero count means no older messages remain.
                if (apiResponse == null || apiResponse.getCount() <= 0) {
                    loadMoreHelper.setState(LoadMoreState.NO_MORE);
                } else {
                    loadMoreHelper.setState(LoadMoreState.CLICK_TO_LOADMORE);
                    // Older messages go above the ones already shown.
                    adapter.prependItems(apiResponse.data);

                    // Scrolls to near the top of the newly inserted block: with 10 new messages it
                    // targets position 6, and with 4 or fewer it targets 0.
                    recycleList.smoothScrollToPosition((apiResponse.getCount() - 4 > 0) ? (apiResponse.getCount() - 4) : 0);
                    page++;
                }
            }
        });
    }

    @OnClick(R.id.send_tv)
    public void onViewClicked() {
        // Sending needs a recipient; without one the tap is ignored.
        if (userIdTo == null) {
            return;
        }
        // Ignores the tap while a fetch or an earlier send is still running.
        if (loading) {
            return;
        }
        String content = editLetter.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getHostActivity(), R.string.send_msg_empty);
            return;
        }
        loading = true;
        editLetter.clearFocus();
        KeyboardUtils.hideKeyboard(getHostActivity(), editLetter);
        UserApi.INSTANCE.addMsgDetail(userIdTo, content, new Callback<AddMsgDetailResponse>() {
            @Override
            public void onResponse(Call<AddMsgDetailResponse> call, Response<AddMsgDetailResponse> response, boolean isFromCache) {
                loading = false;
                if (!isAlive()) return;
                // The input is cleared on any response, valid or not; only a failed request keeps
                // the typed text.
                editLetter.setText("");
                editLetter.clearFocus();

                AddMsgDetailResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.isValid()) {
                    // Stamps the sender as the logged-in user so the adapter picks the layout for
                    // the user's own messages.
                    apiResponse.data.userIdFrom = DBManager.INSTANCE.getUser().getUser_id();
                    adapter.addItem(apiResponse.data);
                    ToastUtils.show(getHostActivity(), R.string.send_msg_success);
                    scrollToBottom();
                } else {
                    // On an invalid result the server error is reported and nothing is appended.
                    ErrorHandler.handleResponseError(getHostActivity(), response.body());
                }
            }

            @Override
            public void onFailure(Call<AddMsgDetailResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) return;
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    /**
     * Targets the last index; with 8 items that is position 7.
     */
    private void scrollToBottom() {
        recycleList.smoothScrollToPosition(adapter.getDataCount() - 1);
    }

    /**
     * Reloads the newest page from page 0 and replaces the list; silent skips showing the spinner.
     * Returns at once if another request is running.
     */
    private void refresh(final boolean silent) {
        if (loading) return;
        if (!silent) {
            swipeRefreshLayout.setRefreshing(true);
        }
        loading = true;
        page = 0;
        // Resets the footer so older pages can be requested again after a reload.
        loadMoreHelper.setState(LoadMoreState.CLICK_TO_LOADMORE);
        UserApi.INSTANCE.getMsgDetail(msgId, userIdTo, page, new Callback<MsgDetailResponse>() {
            @Override
            public void onResponse(Call<MsgDetailResponse> call, Response<MsgDetailResponse> response, boolean isFromCache) {
                loading = false;
                if (!isAlive()) return;
                swipeRefreshLayout.setRefreshing(false);
                handleResponse(response);
            }

            @Override
            public void onFailure(Call<MsgDetailResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) return;
                swipeRefreshLayout.setRefreshing(false);
                ErrorHandler.handle(getHostActivity(), t);
            }

            private void handleResponse(Response<MsgDetailResponse> response) {
                if (!isAlive()) return;
                MsgDetailResponse apiResponse = response.body();
                // A missing body leaves the current list as it is.
                if (apiResponse == null) return;
                if (apiResponse.isValid()) {
                    // A valid page replaces everything shown, so page becomes 1 and the next pull
                    // asks for page 1.
                    adapter.setItems(apiResponse.data);
                    page = 1;
                    scrollToBottom();
                } else if (!apiResponse.isEmpty()) {
                    ErrorHandler.handleResponseError(getHostActivity(), apiResponse);
                }
            }
        });
    }

    // Pulling down loads the older messages of the conversation.
    @Override
    public void onRefresh() {
        loadMore();
    }

    @Override
    protected String getTagName() {
        return "LetterDetailActivity";
    }

}
