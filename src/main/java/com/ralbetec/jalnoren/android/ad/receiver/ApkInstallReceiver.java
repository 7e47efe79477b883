/*
 * Handles two system download broadcasts. A tap on a download notification opens the system
 * downloads list. A finished download is looked up among the rows kept in AdDatabase and, when its
 * ID is found, handed to DownloadUtil.install. Downloads with no row in that table are ignored.
 */
package com.ralbetec.jalnoren.android.ad.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.bean.AdAppDownloadBean;
import com.ralbetec.jalnoren.android.ad.util.DownloadUtil;

public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case DownloadManager.ACTION_NOTIFICATION_CLICKED: {
                //跳转到下载管理页面
                Intent myIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // NEW_TASK is needed because the receiver's context is not an Activity, and
                // starting an activity from such a context without it is rejected.
                myIntent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
            break;
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE: {
                // A missing extra yields -1, so the loop below then installs only a row whose
                // stored downloadId is -1.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                //查询数据库中的信息对比
                Cursor cursor = AdDatabase.getInstance(context).query(AdAppDownloadBean.class,
                        null, null);
                // Every stored row is scanned in cursor order and compared with the broadcast ID.
                // The first match is installed and the scan stops.
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        long downloadId = cursor.getLong(cursor.getColumnIndex("downloadId"));
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        if (id == downloadId) {
                            // Passing true makes install mark the row successful when the file
                            // exists, or failed when it is gone. A later startDownload then either
                            // installs directly or downloads again.
                            DownloadUtil.install(context, downloadId, path, true);
                            cursor.close();
                            break;
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            }
            break;
            default:
                break;
        }
    }
}
