/*
 * Shows an optional header view followed by the footprint rows. Positions shift by headerCount
 * (one when a header is set, zero otherwise) both when reading the data list and when reporting
 * clicks. The header is one ready-made view that is wrapped in a holder and never bound, so its
 * owner fills it in. Rows load their picture through ImageUtils on each bind.
 */
package com.cyvatro.ui.me;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.response.MeFootPrintResponse;
import com.cyvatro.ui.widget.FootPrintHeader;
import com.cyvatro.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * FootPrintActivity's list: the user's FootPrintHeader first, then one row per footprint (a
 * comment or a post, with the resource it belongs to). setData and addData don't notify.
 */
public class FootPrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Holds the footprints alone. The header is not in this list, so a footprint's index is its
     * adapter position minus headerCount.
     */
    private final List<MeFootPrintResponse.DataBean> data = new ArrayList<>();
    private FootPrintHeader header;
    private ItemClickListener itemClickListener;

    public FootPrintAdapter(Context context) {
        this.context = context;
    }

    /**
     * Set this before the list first asks for items. A later change moves every position, and this
     * method does not notify.
     */
    public void setHeader(FootPrintHeader header) {
        this.header = header;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Counts footprints only, without the header.
     */
    public int getDataCount() {
        return data.size();
    }

    public void setData(List<MeFootPrintResponse.DataBean> list) {
        data.clear();
        // A null list just clears the data.
        addData(list);
    }

    public void addData(List<MeFootPrintResponse.DataBean> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 1 the first footprint. Without one,
        // every position is a footprint.
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Layout params are given here because the header is built outside the list and must
            // span its width.
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_foot_print, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder falls through: it shows whatever its owner put in it.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(data.get(position - headerCount()));
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView time;
        final TextView content;
        final ImageView image;
        final TextView title;
        MeFootPrintResponse.DataBean item;

        ItemHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.foot_print_time);
            content = itemView.findViewById(R.id.foot_print_content);
            image = itemView.findViewById(R.id.foot_print_img);
            title = itemView.findViewById(R.id.foot_print_title);
            itemView.setOnClickListener(this);
        }

        void bind(MeFootPrintResponse.DataBean item) {
            this.item = item;
            time.setText(item.ctime);
            content.setText(item.content);
            title.setText(item.title);
            ImageUtils.loadImage(context, item.titlePic, image);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reports the position among footprints, so with a header the first row reports 0,
                // not 1, matching the index into data.
                itemClickListener.onItemClick(v, getAdapterPosition() - headerCount(), item);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, MeFootPrintResponse.DataBean data);
    }
}
