package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK setup (com.umeng.commonsdk.UMConfigure).
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;

    /**
     * Empty here; Umeng's init starts the SDK and its statistics.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
