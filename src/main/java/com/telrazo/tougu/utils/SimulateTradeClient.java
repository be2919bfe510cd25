/*
 * Builds a ServiceApi for the simulated trade base URL. Unlike the quote and OAuth clients it is
 * not a singleton, so each new instance creates its own OkHttp client and Retrofit. Its client
 * logs full requests and responses, adds TokenRefreshInterceptor, and uses 20 s timeouts with
 * connection retry.
 */
package com.telrazo.tougu.utils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.util.Log;

import com.telrazo.tougu.api.ServiceApi;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 用于客户端模拟交易系统。
 */
public class SimulateTradeClient {
	private ServiceApi api = null;

	public SimulateTradeClient() {
		OkHttpClient httpClient = this.createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl(AppConstants.SIMULATE_TRADE_BASE_URL)//
				.build();

		api = retrofit.create(ServiceApi.class);
	}

	/**
	 * 返回创建好的Retrofit action client接口，方便调用。
	 *
	 * @return action调用接口
	 */
	public ServiceApi getApi() {
		return api;
	}

	/**
	 * 创建带日志的http客户端，使用系统默认的证书校验
	 *
	 * @return okHttpClient
	 */
	private OkHttpClient createHttpClient() {
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
			@Override
			public void log(String message) {
				// Each log line goes to Logcat at info level under the tag RetrofitLog.
				Log.i("RetrofitLog", "retrofitBack = " + message);
			}
		});
		// BODY level logs the headers and bodies of every request and response.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

		// OkHttp runs application interceptors in the order they are added, so logging sees the
		// request before TokenRefreshInterceptor does and sees the response after that interceptor
		// returns it.
		return new OkHttpClient.Builder()//
				.addInterceptor(interceptor)//
				.addInterceptor(new TokenRefreshInterceptor())//
				// 超时设置与失败重试
				.connectTimeout(20L, TimeUnit.SECONDS)//
				.readTimeout(20L, TimeUnit.SECONDS)//
				.retryOnConnectionFailure(true)//
				.build();
	}
}
