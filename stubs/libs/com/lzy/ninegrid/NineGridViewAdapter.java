package com.lzy.ninegrid;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for NineGridView's NineGridViewAdapter (com.lzy.ninegrid, not served): the images of a
 * grid and what a tap on one does.
 */
public abstract class NineGridViewAdapter {
    protected Context context;
    private final List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
    }
}
