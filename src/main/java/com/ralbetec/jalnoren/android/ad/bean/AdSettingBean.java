/*
 * Two online-time totals, last and current, stored in the AdSettingBean table of AdDatabase under
 * integer columns of the same names.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * Online-time setting, kept as a single row.
 */
public class AdSettingBean {

    public int lastTotalTime;
    public int currentTotalTime;

    public int getLastTotalTime() {
        return lastTotalTime;
    }

    public void setLastTotalTime(int lastTotalTime) {
        this.lastTotalTime = lastTotalTime;
    }

    public int getCurrentTotalTime() {
        return currentTotalTime;
    }

    public void setCurrentTotalTime(int currentTotalTime) {
        this.currentTotalTime = currentTotalTime;
    }
}
