/*
 * Singleton holding one Retrofit.Builder that the setters configure and getRetrofit builds from,
 * with an RxJava2 call adapter added up front. setBaseUrl must be called before getRetrofit, since
 * Retrofit's build fails without a base URL.
 */
package com.ralbetec.jalnoren.core.network;

import okhttp3.OkHttpClient;

import com.ralbetec.jalnoren.core.util.Utils;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 获取RetrofitClient对象，单例，不能销毁
 */

public class RetrofitClient {

    private Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

    /**
     * Null until setOkClient is called; getRetrofit then falls back to HttpClient.
     */
    private OkHttpClient okHttpClient;

    private static volatile RetrofitClient instance;

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    {
        // Added first, so Retrofit consults it before any factory from addCallAdapterFactory.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    /**
     * 设置基准Url
     */
    public RetrofitClient setBaseUrl(String baseUrl) {
        retrofitBuilder.baseUrl(baseUrl);
        return this;
    }

    /**
     * 设置OkClient
     *
     * @param okHttpClient OkhttpClient
     */
    public RetrofitClient setOkClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        // The builder gets the client now as well, though getRetrofit sets it again on every
        // build.
        retrofitBuilder.client(okHttpClient);
        return this;
    }

    /**
     * 设置CallAdapter的Factory
     *
     * @param callAdapterFactory CallAdapter
     */
    public RetrofitClient addCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        Utils.checkNotNull(callAdapterFactory, "call adapter factory == null");
        retrofitBuilder.addCallAdapterFactory(callAdapterFactory);
        return this;
    }

    /**
     * 设置数据转换的factory
     *
     * @param converterFactory 数据转换factory
     */
    public RetrofitClient addConverterFactory(Converter.Factory converterFactory) {
        Utils.checkNotNull(converterFactory, "convert factory == null");
        // Each call appends another factory, and the added converter factories are tried in the
        // order they were added.
        retrofitBuilder.addConverterFactory(converterFactory);
        return this;
    }

    /**
     * Without its own client, each call asks HttpClient for a freshly built OkHttpClient, so the
     * cache mode current at that moment applies.
     */
    public Retrofit getRetrofit() {
        // A client given to setOkClient is used; without one, the client from HttpClient. Each call
        // builds a new Retrofit from the shared builder.
        return retrofitBuilder
                .client(null != okHttpClient ? okHttpClient : HttpClient.getInstance().getOkHttpClient())
                .build();
    }

}
