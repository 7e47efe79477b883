/*
 * Holds splash-ad settings as three ints with getters and setters; the two yes/no flags are ints,
 * not booleans, and every field is 0 until set.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * 开屏广告配置
 */

public class AdFillSplashBean {

    private int isSkip;// 可否跳过
    private int showTime;// 显示时间
    private int isConfirm; // 是否二次确认

    public int getIsSkip() {
        return isSkip;
    }

    public void setIsSkip(int isSkip) {
        this.isSkip = isSkip;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(int isConfirm) {
        this.isConfirm = isConfirm;
    }
}
