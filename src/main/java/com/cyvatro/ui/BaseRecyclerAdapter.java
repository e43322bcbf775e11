/*
 * Splits a RecyclerView adapter into data rows, which subclasses supply through the getData and
 * onDataViewHolder methods, and one optional footer row after them. LoadMoreHelper installs the
 * footer through the package-private setFooterView. Positions below getDataCount() go to the
 * subclass, and the one after them is the footer.
 */
package com.cyvatro.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter whose rows are the subclass's data rows, followed by the load-more footer once a
 * LoadMoreHelper is attached.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Integer.MIN_VALUE keeps the footer type apart from the types a subclass returns, as long as
     * no subclass returns that value itself.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected final LayoutInflater inflater;
    private final Context context;
    private View footerView;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public abstract int getDataCount();

    public int getDataViewType(int position) {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 10 data rows plus a footer give 11 items, and the footer sits at position
        // 10.
        return getDataCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < getDataCount() ? getDataViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The single footer view is reused by every footer holder, so it is detached first; a
            // view that already has a parent cannot be added again.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding here; its content is changed through
        // LoadMoreHelper.setState.
        if (position < getDataCount()) {
            onBindDataViewHolder(holder, position);
        }
    }
}
