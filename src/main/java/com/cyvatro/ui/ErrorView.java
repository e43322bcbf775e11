/*
 * Overlay that shows or hides an error message inflated from its own layout, optionally fading in
 * or out and swapping visibility with a caller-supplied icon view. Showing hides the icon and
 * hiding shows it again, so the two stay mutually exclusive.
 */
package com.cyvatro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatro.R;
import com.cyvatro.proguard.IKeepPublicFieldName;
import com.cyvatro.proguard.IKeepPublicMethodName;

public class ErrorView extends RelativeLayout implements IKeepPublicFieldName, IKeepPublicMethodName {
    private static final String logTag = "ErrorView";
    private TextView messageView;

    /**
     * The error type is passed to show but does not yet change what is displayed.
     */
    public static enum ErrorType {
        ERROR_NETWOR,
        EMPTY
    }

    public ErrorView(Context context) {
        super(context);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(this.getContext(), R.layout.error_view, this);
        messageView = (TextView) this.findViewById(R.id.error_msg);
    }

    /**
     * Shows with animation and no icon.
     */
    public void show(CharSequence msg, ErrorView.ErrorType errorType) {
        this.show(msg, true, null, errorType);
    }

    public void show(CharSequence msg, boolean animation, ErrorView.ErrorType errorType) {
        this.show(msg, animation, null, errorType);
    }

    public void show(CharSequence msg, boolean animation, View icon, ErrorView.ErrorType errorType) {
        // Fades in only when the view is currently GONE; if it is already visible or animation is
        // off, running animations are cleared so a half-done fade cannot leave it partly
        // transparent. The icon fades out and is set GONE.
        if (animation && this.getVisibility() == GONE) {
            this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in));
            if (icon != null) {
                icon.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out));
            }
        } else {
            this.clearAnimation();
            if (icon != null) {
                icon.clearAnimation();
            }
        }

        this.setVisibility(VISIBLE);
        messageView.setText(msg);
        if (icon != null) {
            icon.setVisibility(GONE);
        }

        // Both error types currently take the same path.
        switch (errorType) {
            case ERROR_NETWOR:
                break;
        }
    }

    public void hide() {
        hide(true, null);
    }

    public void hide(boolean animation) {
        hide(animation, null);
    }

    public void hide(boolean animation, View icon) {
        // Fades out only when currently VISIBLE; otherwise animations are cleared. The icon fades
        // in and becomes VISIBLE again.
        if (animation && this.getVisibility() == VISIBLE) {
            this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out));
            if (icon != null) {
                icon.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in));
            }
        } else {
            this.clearAnimation();
            if (icon != null) {
                icon.clearAnimation();
            }
        }
        this.setVisibility(GONE);
        if (icon != null) {
            icon.setVisibility(VISIBLE);
        }
    }

    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    public void setTextSize(float size) {
        messageView.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        messageView.setTextSize(unit, size);
    }

}
