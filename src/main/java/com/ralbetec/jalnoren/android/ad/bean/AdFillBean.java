/*
 * Holds one fill entry of an ad place: numeric ids, key, place and package strings, size, config
 * and network strings, type, style and weight ints, and a list of AdInfoBean records. Every field
 * except adInfo is public and also has a getter and setter, so direct field access and bean-style
 * accessors read and write the same value. Until they are set, the ints read 0 and the strings and
 * the list read null.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import java.util.List;

public class AdFillBean {

    /**
     * Public fields let code assign them directly; the matching setters do nothing beyond the same
     * assignment.
     */
    public int placeType;
    public int adFillID;
    public int placeID;
    public int fillCompanyID;
    public int fillConfigID;

    /**
     * fillSize, fillConfig and fillNet are kept as unparsed strings, so any structure inside them
     * has to be parsed by whoever reads them.
     */
    public String fillKey;
    public String fillPlaceID;
    public String fillPackage;
    public String fillSize;
    public String fillConfig;
    public String fillNet;

    public int fillAdType;
    public int fillProvideType;
    public int fillStyle;
    /**
     * A weight that is never set reads 0, the same as an explicit zero.
     */
    public int fillWeightValue;

    /**
     * The only private field, reachable only through getAdInfo and setAdInfo.
     */
    private List<AdInfoBean> adInfo;

    public int getPlaceType() {
        return placeType;
    }

    public void setPlaceType(int placeType) {
        this.placeType = placeType;
    }

    public int getAdFillID() {
        return adFillID;
    }

    public void setAdFillID(int adFillID) {
        this.adFillID = adFillID;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public int getFillCompanyID() {
        return fillCompanyID;
    }

    public void setFillCompanyID(int fillCompanyID) {
        this.fillCompanyID = fillCompanyID;
    }

    public int getFillConfigID() {
        return fillConfigID;
    }

    public void setFillConfigID(int fillConfigID) {
        this.fillConfigID = fillConfigID;
    }

    public int getFillStyle() {
        return fillStyle;
    }

    public void setFillStyle(int fillStyle) {
        this.fillStyle = fillStyle;
    }

    public String getFillKey() {
        return fillKey;
    }

    public void setFillKey(String fillKey) {
        this.fillKey = fillKey;
    }

    public String getFillPlaceID() {
        return fillPlaceID;
    }

    public void setFillPlaceID(String fillPlaceID) {
        this.fillPlaceID = fillPlaceID;
    }

    public String getFillPackage() {
        return fillPackage;
    }

    public void setFillPackage(String fillPackage) {
        this.fillPackage = fillPackage;
    }

    public int getFillProvideType() {
        return fillProvideType;
    }

    public void setFillProvideType(int fillProvideType) {
        this.fillProvideType = fillProvideType;
    }

    public String getFillSize() {
        return fillSize;
    }

    public void setFillSize(String fillSize) {
        this.fillSize = fillSize;
    }

    public String getFillConfig() {
        return fillConfig;
    }

    public void setFillConfig(String fillConfig) {
        this.fillConfig = fillConfig;
    }

    public int getFillAdType() {
        return fillAdType;
    }

    public void setFillAdType(int fillAdType) {
        this.fillAdType = fillAdType;
    }

    public int getFillWeightValue() {
        return fillWeightValue;
    }

    public void setFillWeightValue(int fillWeightValue) {
        this.fillWeightValue = fillWeightValue;
    }

    public String getFillNet() {
        return fillNet;
    }

    public void setFillNet(String fillNet) {
        this.fillNet = fillNet;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
     * bean.
     */
    public List<AdInfoBean> getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(List<AdInfoBean> adInfo) {
        this.adInfo = adInfo;
    }
}
