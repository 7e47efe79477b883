/*
 * Drives APK downloads through the system DownloadManager and then installs them. startDownload
 * validates the request and looks up the newest AdAppDownloadBean row for the URL. From that row
 * it installs an already downloaded file, starts a new download (optionally after a confirmation
 * dialog), or does nothing while an earlier download is still under way. download enqueues the
 * request and stores a row with its ID, path and pending state. ApkInstallReceiver calls install
 * on completion, and install writes success or failure back to that row. Toasts are posted to the
 * main looper so messages can come from any thread.
 */
package com.ralbetec.jalnoren.android.ad.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.bean.AdAppDownloadBean;
import com.ralbetec.jalnoren.android.ad.bean.SystemDownloadBean;
import com.ralbetec.jalnoren.android.ad.interfaces.DownloadDialogInterface;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadUtil {

    /**
     * Appended to both the stored file name and the notification title.
     */
    private static final String EXTENSION = ".apk";

    /**
     * 查询系统下载服务器是否正常
     */
    private static boolean isCanDownload(Context context) {
        try {
            // Reads the enabled state of the system download provider package. Disabled, disabled
            // by the user and disabled until used all mean no downloader.
            int state = context.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开始下载
     */
    public static void startDownload(final Context context, final SystemDownloadBean systemDownloadBean,
                                     final DownloadDialogInterface downloadDialogInterface) {
        // Rejects a null bean or an empty URL with a toast. It also replaces a null name and
        // description with empty strings, which later code concatenates and hashes.
        if (!isCanDownload(context, systemDownloadBean)) {
            return;
        }
        // The newest row for this URL decides the action; no row means download never recorded
        // this URL.
        AdAppDownloadBean appDownloadBean = queryAdAppDownBean(context, systemDownloadBean.getUrl());
        //查看是否已经下载完
        if (appDownloadBean != null && DownloadManager.STATUS_SUCCESSFUL ==
                appDownloadBean.getState() && new File(appDownloadBean.getPath()).exists()) {
            // false skips the status write, because the row already holds the successful state.
            install(context, appDownloadBean.getDownloadId(), appDownloadBean.getPath(), false);
        } else if (appDownloadBean == null || DownloadManager.STATUS_FAILED == appDownloadBean.getState()
                || DownloadManager.STATUS_SUCCESSFUL == appDownloadBean.getState()) {//已下载但文件已删除
            // Reached with no row, a failed row, or a successful row whose file is gone. Pending,
            // running or paused rows match neither branch, so a download already under way is not
            // queued again from here.
            if (systemDownloadBean.isDownloadConfirm()) {//二次确认下载
                // The dialog cannot be cancelled, so only its two buttons close it. The builder
                // needs a context that can show a window, such as an Activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认下载该应用？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The toast and onConfirm need a listener, but the download below
                                // starts either way.
                                if (downloadDialogInterface != null) {
                                    showToast(context, "开始下载 " + systemDownloadBean.getName());
                                    downloadDialogInterface.onConfirm();
                                }
                                dialogInterface.dismiss();
                                download(context, systemDownloadBean);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (downloadDialogInterface != null) {
                            downloadDialogInterface.onCancel();
                        }
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false);
                builder.show();
            } else {
                // Same as the confirm button: the listener is optional and the download always
                // starts.
                if (downloadDialogInterface != null) {
                    showToast(context, "开始下载 " + systemDownloadBean.getName());
                    downloadDialogInterface.onConfirm();
                }
                download(context, systemDownloadBean);
            }
        }

    }

    /**
     * 安装apk
     */
    public static void install(Context context, long downloadId, String path, boolean isCheckFile) {
        File file = new File(path);
        //再次查看文件是否存在
        if (file.exists()) {
            // ApkInstallReceiver passes true to write success to the row for downloadId.
            // startDownload passes false.
            if (isCheckFile) {
                //更新状态
                ContentValues values = new ContentValues();
                values.put("state", DownloadManager.STATUS_SUCCESSFUL);
                updateAdAppDownBean(context, downloadId, values);
            }
            Intent intent = new Intent();
            // NEW_TASK lets the installer start from a non-Activity context such as the
            // receiver's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 a file URI may not be shared with another app, so a content URI
                // comes from a FileProvider. Its authority is the package name plus .fileprovider,
                // and it must be declared and cover the download directory, or getUriForFile
                // throws here, outside the try below.
                String packageName = context.getPackageName() + ".fileprovider";
                Uri contentUri = FileProvider.getUriForFile(context, packageName, file);
                // Grants the opened app read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            } else {
                intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
            }
            try {
                // If no activity can open the file, the exception becomes a toast instead of a
                // crash.
                context.startActivity(intent);
            } catch (Exception e) {
                showToast(context, "没有找到打开此类文件的程序");
                e.printStackTrace();
            }
        } else {//更新状态
            // A missing file marks the row failed, so the next startDownload for that URL
            // downloads again.
            ContentValues values = new ContentValues();
            values.put("state", DownloadManager.STATUS_FAILED);
            updateAdAppDownBean(context, downloadId, values);
        }
    }

    /**
     * 返回文件的MIME类型
     */
    private static String getMIMEType(File file) {
        String name = file.getName();
        //获取后缀名，并转成小写
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        //在MimeTypeMap中获取到文件的MIME类型
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
    }

    /**
     * 异步下载
     */
    public static void download(Context context, SystemDownloadBean systemDownloadBean) {
        // 判断状态
        if (!isCanDownload(context)) {
            // Checks the system provider only; the parameter check happened in startDownload.
            showToast(context, "系统没有下载器，无法下载");
            return;
        }
        try {
            String url = systemDownloadBean.getUrl();
            String name = systemDownloadBean.getName();
            //创建下载任务
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //下载中和下载完成后都在通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //设置下载的路径
            String fileName = md5Encrypt(name);
            // The path lies in the app's external files Downloads directory, and it is recorded
            // even when the storage check below fails.
            String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + fileName + DownloadUtil.EXTENSION;
            //如果过SD卡可用，那么获取我们存储Apk的路径
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                request.setDestinationUri(Uri.fromFile(new File(path)));
            } else {
                showToast(context, "当前SD卡不能用");
            }
            //设置通知栏的标题
            request.setTitle(name + DownloadUtil.EXTENSION);
            //设置通知栏的描述
            request.setDescription(systemDownloadBean.getDesc());
            request.setMimeType("application/vnd.android.package-archive");
            //获取下载任务ID
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The ID returned here is the one ACTION_DOWNLOAD_COMPLETE later carries, and
            // ApkInstallReceiver matches it against the stored downloadId.
            long id = downloadManager.enqueue(request);
            //数据库更新
            Cursor downloadCursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
            if (downloadCursor != null && downloadCursor.moveToFirst()) {
                int downloadStatus = downloadCursor.getInt(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                // The status is read right after enqueue. A row is inserted only if the download
                // is still pending; other statuses leave the database unchanged.
                switch (downloadStatus) {
                    case DownloadManager.STATUS_PENDING: {
                        //等待下载
                        ContentValues values = new ContentValues();
                        values.put("downloadId", id);
                        values.put("apkUrl", url);
                        values.put("path", path);
                        values.put("state", DownloadManager.STATUS_PENDING);
                        AdDatabase.getInstance(context).insert(AdAppDownloadBean.class, values);
                    }
                    break;
                    case DownloadManager.STATUS_PAUSED:
                        //wait_network
                        break;
                    default:
                        break;
                }
                downloadCursor.close();
            }
        } catch (Exception e) {
            // Any failure, from parsing the URL to the database insert, ends in this one toast.
            showToast(context, "下载失败");
            e.printStackTrace();
        }
    }

    /**
     * 检查下载参数是否正确
     */
    private static boolean isCanDownload(Context context, final SystemDownloadBean systemDownloadBean) {
        boolean result = true;
        if (systemDownloadBean == null || TextUtils.isEmpty(systemDownloadBean.getUrl())) {
            showToast(context, "下载链接不正确");
            result = false;
        } else {
            if (TextUtils.isEmpty(systemDownloadBean.getName())) {
                systemDownloadBean.setName("");
            }
            if (TextUtils.isEmpty(systemDownloadBean.getDesc())) {
                systemDownloadBean.setDesc("");
            }
        }
        return result;
    }

    /**
     * 查询应用下载数据
     */
    public static AdAppDownloadBean queryAdAppDownBean(Context context, String apkUrl) {
        Cursor cursor;
        AdAppDownloadBean appDownloadBean = null;
        String[] selectionArgs = new String[]{apkUrl};
        cursor = AdDatabase.getInstance(context).query(AdAppDownloadBean.class,
                "apkUrl = ?", selectionArgs);
        // When download has inserted several rows for this URL, moveToLast picks the last one.
        if (cursor != null && cursor.moveToLast()) {
            appDownloadBean = new AdAppDownloadBean();
            appDownloadBean.setDownloadId(cursor.getLong(cursor.getColumnIndex("downloadId")));
            appDownloadBean.setApkUrl(cursor.getString(cursor.getColumnIndex("apkUrl")));
            appDownloadBean.setPath(cursor.getString(cursor.getColumnIndex("path")));
            appDownloadBean.setState(cursor.getInt(cursor.getColumnIndex("state")));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return appDownloadBean;
    }

    /**
     * 更新数据
     */
    private static void updateAdAppDownBean(Context context, long downloadId, ContentValues contentValues) {
        String[] selectionArgs = new String[]{String.valueOf(downloadId)};
        // Updates every row carrying this downloadId and changes nothing if none matches.
        AdDatabase.getInstance(context).update(AdAppDownloadBean.class, contentValues,
                "downloadId = ?", selectionArgs);
    }

    /**
     * MD5加密
     */
    public static String md5Encrypt(String value) {
        try {
            // A null value throws here, so download relies on isCanDownload having replaced a null
            // name. Every Java platform must supply MD5, so the catch only turns a checked
            // exception into an unchecked one.
            return bytesToHexString(MessageDigest.getInstance("MD5").digest(value.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits and prints a negative byte as its unsigned value (-1 becomes
            // ff), so 16 digest bytes give 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void showToast(final Context context, final String msg) {
        // Posting to the main looper lets background callers show a toast without a Looper of
        // their own.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
