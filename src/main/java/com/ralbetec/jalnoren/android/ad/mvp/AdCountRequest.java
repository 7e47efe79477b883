/*
 * Wraps the ad server endpoints as Observables. Three GET calls fetch place config replies: for
 * all places, for a string of place ids, or for one place id. A POST sends visit counts to
 * ad/count. Each method gets a fresh service from RetrofitServiceManager and returns its
 * Observable without subscribing, so a request is sent only when the caller subscribes.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import io.reactivex.Observable;

import com.ralbetec.jalnoren.android.ad.bean.AdConfigBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceConfigBean;
import com.ralbetec.jalnoren.android.ad.bean.AdVisitInfoBean;
import com.ralbetec.jalnoren.core.network.RetrofitServiceManager;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 广告服务器的请求；服务器地址由 RetrofitClient.setBaseUrl 设置
 */
public class AdCountRequest {

    interface AdService {

        @GET("ad/getAllAdConfig")
        Observable<AdConfigBean<AdPlaceConfigBean>> getAllAdConfig();

        /**
         * The string is sent URL-encoded as the placeIds query parameter, exactly as given.
         */
        @GET("ad/getAdConfigByPlaceIds")
        Observable<AdConfigBean<AdPlaceConfigBean>> getAdConfigByPlaceIds(@Query("placeIds") String placeIds);

        @GET("ad/getAdConfigByPlaceId")
        Observable<AdConfigBean<AdPlaceConfigBean>> getAdConfigByPlaceId(@Query("placeId") int placeId);

        /**
         * The list becomes the request body through the Retrofit instance's converter. The reply's
         * data type is left raw.
         */
        @POST("ad/count")
        Observable<AdConfigBean> request(@Body List<AdVisitInfoBean> adVisitInfoBeans);
    }

    /**
     * A service is obtained on every call rather than kept in a field.
     */
    private AdService service() {
        return RetrofitServiceManager.getInstance().create(AdService.class);
    }

    public Observable<AdConfigBean<AdPlaceConfigBean>> getAllAdConfig() {
        return service().getAllAdConfig();
    }

    public Observable<AdConfigBean<AdPlaceConfigBean>> getAdConfigByPlaceIds(String placeIds) {
        return service().getAdConfigByPlaceIds(placeIds);
    }

    public Observable<AdConfigBean<AdPlaceConfigBean>> getAdConfigByPlaceId(int placeId) {
        return service().getAdConfigByPlaceId(placeId);
    }

    public Observable<AdConfigBean> request(List<AdVisitInfoBean> adVisitInfoBeans) {
        return service().request(adVisitInfoBeans);
    }
}
