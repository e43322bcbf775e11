/*
 * A TextView that acts as a drop-down picker: tapping it opens a PopupWindow holding a ListView
 * fed by an ItemsAdapter, and picking a row copies that row's text into the view, notifies the
 * item listener and closes the popup. The popup is built on the first showPopup and reused
 * afterwards, with the current adapter attached each time. init records the starting hint and
 * compound drawables so reset can restore them after setEmptyHint has cleared them.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvatro.R;

public class PopSpinner extends TextView {

    private ItemsAdapter adapter;

    AdapterView.OnItemClickListener itemClickListener;

    View.OnClickListener hintClickListener;

    private CharSequence defaultHint;

    PopupWindow popupWindow;

    ListView listView;

    LayoutInflater inflater;

    /**
     * The four drawables (left, top, right, bottom) captured at construction; reset puts them
     * back.
     */
    private Drawable[] compoundDrawables;

    public PopSpinner(Context context) {
        super(context);

        init(context);
    }

    /**
     * Closes any open popup, asks the adapter to reload its data, and restores the original
     * drawables and hint with empty text.
     */
    public void reset() {
        if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        if(adapter != null) adapter.reload();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
        setText("");
        setHint(defaultHint);
    }

    public void setEmptyHint(int id) {
        setText("");
        setHint(id);
        // The drawables stay removed while the empty hint shows, until reset restores them.
        setCompoundDrawables(null, null, null, null);
    }

    public PopSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

        // A tap first notifies the hint click listener and then opens the popup.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hintClickListener!=null){
                    hintClickListener.onClick(v);
                }
                showPopup();
            }
        });
    }

    public PopSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        compoundDrawables = getCompoundDrawables();

        defaultHint = getHint();
    }

    public void showPopup() {
        // Nothing opens without an adapter or when it has no items.
        if (adapter == null || adapter.getCount() == 0) return;

        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        if (popupWindow == null) {
            View popupView = inflater.inflate(R.layout.popup_spinner, null, false);
            listView = (ListView) popupView.findViewById(R.id.pop_spinner_list);

            // The final true makes the popup focusable, so it receives the key events handled by
            // the listener below.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_popup_bg));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The text comes from getItemText of the adapter currently attached to the
                    // list.
                    setText(((ItemsAdapter)listView.getAdapter()).getItemText(position));

                    if(itemClickListener != null){
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                    if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                }
            });

            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // The first press of any key, back included, closes the popup and consumes the
                    // event; repeats and key-up events are passed on.
                    if(event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN){
                        if(popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Set on every show so that a replaced adapter or refreshed data appears in the reused
        // popup.
        listView.setAdapter(adapter);

        popupWindow.showAsDropDown(this);

        popupWindow.update();

    }
    public void setHintTextClickListener(OnClickListener clickListener){
        this.hintClickListener=clickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAdapter(ItemsAdapter adapter) {
        this.adapter = adapter;
    }

    public int getCount(){
        if(adapter != null) return adapter.getCount();
        return 0;
    }

    /**
     * Adapters for this spinner must supply each row's display text and a reload hook, which reset
     * calls.
     */
    public static abstract class ItemsAdapter extends BaseAdapter{
        public abstract String getItemText(int idx);
        public abstract void reload();
    }
}
