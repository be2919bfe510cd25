package com.umeng.commonsdk.statistics.common;

import android.util.Log;

/**
 * Stand-in for the Umeng common SDK's logger (com.umeng.commonsdk.statistics.common.MLog).
 */
public class MLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
