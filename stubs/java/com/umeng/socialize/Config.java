package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's global switches (com.umeng.socialize.Config). Only the flags
 * this app sets; the stand-in share does not read them.
 */
public class Config {
    public static boolean DEBUG = false;
    public static boolean isJumptoAppStore = false;
    public static boolean OpenEditor = false;
}
