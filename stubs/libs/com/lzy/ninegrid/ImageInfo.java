package com.lzy.ninegrid;

import java.io.Serializable;

/**
 * Stand-in for NineGridView's ImageInfo (com.lzy.ninegrid, not served): the thumbnail and the big
 * image of one grid cell.
 */
public class ImageInfo implements Serializable {
    public String thumbnailUrl;
    public String bigImageUrl;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
