/*
 * Passes the picked video's path to BackgroudService.startCompress and does nothing more itself.
 */
package com.cyvatro.upload;

import android.app.Activity;

import com.cyvatro.service.BackgroudService;

/**
 * Uploads a video picked from the phone: it is compressed first in the background (its
 * notification opens the preview, from which the video is published).
 */
public class FileUploader {

    public static void upload(Activity activity, String path) {
        BackgroudService.startCompress(activity, path);
    }
}
