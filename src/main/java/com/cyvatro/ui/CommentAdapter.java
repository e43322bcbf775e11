/*
 * Binds comments into rows of the comment_list_item layout, filling in the avatar, the content,
 * the user name with a level icon, the time and an optional reply line. Taps on the avatar and on
 * the whole row are forwarded to an OnCommentActionListener with the comment and its list index.
 */
package com.cyvatro.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.R;
import com.cyvatro.model.BaseComment;
import com.cyvatro.utils.ImageUtils;

/**
 * Items must be BaseComment whatever C is, or the cast in bindComment throws. Holders are created
 * as CommentViewHolder from the generic argument.
 */
public class CommentAdapter<C> extends BaseQuickAdapter<C, CommentAdapter.CommentViewHolder> {

    /**
     * Used to load avatars and to read colours and strings while binding.
     */
    private Context context;

    @Override
    protected void convert(CommentViewHolder helper, C item) {
        bindComment(helper, item);
    }

    public CommentAdapter(Context context) {
        super(R.layout.comment_list_item);
        this.context = context;
    }

    public void setOnCommentActionListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    private OnCommentActionListener listener;

    protected void bindComment(CommentViewHolder holder, C item) {
        final BaseComment comment = (BaseComment) item;
        // indexOf uses equals and returns the first match, so duplicate comments get the first
        // index and one not in the list gets -1; the value is captured now and handed to later
        // clicks unchanged, even if the list shifts.
        final int position = getData().indexOf(comment);
        ImageView commentFaceIv = (ImageView) holder.getView(R.id.comment_face);
        AdHelper.loadFace(context, commentFaceIv, comment.face);

        holder.setText(R.id.comment_content_tv, comment.content);

        TextView userNameTv = (TextView) holder.getView(R.id.user_name);
        AdHelper.showUserName(context, userNameTv, comment.is_self == 1, comment.user_name);
        // The level drawable goes in the right-hand slot, the third argument; 0 in the other slots
        // means no drawable.
        userNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, ImageUtils.getLevelDrawable(context,
                comment.level), 0);

        holder.setText(R.id.comment_ctime_tv, comment.ctime);
        TextView replyTv = (TextView) holder.getView(R.id.reply_tv);
        // The reply line shows only when both the reply user name and the reply content are
        // non-empty.
        if (TextUtils.isEmpty(comment.reply_user_id_name) || TextUtils.isEmpty(comment.reply_content)) {
            replyTv.setVisibility(View.GONE);
        } else {
            replyTv.setVisibility(View.VISIBLE);
            Spannable businessText = new SpannableString(context.getResources()
                    .getString(R.string.comment_reply_text2, comment.reply_user_id_name,
                            comment.reply_content));
            // Colours the first name-length-plus-one characters of the formatted text: for a
            // three-letter name the span runs from 0 to the exclusive end 4.
            businessText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_name)), 0, comment.reply_user_id_name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyTv.setText(businessText);
        }
        commentFaceIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until setOnCommentActionListener is called.
                if (listener != null) {
                    listener.onAvatarClick(comment, view, position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCommentClick(comment, view, position);
                }
            }
        });

    }

    public static class CommentViewHolder extends BaseViewHolder {

        public CommentViewHolder(View view) {
            super(view);
        }
    }

    public interface OnCommentActionListener {

        /**
         * position is the index captured when the row was bound, not read again at click time.
         */
        void onCommentClick(BaseComment comment, View view, int position);

        void onAvatarClick(BaseComment comment, View view, int position);
    }
}
