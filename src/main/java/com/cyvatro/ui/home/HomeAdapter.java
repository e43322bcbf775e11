/*
 * Shows the optional header at position 0 and the index items after it, shifting item positions by
 * headerCount. setData replaces all items at once. Each bind fills the row holder from a ListBean
 * and maps its type string to a localized label. Clicks go to the registered listener with the
 * item and the holder.
 */
package com.cyvatro.ui.home;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.response.IndexResponse;
import com.cyvatro.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: the header view (the banner) on top of the index list's items. With no items
 * the list is empty, header included, so the fragment shows its loading and error views instead.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final FragmentActivity activity;
    private final LayoutInflater inflater;
    private final List<IndexResponse.DataBean.ListBean> list = new ArrayList<>();
    private View headerView;
    private OnListItemClickListener listItemClickListener;

    public HomeAdapter(FragmentActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listItemClickListener = listener;
    }

    /**
     * A null list clears the items.
     */
    public void setData(List<IndexResponse.DataBean.ListBean> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with a header give 6 rows, while 0 items give 0 rows even when a
        // header is set.
        return list.isEmpty() ? 0 : list.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header headerCount is 0, so every position is an item.
        return position < headerCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view is reused whenever a new header holder is created, so it is
            // detached from its previous parent first; adding a view that already has a parent
            // throws.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // RecyclerView children need RecyclerView.LayoutParams; the header fills the list's
            // width and wraps its content's height.
            headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        // Every non-header row uses this holder, which is cast to HomeItemViewHolder when bound.
        return ViewHolder.create(inflater, parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The header is fully built by whoever set it, so nothing is bound here.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // For example, with a header, position 1 maps to list index 0.
        final IndexResponse.DataBean.ListBean item = list.get(position - headerCount());
        ViewHolder.HomeItemViewHolder itemHolder = (ViewHolder.HomeItemViewHolder) holder;
        itemHolder.tv.setText(item.title);
        itemHolder.type_tv.setText(typeName(item.type));
        itemHolder.time.setText(item.ctime);
        // Both branches set visibility, so a recycled holder never keeps another item's picture
        // layout.
        if (item.isPic()) {
            itemHolder.imgLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(activity).load(item.title_pic).placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img).centerCrop().into(itemHolder.img);
            // the play mark sits on the pictures of playable items
            boolean playable = "Video".equals(item.type) || "Audio".equals(item.type);
            itemHolder.avTypeImg.setVisibility(playable ? View.VISIBLE : View.GONE);
        } else {
            itemHolder.imgLayout.setVisibility(View.GONE);
        }
        // The listener field is read when the click happens, so a listener set after binding still
        // gets clicks; the item is the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemClickListener != null) {
                    listItemClickListener.onItemClick(item, holder);
                }
            }
        });
    }

    private String typeName(String type) {
        if ("Music".equals(type)) {
            return activity.getString(R.string.home_type_music);
        } else if ("Video".equals(type)) {
            return activity.getString(R.string.home_type_video);
        } else if ("Audio".equals(type)) {
            return activity.getString(R.string.home_type_audio);
        } else if ("Article".equals(type)) {
            return activity.getString(R.string.home_type_article);
        }
        // An unknown type is shown as it is given.
        return type;
    }

    public interface OnListItemClickListener {
        void onItemClick(IndexResponse.DataBean.ListBean dataBean, RecyclerView.ViewHolder viewHolder);
    }
}
