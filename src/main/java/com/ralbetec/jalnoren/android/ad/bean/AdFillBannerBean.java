/*
 * Holds seven integer settings of a banner fill with plain getters and setters. Any value that is
 * never set stays at 0.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * Banner配置，由填充的fillConfig解析
 */
public class AdFillBannerBean {

    public int totalTime;
    public int delayTime;
    public int showTime;
    public int refreshTime;
    public int intervalTime;
    public int showDirection;
    /**
     * This is kept as an int rather than a boolean. The splash path reads its own isConfirm
     * setting as true only when it equals 1.
     */
    public int isConfirm;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getShowDirection() {
        return showDirection;
    }

    public void setShowDirection(int showDirection) {
        this.showDirection = showDirection;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }
}
