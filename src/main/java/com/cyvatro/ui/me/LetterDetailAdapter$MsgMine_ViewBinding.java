/*
 * Fills the time, avatar and text views of a row that shows the current user's own message,
 * looking up each id in the row's root view, and clears them on unbind; unbind may run only once,
 * because a second call throws.
 */
package com.cyvatro.ui.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class LetterDetailAdapter$MsgMine_ViewBinding implements Unbinder {
    private LetterDetailAdapter.MsgMine target;

    @UiThread
    public LetterDetailAdapter$MsgMine_ViewBinding(LetterDetailAdapter.MsgMine target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is missing from the row layout or
        // belongs to another view type.
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
        target.msgMineImg = Utils.findRequiredViewAsType(source, R.id.msg_mine_img, "field 'msgMineImg'", ImageView.class);
        target.msgMineContentTv = Utils.findRequiredViewAsType(source, R.id.msg_mine_content_tv, "field 'msgMineContentTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LetterDetailAdapter.MsgMine target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.timeTv = null;
        target.msgMineImg = null;
        target.msgMineContentTv = null;
    }
}
