package com.telrazo.tougu.utils;

import a.ae;
import a.z;

import com.telrazo.tougu.api.UserApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OauthApiClient {
	private static OauthApiClient instance = null;
	private UserApi api = null;

	/**
	 * Only getInstance calls this constructor. The base URL ends with "/", which Retrofit requires
	 * for resolving relative endpoint paths.
	 */
	private OauthApiClient() {
		z httpClient = createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl("https://oauth.example/")//
				.build();

		api = retrofit.create(UserApi.class);
	}

	/**
	 * synchronized so that concurrent first calls still build only one instance and one HTTP
	 * client.
	 */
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
	private z createHttpClient() {
		return new z.a_2()
				// 以请求的新副本继续请求链
				.a(new a.w() {
					@Override
					public ae intercept(a.w.a_2 chain) throws IOException {
						return chain.a(chain.a().f().d());
					}
				})
				// 超时设置与失败重试
				.a(30L, TimeUnit.SECONDS)//
				.b(30L, TimeUnit.SECONDS)//
				.c(true)//
				.c();
	}
}
