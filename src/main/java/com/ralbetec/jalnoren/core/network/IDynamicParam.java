package com.ralbetec.jalnoren.core.network;

import okhttp3.Request;

import java.io.IOException;

/**
 * 动态参数接口，用来获取动态的参数或动态的请求头信息
 */

public interface IDynamicParam {

    /**
     * 动态头信息的key
     */
    public static final String HEAD_KEY = "dynamic-header";

    /**
     * 获取头的字符，根据需要自己实现
     *
     * @param request 请求内容
     * @return 返回新的请求内容
     */
    Request getHeaderStr(Request request) throws IOException;

}
