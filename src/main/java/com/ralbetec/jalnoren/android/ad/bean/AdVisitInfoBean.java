/*
 * Per-ad view and click counts, identified by fill, place, ad, material and fill company ids.
 * AdDatabase stores them in a table of the same name with one integer column per field, and
 * AdCountRequest posts lists of them to ad/count.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * View and click counts of one ad, kept until the ad server accepts them.
 */
public class AdVisitInfoBean {

    public int adFillID;
    public int placeID;
    public int adID;
    public int materielID;
    /**
     * These are counts rather than single events, so one record can carry several views or clicks
     * in a single upload.
     */
    public int viewCount;
    public int clickCount;
    public int fillCompanyID;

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

    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public int getMaterielID() {
        return materielID;
    }

    public void setMaterielID(int materielID) {
        this.materielID = materielID;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getFillCompanyID() {
        return fillCompanyID;
    }

    public void setFillCompanyID(int fillCompanyID) {
        this.fillCompanyID = fillCompanyID;
    }
}
