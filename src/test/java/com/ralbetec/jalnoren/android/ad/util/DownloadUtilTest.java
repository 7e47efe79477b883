/*
 * Exercises DownloadUtil's path from startDownload through an optional confirmation dialog to a
 * DownloadManager request and a stored AdAppDownloadBean record, and its install step. The
 * PendingDownloadManager shadow makes enqueued requests report pending, and prepareDevice gives
 * each test mounted storage, the download provider package and an empty FileProvider root cache;
 * ApkInstallReceiverTest reuses both, along with bean. The tests cover a confirmed download, a
 * cancelled one, an empty URL that only shows a toast, and a later start that installs a finished
 * file instead of enqueueing it again.
 */
package com.ralbetec.jalnoren.android.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.bean.AdAppDownloadBean;
import com.ralbetec.jalnoren.android.ad.bean.SystemDownloadBean;
import com.ralbetec.jalnoren.android.ad.interfaces.DownloadDialogInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadUtilTest.PendingDownloadManager.class)
public class DownloadUtilTest {

    /** Robolectric's queue reports status 0; the system's reports a new download as pending. */
    @Implements(DownloadManager.class)
    public static class PendingDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // The status is set on the request before the parent shadow stores it, so the
            // download's first queried state is pending.
            shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
            return super.enqueue(request);
        }
    }

    /**
     * Dialog callbacks in the order they fire.
     */
    private final List<String> heard = new ArrayList<>();
    private final DownloadDialogInterface dialog = new DownloadDialogInterface() {
        public void onConfirm() { heard.add("confirm"); }
        public void onCancel() { heard.add("cancel"); }
    };
    private Activity activity;
    /**
     * Shadow of the activity's DownloadManager, used to count enqueued requests and read their
     * fields.
     */
    private ShadowDownloadManager downloads;

    /**
     * A device with mounted storage and the system's download provider, which download() asks after.
     * FileProvider caches its roots statically, and each Robolectric test has another files directory.
     */
    public static void prepareDevice(Context context) throws Exception {
        // Reflection reaches the private static map; clearing it makes the next FileProvider
        // lookup build its roots from the current test's directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Forgets requests from earlier tests, so request counts start at 0.
        ShadowDownloadManager.reset();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.providers.downloads";
        // Registering a PackageInfo with this name is enough for the package manager to report the
        // provider installed.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public static SystemDownloadBean bean(String name, String url, boolean confirm) {
        SystemDownloadBean bean = new SystemDownloadBean();
        bean.setName(name);
        bean.setUrl(url);
        bean.setDownloadConfirm(confirm);
        return bean;
    }

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prepareDevice(activity);
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void clickLatestDialog(int button) {
        // The click runs the dialog listener; idling then runs whatever that listener posted to
        // the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmedDownloadIsEnqueuedAndRecordedAsPending() {
        DownloadUtil.startDownload(activity, bean("game", "http://127.0.0.1/game.apk", true), dialog);
        // The positive button confirms, which enqueues the request and stores the record.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of("confirm"), heard);
        assertEquals(1, downloads.getRequestCount());
        AdAppDownloadBean record = DownloadUtil.queryAdAppDownBean(activity, "http://127.0.0.1/game.apk");
        DownloadManager.Request request = downloads.getRequest(record.getDownloadId());
        String path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                + "/" + DownloadUtil.md5Encrypt("game") + ".apk";
        assertEquals(Uri.fromFile(new File(path)), shadowOf(request).getDestination());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        assertEquals("game.apk", shadowOf(request).getTitle());
        assertEquals(path, record.getPath());
        // The stored state comes from the pending status the shadow gave the request.
        assertEquals(DownloadManager.STATUS_PENDING, record.getState());
    }

    @Test
    public void cancelEnqueuesNothingAndEmptyUrlIsRefused() throws Exception {
        DownloadUtil.startDownload(activity, bean("game", "http://127.0.0.1/game.apk", true), dialog);
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("cancel"), heard);

        // Cleared so a null latest dialog below shows that the empty-URL start opened none.
        ShadowAlertDialog.reset();
        // Snapshot of live threads, compared after the toast to show no new thread stays alive.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        DownloadUtil.startDownload(activity, bean("game", "", false), dialog);
        // Polled rather than read at once, because the toast may be shown from a posted task.
        AdTestSupport.await(() -> "下载链接不正确".equals(ShadowToast.getTextOfLatestToast()));
        // the toast is shown from the main thread; no thread is left behind for it
        assertTrue(threads.containsAll(Thread.getAllStackTraces().keySet()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, downloads.getRequestCount());
        // The refused start leaves no record for the URL.
        assertNull(DownloadUtil.queryAdAppDownBean(activity, "http://127.0.0.1/game.apk"));
    }

    @Test
    public void finishedApkIsInstalledAtOnceOnTheSecondStart() throws Exception {
        // Without confirmation the first start enqueues straight away, with no dialog.
        SystemDownloadBean bean = bean("game", "http://127.0.0.1/game.apk", false);
        DownloadUtil.startDownload(activity, bean, dialog);
        AdAppDownloadBean record = DownloadUtil.queryAdAppDownBean(activity, bean.getUrl());
        String path = record.getPath();
        new File(path).getParentFile().mkdirs();
        // The empty file at the record's path counts as the finished download.
        new File(path).createNewFile();
        DownloadUtil.install(activity, record.getDownloadId(), path, true);
        // Drains the intent of this direct install, so the next read sees only what the second
        // start produced.
        shadowOf(activity).getNextStartedActivity();

        DownloadUtil.startDownload(activity, bean, dialog);

        // Still one request: the second start found the finished file and installed it instead of
        // enqueueing.
        assertEquals(1, downloads.getRequestCount());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.ralbetec.jalnoren.android.ad.fileprovider/ad_download/"
                + new File(path).getName(), install.getData().toString());

        // the user deleted the installed file: the next start downloads it again
        new File(path).delete();
        DownloadUtil.startDownload(activity, bean, dialog);
        // With the file gone the start enqueues again, raising the count to 2.
        assertEquals(2, downloads.getRequestCount());
    }
}
