/*
 * Sends XM ad calls through the OkHttp client that core's HttpClient holds: getAds posts the
 * request bean as JSON and parses the reply into XMAdResponseBean, while both report methods send
 * a plain GET and emit the raw body. Each Observable runs its request only when subscribed, on the
 * caller's scheduler, and a non-2xx status reaches onError as an IOException.
 */
package com.ralbetec.jalnoren.android.ad.xm.http;

import com.google.gson.Gson;
import com.ralbetec.jalnoren.android.ad.xm.bean.XMAdRequestBean;
import com.ralbetec.jalnoren.android.ad.xm.bean.XMAdResponseBean;
import com.ralbetec.jalnoren.core.network.HttpClient;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * XM广告接口：取广告，上报展示和点击；经由core的HttpClient
 */
public class XMAdHttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Gson gson = new Gson();

    public Observable<XMAdResponseBean> getAds(String url, XMAdRequestBean requestBean) {
        // The request is built when getAds is called, so an unparseable url throws from getAds
        // itself rather than through the Observable.
        final Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, gson.toJson(requestBean)))
                .build();
        return Observable.fromCallable(new Callable<XMAdResponseBean>() {
            @Override
            public XMAdResponseBean call() throws IOException {
                // An empty body makes Gson return null, which RxJava 2's fromCallable turns into a
                // NullPointerException on onError.
                return gson.fromJson(execute(request), XMAdResponseBean.class);
            }
        });
    }

    public Observable<String> reportShow(String url) {
        return report(url);
    }

    public Observable<String> reportClick(String url) {
        return report(url);
    }

    private Observable<String> report(String url) {
        final Request request = new Request.Builder().url(url).build();
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return execute(request);
            }
        });
    }

    private String execute(Request request) throws IOException {
        // try-with-resources closes the response, and so its connection, on both the success and
        // the exception path.
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Only the status code goes into the message, e.g. a 404 reply fails with "HTTP
                // 404".
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
