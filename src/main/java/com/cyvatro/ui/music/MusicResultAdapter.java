/*
 * Keeps the results in one list that setData replaces and addData extends, and each call ends with
 * a full refresh. getCursor returns the last result's id for loading the next page. Each row shows
 * the title plus a line built from up to four type labels, each formatted through its own string
 * resource and joined by two spaces, with any missing type left out. Clicks pass the result, the
 * row view and the holder's current position to the listener.
 */
package com.cyvatro.ui.music;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.model.SearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * The music search results: title and type labels of each score.
 */
public class MusicResultAdapter extends RecyclerView.Adapter<MusicResultAdapter.ResultHolder> {
    private final Context context;
    private final List<SearchData> data = new ArrayList<>();
    private OnResultClickListener resultClickListener;

    public MusicResultAdapter(Context context) {
        this.context = context;
    }

    public void setOnResultClickListener(OnResultClickListener listener) {
        this.resultClickListener = listener;
    }

    /**
     * A null list just clears the results.
     */
    public void setData(List<SearchData> list) {
        data.clear();
        addData(list);
    }

    public void addData(List<SearchData> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Where the next page starts: the id of the last result ("0" for the first page).
     */
    public String getCursor() {
        // After a page whose last result has id "57", the next request starts from "57". An empty
        // list, including after setData(null), starts again from "0".
        return data.isEmpty() ? "0" : data.get(data.size() - 1).id;
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.music_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ResultHolder holder, int position) {
        final SearchData item = data.get(position);
        holder.title.setText(item.title);
        StringBuilder types = new StringBuilder();
        // A missing type object and a null name both leave that label out; an empty name is still
        // added.
        appendType(types, R.string.music_search_item_type_dx, item.type_dx == null ? null : item.type_dx.type_name);
        appendType(types, R.string.music_search_item_type_jx, item.type_jx == null ? null : item.type_jx.type_name);
        appendType(types, R.string.music_search_item_type_style, item.type_style == null ? null : item.type_style.type_name);
        appendType(types, R.string.music_search_item_type_scene, item.type_scene == null ? null : item.type_scene.type_name);
        holder.types.setText(types);
        // A fresh listener on every bind ties the click to the item bound last. The position is
        // read when the click happens, not when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultClickListener != null) {
                    resultClickListener.onResultClick(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    private void appendType(StringBuilder types, int format, String name) {
        if (name != null) {
            // The separator goes only before the second and later labels. With just type_dx and
            // type_scene set, the line is the dx label, two spaces, then the scene label, with no
            // leading spaces.
            types.append(types.length() > 0 ? "  " : "").append(context.getString(format, name));
        }
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView types;

        ResultHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.music_title);
            types = (TextView) itemView.findViewById(R.id.music_types);
        }
    }

    public interface OnResultClickListener {
        void onResultClick(SearchData data, View view, int position);
    }
}
