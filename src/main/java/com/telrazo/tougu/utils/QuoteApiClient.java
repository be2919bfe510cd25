/*
 * Follows the same singleton pattern as the OAuth client, but for ServiceApi on the quote base URL
 * with 20 s connect and read timeouts. getInstance creates the instance on its first call, and
 * later calls return that same instance.
 */
package com.telrazo.tougu.utils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.telrazo.tougu.api.ServiceApi;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuoteApiClient {
	private static QuoteApiClient instance = null;
	private ServiceApi api = null;

	private QuoteApiClient() {
		OkHttpClient httpClient = createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl(AppConstants.QUOTE_BASE_URL)//
				.build();

		api = retrofit.create(ServiceApi.class);
	}

	/**
	 * Without synchronization two threads could each see null and build separate clients.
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

	private OkHttpClient createHttpClient() {
		return new OkHttpClient.Builder()
				// 以请求的新副本继续请求链
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						// Passes an unchanged copy of the request, so this interceptor alters
						// nothing in the exchange.
						return chain.proceed(chain.request().newBuilder().build());
					}
				})
				// 超时设置与失败重试
				.connectTimeout(20L, TimeUnit.SECONDS)//
				.readTimeout(20L, TimeUnit.SECONDS)//
				.retryOnConnectionFailure(true)//
				.build();
	}
}
