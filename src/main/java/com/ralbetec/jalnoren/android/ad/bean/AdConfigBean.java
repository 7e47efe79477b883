/*
 * Generic envelope for the ad server's replies, with the data type T chosen per endpoint in
 * AdCountRequest. Success is decided only by the code string.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import com.ralbetec.jalnoren.core.network.IResponse;

/**
 * The ad server's reply: code, msg and data.
 */
public class AdConfigBean<T> implements IResponse<T> {

    public static final String SUCCESS = "200";

    private String code;
    private String msg;
    private T data;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public void setData(T data) {
        this.data = data;
    }

    @Override
    public boolean isSuccess() {
        // Calling equals on the constant keeps a null code from throwing. A null code, or any code
        // other than the exact string 200, counts as failure.
        return SUCCESS.equals(code);
    }
}
