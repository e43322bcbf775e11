/*
 * The layout is built in code: the field takes all the width the button leaves and grows to three
 * lines. replyComment holds the comment being replied to from showReply until closeReply or reset.
 * The send button passes it with the trimmed text to the listener. The view clears nothing on
 * send, so clearing is left to the caller.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvatro.R;
import com.cyvatro.model.BaseComment;

/**
 * The comment box under a detail: a text field and a send button. Tapping a comment turns it into a
 * reply to that comment; sending hands the text and the comment replied to (null for none) to the
 * listener.
 */
public class CommentView extends LinearLayout {

    public interface CommentListener {
        /**
         * data is the BaseComment being replied to, or null.
         */
        void onSubmit(String content, Object data);
    }

    /**
     * Public so hosts can read, fill or focus the field directly.
     */
    public final EditText commentEt;
    private final Button submitBt;
    private CommentListener listener;
    private BaseComment replyComment;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        commentEt = new EditText(context);
        commentEt.setHint(R.string.comment_hint);
        commentEt.setMaxLines(3);
        addView(commentEt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        submitBt = new Button(context);
        submitBt.setText(R.string.comment_send);
        addView(submitBt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        submitBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Empty text after trimming is still sent, so the listener must reject it;
                    // with no listener, a tap does nothing.
                    listener.onSubmit(commentEt.getText().toString().trim(), replyComment);
                }
            }
        });
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    public void setBtText(int resId) {
        submitBt.setText(resId);
    }

    public void showReply(BaseComment comment) {
        replyComment = comment;
        // comment must not be null; an empty user name fills the hint with an empty string.
        commentEt.setHint(getContext().getString(R.string.comment_reply_hint,
                TextUtils.isEmpty(comment.user_name) ? "" : comment.user_name));
        // Focus moves to the field so the reply can be typed at once.
        commentEt.requestFocus();
    }

    public boolean isReplyShowing() {
        return replyComment != null;
    }

    public void closeReply() {
        replyComment = null;
        commentEt.setHint(R.string.comment_hint);
    }

    /** Empties the box and ends a reply, after a comment was sent. */
    public void reset() {
        commentEt.setText("");
        closeReply();
    }
}
