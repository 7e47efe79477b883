/*
 * Describes one ad material: when it may show, for how long, what image to display and what a
 * click does. OwnSplashManager shows a material only when the current time lies in [startDate,
 * endDate). It uses showSecond when that is above 0, loads viewUrl into the image, and acts on
 * clickUrl according to invokType.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * One ad material of a fill; startDate and endDate are epoch milliseconds.
 */
public class AdInfoBean {

    public int adid;
    public int placeID;
    public int adFillID;
    public int showType;
    /**
     * Raw string, stored as TEXT by AdDatabase.
     */
    public String adConfig;
    public long startDate;
    /**
     * The end is exclusive: with startDate 1000 and endDate 5000, a current time of 1000 qualifies
     * and 5000 does not.
     */
    public long endDate;
    /**
     * A value of 0 or less defers to the fill's showTime.
     */
    public int showSecond;
    /**
     * Read as an AdConstant.TYPE value (inner web view, outer browser or APK download). Any other
     * value makes a click do nothing.
     */
    public int invokType;
    public String viewUrl;
    public String clickUrl;
    /**
     * The AdInfoBean table in AdDatabase has no column for materielID or fillCompanyID.
     * OwnSplashManager copies fillCompanyID in from the fill before posting counts.
     */
    public int materielID;
    public int fillCompanyID;

    public int getAdid() {
        return adid;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public int getPlaceID() {
        return placeID;
    }

    public void setPlaceID(int placeID) {
        this.placeID = placeID;
    }

    public int getAdFillID() {
        return adFillID;
    }

    public void setAdFillID(int adFillID) {
        this.adFillID = adFillID;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(String adConfig) {
        this.adConfig = adConfig;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getShowSecond() {
        return showSecond;
    }

    public void setShowSecond(int showSecond) {
        this.showSecond = showSecond;
    }

    public int getInvokType() {
        return invokType;
    }

    public void setInvokType(int invokType) {
        this.invokType = invokType;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getMaterielID() {
        return materielID;
    }

    public void setMaterielID(int materielID) {
        this.materielID = materielID;
    }

    public int getFillCompanyID() {
        return fillCompanyID;
    }

    public void setFillCompanyID(int fillCompanyID) {
        this.fillCompanyID = fillCompanyID;
    }
}
