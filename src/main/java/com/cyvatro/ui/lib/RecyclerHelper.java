/*
 * Keeps at most one scroll listener per RecyclerView, which pauses Glide requests for the view's
 * context while the list settles after a fling and resumes them in any other scroll state. The
 * listeners sit in a static map keyed by the list, and detach finds a list's listener there to
 * remove it.
 */
package com.cyvatro.ui.lib;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pauses image loading while a list flings and resumes it when the list settles; detach removes
 * this from the list again.
 */
public class RecyclerHelper {
    /**
     * Weak keys mean an entry never keeps its list alive. One map serves every list.
     */
    private static final Map<RecyclerView, RecyclerView.OnScrollListener> LISTENERS = new WeakHashMap<>();

    public static void attach(RecyclerView recyclerView) {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Only SETTLING pauses. IDLE and DRAGGING both resume, so images still load while
                // a finger drags the list.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(view.getContext()).pauseRequests();
                } else {
                    Glide.with(view.getContext()).resumeRequests();
                }
            }
        };
        // Dropping any earlier listener first means calling attach twice on one list leaves one
        // listener, not two that pause and resume in turn.
        detach(recyclerView);
        LISTENERS.put(recyclerView, listener);
        recyclerView.addOnScrollListener(listener);
    }

    public static void detach(RecyclerView recyclerView) {
        RecyclerView.OnScrollListener listener = LISTENERS.remove(recyclerView);
        if (listener != null) {
            recyclerView.removeOnScrollListener(listener);
        }
    }
}
