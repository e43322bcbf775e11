/*
 * Binds each MsgListItem to an item_letter row, showing the sender's avatar, name, time and last
 * message plus an unread dot. It registers the avatar as a child click target, so a tap on it
 * reaches the activity's OnItemChildClickListener instead of the row click.
 */
package com.cyvatro.ui.me;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.R;
import com.cyvatro.response.model.MsgListItem;
import com.cyvatro.utils.ImageUtils;

/**
 * Rows of MsgListItem, bound through ItemViewHolder.
 */
public class LetterAdapter extends BaseQuickAdapter<MsgListItem, LetterAdapter.ItemViewHolder>{
    class ItemViewHolder extends BaseViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void convert(ItemViewHolder helper, MsgListItem item) {
        // Each row is bound through bindItem.
        bindItem(helper, item);
    }

    LetterAdapter(){
        // Every row is inflated from item_letter.
        super(R.layout.item_letter);
    }

    protected void bindItem(ItemViewHolder holder, MsgListItem item){
        ImageView imageView = holder.getView(R.id.face);
        // With no face URL the image load is skipped and the ImageView is left untouched.
        if (item.users.face != null) {
            ImageUtils.loadImage(mContext, item.users.face, imageView);
        }
        holder.setText(R.id.TvName, item.users.username);
        holder.setText(R.id.TvTime, item.ctime);
        holder.setText(R.id.TvContent, item.lastContent);
        // The dot is visible only when userIdToRead equals 0 and gone for any other value.
        holder.getView(R.id.letter_dot).setVisibility(item.userIdToRead == 0 ? View.VISIBLE : View.GONE);

        // 头像点击交给 OnItemChildClickListener 处理
        holder.addOnClickListener(R.id.face);
    }
}
