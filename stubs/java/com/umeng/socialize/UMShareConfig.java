package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's per-share options (com.umeng.socialize.UMShareConfig).
 */
public class UMShareConfig {
    private int sinaAuthType;

    public void setSinaAuthType(int type) {
        sinaAuthType = type;
    }
}
