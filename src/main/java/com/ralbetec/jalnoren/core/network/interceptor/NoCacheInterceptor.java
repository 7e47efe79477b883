/*
 * Bypasses OkHttp's cache both ways: FORCE_NETWORK on the request skips the lookup, and no-store
 * on the response keeps it from being stored.
 */
package com.ralbetec.jalnoren.core.network.interceptor;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 不使用缓存：请求总是走网络，响应不被保存
 */
public class NoCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build());
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "no-store")
                .build();
    }
}
