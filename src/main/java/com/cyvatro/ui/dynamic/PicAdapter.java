/*
 * Keeps the picked image paths and shows them followed by one extra add cell, so the item count is
 * always the path count plus one. A click on any cell goes to the listener with the holder's
 * current position and whether the cell was the add cell, and the listener decides what happens
 * next.
 */
package com.cyvatro.ui.dynamic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * PublishActivity's picture grid: the chosen pictures, then the add cell (which tells when no more
 * may be added).
 */
public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicHolder> {
    private final Context context;
    private final List<String> images = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public PicAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public List<String> getImages() {
        // Returns the live list, so changes made through it reach the adapter without any
        // notification.
        return images;
    }

    /**
     * Neither setter notifies the adapter; the caller must call a notify method afterwards to
     * update the grid.
     */
    public void setImages(List<String> paths) {
        images.clear();
        images.addAll(paths);
    }

    public void addImages(List<String> paths) {
        images.addAll(paths);
    }

    @Override
    public int getItemCount() {
        return images.size() + 1;
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicHolder(LayoutInflater.from(context).inflate(R.layout.publish_pic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PicHolder holder, int position) {
        // For example, with 3 paths, positions 0 to 2 are pictures and position 3 is the add cell.
        final boolean isAdd = position == images.size();
        if (isAdd) {
            // The drawable is set explicitly because a recycled holder may still show a picture.
            holder.image.setImageResource(R.drawable.pic_add);
        } else {
            ImageLoader.with(context).load(images.get(position)).centerCrop().into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the click happens, so it stays right if cells have
                    // moved since binding; it can be NO_POSITION during a pending layout, while
                    // isAdd keeps the value captured at bind time.
                    itemClickListener.onItemClick(holder.image, holder.getAdapterPosition(), isAdd);
                }
            }
        });
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PicHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.pic_img);
        }
    }

    public interface ItemClickListener {
        void onItemClick(ImageView image, int position, boolean isAdd);
    }
}
