/*
 * Supplies message rows to BaseRecyclerAdapter through getDataCount, onCreateDataViewHolder and
 * onBindDataViewHolder, and keeps the messages in its own list. setItems replaces that list and
 * addItems appends a page, and both end with a full refresh. Each holder remembers the message it
 * last bound, so a click hands that message and the holder's adapter position to the listener.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.response.MessageResponse;
import com.cyvatro.ui.BaseRecyclerAdapter;
import com.cyvatro.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageActivity's rows: who commented on or liked what, with a dot while the message is unread.
 */
public class MessageAdapter extends BaseRecyclerAdapter {
    /**
     * Messages in display order; onBindDataViewHolder reads them by the position it is given.
     */
    private final List<MessageResponse.DataBean> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public MessageAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    public void setItems(List<MessageResponse.DataBean> data) {
        items.clear();
        // A null list leaves the rows empty and still refreshes.
        addItems(data);
    }

    public void addItems(List<MessageResponse.DataBean> data) {
        if (data != null) {
            items.addAll(data);
        }
        // Runs even when data is null, so setItems(null) clears the rows already on screen.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(inflater.inflate(R.layout.item_message, parent, false));
    }

    /**
     * The position is used directly as an index into items.
     */
    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageHolder) holder).bind(items.get(position));
    }

    class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView face;
        final View dot;
        final TextView name;
        final TextView time;
        final TextView content;
        final TextView resource;
        MessageResponse.DataBean item;

        MessageHolder(View itemView) {
            super(itemView);
            face = itemView.findViewById(R.id.message_face);
            dot = itemView.findViewById(R.id.message_dot);
            name = itemView.findViewById(R.id.message_name);
            time = itemView.findViewById(R.id.message_time);
            content = itemView.findViewById(R.id.message_content);
            resource = itemView.findViewById(R.id.message_resource);
            itemView.setOnClickListener(this);
        }

        void bind(MessageResponse.DataBean item) {
            this.item = item;
            ImageUtils.loadImage(getContext(), item.face, face);
            // Only isRead equal to 1 hides the dot. Any other value, 0 or otherwise, shows it.
            dot.setVisibility(item.isRead == 1 ? View.GONE : View.VISIBLE);
            name.setText(item.username);
            time.setText(item.ctime);
            // When isLike is 1, the row shows the fixed liked string in place of the message
            // content.
            content.setText(item.isLike == 1 ? getContext().getString(R.string.message_liked) : item.content);
            resource.setText(item.typeName);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The message handed over is the one this holder bound last, even if the list has
                // changed since.
                itemClickListener.onItemClick(v, getAdapterPosition(), item);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, MessageResponse.DataBean data);
    }
}
