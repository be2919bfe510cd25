package com.telrazo.tougu.utils;

import a.ac;
import a.ae;
import a.af;
import a.x;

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

public class TokenRefreshInterceptor implements a.w {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @Override
    public ae intercept(a.w.a_2 chain) throws IOException {
        ac request = chain.a();
        ae proceed = chain.a(request);
        af responseBody = proceed.h();
        b.e source = responseBody.source();
        source.b(Long.MAX_VALUE); // Buffer the entire body.
        b.c buffer = source.b();
        Charset charset = UTF8_CHARSET;
        x contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.a(UTF8_CHARSET);
        }
        assert charset != null;
        String content = buffer.D().a(charset);
        Log.e("net", "" + content);
        ac.a_2 newBuilder = request.f();
        Gson gson = new Gson();
        try {
            ErrorCode code = gson.fromJson(content, ErrorCode.class);
            boolean isTimeout = false;
            if (!TextUtils.isEmpty(code.getReturncode())) {
                isTimeout = "1061".equals(code.getReturncode()) && !code.getReturnmsg().contains("失效");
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
                if (response.isSuccessful()) {
                    RefreshToken body = response.body();
                    if (body != null&&"0000".equals(body.getReturncode())) {
                        //更新SP保存的时间戳
                            String s = String.valueOf(System.currentTimeMillis());
                            PrefsUtils.putString2("refreshtoken_validtime", s);
                        RefreshToken.ReturnobjectBean returnobject = body.getReturnobject();
                        //保存本次获取的AccessToken&RefreshToken
                        PrefsUtils.putString2("access_token", returnobject.getAccess_token());
                        PrefsUtils.putString2("refresh_token", returnobject.getRefresh_token());
                        PrefsUtils.putInt2("expires_in", returnobject.getExpires_in());
                            a.s.a_2 build = new a.s.a_2();
                            a.s formBody = (a.s) request.d();
                            if (formBody != null) {
                                for (int i = 0; i < formBody.a(); i++) {
                                    if ("token".equals(formBody.a(i))||"access_token".equals(formBody.a(i))||"accesstoken".equals(formBody.a(i))) {
                                        build.b(formBody.a(i),returnobject.getAccess_token());
                                    }else {
                                        build.b(formBody.a(i), formBody.c(i));

                                    }
                                }
                                ac build1 = newBuilder.a(request.b(), build.a()).d();
                                proceed = chain.a(build1);
                            }

                    } else {
                        //如果刷新码也过期了,就清空本地登录信息,跳转到登录页
                        PrefsUtils.clearAll();
                        App.reset();
                        JPushInterface.clearAllNotifications(App.getInstance());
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
