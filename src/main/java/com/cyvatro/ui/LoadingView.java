/*
 * Overlay that shows a loading message inflated from its own layout, with optional fade animations
 * and a caller-supplied icon view that is hidden while loading shows and restored on hide. A
 * default message, first taken from a string resource, fills in when show gets none, and setText
 * replaces that default.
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

public class LoadingView extends RelativeLayout implements IKeepPublicFieldName, IKeepPublicMethodName {
    private TextView messageView;
    /**
     * Default text used when show is called with a null message.
     */
    private String message;

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(this.getContext(), R.layout.loading_view, this);
        messageView = (TextView) this.findViewById(R.id.loading_msg);
        message = getResources().getString(R.string.loading_view_isLoading);
    }

    public void show() {
        this.show(null, true, null);
    }

    public void show(String message) {
        this.show(message, true, null);
    }

    public void show(String message, boolean animation) {
        this.show(message, animation, null);
    }

    /**
     * A null message falls back to the stored default. Fade-in runs only when the view is GONE,
     * otherwise animations are cleared. The icon is faded and hidden only if it is visible, so an
     * already hidden icon is left alone.
     */
    public void show(String message, boolean animation, View icon) {
        if (message == null) {
            message = this.message;
        }
        messageView.setText(message);

        if (animation && this.getVisibility() == GONE) {
            this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in));
            if (icon != null && icon.getVisibility() == VISIBLE) {
                icon.startAnimation(AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out));
            }
        } else {
            this.clearAnimation();
            if (icon != null) {
                icon.clearAnimation();
            }
        }

        this.setVisibility(VISIBLE);
        if (icon != null && icon.getVisibility() == VISIBLE) {
            icon.setVisibility(GONE);
        }
    }

    public void hide() {
        hide(true, null);
    }

    public void hide(boolean animation) {
        hide(animation, null);
    }

    /**
     * Fade-out runs only when the view is VISIBLE. The icon is always set VISIBLE afterwards, even
     * if it was hidden before show.
     */
    public void hide(boolean animation, View icon) {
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

    /**
     * Both setText overloads change the stored default as well as the displayed text, so later
     * show calls with null reuse it.
     */
    public void setText(String message) {
        this.message = message;
        messageView.setText(message);
    }

    public void setText(int messageID) {
        this.message = getContext().getString(messageID);
        messageView.setText(message);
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
