/*
 * Keeps a registration id and a push-stopped flag in this stub's own preferences. stopPush and
 * resumePush only flip that flag, while the JPush SDK stops and restarts its push service.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Stand-in for the JPush push service client (cn.jpush.android.api.JPushInterface), with only the
 * members this app calls. There is no push server here: init() gives this install a registration
 * id, kept in the stand-in's own preferences, and delivers it to the app as the REGISTRATION
 * broadcast its receiver handles. A push reaches the app the same way, as a broadcast of one of the
 * ACTION_* actions below with the EXTRA_* extras.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String KEY_REGID = "registration_id";
    private static final String KEY_STOPPED = "push_stopped";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The JPush SDK has its server assign the id. This stub makes one locally on the first call
     * (10 random bytes, 20 hex digits, cut to 19) and broadcasts it on every call.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REGID, "");
        if (regId.length() == 0) {
            byte[] bytes = new byte[10];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            regId = sb.substring(0, 19);
            prefs.edit().putString(KEY_REGID, regId).commit();
        }
        if (debugMode) {
            Log.d(TAG, "registered, id " + regId);
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
