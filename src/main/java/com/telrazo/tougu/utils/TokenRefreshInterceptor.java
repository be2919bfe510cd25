/*
 * An OkHttp interceptor that parses every response body as JSON into ErrorCode. When the error
 * fields signal an expired token, it refreshes the OAuth token and replays the request once. The
 * refresh call runs synchronously through OauthApiClient, and the new tokens are saved in
 * PrefsUtils for later requests. A form request is rebuilt with the new access token in its token
 * fields. When the refresh is refused, stored data is cleared and LoginActivity is started as a
 * new task.
 */
package com.telrazo.tougu.utils;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telrazo.tougu.App;
import com.telrazo.tougu.bean.personal.ErrorCode;
import com.telrazo.tougu.bean.personal.RefreshToken;
import com.telrazo.tougu.ui.activity.LoginActivity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class TokenRefreshInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @Override
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        okhttp3.Response proceed = chain.proceed(request);
        ResponseBody responseBody = proceed.body();
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        Charset charset = UTF8_CHARSET;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8_CHARSET);
        }
        assert charset != null;
        // Reading from a clone leaves the body unconsumed, so the returned Response still carries
        // the full body for later readers.
        String content = buffer.clone().readString(charset);
        Log.e("net", "" + content);
        Request.Builder newBuilder = request.newBuilder();
        Gson gson = new Gson();
        try {
            // An empty body parses to null and is passed through unchanged. A body that is not a
            // JSON object throws JsonSyntaxException, which is caught below, and the original
            // response is returned.
            ErrorCode code = gson.fromJson(content, ErrorCode.class);
            if (code == null) {
                return proceed;
            }
            boolean isTimeout = false;
            if (!TextUtils.isEmpty(code.getReturncode())) {
                // A returncode of 1061 counts as expired unless the message contains 失效. An errNo
                // of 410 counts as expired whatever the returncode says.
                isTimeout = "1061".equals(code.getReturncode()) && (code.getReturnmsg() == null || !code.getReturnmsg().contains("失效"));
            }
            isTimeout = (410 == code.getErrNo() || isTimeout);
            if (isTimeout) {
                String refreshToken = PrefsUtils.getString("refresh_token");

                Map<String, String> maps = new HashMap<>();
                maps.put("client_id", "YOUR_CLIENT_ID");
                maps.put("client_secret", "YOUR_CLIENT_SECRET");
                maps.put("grant_type", "refresh_token");
                maps.put("refresh_token", refreshToken);
                // hit refresh token api
                Response<RefreshToken> response = OauthApiClient.getInstance().getApi().refreshToken(maps).execute();
                // execute blocks this thread until the refresh call answers. A refresh with a
                // non-2xx status leaves the original response to be returned unchanged.
                if (response.isSuccessful()) {
                    RefreshToken body = response.body();
                    // Only a returncode of 0000 counts as a successful refresh; any other code, or
                    // a missing body, falls through to the logout branch.
                    if (body != null&&"0000".equals(body.getReturncode())) {
                        //更新SP保存的时间戳
                            String s = String.valueOf(System.currentTimeMillis());
                            // Records the time of this refresh in epoch milliseconds.
                            PrefsUtils.putString("refreshtoken_validtime", s);
                        RefreshToken.ReturnobjectBean returnobject = body.getReturnobject();
                        //保存本次获取的AccessToken&RefreshToken
                        PrefsUtils.putString("access_token", returnobject.getAccess_token());
                        PrefsUtils.putString("refresh_token", returnobject.getRefresh_token());
                        PrefsUtils.putInt("expires_in", returnobject.getExpires_in());
                            FormBody.Builder build = new FormBody.Builder();
                            FormBody formBody = (FormBody) request.body();
                            // A request without a body is not retried, and the original response
                            // is returned.
                            if (formBody != null) {
                                for (int i = 0; i < formBody.size(); i++) {
                                    // Names are compared in their encoded form. Fields named
                                    // token, access_token or accesstoken receive the new access
                                    // token, and all other fields are copied unchanged in their
                                    // original order.
                                    if ("token".equals(formBody.encodedName(i))||"access_token".equals(formBody.encodedName(i))||"accesstoken".equals(formBody.encodedName(i))) {
                                        build.addEncoded(formBody.encodedName(i),returnobject.getAccess_token());
                                    }else {
                                        build.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));

                                    }
                                }
                                Request build1 = newBuilder.method(request.method(), build.build()).build();
                                // The retried response replaces the first one and is not checked
                                // again, so a second expiry is returned as it stands.
                                proceed = chain.proceed(build1);
                            }

                    } else {
                        //如果刷新码也过期了,就清空本地登录信息,跳转到登录页
                        PrefsUtils.clearAll();
                        App.reset();
                        JPushInterface.clearAllNotifications(App.getInstance());
                        // NEW_TASK is required because the application context, not an Activity,
                        // starts the login screen, and CLEAR_TASK removes the existing back stack.
                        Intent loginIntent = new Intent(App.getInstance(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        App.getInstance().startActivity(loginIntent);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return proceed;
    }
}
