/*
 * Common shape of a request result: code, message, typed payload and success flag.
 */
package com.ralbetec.jalnoren.core.network;

/**
 * 描    述：请求数据结果统一格式的接口类
 */

public interface IResponse<T> {

    String getCode();

    void setCode(String code);

    String getMsg();

    void setMsg(String msg);

    T getData();

    void setData(T data);

    boolean isSuccess();

}
