/*
 * Shows fingering charts for an instrument key: a text label names the current key, a grid lists
 * the notes, and a large image shows the fingering of the selected note. The FingerTuning held in
 * fingerType drives everything, because the grid count, item names and images all come from it.
 * Tapping the key label opens an ActionSheet of R.array.finger_keys, and picking one switches
 * fingerType, resets the selection to the first note and redraws the grid. Tapping a grid cell
 * swaps the large image and moves the highlight through GridAdapter.setSelectedPosition.
 */
package com.cyvatro.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvatro.R;
import com.cyvatro.log.Logger;
import com.cyvatro.ui.BaseFragment;
import com.xinghai.imitation_ios.dialog.ActionSheet;
import com.xinghai.imitation_ios.dialog.ActionSheetCallback;

import java.util.ArrayList;

/**
 * 指法表fragment
 */

public class FingeringFragment extends BaseFragment {
    private final static String TAG = FingeringFragment.class.getSimpleName();

    @BindView(R.id.finger_key_tv)
    TextView fingerKeyTv;
    @BindView(R.id.grid_view)
    GridView gridView;
    @BindView(R.id.finger_img)
    ImageView fingerImg;

    LayoutInflater inflater;
    private GridAdapter gridAdapter;

    /**
     * This is a copy of fingerKeys in the same order, so the ActionSheet's itemIndex picks the
     * matching name here and the matching tuning in FingerTuning.fromIndex.
     */
    private ArrayList<String> keyNames = new ArrayList<>();
    String[] fingerKeys;
    FingerTuning fingerType = FingerTuning.C;

    public static BaseFragment create() {
        FingeringFragment fragment = new FingeringFragment();
        return fragment;
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is null, so when the view is created again the earlier
        // rootView, bindings and adapter are reused instead of rebuilt.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_fingering, container, false);
            ButterKnife.bind(this, rootView);
            this.inflater = LayoutInflater.from(getContext());

            gridAdapter = new GridAdapter();
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(itemClickListener);

            fingerKeys = getResources().getStringArray(R.array.finger_keys);
            keyNames.clear();
            for (String keyNameElement : fingerKeys) {
                keyNames.add(keyNameElement);
            }
            // The initial state matches selectedPosition 0 in the adapter: the label shows the
            // default tuning and the image shows its first note.
            showKeyName(getString(fingerType.nameRes));
            fingerImg.setImageResource(fingerType.fingerImages.get(0));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Keeps the text between the first ')' and the next '(' after it. For "a)b(c", the first
     * substring gives ")b(c" and the second gives "b". The string must contain a ')' followed
     * later by a '(', otherwise substring throws.
     */
    private void showKeyName(String keyNameStr) {
        String result = keyNameStr.substring(keyNameStr.indexOf(")"));
        result = result.substring(1, result.indexOf("("));
        fingerKeyTv.setText(result);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes fingerImages of the current tuning, which is the same list that
            // sizes the grid.
            fingerImg.setImageResource(fingerType.fingerImages.get(position));
            gridAdapter.setSelectedPosition(position);
            gridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.finger_key_tv)
    public void onClick() {
        ActionSheet actionSheet = new ActionSheet(null, null, null,
                null, fingerKeys, getActivity(), ActionSheet.DialogStyle.ActionSheet,
                new ActionSheetCallback() {

                    @Override
                    public void onItemClick(Object sender, String itemText, int itemIndex) {
                        String value = keyNames.get(itemIndex);
                        // Order matters here. fingerType is switched before notifyDataSetChanged
                        // so the grid recounts and redraws from the new tuning, and the selection
                        // is reset to 0 to match the first image set below.
                        fingerType = FingerTuning.fromIndex(itemIndex);
                        showKeyName(value);
                        gridAdapter.setSelectedPosition(0);
                        gridAdapter.notifyDataSetChanged();
                        fingerImg.setImageResource(fingerType.fingerImages.get(0));
                    }
                });
        actionSheet.show();
    }

    class GridAdapter extends BaseAdapter {
        private int selectedPosition = 0;
        /**
         * Maps a position to the cell layout that last drew it, so setSelectedPosition can repaint
         * backgrounds without waiting for a full redraw.
         */
        SparseArray<RelativeLayout> itemLayouts = new SparseArray<>();

        /**
         * These labels are resolved once, when the adapter is built in onCreateView. Note names
         * that contain them get a dot instead of the label text.
         */
        String highPitchLabel = getString(R.string.gaoyin);
        String lowPitchLabel = getString(R.string.diyin);

        @Override
        public int getCount() {
            return fingerType.fingerImages.size();
        }

        @Override
        public Object getItem(int position) {
            return fingerType.getItemNameRes(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            GridViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.finger_grid_item, viewGroup, false);

                holder = new GridViewHolder();
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.grid_item);
                holder.keyText = (TextView) convertView.findViewById(R.id.finger_item_key_tv);
                holder.upDot = (ImageView) convertView.findViewById(R.id.up_dot);
                holder.downDot = (ImageView) convertView.findViewById(R.id.down_dot);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            itemLayouts.put(position, holder.rootLayout);

            // The background is set from selectedPosition on every bind, so a recycled cell never
            // keeps the highlight of the position it showed before.
            holder.rootLayout.setBackgroundResource(selectedPosition == position ?
                    R.drawable.shape_finger_grid_item_selected : R.drawable.shape_finger_grid_item_normal);

            String noteName = getString(fingerType.getItemNameRes(position));
            // A name containing the high label shows the upper dot, and one containing the low
            // label shows the lower dot; the label is stripped from the shown text in both cases.
            // The high label is checked first, and names with neither label show no dot.
            if (noteName.contains(highPitchLabel)) {
                holder.upDot.setVisibility(View.VISIBLE);
                holder.downDot.setVisibility(View.GONE);
                noteName = noteName.replace(highPitchLabel, "");
            } else if (noteName.contains(lowPitchLabel)) {
                holder.downDot.setVisibility(View.VISIBLE);
                holder.upDot.setVisibility(View.GONE);
                noteName = noteName.replace(lowPitchLabel, "");
            } else {
                holder.upDot.setVisibility(View.GONE);
                holder.downDot.setVisibility(View.GONE);
            }

            holder.keyText.setText(noteName);

            int imgId = fingerType.fingerImages.get(position);
            // A non-positive image id marks a slot with no fingering, and its cell is hidden.
            if (imgId <= 0) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        public void setSelectedPosition(int pos) {
            Logger.e(TAG, "pos=" + selectedPosition + ", position=" + pos);
            // Repaints the old and new cells straight away. Callers still call
            // notifyDataSetChanged afterwards, and getView then paints from the updated
            // selectedPosition. Selecting the current position changes nothing.
            if (selectedPosition != pos) {
                RelativeLayout cur = itemLayouts.get(selectedPosition);
                if (cur != null) {
                    cur.setBackgroundResource(R.drawable.shape_finger_grid_item_normal);
                }

                RelativeLayout sel = itemLayouts.get(pos);
                if (sel != null) {
                    sel.setBackgroundResource(R.drawable.shape_finger_grid_item_selected);
                }

                selectedPosition = pos;
            }

        }

    }

    static class GridViewHolder {
        RelativeLayout rootLayout;
        TextView keyText;
        ImageView upDot;
        ImageView downDot;
    }
}
