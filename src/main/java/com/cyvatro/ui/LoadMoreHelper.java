/*
 * Owns one LoadingMoreView footer, installs it in a BaseRecyclerAdapter and starts loads from a
 * tap or, optionally, a scroll listener. Both paths go through load(), which sets LOADING before
 * running the callback. That state blocks a second request until the screen calls setState.
 */
package com.cyvatro.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvatro.ui.widget.LoadingMoreView;
import com.cyvatro.ui.widget.LoadingMoreView.LoadMoreState;

/**
 * Drives a list's load-more footer: a tap on "load more" or "failed", or (when automatic) scrolling
 * to the footer of a list with rows while it offers more, turns it to loading and runs the load; the
 * screen then sets the state its answer leads to.
 */
public class LoadMoreHelper {
    private final LoadingMoreView footer;
    private final Runnable loadMore;

    LoadMoreHelper(final BaseRecyclerAdapter adapter, RecyclerView recyclerView, final LinearLayoutManager layoutManager,
                   Runnable loadMore, boolean autoLoad) {
        this.loadMore = loadMore;
        footer = new LoadingMoreView(recyclerView.getContext());
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in LOADING or any other state are ignored, so a request already in flight
                // is not repeated.
                if (footer.getState() == LoadMoreState.CLICK_TO_LOADMORE || footer.getState() == LoadMoreState.FAIL_TO_RELOAD) {
                    load();
                }
            }
        });
        adapter.setFooterView(footer);
        if (autoLoad) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // Only CLICK_TO_LOADMORE triggers on scroll, so after a failure the user must
                    // tap. The data check stops an empty list, whose only row is the footer, from
                    // loading at once. For example, with 20 rows the footer is at position 20 and
                    // getItemCount() is 21, so the load starts when position 20 becomes visible.
                    if (footer.getState() == LoadMoreState.CLICK_TO_LOADMORE && adapter.getDataCount() > 0
                            && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        load();
                    }
                }
            });
        }
    }

    private void load() {
        // The state changes before run(), so scroll events fired during the load see LOADING and
        // do nothing.
        footer.setState(LoadMoreState.LOADING);
        loadMore.run();
    }

    public void setState(LoadMoreState state) {
        footer.setState(state);
    }
}
