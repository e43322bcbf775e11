package com.mabeijianxi.smallvideorecord2;

import android.os.Build;

/**
 * Stand-in for small-video-record2's DeviceUtils (com.mabeijianxi, not served): whether the device
 * is a ZTE, whose external storage sits elsewhere.
 */
public class DeviceUtils {
    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("zte");
    }
}
