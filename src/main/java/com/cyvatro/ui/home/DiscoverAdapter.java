/*
 * Feeds discover items into DisconverItemView cards through BaseQuickAdapter, with each holder
 * wrapping a new card. convert sets the item's type and the shared click listener on the card
 * before bindData, the order the card needs. updateCommentCount writes a new comment count into
 * every matching item in place and refreshes those rows.
 */
package com.cyvatro.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.ActivityConstants;
import com.cyvatro.event.CommentCountEvent;
import com.cyvatro.response.DiscoverResponse.DataBean;

public class DiscoverAdapter extends BaseQuickAdapter<DataBean, DiscoverAdapter.DiscoverViewHolder> {

    private DisconverItemView.ItemClickListener itemClickListener;
    private int type; // 动态的类型

    public DiscoverAdapter(Context context) {
        super(null);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Compares activity ids with TextUtils.equals, which treats two nulls as equal. It keeps
     * scanning after a match, so every item with a duplicate id is updated.
     */
    public void updateCommentCount(CommentCountEvent event) {
        DataBean dataBean;

        for (int i = 0; i < mData.size(); i++) {
            dataBean = mData.get(i);

            if (TextUtils.equals(dataBean.activity_id, event.activityId)) {
                dataBean.comment_num = event.commentNum;
                notifyItemChanged(i);
            }
        }

    }

    @Override
    protected DiscoverViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverViewHolder(new DisconverItemView(parent.getContext()));
    }

    @Override
    protected void convert(DiscoverViewHolder holder, final DataBean dateBean) {
        holder.itemCard.setType(dateBean.type);
        holder.itemCard.setOnClickListener(itemClickListener);

        // Index of the first equal item in mData, or -1 if none, passed to the card as its list
        // position.
        final int currentIndex = mData.indexOf(dateBean);
        // Video and audio items show their title_pic as a one-picture array, and every other type
        // uses its attachment array.
        if (dateBean.type == ActivityConstants.ActivityType.video.value
                || dateBean.type == ActivityConstants.ActivityType.audio.value) {
            // An item counts as liked only when is_like equals 1. Any other value gives the
            // unliked icon.
            holder.itemCard.bindData(currentIndex, dateBean.activity_id,
                    dateBean.face,
                    dateBean.user_id,
                    dateBean.username,
                    dateBean.level,
                    dateBean.ctime,
                    dateBean.content,
                    new String[]{dateBean.title_pic},
                    dateBean.is_like == 1,
                    dateBean.like_num,
                    dateBean.comment_num);
        } else {
            holder.itemCard.bindData(currentIndex, dateBean.activity_id,
                    dateBean.face,
                    dateBean.user_id,
                    dateBean.username,
                    dateBean.level,
                    dateBean.ctime,
                    dateBean.content,
                    dateBean.attachment,
                    dateBean.is_like == 1,
                    dateBean.like_num,
                    dateBean.comment_num);
        }
    }

    public void setItemClickListener(DisconverItemView.ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    static class DiscoverViewHolder extends BaseViewHolder {
        DisconverItemView itemCard;

        public DiscoverViewHolder(View itemView) {
            super(itemView);
            // itemCard stays null for any other view, but onCreateDefViewHolder always passes a
            // DisconverItemView.
            if (itemView instanceof DisconverItemView) {
                itemCard = (DisconverItemView) itemView;
            }
        }
    }
}
