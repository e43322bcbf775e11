/*
 * Shows users near the device's location in a paged list. The first load waits for location
 * permission and a usable location. onCreate asks for permission and starts LocationManager. A
 * granted permission, a return from the system location settings, or a resume all lead through
 * startLocating or checkLocation to loadData. delayedHandler carries two timed messages: a
 * location timeout that checks the location, and a delayed first-page load after an
 * UploadLocationEvent. requestData fetches page 0 and loadMore appends later pages, and both share
 * the loading flag and the page counter.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.raldano.kit.api.cache.Callback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvatro.R;
import com.cyvatro.api.ErrorHandler;
import com.cyvatro.api.UserApi;
import com.cyvatro.event.UploadLocationEvent;
import com.cyvatro.location.LocationManager;
import com.cyvatro.log.Logger;
import com.cyvatro.response.NearByResponse;
import com.cyvatro.response.model.NearBy;
import com.cyvatro.ui.ErrorView;
import com.cyvatro.ui.ListRequest;
import com.cyvatro.ui.SwipeRefreshActivity;
import com.cyvatro.ui.widget.TitleBar;
import com.cyvatro.utils.ArticleNavigator;
import com.cyvatro.utils.IntentUtils;

import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearByActivity extends SwipeRefreshActivity {

    private static final int REQUEST_CODE_LOCATION = 101;
    /**
     * Message codes posted to delayedHandler and dispatched in handleMessage.
     */
    private static final int MSG_LOCATE_TIMEOUT = 10;
    private static final int MSG_DELAYED_LOAD = 11;

    private NearByAdapter adapter;

    private boolean loading;
    /**
     * Set when onRetry opens the location settings, so the next onResume restarts location instead
     * of only checking it.
     */
    private boolean waitingForSettings;
    /**
     * True from startLocating until its timeout message arrives. onResume skips checkLocation
     * during that time, so a location still being obtained is not judged too early.
     */
    private boolean locating;
    /**
     * The next page for loadMore. requestData sets it to 0, and to 1 on success.
     */
    int page = 0;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NearByActivity.class));
    }

    @Override
    protected String getTagName() {
        return "NearByActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.getTitleText().setText(R.string.me_nearby);
        mTitleBar.setOnTitleActionListener(new TitleBar.TitleActionListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View view, TitleBar.RightAction rightAction) {

            }
        });

        adapter = new NearByAdapter();
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Logger.e(logTag, "run load more");
                loadMore();
            }
        }, mRecyclerView);
        mRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new NearByAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int adapterPosition, NearBy item) {
                FootPrintActivity.startWithUid(getHostActivity(), item.userId);
            }
        });

        ArticleNavigator.requestPermission(this, REQUEST_CODE_LOCATION);

        // Registered here and unregistered in onDestroy, so UploadLocationEvent is received for
        // the activity's whole life.
        EventBus.getDefault().register(this);

        LocationManager.getInstance().startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.vTag(logTag, String.format(Locale.US, "onRequestPermissionsResult requestCode=%d permissions=%s grantResults=%s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));

        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // Only the first result is checked. A denial leaves the screen as it is and does
                // not restart location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocating();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadLocationEvent event) {
        LogUtils.dTag(logTag, "---onEvent--- upload Location" + event);

        // Loads only while nothing has been fetched yet, and only after a 2000 ms delay. The
        // message handler checks again before loading.
        if (canLoadFirstPage()) {
            delayedHandler.sendEmptyMessageDelayed(MSG_DELAYED_LOAD, 2000);
            showDefaultLoading();
        }
    }

    private boolean canLoadFirstPage() {
        // Example: once the first page succeeds, page is 1, so later location events schedule no
        // load.
        return page == 0 && getDataCount() == 0 && !loading;
    }

    @Override
    protected void onRetry(View view) {
        // With no location available, a retry opens the system location settings if some activity
        // can handle that intent. Otherwise nothing happens.
        if (!LocationManager.getInstance().isLocationAvailable()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (IntentUtils.isIntentAvailable(this, intent)) {
                waitingForSettings = true;
                startActivity(intent);
            }

        } else {
            loadData();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOCATE_TIMEOUT:
                // The timeout clears locating before the check, so later resumes check the
                // location again.
                locating = false;
                checkLocation();
                break;
            case MSG_DELAYED_LOAD:
                if (canLoadFirstPage()) {
                    requestData();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from the settings restarts location. A plain resume only checks the
        // location, and not while a locating pass is still waiting for its timeout.
        if (waitingForSettings) {
            waitingForSettings = false;
            startLocating();
        } else if (!locating) {
            checkLocation();
        }
    }

    private void startLocating() {
        locating = true;
        // Location is stopped before it is started again, so each pass restarts LocationManager.
        LocationManager.getInstance().stopLocation();
        LocationManager.getInstance().startLocation();
        showDefaultLoading();
        // After 2000 ms the MSG_LOCATE_TIMEOUT branch clears locating and calls checkLocation,
        // whether or not a location arrived.
        delayedHandler.sendEmptyMessageDelayed(MSG_LOCATE_TIMEOUT, 2000);
    }

    private void checkLocation() {
        if (!LocationManager.getInstance().isLocationAvailable()) {
            // With no location, the error view shows the locate message with the EMPTY type.
            showError(getString(R.string.msg_err_locate),
                    ErrorView.ErrorType.EMPTY);
        } else {
            loadData();
        }
    }

    @Override
    public int getDataCount() {
        return adapter.getData().size();
    }

    @Override
    protected void requestData() {
        // This uses the same loading flag as loadMore, so a refresh is dropped while a page is
        // being appended, and the other way round.
        if (loading) {
            return;
        }
        loading = true;
        page = 0;
        // Load-more stays off during the refresh and is turned back on only in onSuccess.
        adapter.setEnableLoadMore(false);

        UserApi.INSTANCE.getNearBy(page, refreshHelper.wrap(new ListRequest.ListCallback<NearByResponse>() {
            @Override
            public void onFinish() {
                // The loading flag is released here rather than in onSuccess.
                loading = false;
            }

            @Override
            public boolean hasData(NearByResponse data) {
                return !data.isEmpty();
            }

            @Override
            public void onSuccess(NearByResponse data) {
                adapter.setEnableLoadMore(true);
                adapter.setNewData(data.data);
                // The first page was 0, so the next loadMore asks for page 1.
                page = 1;
            }
        }));
    }

    private void loadMore() {
        // There is nothing to extend until the first page has loaded.
        if (adapter.getData().size() == 0) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        Logger.e(logTag, "loadMore mPage=" + page);
        UserApi.INSTANCE.getNearBy(page, new Callback<NearByResponse>() {
            @Override
            public void onResponse(retrofit2.Call<NearByResponse> call, retrofit2.Response<NearByResponse> response, boolean isCache) {
                loading = false;
                if (!isAlive()) {
                    return;
                }
                final NearByResponse body = response.body();
                // A missing body, or a count of zero or less, ends paging. Otherwise the rows are
                // appended and page advances, for example from 1 to 2.
                if (body == null || body.getCount() <= 0) {
                    //没更多数据了
                    adapter.loadMoreEnd();
                } else {
                    adapter.addData(body.data);
                    adapter.loadMoreComplete();
                    page++;
                }
            }

            @Override
            public void onFailure(retrofit2.Call<NearByResponse> call, Throwable t) {
                loading = false;
                if (!isAlive()) {
                    return;
                }
                // The footer switches to its retry state and page stays the same, so the same page
                // is requested again.
                adapter.loadMoreFail();
                ErrorHandler.handle(getHostActivity(), t);
            }
        });
    }

    @Override
    public int getTopPadding() {
        return 0;
    }
}
