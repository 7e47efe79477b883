package com.ralbetec.jalnoren.android.ad.bean;

/**
 * An ad that a platform has loaded.
 */
public class AdBean {

    public String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
