package com.lzy.ninegrid.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * Stand-in for NineGridView's NineGridViewClickAdapter (com.lzy.ninegrid, not served): a tap shows
 * the tapped big image full screen (a dialog; a tap closes it). The app's copy of the library takes
 * the post's content type first; the stand-in shows every type alike.
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {
    public NineGridViewClickAdapter(int type, Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // Only the tapped image is shown and there is no swiping to the others, unlike
        // NineGridViewClickAdapter, which opens a preview screen that pages through every image of
        // the grid.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        Glide.with(context).load(imageInfo.get(index).bigImageUrl).into(imageView);
        dialog.show();
    }
}
