/*
 * Describes one ad place: its id, product id, place type, a raw fill config string and the list of
 * AdFillBean candidates that can fill it. Fields are public and also reachable through getters and
 * setters, and the list is null until set.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import java.util.List;

public class AdPlaceBean {

    public int placeID;
    public int productID;
    public int placeType;
    public String fillConfig;
    /**
     * getAdFillInfo returns this same list, not a copy, so a caller's changes to it show up here.
     */
    public List<AdFillBean> adFillInfo;

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public int getPlaceType() {
        return placeType;
    }

    public void setPlaceType(int placeType) {
        this.placeType = placeType;
    }

    public String getFillConfig() {
        return fillConfig;
    }

    public void setFillConfig(String fillConfig) {
        this.fillConfig = fillConfig;
    }

    public List<AdFillBean> getAdFillInfo() {
        return adFillInfo;
    }

    public void setAdFillInfo(List<AdFillBean> adFillInfo) {
        this.adFillInfo = adFillInfo;
    }
}
