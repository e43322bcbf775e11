/*
 * Shows the user's favorites as swipeable rows and passes delete and content taps to an
 * ItemActionListener. The caller fills the list through setItems or addItems, which leave
 * notifying the view to the caller, and removes rows with removeItem, which notifies. Each bind
 * loads the optional picture and sets the title, time and type label. The first row also plays a
 * swipe hint once, recorded in AppPrefs.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.cyvatro.R;
import com.cyvatro.app.ImageLoader;
import com.cyvatro.persistence.AppPrefs;
import com.cyvatro.response.FavoriteResponse;
import com.cyvatro.ui.BaseRecyclerAdapter;
import com.cyvatro.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavAdapter extends BaseRecyclerAdapter {
    /**
     * Owned by the adapter: setItems and addItems copy the caller's elements into it rather than
     * keeping the caller's list.
     */
    private List<FavoriteResponse.FavItem> items = new ArrayList<>();
    private ItemActionListener itemListener;

    public FavAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        return new ViewHolder(inflater.inflate(R.layout.fav_list_item, parent, false));
    }

    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders of other view types are left unbound here.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final ViewHolder vh = (ViewHolder) holder;
        final FavoriteResponse.FavItem item = items.get(position);
        // Open the first item's swipe menu once, then close it again, to hint at the delete action
        if (position == 0 && !AppPrefs.getInstance().hasShownSwipeHint()) {
            // Timeline: about 700 ms after the bind the menu opens and the flag is saved, and 1500
            // ms later, about 2.2 s after the bind, it closes.
            vh.swipeMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    vh.swipeMenu.smoothExpand();
                    AppPrefs.getInstance().setSwipeHintShown(true);
                    vh.swipeMenu.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vh.swipeMenu.smoothClose();
                        }
                    }, 1500);
                }
            }, 700);
        }
        // With no picture the image view is collapsed so the text takes its space; otherwise it is
        // made visible again, since a recycled holder may have hidden it.
        if (StringUtils.isEmpty(item.title_pic)) {
            vh.img.setVisibility(View.GONE);
        } else {
            vh.img.setVisibility(View.VISIBLE);
            // The default image shows while loading and on failure; Glide's ALL strategy caches
            // both the source and the resized result on disk.
            ImageLoader.with(getContext()).load(item.title_pic).placeholder(R.drawable.default_img).error(R.drawable.default_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(vh.img);
        }
        vh.tv.setText(item.title);
        vh.time.setText(item.ctime);
        // resource_type is matched case-sensitively against these four literals. Each branch sets
        // a label and a left icon; any other type gets neither.
        if ("Activity".equals(item.resource_type)) {
            vh.type_tv.setText(getContext().getString(R.string.type_activity));
            vh.type_tv.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.home_finder), null, null,
                    null);
        } else if ("Article".equals(item.resource_type)) {
            vh.type_tv.setText(getContext().getString(R.string.type_article));
            vh.type_tv.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.home_article), null, null, null);
        } else if ("Video".equals(item.resource_type)) {
            vh.type_tv.setText(getContext().getString(R.string.type_video));
            vh.type_tv.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.home_video), null, null, null);
        } else if ("Audio".equals(item.resource_type)) {
            vh.type_tv.setText(getContext().getString(R.string.type_audio));
            vh.type_tv.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.home_audio), null, null, null);
        } else {
            // Clearing both text and icon matters because the holder may be recycled from a row of
            // another type.
            vh.type_tv.setText("");
            vh.type_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // Listeners are replaced on every bind, so the captured item belongs to the current row. Its
        // position is read at the click: a removal above it moves the row without a rebind.
        // setItemListener must be called before the first click.
        vh.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onDeleteClick(item, vh, vh.getAdapterPosition());
                // Closes the menu at once, without animation, after the listener has been told.
                vh.swipeMenu.quickClose();
            }
        });
        vh.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onContentClick(item, vh);
            }
        });
    }

    /**
     * Removes by index and notifies, so the row animates out; position must be in range or
     * List.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes the row of item, wherever it is now; an item no longer listed changes nothing.
     */
    public void removeItem(FavoriteResponse.FavItem item) {
        // indexOf returns the first element equal to item, so only that one is removed when
        // duplicates exist.
        int position = items.indexOf(item);
        if (position >= 0) {
            removeItem(position);
        }
    }

    public void setItemListener(ItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Replaces the contents without notifying the view. A null list throws from addAll after the
     * old rows are already cleared.
     */
    public void setItems(List<FavoriteResponse.FavItem> news) {
        items.clear();
        items.addAll(news);
    }

    /**
     * Appends to the end, also without notifying.
     */
    public void addItems(List<FavoriteResponse.FavItem> news) {
        items.addAll(news);
    }

    /**
     * Fields are public so the binder can set them and the listener can read them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.swipe_menu_layout)
        public SwipeMenuLayout swipeMenu;
        @BindView(R.id.content)
        public ViewGroup content;
        @BindView(R.id.fav_list_item_img)
        public ImageView img;
        @BindView(R.id.fav_list_item_tv)
        public TextView tv;
        @BindView(R.id.fav_list_type_tv)
        public TextView type_tv;
        @BindView(R.id.fav_list_item_time)
        public TextView time;
        @BindView(R.id.btnDelete)
        public TextView btnDelete;

        public ViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through FavAdapter$ViewHolder_ViewBinding; a missing view
            // throws here.
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Both callbacks get the item captured at bind time and its holder. onDeleteClick also gets
     * the current adapter position, which RecyclerView reports as NO_POSITION (-1) when the holder
     * is not bound to a row.
     */
    public interface ItemActionListener {
        void onDeleteClick(FavoriteResponse.FavItem item, ViewHolder vh, int position);

        void onContentClick(FavoriteResponse.FavItem item, ViewHolder vh);
    }
}
