/*
 * setState is the only way to change what shows: it records the state, hides the whole view for
 * VIEW_STATE_GONE, shows the spinner only while LOADING and picks the text for the other states.
 * The view sets no click listener, so handling taps in CLICK_TO_LOADMORE or FAIL_TO_RELOAD falls
 * to the caller, which can read getState.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvatro.R;

/**
 * The footer of a paged list: "load more" to tap, loading, no more, failed (tap to retry), or gone.
 */
public class LoadingMoreView extends LinearLayout {

    public enum LoadMoreState {
        CLICK_TO_LOADMORE, LOADING, NO_MORE, FAIL_TO_RELOAD, VIEW_STATE_GONE
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private LoadMoreState state = LoadMoreState.CLICK_TO_LOADMORE;

    public LoadingMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp of padding, in pixels.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // RecyclerView layout params let the view be used directly as a RecyclerView item that
        // fills the width.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.text_secondary));
        addView(progressBar);
        addView(textView);
        // Applies the initial state so the text and spinner match it from the start.
        setState(state);
    }

    public LoadMoreState getState() {
        return state;
    }

    public void setState(LoadMoreState state) {
        this.state = state;
        setVisibility(state == LoadMoreState.VIEW_STATE_GONE ? GONE : VISIBLE);
        progressBar.setVisibility(state == LoadMoreState.LOADING ? VISIBLE : GONE);
        switch (state) {
            case LOADING:
                textView.setText(R.string.loading_view_isLoading);
                break;
            case NO_MORE:
                textView.setText(R.string.load_more_no_more);
                break;
            case FAIL_TO_RELOAD:
                textView.setText(R.string.load_more_fail);
                break;
            // Covers CLICK_TO_LOADMORE, and also VIEW_STATE_GONE, whose text is hidden anyway.
            default:
                textView.setText(R.string.load_more_click);
        }
    }
}
