/*
 * Describes one APK for DownloadUtil.startDownload. On a click, OwnSplashManager sets name to the
 * click URL's last path segment, url to that URL, and downloadConfirm from the splash isConfirm
 * flag.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * An APK to download through the system's DownloadManager.
 */
public class SystemDownloadBean {

    public String name;
    public String url;
    /**
     * The splash click path leaves this unset.
     */
    public String desc;
    public boolean downloadConfirm;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDownloadConfirm() {
        return downloadConfirm;
    }

    public void setDownloadConfirm(boolean downloadConfirm) {
        this.downloadConfirm = downloadConfirm;
    }
}
