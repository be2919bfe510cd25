package com.telrazo.tougu.utils;

import a.z;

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

	/**
	 * This is not a singleton: every construction builds its own HTTP client and Retrofit
	 * instance.
	 */
	public SimulateTradeClient() {
		z httpClient = this.createHttpClient();

		Retrofit retrofit = new Retrofit.Builder()//
				.client(httpClient)//
				.addConverterFactory(GsonConverterFactory.create())//
				.baseUrl("https://trade.example/simulatetrade/")//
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
	private z createHttpClient() {
		// Every message handed to this callback is written to logcat at info level under the tag
		// "RetrofitLog".
		a.b.a_2 interceptor = new a.b.a_2(new a.b.a_2.b_2() {
			@Override
			public void a(String message) {
				Log.i("RetrofitLog", "retrofitBack = " + message);
			}
		});
		interceptor.a(a.b.a_2.a_3.BODY);

		return new z.a_2()//
				.a(interceptor)//
				.a(new TokenRefreshInterceptor())//
				// 超时设置与失败重试
				.a(20L, TimeUnit.SECONDS)//
				.b(20L, TimeUnit.SECONDS)//
				.c(true)//
				.c();
	}
}
