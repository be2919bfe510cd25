/*
 * Names the device as its manufacturer and model, joined by a space.
 */
package com.cjt2325.cameralibrary.util;

import android.os.Build;

/**
 * Stand-in for the camera library's device helper (com.cjt2325.cameralibrary.util.DeviceUtil).
 */
public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
