/*
 * Connects PreviewVideoActivity's annotated view fields and click handlers to views found under a
 * source view, and undoes this on unbind. The one-argument constructor searches the activity's
 * decor view. A missing or wrongly typed view fails with an error that names the field. Clicks on
 * back and confirm pass through debouncing listeners to pressedBack and onConfirmClicked.
 */
package com.cyvatro.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class PreviewVideoActivity_ViewBinding implements Unbinder {
    private PreviewVideoActivity target;

    /**
     * Kept so that unbind can remove the click listeners.
     */
    private View backView;
    private View confirmView;

    @UiThread
    public PreviewVideoActivity_ViewBinding(PreviewVideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PreviewVideoActivity_ViewBinding(final PreviewVideoActivity target, View source) {
        this.target = target;

        View view;
        target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoPlayer'", NormalGSYVideoPlayer.class);
        view = Utils.findRequiredView(source, R.id.back, "field 'backButton' and method 'pressedBack'");
        target.backButton = Utils.castView(view, R.id.back, "field 'backButton'", ImageView.class);
        backView = view;
        // The debouncing listener drops rapid repeat taps, so the handler runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.pressedBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.confirm, "field 'confirmButton' and method 'onConfirmClicked'");
        target.confirmButton = Utils.castView(view, R.id.confirm, "field 'confirmButton'", ImageView.class);
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onConfirmClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PreviewVideoActivity target = this.target;
        // Unbind may run only once; the target is nulled next, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoPlayer = null;
        target.backButton = null;
        target.confirmButton = null;

        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
