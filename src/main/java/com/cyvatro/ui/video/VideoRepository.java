/*
 * fetch records the content type and asks for the first page with "0" as the id; fetchMore reuses
 * that type with the stored last id. The caller updates lastId from each page it gets, and until
 * fetch runs, contentType is 0. Both requests go through UserApi with the resource type "Video".
 */
package com.cyvatro.ui.video;

import android.app.Activity;

import com.cyvatro.api.UserApi;
import com.cyvatro.response.AudioListResponse;
import com.raldano.kit.api.cache.Callback;

/**
 * The pages of the video list of one content type: fetch() asks for the first page, fetchMore() for
 * the page after the last id that the caller set.
 */
public class VideoRepository {
    private static final String RESOURCE_TYPE = "Video";

    private int contentType;
    /**
     * Starts as "0", the same id fetch uses for the first page.
     */
    private String lastId = "0";

    public void fetch(Activity activity, int contentType, Callback<AudioListResponse> callback) {
        this.contentType = contentType;
        UserApi.INSTANCE.getResourceList(RESOURCE_TYPE, contentType, "0", callback);
    }

    public void fetchMore(Callback<AudioListResponse> callback) {
        UserApi.INSTANCE.getResourceList(RESOURCE_TYPE, contentType, lastId, callback);
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
