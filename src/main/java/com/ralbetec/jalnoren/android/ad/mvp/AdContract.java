/*
 * Groups ad requests (config lookups by one place id, several or all, and banner, native,
 * interstitial and splash loads) with the event callbacks that report their outcomes.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import android.support.annotation.Keep;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;

import java.util.List;

@Keep
public interface AdContract {

    void getAdConfigByPlaceId(int placeId);
    void getAdConfigByPlaceIds(String placeIds);
    void getAllAdConfig();
    void loadBannerAd(AdParamBean adParamBean);
    void loadNativeAd( AdManagerInterface adManagerInterface, AdParamBean adParamBean);
    void loadInterstitialAd( AdParamBean adParamBean);
    void loadSplashAd( AdParamBean adParamBean);

    /**
     * Loaded ads arrive as a list of AdBean, while click, dismiss, timeout and failure name the ad
     * only by its int place id.
     */
    void onAdLoad(List<AdBean> list);
    void onAdShow();
    void onAdClick(int placeId);
    void onAdDismiss(int placeId);
    /**
     * Passes the same manager-and-parameters pair that loadNativeAd takes.
     */
    void onAdPlatformChange(AdManagerInterface adManagerInterface, AdParamBean adParamBean);
    void onAdTimeout(int placeId);
    void onAdFailed(int placeId);
    void onAdAnalyse(String type);

}
