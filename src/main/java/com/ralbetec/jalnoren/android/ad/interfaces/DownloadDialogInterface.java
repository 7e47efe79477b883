/*
 * OwnSplashManager reports an APK click only from onConfirm and does nothing in onCancel.
 */
package com.ralbetec.jalnoren.android.ad.interfaces;

/**
 * 下载确认框的回调
 */
public interface DownloadDialogInterface {

    void onConfirm();

    void onCancel();
}
