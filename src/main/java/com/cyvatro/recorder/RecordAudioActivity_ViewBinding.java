/*
 * Connects the views of a RecordAudioActivity layout to the activity's fields, and later clears
 * them. The constructor looks up each view by resource id under a root view and stores it straight
 * on the activity. unbind nulls those same fields and drops the activity reference, so each
 * binding can be unbound only once. No listeners are attached here, so the only state kept between
 * the two calls is the target reference.
 */
package com.cyvatro.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvatro.R;
import com.cyvatro.ui.widget.TitleBar;

public class RecordAudioActivity_ViewBinding implements Unbinder {
    /**
     * The activity that receives the views. It is set by the constructor and nulled by unbind,
     * which treats null as the sign that it has already run.
     */
    private RecordAudioActivity target;

    @UiThread
    public RecordAudioActivity_ViewBinding(RecordAudioActivity target) {
        // Binds against the window's decor view, so each id is searched for in the activity's
        // whole view tree. Call it only after the content view is set; otherwise the required
        // lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecordAudioActivity_ViewBinding(RecordAudioActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id throws instead of leaving the field null, and the
        // quoted text names the field in that error. mRoot stays a plain View, while the others
        // are cast to the given widget class.
        target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
        target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBar'", TitleBar.class);
        target.mAudioStartStop = Utils.findRequiredViewAsType(source, R.id.audio_record_start_stop, "field 'mAudioStartStop'", ImageButton.class);
        target.mAudioPlayPause = Utils.findRequiredViewAsType(source, R.id.record_audio_play_pause, "field 'mAudioPlayPause'", ImageButton.class);
        target.mAudioOver = Utils.findRequiredViewAsType(source, R.id.record_audio_over, "field 'mAudioOver'", ImageButton.class);
        target.audio_timer = Utils.findRequiredViewAsType(source, R.id.audio_timer, "field 'audio_timer'", TextView.class);
        target.audio_maxtimer = Utils.findRequiredViewAsType(source, R.id.audio_maxtime, "field 'audio_maxtimer'", TextView.class);
        target.selectBgmLL = Utils.findRequiredViewAsType(source, R.id.record_audio_select_bgm, "field 'selectBgmLL'", LinearLayout.class);
        target.soundTrackTv = Utils.findRequiredViewAsType(source, R.id.record_audio_soundtrack, "field 'soundTrackTv'", TextView.class);
        target.soundMute = Utils.findRequiredViewAsType(source, R.id.record_sound_mute, "field 'soundMute'", ImageButton.class);
        target.soundPlus = Utils.findRequiredViewAsType(source, R.id.record_sound_plus, "field 'soundPlus'", ImageButton.class);
        target.soundSeekBar = Utils.findRequiredViewAsType(source, R.id.record_sound_seekbar, "field 'soundSeekBar'", SeekBar.class);
        target.mMicVisualContainer = Utils.findRequiredViewAsType(source, R.id.mic_visualizer_container, "field 'mMicVisualContainer'", RelativeLayout.class);
        target.audioPathTv = Utils.findRequiredViewAsType(source, R.id.audioPathTv, "field 'audioPathTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordAudioActivity target = this.target;
        // A second call throws here, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field drops the activity's hold on the views, so the activity no longer
        // refers to the layout after unbinding.
        target.mRoot = null;
        target.mTitleBar = null;
        target.mAudioStartStop = null;
        target.mAudioPlayPause = null;
        target.mAudioOver = null;
        target.audio_timer = null;
        target.audio_maxtimer = null;
        target.selectBgmLL = null;
        target.soundTrackTv = null;
        target.soundMute = null;
        target.soundPlus = null;
        target.soundSeekBar = null;
        target.mMicVisualContainer = null;
        target.audioPathTv = null;
    }
}
