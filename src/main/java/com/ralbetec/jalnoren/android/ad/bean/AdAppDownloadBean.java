/*
 * Plain record of one APK download. Its four fields map one to one onto the columns of the
 * AdAppDownloadBean table that AdDatabase creates (downloadId, apkUrl, path and state), and unset
 * numbers default to 0.
 */
package com.ralbetec.jalnoren.android.ad.bean;

/**
 * One APK download handed to DownloadManager; state is a DownloadManager status.
 */
public class AdAppDownloadBean {

    public long downloadId;
    public String apkUrl;
    public String path;
    public int state;

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
