/*
 * Makes OkHttp answer only from its cache while the device reports no connected network, so an
 * offline call gets cached data or fails without trying the network.
 */
package com.ralbetec.jalnoren.core.network.interceptor;

import android.content.Context;

import com.ralbetec.jalnoren.core.CommonApplication;
import com.ralbetec.jalnoren.core.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 没有网络时只从缓存读取
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Context context = CommonApplication.getContext();
        // Before the application context is available the request passes through unchanged.
        if (context != null && NetworkUtils.getConnectedNetwork(context) == null) {
            // With FORCE_CACHE and no usable cache entry, OkHttp returns a 504 response instead of
            // going to the network.
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
