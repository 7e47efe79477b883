/*
 * Rewrites the caching headers of every response so OkHttp's cache keeps it for cacheTime seconds,
 * whatever the server sent.
 */
package com.ralbetec.jalnoren.core.network.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 网络拦截器：响应按给定的缓存时间（秒）缓存
 */
public class CacheInterceptor implements Interceptor {

    private final long cacheTime;

    public CacheInterceptor(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request()).newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + cacheTime)
                .build();
    }
}
