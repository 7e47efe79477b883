/*
 * Top-level wrapper holding the list of AdPlaceBean entries; the list is null until set, and the
 * getter returns the stored list itself.
 */
package com.ralbetec.jalnoren.android.ad.bean;

import java.util.List;

public class AdPlaceConfigBean {
    private List<AdPlaceBean> adPlaceData;

    public List<AdPlaceBean> getAdPlaceData() {
        return adPlaceData;
    }

    public void setAdPlaceData(List<AdPlaceBean> adPlaceData) {
        this.adPlaceData = adPlaceData;
    }
}
