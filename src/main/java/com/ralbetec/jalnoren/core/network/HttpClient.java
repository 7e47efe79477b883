/*
 * Singleton holding one OkHttpClient.Builder that every client is built from. The instance
 * initializer sets 10-second read, write and connect timeouts and adds a NetworkInterceptor. The
 * chainable setters change that same builder, so they affect every client built afterwards.
 * getOkHttpClient fits the cache-related interceptors to the current CacheClient mode, sets up a
 * disk cache in DEFAULT mode, and builds a new client on each call.
 */
package com.ralbetec.jalnoren.core.network;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.ralbetec.jalnoren.core.CommonApplication;
import com.ralbetec.jalnoren.core.network.cache.model.CacheMode;
import com.ralbetec.jalnoren.core.network.interceptor.CacheInterceptor;
import com.ralbetec.jalnoren.core.network.interceptor.NetworkInterceptor;
import com.ralbetec.jalnoren.core.network.interceptor.NoCacheInterceptor;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HttpClient，用来创建okhttpclient的包装类，单例不能销毁
 * <p>
 * 基于okhttp3
 */

public class HttpClient {

    /**
     * Created lazily on the first DEFAULT-mode build and reused afterwards, so later changes to
     * the cache directory or maximum size do not affect it.
     */
    private Cache cache;
    private OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile HttpClient instance;

    /**
     * Seconds, as the initializer passes TimeUnit.SECONDS.
     */
    private static final int DEFAULT_READ_TIMEOUT = 10;
    private static final int DEFAULT_WRITE_TIMEOUT = 10;
    private static final int DEFAULT_CONNECT_TIMEOUT = 10;

    //定义拦截器，添加到okhttp中
    {
        //超时时间
        clientBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        // getOkHttpClient removes only NoCacheInterceptor and CacheInterceptor, so this
        // interceptor stays on every built client.
        clientBuilder.addInterceptor(new NetworkInterceptor());
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {

        // Each call adds interceptors to the same builder. Those of an earlier cache mode or cache
        // time are taken off first, so the current ones take effect, and the duplicate check keeps
        // repeated calls from stacking them.
        for (List<Interceptor> list : Arrays.asList(clientBuilder.interceptors(), clientBuilder.networkInterceptors())) {
            for (Iterator<Interceptor> iterator = list.iterator(); iterator.hasNext(); ) {
                Interceptor interceptor = iterator.next();
                if (interceptor instanceof NoCacheInterceptor || interceptor instanceof CacheInterceptor) {
                    iterator.remove();
                }
            }
        }
        switch (CacheClient.getInstance().getCacheMode()) {
            // The same NoCacheInterceptor instance is added both as an application and as a
            // network interceptor.
            case NO_CACHE: {
                NoCacheInterceptor noCacheInterceptor = new NoCacheInterceptor();
                addInterceptor(noCacheInterceptor);
                addNetworkInterceptor(noCacheInterceptor);
                break;
            }
            case DEFAULT: {
                //设置Http缓存
                if (cache == null) {
                    // When RetrofitServiceManager gives no directory, a rxHttpCacheData folder in
                    // the app cache directory is used, which needs CommonApplication to be
                    // attached.
                    File cacheFile = RetrofitServiceManager.getInstance().getCacheDirectory();//获取缓存目录
                    if (cacheFile == null) {
                        cacheFile = new File(CommonApplication.getContext().getCacheDir(), "rxHttpCacheData");
                    }
                    // mkdirs also creates missing parents. The Cache below gets the larger of
                    // 5242880 bytes and the configured maximum: 1048576 becomes 5242880, while
                    // 10485760 stays.
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs();
                    }
                    // 缓存大小至少为 5MB
                    cache = new Cache(cacheFile, Math.max(5242880L, RetrofitServiceManager.getInstance().getCacheMaxSize()));
                }
                //设置缓存策略
                addNetworkInterceptor(new CacheInterceptor(CacheClient.getInstance().getCacheTime())).cache(cache);
                // DEFAULT mode is the only one that adds a CacheInterceptor, as a network
                // interceptor built with CacheClient's cache time, and the only one that sets the
                // builder's cache.
                break;
            }
            // These modes add only the application-level NoCacheInterceptor; no network
            // interceptor or cache is added here.
            case FIRSTREMOTE:
            case FIRSTCACHE:
            case ONLYREMOTE:
            case ONLYCACHE:
            case CACHEANDREMOTE:
            case CACHEANDREMOTEDISTINCT: {
                NoCacheInterceptor noCacheInterceptor = new NoCacheInterceptor();
                addInterceptor(noCacheInterceptor);
                break;
            }
            default:
                break;
        }

        // Builds a new OkHttpClient from the builder's current state on every call.
        return clientBuilder.build();
    }

    /**
     * 设置应用拦截器，可设置多个，同类拦截器只添加一次
     */
    public HttpClient addInterceptor(Interceptor interceptor) {
        // Duplicates are matched by simple class name, so a second instance of a class already
        // present is dropped even if configured differently, as is a different class sharing that
        // simple name.
        List<Interceptor> interceptors = clientBuilder.interceptors();
        for (Interceptor interceptorTemp : interceptors) {
            String interceptorName = interceptorTemp.getClass().getSimpleName();
            String tag = interceptor.getClass().getSimpleName();
            if (interceptorName.equals(tag)) {
                return this;
            }
        }
        clientBuilder.addInterceptor(interceptor);
        return this;
    }

    /**
     * 设置网络拦截器，可设置多个，同类拦截器只添加一次
     */
    public HttpClient addNetworkInterceptor(Interceptor interceptor) {
        // Same name-based duplicate check, applied to the network interceptor list.
        List<Interceptor> interceptors = clientBuilder.networkInterceptors();
        for (Interceptor interceptorTemp : interceptors) {
            String interceptorName = interceptorTemp.getClass().getSimpleName();
            String tag = interceptor.getClass().getSimpleName();
            if (interceptorName.equals(tag)) {
                return this;
            }
        }
        clientBuilder.addNetworkInterceptor(interceptor);
        return this;
    }

    /**
     * 设置缓存
     */
    public HttpClient cache(Cache cache) {
        // In DEFAULT mode getOkHttpClient installs its own disk cache, replacing a cache set here.
        clientBuilder.cache(cache);
        return this;
    }

    /**
     * 设置读取超时时间
     */
    public HttpClient readTimeout(long timeout, TimeUnit unit) {
        // Overrides the 10-second default for clients built after this call.
        clientBuilder.readTimeout(timeout, unit);
        return this;
    }

    /**
     * 设置写入超时时间
     */
    public HttpClient writeTimeout(long timeout, TimeUnit unit) {
        clientBuilder.writeTimeout(timeout, unit);
        return this;
    }

    /**
     * 设置连接超时时间
     */
    public HttpClient connectTimeout(long timeout, TimeUnit unit) {
        clientBuilder.connectTimeout(timeout, unit);
        return this;
    }

    /**
     * 设置https的SSLSocketFactory
     */
    public HttpClient sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        return this;
    }

    /**
     * https的全局访问规则
     */
    public HttpClient hostnameVerifier(HostnameVerifier hostnameVerifier) {
        clientBuilder.hostnameVerifier(hostnameVerifier);
        return this;
    }

}
