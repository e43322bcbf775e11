/*
 * Binds a MusicDetailHeaderView's fields and two click handlers to views found under a root view,
 * and undoes that binding in unbind. The constructor finds each required view by id and stores it
 * into the target's fields. It also attaches debouncing click listeners to the left and right
 * image buttons and keeps those buttons so unbind can detach the listeners. unbind may run only
 * once; a second call throws.
 */
package com.cyvatro.ui.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.ActionView;

public class MusicDetailHeaderView_ViewBinding implements Unbinder {
    private MusicDetailHeaderView target;
    /**
     * Kept only so unbind can remove the click listeners from these two buttons.
     */
    private View rightImgButton;
    private View leftImgButton;

    @UiThread
    public MusicDetailHeaderView_ViewBinding(MusicDetailHeaderView musicDetailHeaderView) {
        // Uses the header view as its own root, so every id is looked up inside its own hierarchy.
        this(musicDetailHeaderView, musicDetailHeaderView);
    }

    @UiThread
    public MusicDetailHeaderView_ViewBinding(final MusicDetailHeaderView musicDetailHeaderView, View view) {
        this.target = musicDetailHeaderView;
        // findRequiredViewAsType fails if the id is absent or the view has a different type, and
        // the description string names the field in that error.
        musicDetailHeaderView.musicTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'musicTitle'", TextView.class);
        musicDetailHeaderView.type_jx_tv = Utils.findRequiredViewAsType(view, R.id.type_jx_tv, "field 'type_jx_tv'", TextView.class);
        musicDetailHeaderView.type_scene_tv = Utils.findRequiredViewAsType(view, R.id.type_scene_tv, "field 'type_scene_tv'", TextView.class);
        musicDetailHeaderView.type_dx_tv = Utils.findRequiredViewAsType(view, R.id.type_dx_tv, "field 'type_dx_tv'", TextView.class);
        musicDetailHeaderView.type_style_tv = Utils.findRequiredViewAsType(view, R.id.type_style_tv, "field 'type_style_tv'", TextView.class);
        musicDetailHeaderView.viewPager = Utils.findRequiredViewAsType(view, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        musicDetailHeaderView.mActionView = Utils.findRequiredViewAsType(view, R.id.action_view, "field 'mActionView'", ActionView.class);
        View findRequiredView = Utils.findRequiredView(view, R.id.left_img_bt, "method 'onClickLeftImg'");
        this.leftImgButton = findRequiredView;
        // Butter Knife's debouncing listener ignores further clicks until the main thread's next
        // pass, so a fast double tap calls onClickLeftImg once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                musicDetailHeaderView.onClickLeftImg();
            }
        });
        View findRequiredView2 = Utils.findRequiredView(view, R.id.right_img_bt, "method 'onClickRightImg'");
        this.rightImgButton = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                musicDetailHeaderView.onClickRightImg();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // target doubles as the bound flag: null means unbind already ran, which leads to the
        // exception at the end.
        MusicDetailHeaderView musicDetailHeaderView = this.target;
        if (musicDetailHeaderView != null) {
            this.target = null;
            musicDetailHeaderView.musicTitle = null;
            musicDetailHeaderView.type_jx_tv = null;
            musicDetailHeaderView.type_scene_tv = null;
            musicDetailHeaderView.type_dx_tv = null;
            musicDetailHeaderView.type_style_tv = null;
            musicDetailHeaderView.viewPager = null;
            musicDetailHeaderView.mActionView = null;
            // Clearing the listener matters because the anonymous listener captures the header
            // view and would keep it reachable through the button.
            this.leftImgButton.setOnClickListener(null);
            this.leftImgButton = null;
            this.rightImgButton.setOnClickListener(null);
            this.rightImgButton = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
