/*
 * Adapts a network-kit Callback to a list screen's flow. Each answer first checks that the screen
 * is alive, then clears the spinner and the overlay, then branches on whether the page has data
 * and whether the list already shows rows, and finally calls onFinish. The ListCallback decides
 * what counts as data and receives the successful pages.
 */
package com.cyvatro.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import com.cyvatro.api.ErrorHandler;
import com.raldano.kit.api.cache.Callback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The first-page request of a pull-to-refresh list: it stops the spinner and the loading overlay,
 * hands a page with data to the screen, and shows the empty or error overlay while the list has no
 * rows (with rows on screen an error is only reported).
 */
public class ListRequest {
    private final RefreshCallback view;
    private final SwipeRefreshLayout refreshLayout;

    public ListRequest(RefreshCallback view, SwipeRefreshLayout refreshLayout) {
        this.view = view;
        this.refreshLayout = refreshLayout;
    }

    public <T> Callback<T> wrap(final ListCallback<T> callback) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response, boolean fromCache) {
                // An answer after the screen has closed is dropped entirely, including the
                // onFinish call.
                if (!view.isAlive()) {
                    return;
                }
                // Done first so that the spinner stops on every path, whether or not the page has
                // data.
                done();
                T body = response.body();
                if (body != null && callback.hasData(body)) {
                    view.hideDefaultError();
                    callback.onSuccess(body);
                } else if (view.getDataCount() == 0) {
                    view.showEmptyError();
                }
                callback.onFinish();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (!view.isAlive()) {
                    return;
                }
                done();
                // With no rows the error overlay replaces the page; with rows, ErrorHandler
                // reports the error on the host activity and the rows stay.
                if (view.getDataCount() == 0) {
                    view.showErrorFor(t);
                } else {
                    ErrorHandler.handle(view.getHostActivity(), t);
                }
                callback.onFinish();
            }
        };
    }

    private void done() {
        // Both are cleared because the caller may have shown either one while the request ran.
        refreshLayout.setRefreshing(false);
        view.hideDefaultLoading();
    }

    public interface ListCallback<T> {
        /** Whether the page holds rows to show; one without shows the empty view on an empty list. */
        boolean hasData(T response);

        void onSuccess(T response);

        /** After every answer, success or not. */
        void onFinish();
    }
}
