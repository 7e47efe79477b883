/*
 * Process-wide lazy singleton; both setters return the instance, so settings can be chained in one
 * expression.
 */
package com.ralbetec.jalnoren.core.network;

import com.ralbetec.jalnoren.core.network.cache.model.CacheMode;

/**
 * 缓存设置，单例：HttpClient 按这里的缓存模式和缓存时间（秒）组装拦截器
 */
public class CacheClient {

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile CacheClient instance;

    /**
     * Starts as DEFAULT, while cacheTime starts at 0 until set.
     */
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private long cacheTime;

    public static CacheClient getInstance() {
        if (instance == null) {
            synchronized (CacheClient.class) {
                if (instance == null) {
                    instance = new CacheClient();
                }
            }
        }
        return instance;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public CacheClient setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public CacheClient setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }
}
