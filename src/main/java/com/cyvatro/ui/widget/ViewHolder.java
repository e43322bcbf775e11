/*
 * View-lookup helpers. findView memoizes findViewById results per view in a SparseArray stored as
 * that view's tag. create inflates the home list item row and wraps it in a HomeItemViewHolder,
 * whose fields are filled by the Butter Knife binding class.
 */
package com.cyvatro.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvatro.R;

public class ViewHolder {


    /** Finds a child view, caching lookups in a SparseArray stored as the view's tag. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int resId) {
        // The view's tag must be null or a SparseArray. Any other tag makes this cast throw
        // ClassCastException.
        SparseArray<View> sparseArray = (SparseArray<View>) view.getTag();
        if (null == sparseArray) {
            sparseArray = new SparseArray<>();
            view.setTag(sparseArray);
        }
        View v = sparseArray.get(resId);
        // An id that is not found caches null, so it is searched for again on the next call.
        if (null == v) {
            v = view.findViewById(resId);
            sparseArray.put(resId, v);
        }
        return (T) v;
    }

    public static HomeItemViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent gives the row its layout params. attachToRoot is false because
        // RecyclerView attaches item views itself.
        return new HomeItemViewHolder(inflater.inflate(R.layout.home_list_item, parent, false));
    }

    public static class HomeItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_layout)
        public View imgLayout;

        @BindView(R.id.avTypeImg)
        public ImageView avTypeImg;

        @BindView(R.id.home_list_item_img)
        public ImageView img;

        @BindView(R.id.home_list_item_tv)
        public TextView tv;

        @BindView(R.id.home_list_type_tv)
        public TextView type_tv;

        @BindView(R.id.home_list_item_time)
        public TextView time;

        public HomeItemViewHolder(View itemView) {
            super(itemView);
            // The fields are set by the ViewHolder$HomeItemViewHolder_ViewBinding class, and they
            // stay null until this call.
            ButterKnife.bind(this, itemView);
        }
    }
}
