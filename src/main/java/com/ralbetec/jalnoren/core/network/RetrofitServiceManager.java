/*
 * Lazy singleton that registers a Gson converter on the shared RetrofitClient and then builds
 * Retrofit service proxies from it, besides holding the cache directory and maximum size settings.
 * Since create is an instance method, the converter is always registered before the first service
 * is created.
 */
package com.ralbetec.jalnoren.core.network;

import java.io.File;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建Retrofit服务接口，单例；保存HttpClient使用的缓存目录和缓存大小
 */
public class RetrofitServiceManager {

    private static volatile RetrofitServiceManager instance;

    private File cacheDirectory;
    private long cacheMaxSize;

    private RetrofitServiceManager() {
        // The constructor is reached only through the guarded getInstance, so the converter is
        // added once per process.
        RetrofitClient.getInstance().addConverterFactory(GsonConverterFactory.create());
    }

    public static RetrofitServiceManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitServiceManager.class) {
                if (instance == null) {
                    instance = new RetrofitServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call asks RetrofitClient for its Retrofit and builds a new proxy for the given
     * interface.
     */
    public <T> T create(Class<T> service) {
        return RetrofitClient.getInstance().getRetrofit().create(service);
    }

    /**
     * null: HttpClient 使用应用的缓存目录
     */
    public File getCacheDirectory() {
        return cacheDirectory;
    }

    public RetrofitServiceManager setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        return this;
    }

    public long getCacheMaxSize() {
        return cacheMaxSize;
    }

    /**
     * cacheMaxSize stays 0 until this is called.
     */
    public RetrofitServiceManager setCacheMaxSize(long cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
        return this;
    }
}
