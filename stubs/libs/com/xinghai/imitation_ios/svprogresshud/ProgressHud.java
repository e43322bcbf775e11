package com.xinghai.imitation_ios.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the iOS-style dialog library's SVProgressHUD (com.xinghai.imitation_ios, not served):
 * a small dialog with a spinner or a progress bar and a status text, shown and dismissed by the
 * caller.
 */
public class ProgressHud {

    public enum MaskType {
        Black
    }

    private final Dialog dialog;
    private final ProgressBar spinner;
    private final ProgressBar progressBar;
    private final TextView text;

    public ProgressHud(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(40, 32, 40, 32);
        content.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        spinner = new ProgressBar(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        content.addView(spinner);
        content.addView(progressBar, new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(text);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        showWithStatus(null);
    }

    public void showWithStatus(String status) {
        spinner.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setText(status);
        dialog.show();
    }

    /** Shows the progress bar from 0 with the given text; the dim mask is the dialog's own. */
    public void showWithProgress(String status, MaskType maskType) {
        spinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        setText(status);
        dialog.show();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setText(String status) {
        text.setText(status);
        text.setVisibility(status == null ? View.GONE : View.VISIBLE);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
