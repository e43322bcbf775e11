/*
 * A reusable title bar that inflates its own layout into itself, keeps references to the title,
 * back, close and right-side views, and sends back and right-side clicks to one listener. Every
 * constructor runs init, so the child views exist as soon as the bar is built. A String tag on the
 * view, read during init, becomes the initial title. Callers then attach the action listener, the
 * close handler or visibility changes through the public methods.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatro.R;

public class TitleBar extends RelativeLayout {

    private RelativeLayout rootView;
    private TitleActionListener actionListener = null;
    private TextView titleText;
    private ImageView backImage, rightImage;
    private TextView rightText;
    private View closeButton;

    /**
     * RightAction has a single value, and both the right image and the right text report it.
     */
    public enum RightAction {
        rightTv
    }


    public interface TitleActionListener {
        void onRightClick(View view, RightAction action);

        void onBackClick();
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added directly to this layout, which
        // is why the findViewById calls below can locate them.
        inflater.inflate(R.layout.titlebar, this, true);
        rootView = findViewById(R.id.titlebar_root);
        titleText = findViewById(R.id.title_text);
        backImage = findViewById(R.id.title_back);
        closeButton = findViewById(R.id.title_close);
        rightImage = findViewById(R.id.right_img);
        rightText = findViewById(R.id.right_text);
        // The two- and three-argument constructors pass attrs to View, which reads android:tag, so
        // a string tag set in XML becomes the starting title. With the one-argument constructor
        // the tag is null.
        Object o = getTag();
        if (null != o && o instanceof String) {
            titleText.setText((String) o);
        }
    }

    /**
     * This overrides View.getRootView, which normally returns the top of the view hierarchy, and
     * returns the inner layout with id titlebar_root instead.
     */
    @Override
    public RelativeLayout getRootView() {
        return rootView;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    /**
     * The close button is made visible on every call, whatever listener is passed.
     */
    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(listener);
    }

    /**
     * When the listener is null, the method returns before attaching any click handlers.
     */
    public void setOnTitleActionListener(TitleActionListener actionListener) {
        this.actionListener = actionListener;
        if (this.actionListener == null) {
            return;
        }
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers read the field at click time, so a later call that stores a
                // different listener changes which listener receives the clicks.
                TitleBar.this.actionListener.onBackClick();
            }
        });
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.this.actionListener.onRightClick(v, RightAction.rightTv);
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.this.actionListener.onRightClick(v, RightAction.rightTv);
            }
        });
    }

    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the layout. Use setBackButtonVisibility with
        // View.GONE to remove that space.
        backImage.setVisibility(View.INVISIBLE);
    }


    public void setBackViewImageResource(int resId) {
        backImage.setImageResource(resId);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public void setBackButtonVisibility(int visibility) {
        backImage.setVisibility(visibility);
    }


}
