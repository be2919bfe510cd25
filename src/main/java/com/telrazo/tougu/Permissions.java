package com.telrazo.tougu;

/**
 * The name carries the "com.telrazo.tougu" prefix, matching BuildConfig.APPLICATION_ID.
 */
public final class Permissions {
    public static final class JPushPermission {
        public static final String JPUSH_PERMISSION = "com.telrazo.tougu.permission.JPUSH_MESSAGE";
    }
}
