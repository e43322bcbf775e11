/*
 * Holds the messages of one conversation and renders each one either as the current user's own
 * message or as the other user's, deciding per row by comparing the sender id with the logged-in
 * user. The activity replaces the list with setItems, puts older pages in front with prependItems
 * and appends a sent message with addItem; each of these sends the matching RecyclerView change
 * notice. Avatar taps go from the row holders to the single listener set by the activity.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvatro.R;
import com.cyvatro.dao.DBManager;
import com.cyvatro.response.model.MsgDetail;
import com.cyvatro.ui.AdHelper;
import com.cyvatro.ui.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

class LetterDetailAdapter extends BaseRecyclerAdapter {

    private static final int VIEW_TYPE_OTHER = 0;
    private static final int VIEW_TYPE_MINE = 1;

    /**
     * Oldest message first: older pages are inserted at index 0 and new messages are appended at
     * the end.
     */
    List<MsgDetail> items = new ArrayList<>();
    private OnAvatarClickListener avatarClickListener;

    public LetterDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Case-insensitive match of the sender against the logged-in user's id; userIdFrom must be
        // non-null for this call.
        return items.get(position).userIdFrom.equalsIgnoreCase(DBManager.INSTANCE.getUser().getUser_id()) ? VIEW_TYPE_MINE : VIEW_TYPE_OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_OTHER:
                holder = new MsgOther(inflater.inflate(MsgOther.LAYOUT_RES, viewGroup, false));
                break;
            case VIEW_TYPE_MINE:
                holder = new MsgMine(inflater.inflate(MsgMine.LAYOUT_RES, viewGroup, false));
                break;
            default:
        }
        return holder;
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MsgOther) {
            ((MsgOther) holder).bind(items.get(position));
        } else if (holder instanceof MsgMine) {
            ((MsgMine) holder).bind(items.get(position));
        }
    }

    /**
     * Copies the given messages into the adapter's own list; null leaves it empty, and the whole
     * list redraws.
     */
    public void setItems(List<MsgDetail> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts a page in front of the current messages and notifies only that range, so the rows
     * already shown keep their views; a null or empty page changes nothing.
     */
    public void prependItems(List<MsgDetail> data) {
        if (data != null) {
            if (data.size() > 0) {
                items.addAll(0, data);
                notifyItemRangeInserted(0, data.size());
            }
        }
    }

    /**
     * Notifies the insertion at the new last index, for example 5 after the list grows from 5 to 6
     * items.
     */
    public void addItem(MsgDetail data) {
        items.add(data);
        notifyItemInserted(items.size() - 1);
    }

    class MsgOther extends RecyclerView.ViewHolder {
        static final int LAYOUT_RES = R.layout.item_msg_detail_other;

        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.msg_other_img)
        ImageView msgOtherImg;
        @BindView(R.id.msg_other_content_tv)
        TextView msgOtherContentTv;

        /**
         * Set on each bind, so the click listener, created once per holder, reports the message
         * shown now even after the holder is reused.
         */
        MsgDetail msg;

        public MsgOther(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            msgOtherImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarClickListener != null) {
                        avatarClickListener.onOtherAvatarClick(msg);
                    }
                }
            });
        }

        public void bind(MsgDetail data) {
            msg = data;
            timeTv.setText(data.ctime);
            // data.users must be non-null here to load the avatar.
            AdHelper.loadImage(getContext(), msgOtherImg, data.users.face);
            msgOtherContentTv.setText(data.content);
        }
    }

    class MsgMine extends RecyclerView.ViewHolder {
        static final int LAYOUT_RES = R.layout.item_msg_detail_mine;

        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.msg_mine_img)
        ImageView msgMineImg;
        @BindView(R.id.msg_mine_content_tv)
        TextView msgMineContentTv;

        /**
         * Replaced on each bind so the avatar listener made in the constructor always passes the
         * message now shown in this row.
         */
        MsgDetail msg;

        public MsgMine(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            msgMineImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (avatarClickListener != null) {
                        avatarClickListener.onMineAvatarClick(msg);
                    }
                }
            });
        }

        public void bind(MsgDetail data) {
            msg = data;
            timeTv.setText(data.ctime);
            // As in the other row type, the message must carry user data for the avatar.
            AdHelper.loadImage(getContext(), msgMineImg, data.users.face);
            msgMineContentTv.setText(data.content);
        }
    }

    /**
     * While no listener is set, avatar taps do nothing.
     */
    public void setOnAvatarClickListener(OnAvatarClickListener l) {
        avatarClickListener = l;
    }

    interface OnAvatarClickListener {
        void onOtherAvatarClick(MsgDetail msg);
        void onMineAvatarClick(MsgDetail msg);
    }
}
