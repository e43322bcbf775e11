/*
 * A LinearLayout that always lays its children out in a horizontal row; every constructor runs
 * setup, which sets that orientation after any XML attributes have been applied.
 */
package com.cyvatro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LevelImages extends LinearLayout {
    public LevelImages(Context context){
        super(context);

        setup(context);
    }

    public LevelImages(Context context, AttributeSet as){
        super(context, as);

        setup(context);
    }

    public LevelImages (Context context, AttributeSet as, int defStyleAttr){
        super(context, as, defStyleAttr);
        setup(context);
    }

    private void setup(Context ctx){
        setOrientation(HORIZONTAL);

    }
}
