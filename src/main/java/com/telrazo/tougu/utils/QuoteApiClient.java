package com.telrazo.tougu.utils;

import a.ae;
import a.z;

import com.telrazo.tougu.api.ServiceApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuoteApiClient {
	private static QuoteApiClient instance = null;
	private ServiceApi api = null;

	/**
	 * Only getInstance calls this constructor. The trailing "/" after quotehandler keeps that path
	 * segment when Retrofit resolves relative endpoints.
	 */
	private QuoteApiClient() {
		z httpClient = createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl("https://quoteapi.example/quotehandler/")//
				.build();

		api = retrofit.create(ServiceApi.class);
	}

	/**
	 * synchronized so that only one instance and HTTP client is ever built, even when the first
	 * calls are concurrent.
	 */
	public static synchronized QuoteApiClient getInstance() {
		if (instance == null)
			instance = new QuoteApiClient();
		return instance;
	}

	/**
	 * 返回创建好的Retrofit action client接口，方便调用。
	 *
	 * @return action调用接口
	 */
	public ServiceApi getApi() {
		return api;
	}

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
				.a(20L, TimeUnit.SECONDS)//
				.b(20L, TimeUnit.SECONDS)//
				.c(true)//
				.c();
	}
}
