/*
 * Holds string constants shared across the app: a success code, a platform tag, key names for
 * token, user, signature and client fields, and the client identifier and signing key values.
 */
package com.telrazo.tougu.utils;

public class Constants {
	public static final String SUCCESS_CODE = "0000";
	/**
	 * android平台下
	 */
	public static final String APP_PLATFORM = "ykt_android";

    /**
     * 来源
     */
    public static final String KEY_SOURCE = "source";

    /**
     * Everything from here down to KEY_CLIENT_ID is a key name, and CLIENT_ID and
     * CLIENT_SIGNING_KEY are the two values rather than names.
     */
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRES_IN = "expires_in";
    public static final String KEY_REFRESH_TOKEN_VALID_TIME = "refreshtoken_validtime";
    public static final String KEY_UID = "uid";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SIGNING_KEY = "YOUR_CLIENT_SECRET";
}
