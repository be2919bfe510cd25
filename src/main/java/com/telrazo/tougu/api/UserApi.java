/*
 * Declares the account endpoints: registration codes, register, login, password reset, token
 * refresh and photo upload. Each has its own path, and every call is form-encoded except the
 * multipart photo upload.
 */
package com.telrazo.tougu.api;

import okhttp3.MultipartBody;

import com.telrazo.tougu.bean.personal.Code;
import com.telrazo.tougu.bean.personal.Login;
import com.telrazo.tougu.bean.personal.RefreshToken;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserApi {

    //获取注册验证码
    @FormUrlEncoded
    @POST("users/getregistrationcodenew")
    Call<Code> requestRegistrationCode(@FieldMap Map<String, String> params);

    //验证验证码
    @FormUrlEncoded
    @POST("users/checkvalidationcode")
    Call<Code> checkValidationCode(@FieldMap Map<String, String> params);

    //注册
    @FormUrlEncoded
    @POST("users/register")
    Call<Code> register(@FieldMap Map<String, String> params);

    //登录
    @FormUrlEncoded
    @POST("login/userlogin")
    Call<Login> login(@FieldMap Map<String, String> params);

    //忘记密码
    @FormUrlEncoded
    @POST("users/forgotpasswordnew")
    Call<Code> forgotPassword(@FieldMap Map<String, String> params);

    //重置密码
    @FormUrlEncoded
    @POST("users/resetpassword")
    Call<Code> resetPassword(@FieldMap Map<String, String> params);

    /**
     * Posts the refresh fields to its own path and parses the reply as RefreshToken.
     */
    @FormUrlEncoded
    @POST("login/updatetoken")
    Call<RefreshToken> refreshToken(@FieldMap Map<String, String> params);

    /**
     * The photo goes as one multipart part, and the access token travels in the URL query instead
     * of the body.
     */
    @Multipart
    @POST("users/updatephoto")
    Call<Code> uploadPhoto(@Part MultipartBody.Part photo, @Query("access_token") String token);
}
