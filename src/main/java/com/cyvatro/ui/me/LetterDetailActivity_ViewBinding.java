/*
 * Connects LetterDetailActivity's view fields and its send-button click to the views in its
 * layout, and releases them again in unbind.
 */
package com.cyvatro.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class LetterDetailActivity_ViewBinding implements Unbinder {
    private LetterDetailActivity target;

    private View viewSendTv;

    @UiThread
    public LetterDetailActivity_ViewBinding(LetterDetailActivity target) {
        // Uses the window's decor view as the root, so every lookup searches the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LetterDetailActivity_ViewBinding(final LetterDetailActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an error naming the field if the id is absent or the
        // view has another type.
        target.titlebar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'titlebar'", TitleBar.class);
        view = Utils.findRequiredView(source, R.id.send_tv, "field 'sendTv' and method 'onViewClicked'");
        target.sendTv = Utils.castView(view, R.id.send_tv, "field 'sendTv'", TextView.class);
        // Kept so that unbind can remove the click listener later.
        viewSendTv = view;
        // Routes taps to onViewClicked through a listener that drops rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.editLetter = Utils.findRequiredViewAsType(source, R.id.edit_letter, "field 'editLetter'", EditText.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recycleList = Utils.findRequiredViewAsType(source, R.id.recycle_list, "field 'recycleList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LetterDetailActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes this the only unbind that can run; after that the activity's
        // view references and the click listener are released.
        this.target = null;

        target.titlebar = null;
        target.sendTv = null;
        target.editLetter = null;
        target.swipeRefreshLayout = null;
        target.recycleList = null;

        viewSendTv.setOnClickListener(null);
        viewSendTv = null;
    }
}
