/*
 * Each constant loads its labels from a string-array resource when the enum is first used, so
 * AppContextProvider must already hold a context by then; after that the arrays stay fixed for the
 * life of the process.
 */
package com.cyvatro.ui.music;

import com.cyvatro.R;
import com.cyvatro.app.AppContextProvider;

/**
 * The four music search filters. A label's position is the filter's index in the search; label 0
 * clears the filter.
 */
public enum MusicType {
    type_dx(R.array.music_type_dx_labels),
    type_jx(R.array.music_type_jx_labels),
    type_style(R.array.music_type_style_labels),
    type_scene(R.array.music_type_scene_labels);

    public final String[] labels;

    MusicType(int labelsRes) {
        labels = AppContextProvider.getContext().getResources().getStringArray(labelsRes);
    }
}
