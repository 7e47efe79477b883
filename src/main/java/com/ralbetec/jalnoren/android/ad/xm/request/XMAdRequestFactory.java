/*
 * Turns the ad parameters and the current connectivity into an XMAdRequestBean for
 * XMAdHttpClient.getAds.
 */
package com.ralbetec.jalnoren.android.ad.xm.request;

import android.content.Context;

import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.xm.bean.XMAdRequestBean;
import com.ralbetec.jalnoren.core.util.NetworkUtils;

public class XMAdRequestFactory {

    /**
     * XM的应用ID和广告位ID是填充的fillKey和fillPlaceID
     */
    public static XMAdRequestBean buildRequestBean(Context context, AdParamBean adParamBean) {
        AdFillBean adFillBean = adParamBean.getAdFillBean();
        // The network category is read at build time and is null when offline or when the mobile
        // subtype has no label.
        return new XMAdRequestBean(adFillBean.getFillKey(), adFillBean.getFillPlaceID(),
                adParamBean.getWidth(), adParamBean.getHeight(), NetworkUtils.getNetworkCategory(context));
    }
}
