/*
 * Remembers the list type and content type from load() so that loadMore() can repeat the same
 * query with a cursor id. load() must come first, and setLastId must be called after each page, or
 * loadMore() asks again with the old cursor.
 */
package com.cyvatro.ui.audio;

import android.app.Activity;

import com.cyvatro.api.UserApi;
import com.cyvatro.response.AudioListResponse;
import com.raldano.kit.api.cache.Callback;

/**
 * The pages of an audio or article list (listType "Audio" or "Article") of one content type: load()
 * asks for the first page, loadMore() for the page after the last id that the caller set.
 */
public class AudioListLoader {
    private String listType;
    private int contentType;
    private String lastId = "0";

    public void load(Activity activity, String listType, int contentType, Callback<AudioListResponse> callback) {
        this.listType = listType;
        this.contentType = contentType;
        // The first page is always requested with cursor "0", but lastId is not reset here, so the
        // caller sets it from the new page.
        UserApi.INSTANCE.getResourceList(listType, contentType, "0", callback);
    }

    public void loadMore(Callback<AudioListResponse> callback) {
        UserApi.INSTANCE.getResourceList(listType, contentType, lastId, callback);
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
