package com.xinghai.imitation_ios.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iOS-style dialog library's ActionSheet (com.xinghai.imitation_ios, not served): a
 * dialog with an optional title and message, the buttons (destructive ones first, then the others,
 * indexed from 0) and a cancel button (index -1). Style Alert shows it centred, ActionSheet at the
 * bottom. A tap dismisses it and reports the button to the callback.
 */
public class ActionSheet {

    public enum DialogStyle {
        ActionSheet, Alert
    }

    private final Dialog dialog;

    public ActionSheet(String title, String msg, String cancel, String[] destructive, String[] others,
                       Context context, DialogStyle style, final ActionSheetCallback callback) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(0, 16, 0, 16);
        addText(content, title, 17, true);
        addText(content, msg, 14, false);
        List<String> buttons = new ArrayList<>();
        if (destructive != null) {
            for (String s : destructive) buttons.add(s);
        }
        if (others != null) {
            for (String s : others) buttons.add(s);
        }
        for (int i = 0; i < buttons.size(); i++) {
            addButton(content, buttons.get(i), i, callback, i < (destructive == null ? 0 : destructive.length)
                    ? Color.RED : Color.rgb(0x00, 0x7A, 0xFF));
        }
        if (cancel != null) {
            addButton(content, cancel, -1, callback, Color.DKGRAY);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(style == DialogStyle.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void addText(LinearLayout content, String text, int sp, boolean bold) {
        if (text == null) {
            return;
        }
        TextView view = new TextView(content.getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 12, 24, 12);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        content.addView(view);
    }

    private void addButton(LinearLayout content, final String text, final int index,
                           final ActionSheetCallback callback, int color) {
        TextView button = new TextView(content.getContext());
        button.setText(text);
        button.setTextSize(17);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(24, 28, 24, 28);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onItemClick(ActionSheet.this, text, index);
                }
            }
        });
        content.addView(button);
    }

    public ActionSheet setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
