/*
 * Receives JPush broadcasts and acts on each by its intent action. It stores the registration id;
 * it logs custom messages, notifications, rich-push callbacks and connection changes. When a
 * notification is opened, it reports the message as read to the server and then routes the user to
 * a screen. Before that dispatch, any extras whose JSON payload has type "videolist" trigger a
 * "ykt.refreshfee" broadcast, whatever the action. Server calls build a parameter map, sign the
 * action-specific keys with RequestSigner, add token and source, and run asynchronously through
 * Retrofit; screen routing happens in openPage from the callbacks.
 */
package com.telrazo.tougu.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telrazo.tougu.App;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.TouguStatus;
import com.telrazo.tougu.bean.Viewpoint;
import com.telrazo.tougu.ui.activity.LoginActivity;
import com.telrazo.tougu.ui.activity.MainActivity;
import com.telrazo.tougu.utils.AppConstants;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.utils.SimulateTradeClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Reassigned at the start of every onReceive; the private fetch methods read it, so they only
     * work after onReceive has set it.
     */
    private SimulateTradeClient apiHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        apiHelper = new SimulateTradeClient();
        Bundle bundle = intent.getExtras();
        // bundleToString returns an empty string for a null bundle, so this log line works even
        // without extras.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if (bundle != null) {
            try {
                // Runs for every action that carries extras; if the extra payload is absent, is
                // not JSON or lacks "type", the broad catch swallows the failure and the action
                // dispatch below still runs.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String type = json.getString("type");
                // A "videolist" payload tells listeners of "ykt.refreshfee" to refresh on every
                // action that carries it, whether the notification was only received or also
                // opened.
                if ("videolist".equals(type)) {
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("ykt.refreshfee");
                    context.sendBroadcast(refreshIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // Persisted under "regid" so the registration id outlives this broadcast.
            PrefsUtils.putString("regid",regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // getInt yields 0 when the extra is missing.
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            try {
                // getString throws JSONException if "type" or "msgid" is missing; the catch below
                // then skips both the read report and the page opening.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String type = json.getString("type");
                String msgid = json.getString("msgid");
                Map<String, String> parms = new HashMap<>();
                parms.put("action", "IaReadjigouPushMsg");
                parms.put("userid", PrefsUtils.getString("uid"));
                parms.put("msgid", msgid);
                // Only action, userid and msgid are signed; token and source are added afterwards
                // and are not covered by "encrypt".
                parms.put("encrypt", RequestSigner.signWithSecret(parms, new String[]{"action", "userid", "msgid"}, "SIGN_SECRET_PLACEHOLDER"));
                parms.put("token", PrefsUtils.getString("access_token"));
                parms.put("source", "jigou_android");
                // Both callbacks open the page, so navigation never waits on the read report
                // succeeding; type is captured as an effectively final local for the anonymous
                // callback.
                apiHelper.getApi().readPushMessage(parms).enqueue(new Callback<BaseCode>() {
                    @Override
                    public void onResponse(Call<BaseCode> call, Response<BaseCode> response) {
                        openPage(context, type);
                    }

                    @Override
                    public void onFailure(Call<BaseCode> call, Throwable t) {
                        openPage(context, type);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Logged-out users always go to LoginActivity, whatever the type. Logged-in users go to
     * MainActivity with the type passed as the "type" extra for the five list types. "tgidentify"
     * only refreshes the stored status and opens nothing, and unknown types do nothing.
     */
    private void openPage(Context context, String type) {
        Intent i = new Intent();
        App application = (App) context.getApplicationContext();
        boolean isLoggedIn = application.isLoggedIn();
        if (!isLoggedIn) {
            i.setClass(context, LoginActivity.class);
            // NEW_TASK is required because the receiver's context is not an Activity; CLEAR_TOP
            // removes activities stacked above an existing instance.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }else {
            switch (type) {
                case "tgidentify":
                    // No screen is started here; the status is stored asynchronously for later
                    // use.
                    fetchTouguStatus();
                    break;
                case "jnlist":
                    i.setClass(context, MainActivity.class);
                    i.putExtra("type", "jnlist");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case "videolist":
                    i.setClass(context, MainActivity.class);
                    i.putExtra("type", "videolist");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case "postvideo":
                    i.setClass(context, MainActivity.class);
                    i.putExtra("type", "postvideo");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case "jigouremind":
                    i.setClass(context, MainActivity.class);
                    i.putExtra("type", "jigouremind");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case "notanswer":
                    i.setClass(context, MainActivity.class);
                    i.putExtra("type", "notanswer");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                default:
                    break;
            }
        }
    }

    /**
     * Requests sell info and, on a success errNo, stores its status as an int under
     * "chargestatus"; error responses and failures change nothing.
     */
    private void fetchSellInfo() {
        Map<String, String> parms = new HashMap<>();
        parms.put("action", "IaDianjinSellInfo");
        parms.put("userid", PrefsUtils.getString("uid"));
        parms.put("encrypt", RequestSigner.signWithSecret(parms, new String[]{"action", "userid"}, "SIGN_SECRET_PLACEHOLDER"));
        parms.put("token", PrefsUtils.getString("access_token"));
        parms.put("source", "jigou_android");
        apiHelper.getApi().fetchViewpoint(parms).enqueue(new Callback<Viewpoint>() {
            @Override
            public void onResponse(Call<Viewpoint> call, Response<Viewpoint> response) {
                Viewpoint viewpoint = response.body();
                // body() is null for non-2xx responses, so the null check also covers HTTP errors.
                if (viewpoint != null && AppConstants.ERR_NO_SUCCESS == viewpoint.getErrNo()) {
                    PrefsUtils.putInt("chargestatus", viewpoint.getResult().getStatus());
                } else if (viewpoint != null && !TextUtils.isEmpty(viewpoint.getErrMsg())) {

                }

            }

            @Override
            public void onFailure(Call<Viewpoint> call, Throwable t) {

            }
        });
    }

    /**
     * Requests the user's status and stores it as a string under "status" when both the HTTP call
     * and errNo succeed; otherwise the old value stays.
     */
    private void fetchTouguStatus() {
        Map<String, String> parms = new HashMap<>();
        parms.put("action", "IaGetTouguStatus");
        parms.put("userid", PrefsUtils.getString("uid"));
        parms.put("encrypt", RequestSigner.signWithSecret(parms, new String[]{"action", "userid"}, "SIGN_SECRET_PLACEHOLDER"));
        parms.put("token", PrefsUtils.getString("access_token"));
        parms.put("source", "jigou_android");
        apiHelper.getApi().fetchTouguStatus(parms).enqueue(new Callback<TouguStatus>() {
            @Override
            public void onResponse(Call<TouguStatus> call, Response<TouguStatus> response) {
                if (response.isSuccessful()) {
                    TouguStatus touguStatus = response.body();
                    if (touguStatus != null && AppConstants.ERR_NO_SUCCESS == touguStatus.getErrNo()) {
                        PrefsUtils.putString("status", touguStatus.getResult().getStatus());
                    }
                }

            }

            @Override
            public void onFailure(Call<TouguStatus> call, Throwable t) {

            }
        });

    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle == null) {
            return sb.toString();
        }
        // The notification id is stored as an int and the connection flag as a boolean, so the
        // typed getters are used to log their real values; for example, an id of 42 logs
        // "value:42".
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
        }
        return sb.toString();
    }

}
