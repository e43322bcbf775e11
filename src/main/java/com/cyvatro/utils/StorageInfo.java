/*
 * Queries the storage folder's volume on each call through KeyboardUtils and packs both numbers
 * into a Bundle.
 */
package com.cyvatro.utils;

import android.content.Context;
import android.os.Bundle;

import com.cyvatro.app.AppContextProvider;

/**
 * Free and total bytes of the volume that holds the app's storage folder (where recordings go).
 */
public class StorageInfo {

    /**
     * A bundle with the Long values "aviable_size" and "total_size", in bytes.
     */
    public Bundle getStorageInfo(Context context) {
        // A path that names no partition gives 0 for both values.
        String path = AppContextProvider.getStorageDir(context).getPath();
        Bundle bundle = new Bundle();
        bundle.putLong("aviable_size", KeyboardUtils.getUsableSpace(path));
        bundle.putLong("total_size", KeyboardUtils.getTotalSpace(path));
        return bundle;
    }
}
