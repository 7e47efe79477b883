/*
 * Declares the callbacks a view implements to learn how each ad step ended. The steps are
 * obtaining a manager per place ID, loading the ad configuration and loading ad beans, plus show,
 * timeout, failure, click, dismiss, analytics and platform-change events. Some events are keyed by
 * place ID and others by fill ID.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import android.support.annotation.Keep;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;

import java.util.List;

@Keep
public interface AdView {

    public void getAdManagerInterfaceSuccess(int placeID, AdManagerInterface adManagerInterface);

    public void getAdManagerInterfaceFailed(int placeID, String message);

    public void getAdConfigSuccess();

    public void getAdConfigFailed(String message);

    public void onAdLoad(List<AdBean> beans);

    public void onAdShow();

    public void onAdTimeout(int adFillID);

    public void onAdFailed(int placeId);

    public void onAdClick(int adFillID);

    public void onAdDismiss(int placeId);

    public void onAdAnalyse(String type);

    public void onAdPlatformChange(AdParamBean paramBean);
}
