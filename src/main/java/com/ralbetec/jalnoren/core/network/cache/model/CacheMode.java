/*
 * Lists the cache strategies CacheClient can hold; DEFAULT is its starting mode.
 */
package com.ralbetec.jalnoren.core.network.cache.model;

/**
 * 网络请求的缓存模式
 */
public enum CacheMode {
    NO_CACHE,
    DEFAULT,
    FIRSTREMOTE,
    FIRSTCACHE,
    ONLYREMOTE,
    ONLYCACHE,
    CACHEANDREMOTE,
    CACHEANDREMOTEDISTINCT
}
