package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng share SDK's work queue switch (com.umeng.socialize.common.QueuedWork).
 */
public class QueuedWork {
    public static boolean isUseThreadPool = true;
}
