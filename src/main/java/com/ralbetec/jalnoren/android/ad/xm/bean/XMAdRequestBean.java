/*
 * Holds the fields of an XM getAds request; XMAdHttpClient serializes it with Gson, so each field
 * name becomes a JSON key.
 */
package com.ralbetec.jalnoren.android.ad.xm.bean;

/**
 * XM getAds 请求体，以JSON发送
 */
public class XMAdRequestBean {

    private String appId;
    private String slotId;
    private int width;
    private int height;
    /**
     * Null when no network is connected; Gson leaves null fields out of the JSON by default.
     */
    private String network;

    public XMAdRequestBean(String appId, String slotId, int width, int height, String network) {
        this.appId = appId;
        this.slotId = slotId;
        this.width = width;
        this.height = height;
        this.network = network;
    }
}
