/*
 * Sends DownloadManager broadcasts through the application so the receiver registered in the
 * manifest handles them, with the PendingDownloadManager shadow making each enqueued download
 * start as pending. Setup enqueues two downloads and keeps the record of the first, whose download
 * id every broadcast carries. The tests check that a completion installs the APK through a
 * FileProvider content URI when its file exists, marks the record failed when it does not, and
 * that a notification click opens the system downloads screen.
 */
package com.ralbetec.jalnoren.android.ad.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.bean.AdAppDownloadBean;
import com.ralbetec.jalnoren.android.ad.util.DownloadUtil;
import com.ralbetec.jalnoren.android.ad.util.DownloadUtilTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Broadcasts go through the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadUtilTest.PendingDownloadManager.class)
public class ApkInstallReceiverTest {

    private static final String FIRST = "http://127.0.0.1/first.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private AdAppDownloadBean first;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        DownloadUtilTest.prepareDevice(app);
        // Two downloads are queued, so the receiver must pick the record by the broadcast's id
        // rather than taking the only one.
        DownloadUtil.startDownload(app, DownloadUtilTest.bean("first", FIRST, false), null);
        DownloadUtil.startDownload(app, DownloadUtilTest.bean("second", "http://127.0.0.1/second.apk", false), null);
        // The record, looked up by URL, holds the download id sent in each broadcast and the path
        // the APK is expected at.
        first = DownloadUtil.queryAdAppDownBean(app, FIRST);
    }

    private Intent send(String action) {
        app.sendBroadcast(new Intent(action).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first.getDownloadId()));
        // Idling the main looper lets the receiver run before the next started activity is read;
        // that read returns null when nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void olderOfTwoDownloadsIsInstalledThroughTheFileProvider() throws Exception {
        File apk = new File(first.getPath());
        apk.getParentFile().mkdirs();
        // An empty file is enough to count as a finished download for the receiver.
        apk.createNewFile();

        Intent install = send(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.ralbetec.jalnoren.android.ad.fileprovider/ad_download/" + apk.getName(),
                install.getData().toString());
        // The mask isolates the read grant, which the installer needs to open the content URI,
        // from any other flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, DownloadUtil.queryAdAppDownBean(app, FIRST).getState());
    }

    @Test
    public void completionWhoseFileIsGoneMarksTheRecordFailed() {
        assertNull(send(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertEquals(DownloadManager.STATUS_FAILED, DownloadUtil.queryAdAppDownBean(app, FIRST).getState());
    }

    @Test
    public void notificationClickOpensTheDownloadsScreen() {
        Intent screen = send(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, screen.getAction());
        // The flags are NEW_TASK alone; an activity started from a non-activity context needs that
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, screen.getFlags());
    }
}
