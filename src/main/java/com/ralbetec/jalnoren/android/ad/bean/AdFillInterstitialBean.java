/*
 * Plain holder for interstitial timing settings: five ints with getters and setters, each 0 until
 * set. The code fixes no time unit, so every reader must agree on one.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * 插屏广告配置
 */

public class AdFillInterstitialBean {

    /**
     * No unit is set here; the setters store the value as given.
     */
    private int totalTime;       // 总时间
    private int firstIntervalTime;// 首次间隔时间
    private int intervalTime;     // 循环时间间隔
    private int picShowTime;      // 显示时间
    /**
     * An int rather than a boolean, so callers decide which values count as skippable.
     */
    private int picIsSkip;        // 可否跳过

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getFirstIntervalTime() {
        return firstIntervalTime;
    }

    public void setFirstIntervalTime(int firstIntervalTime) {
        this.firstIntervalTime = firstIntervalTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getPicShowTime() {
        return picShowTime;
    }

    public void setPicShowTime(int picShowTime) {
        this.picShowTime = picShowTime;
    }

    public int getPicIsSkip() {
        return picIsSkip;
    }

    public void setPicIsSkip(int picIsSkip) {
        this.picIsSkip = picIsSkip;
    }
}
