/*
 * Gives the recorder its camera and its file paths. open picks a camera by facing, and
 * findBestSize picks the supported size with the smallest summed width and height gap to a wanted
 * one. Segment files have a fixed name per index under the app's video folder, so each new
 * recording reuses them, while a merged recording is named from the local clock to the second.
 */
package com.cyvatro.recorder;

import android.content.Context;
import android.hardware.Camera;

import com.cyvatro.app.AppContextProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Opens the cameras and names the video recorder's files (in the "video" folder of the app's
 * storage).
 */
public final class CameraFactory {
    /** The media type of videos, as in Android's camera guide (1 is images). */
    public static final int MEDIA_TYPE_VIDEO = 2;

    private CameraFactory() {
    }

    /**
     * The first camera facing that way (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT), else the
     * default camera.
     */
    public static Camera open(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera ids run from 0 to getNumberOfCameras() - 1, and one CameraInfo is refilled for
        // each id.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        // Reached when no camera faces that way, for example when asking for the front camera on a
        // device with only a back one.
        return Camera.open();
    }

    /**
     * The supported size nearest to width x height.
     */
    public static Camera.Size findBestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Ties keep the earlier size, and an empty list gives null. Example: for 1280x720,
            // 1920x1080 scores 640 + 360 = 1000 and 1280x960 scores 0 + 240 = 240, so 1280x960
            // wins.
            if (best == null || distance(size, width, height) < distance(best, width, height)) {
                best = size;
            }
        }
        return best;
    }

    private static int distance(Camera.Size size, int width, int height) {
        return Math.abs(size.width - width) + Math.abs(size.height - height);
    }

    /**
     * The file of the index-th segment of a recording; a later recording writes over it.
     */
    public static File getOutputMediaFile(int mediaType, int index) {
        // Index 3 of a video gives segment_3.mp4.
        return new File(getDir(AppContextProvider.getContext()), "segment_" + index + extension(mediaType));
    }

    /**
     * A new file, named by the time, for a recording's merged segments.
     */
    public static File getMergedOutputFile(Context context, int mediaType) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Two merges in the same second get the same name.
        return new File(getDir(context), "VID_" + time + extension(mediaType));
    }

    private static String extension(int mediaType) {
        // Any type other than MEDIA_TYPE_VIDEO gets .jpg.
        return mediaType == MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg";
    }

    private static File getDir(Context context) {
        File dir = new File(AppContextProvider.getStorageDir(context), "video");
        // Creates the folder and any missing parents on first use, and leaves an existing folder
        // as it is.
        dir.mkdirs();
        return dir;
    }
}
