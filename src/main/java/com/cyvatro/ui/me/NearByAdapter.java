/*
 * Turns NearBy items into rows built from the item_nearby layout for a BaseQuickAdapter list.
 * convert passes each item to its NearByViewHolder. The holder fills the avatar, the name with its
 * level icon, the city, the distance and the follow button, and keeps the row's position and item
 * for clicks.
 */
package com.cyvatro.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvatro.R;
import com.cyvatro.response.model.NearBy;
import com.cyvatro.ui.widget.FollowButton;
import com.cyvatro.utils.ImageUtils;

/**
 * Rows use item_nearby, bound through NearByViewHolder.
 */
public class NearByAdapter extends BaseQuickAdapter<NearBy, NearByAdapter.NearByViewHolder> {

    /**
     * Read at click time, so a listener set after the rows exist still receives clicks. While it
     * is null, clicks are ignored.
     */
    private OnItemClickListener clickListener;

    protected void bindItem(NearByViewHolder holder, NearBy item) {
        // The position is found by searching the adapter's data for the item, so it is the item's
        // index at bind time.
        holder.bind(getData().indexOf(item), item);
    }

    @Override
    protected void convert(NearByViewHolder helper, NearBy item) {
        bindItem(helper, item);
    }

    public NearByAdapter() {
        super(R.layout.item_nearby);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    class NearByViewHolder extends BaseViewHolder {
        static final int LAYOUT_RES = R.layout.item_nearby;

        @BindView(R.id.face)
        ImageView face;
        @BindView(R.id.BtFollow)
        FollowButton BtFollow;
        @BindView(R.id.TvName)
        TextView TvName;
        @BindView(R.id.city)
        TextView city;
        @BindView(R.id.distance)
        TextView distance;

        NearBy item;

        int position;

        public NearByViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Each holder gets one listener, set once here. It reads position and item, which bind
            // overwrites each time the holder is reused for another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(itemView, position, item);
                    }
                }
            });
        }

        void bind(int position, NearBy item) {
            this.position = position;
            this.item = item;

            ImageUtils.loadImage(mContext, item.face, face);
            TvName.setText(item.username);

            TvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, ImageUtils.getLevelDrawable(mContext, item.level), 0);
            city.setText(item.city);
            distance.setText(item.distance);
            // A follow value of 1 shows the followed state. Any other value shows not followed.
            BtFollow.updateFollow(item.follow == 1, item.userId);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int adapterPosition, NearBy item);
    }
}
