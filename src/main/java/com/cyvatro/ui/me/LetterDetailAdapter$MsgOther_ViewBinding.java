/*
 * Fills the time, avatar and text views of a row that shows the other user's message, looking up
 * each id in the row's root view, and clears them again on unbind.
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

public class LetterDetailAdapter$MsgOther_ViewBinding implements Unbinder {
    private LetterDetailAdapter.MsgOther target;

    @UiThread
    public LetterDetailAdapter$MsgOther_ViewBinding(LetterDetailAdapter.MsgOther target, View source) {
        this.target = target;

        // A missing id or a wrong view type fails here with the field name in the message, so the
        // row layout must contain all three ids.
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
        target.msgOtherImg = Utils.findRequiredViewAsType(source, R.id.msg_other_img, "field 'msgOtherImg'", ImageView.class);
        target.msgOtherContentTv = Utils.findRequiredViewAsType(source, R.id.msg_other_content_tv, "field 'msgOtherContentTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LetterDetailAdapter.MsgOther target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first makes a repeated unbind hit the exception above.
        this.target = null;

        target.timeTv = null;
        target.msgOtherImg = null;
        target.msgOtherContentTv = null;
    }
}
