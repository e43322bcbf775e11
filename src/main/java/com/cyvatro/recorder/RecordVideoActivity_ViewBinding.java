/*
 * Wires the recording screen of a RecordVideoActivity. It looks up the views, stores them on the
 * activity's fields, and routes clicks on five buttons to the activity's handler methods. The
 * constructor also keeps each clickable view in a field of its own, so that unbind can detach the
 * listeners later. unbind first clears the activity's fields, then removes each listener and
 * forgets the saved view. A binding is single-use: any call to unbind after the first throws.
 */
package com.cyvatro.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvatro.R;

public class RecordVideoActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, and that null is the flag that rejects a repeated unbind.
     */
    private RecordVideoActivity target;

    /**
     * The clickable views are kept here as well as on the activity, so unbind can still reach them
     * to remove listeners after the activity's fields are nulled.
     */
    private View captureButtonView;
    private View doneButtonView;
    private View cancelButtonView;
    private View switchButtonView;
    private View flashButtonView;

    @UiThread
    public RecordVideoActivity_ViewBinding(RecordVideoActivity target) {
        // Binds against the window's decor view, so the content view must already be set, or the
        // required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordVideoActivity_ViewBinding(final RecordVideoActivity target, View source) {
        this.target = target;

        View view;
        // A view that both fills a field and gets a listener is found first and cast afterwards.
        // The description names both the field and the method, so a missing id reports both uses.
        view = Utils.findRequiredView(source, R.id.button_capture, "field 'captureButton' and method 'onCaptureClick'");
        target.captureButton = Utils.castView(view, R.id.button_capture, "field 'captureButton'", ImageButton.class);
        captureButtonView = view;
        // DebouncingOnClickListener ignores clicks that come in quick succession, and this is
        // shared across every such listener. A rapid double tap therefore runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on here. The cancel, switch and flash handlers below
                // take no argument.
                target.onCaptureClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_done, "field 'doneButton' and method 'onDoneClick'");
        target.doneButton = Utils.castView(view, R.id.button_done, "field 'doneButton'", ImageButton.class);
        doneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'cancelButton' and method 'onCancelClicked'");
        target.cancelButton = Utils.castView(view, R.id.btn_cancel, "field 'cancelButton'", ImageButton.class);
        cancelButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_switch_camera, "field 'switchButton' and method 'switchCamera'");
        target.switchButton = Utils.castView(view, R.id.btn_switch_camera, "field 'switchButton'", ImageButton.class);
        switchButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_flash, "field 'flashButton' and method 'onToggleFlash'");
        target.flashButton = Utils.castView(view, R.id.btn_flash, "field 'flashButton'", ImageButton.class);
        flashButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onToggleFlash();
            }
        });
        // These views only fill fields and get no listeners, so no extra reference to them is
        // kept.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.mPreview = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'mPreview'", TextureView.class);
        // ProgressView is resolved from this package without an import.
        target.mProgressView =
                Utils.findRequiredViewAsType(source, R.id.progress_recorder, "field 'mProgressView'", ProgressView.class);
        target.mNotice = Utils.findRequiredViewAsType(source, R.id.notice, "field 'mNotice'", TextView.class);
        target.mMinRecordTime = Utils.findRequiredViewAsType(source, R.id.min_record_time, "field 'mMinRecordTime'", TextView.class);
        target.mCurrentRecordTime =
                Utils.findRequiredViewAsType(source, R.id.current_record_time, "field 'mCurrentRecordTime'", TextView.class);
        target.mMaxRecordTime = Utils.findRequiredViewAsType(source, R.id.max_record_time, "field 'mMaxRecordTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before anything else, so the check above catches every later call.
        this.target = null;

        target.captureButton = null;
        target.doneButton = null;
        target.cancelButton = null;
        target.switchButton = null;
        target.flashButton = null;
        target.title = null;
        target.mPreview = null;
        target.mProgressView = null;
        target.mNotice = null;
        target.mMinRecordTime = null;
        target.mCurrentRecordTime = null;
        target.mMaxRecordTime = null;

        // Listeners are removed through the saved views because the activity's fields were just
        // nulled. Removing them also drops each listener's captured reference to the activity.
        captureButtonView.setOnClickListener(null);
        captureButtonView = null;
        doneButtonView.setOnClickListener(null);
        doneButtonView = null;
        cancelButtonView.setOnClickListener(null);
        cancelButtonView = null;
        switchButtonView.setOnClickListener(null);
        switchButtonView = null;
        flashButtonView.setOnClickListener(null);
        flashButtonView = null;
    }
}
