/*
 * Lazily creates one shared Retrofit UserApi bound to the OAuth base URL. It uses Gson conversion
 * and an OkHttp client with 30 s connect and read timeouts that retries failed connections.
 * getInstance is synchronized, so concurrent first calls still construct a single instance, and
 * getApi returns that instance's interface.
 */
package com.telrazo.tougu.utils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.telrazo.tougu.api.UserApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OauthApiClient {
	private static OauthApiClient instance = null;
	private UserApi api = null;

	private OauthApiClient() {
		OkHttpClient httpClient = createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl(AppConstants.OAUTH_BASE_URL)//
				.build();

		// Retrofit generates the UserApi implementation once here, and every caller shares it.
		api = retrofit.create(UserApi.class);
	}

	public static synchronized OauthApiClient getInstance() {
		if (instance == null)
			instance = new OauthApiClient();
		return instance;
	}

	/**
	 * 返回创建好的Retrofit action client接口，方便调用。
	 *
	 * @return action调用接口
	 */
	public UserApi getApi() {
		return api;
	}

	/**
	 * 创建http客户端，使用系统默认的证书校验
	 *
	 * @return okHttpClient
	 */
	private OkHttpClient createHttpClient() {
		return new OkHttpClient.Builder()
				// 以请求的新副本继续请求链
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						// Rebuilds the request with no changes and passes it on, so the chain sees
						// the same URL, headers and body.
						return chain.proceed(chain.request().newBuilder().build());
					}
				})
				// 超时设置与失败重试
				.connectTimeout(30L, TimeUnit.SECONDS)//
				.readTimeout(30L, TimeUnit.SECONDS)//
				.retryOnConnectionFailure(true)//
				.build();
	}
}
