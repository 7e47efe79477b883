/*
 * Drives AdPresenter's splash, interstitial, native and banner loads against place configurations
 * written straight into AdDatabase, and checks the order of callbacks that a RecordingAdView
 * collects. A MockWebServer set as the RetrofitClient base URL answers paths ending in .png with
 * an image and everything else with an empty JSON object, so material images load without a real
 * network. Timed steps such as the splash countdown only advance when a test idles Robolectric's
 * main looper, so each assertion sees a known tick. The last test swaps in a raw socket that never
 * replies, to show that detachView cancels a pending config request and releases managers.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.AdTestSupport.RecordingAdView;
import com.ralbetec.jalnoren.android.ad.R;
import com.ralbetec.jalnoren.android.ad.WebViewActivity;
import com.ralbetec.jalnoren.android.ad.bean.*;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressInterstitialManager;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.own.OwnSplashManager;
import com.ralbetec.jalnoren.core.network.RetrofitClient;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Splash (the SDK's own platform), interstitial and native loads from the cached config, and detachView. */
@RunWith(RobolectricTestRunner.class)
public class AdPresenterLoadTest {
    /**
     * Served for every path ending in .png; the tests only check that a drawable appears, never
     * its pixels.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    /**
     * Fixed once when the class loads, so the date windows seeded as NOW plus or minus an offset
     * agree within a test; the offsets of one minute keep them clear of the real clock while a
     * test runs.
     */
    private static final long NOW = System.currentTimeMillis();
    /**
     * Records each callback as a string such as "onAdShow" or "onAdDismiss:7" in events, in call
     * order, and keeps the manager it was handed.
     */
    private final RecordingAdView view = new RecordingAdView();
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private FrameLayout container;
    private AdPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the singletons that the rest of setup configures start from a reset
        // state.
        AdTestSupport.resetSingletons();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Material images are seeded as absolute .png URLs on this server, so they get
                // image bytes; config and other calls get "{}".
                return request.getPath().endsWith(".png")
                        ? new MockResponse().setBody(new Buffer().write(PNG)) : new MockResponse().setBody("{}");
            }
        });
        server.start();
        // Every Retrofit call from the presenter now goes to the mock server.
        RetrofitClient.getInstance().setBaseUrl(server.url("/").toString());
        // The container becomes the activity's content view, so views the presenter adds to it are
        // attached to a window.
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        presenter = new AdPresenter(activity, view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Caches a place with one fill and one material, as AdPresenter stores them; the fill's id is the place's. */
    private void seed(int placeId, int placeType, int company, int adType, String fillConfig,
                             long start, long end, int invokType) {
        // Writes one place row, one fill row and one material row, all keyed by placeId, so a load
        // for that place finds exactly this fill and material.
        AdDatabase db = AdDatabase.getInstance(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("placeID", placeId);
        values.put("placeType", placeType);
        values.put("fillConfig", fillConfig);
        // The fill row is built on top of the place's values, so it also carries placeID,
        // placeType and fillConfig before its own columns are added.
        db.insert(AdPlaceBean.class, values);
        values.put("adFillID", placeId);
        values.put("fillCompanyID", company);
        values.put("fillAdType", adType);
        values.put("fillWeightValue", 1);
        values.put("fillNet", "wifi");
        db.insert(AdFillBean.class, values);
        // A fresh ContentValues, so the material row gets only its own columns.
        values = new ContentValues();
        values.put("placeID", placeId);
        values.put("adFillID", placeId);
        values.put("startDate", start);
        values.put("endDate", end);
        // showSecond 2 is what the splash countdown starts from, as the "2s" label in the first
        // test shows, not the showTime of 5 in fillConfig.
        values.put("showSecond", 2);
        values.put("invokType", invokType);
        values.put("viewUrl", server.url("/ad.png").toString());
        // A relative path that the click test expects back unchanged as the WebViewActivity "url"
        // extra.
        values.put("clickUrl", "/landing");
        db.insert(AdInfoBean.class, values);
    }

    private void seedSplash(int placeId, int isSkip, long end) {
        // Place type 1, company 1000 and ad type 1 make a splash from the SDK's own platform; the
        // material window opens one second before NOW and closes at end.
        seed(placeId, 1, 1000, 1, "{\"isSkip\":" + isSkip + ",\"showTime\":5}", NOW - 1000, end, 0);
    }

    private AdParamBean params(int placeId, FrameLayout container) {
        return new AdParamBean.Builder().setPlaceId(placeId).setAdContainerView(container).build();
    }

    private TextView skipView() {
        return container.findViewById(R.id.ad_own_tv_skip);
    }

    /**
     * idleFor runs the main-looper tasks due within that span, so pass(1) moves the countdown by
     * exactly one tick.
     */
    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashShowsOwnImageCountsDownAndDismisses() throws Exception {
        seedSplash(7, 0, NOW + 60_000);
        presenter.loadSplashAd(params(7, container));
        assertTrue(view.manager instanceof OwnSplashManager);
        assertEquals(List.of("getAdManagerInterfaceSuccess:7", "onAdShow"), view.events);
        // With isSkip 0 the label is just the remaining seconds, starting at the material's
        // showSecond of 2.
        assertEquals("2s", skipView().getText().toString());
        ImageView image = container.findViewById(R.id.ad_own_iv_ad);
        // The image arrives asynchronously from the mock server, so the test polls until the
        // ImageView holds a drawable.
        AdTestSupport.await(() -> image.getDrawable() != null);
        assertEquals("/ad.png", server.takeRequest().getPath());
        skipView().performClick(); // isSkip 0: the countdown is no skip control
        pass(1);
        assertEquals("1s", skipView().getText().toString());
        // The second tick brings the count from 1 to 0, which dismisses the splash and removes its
        // views from the container.
        pass(1);
        assertEquals(List.of("getAdManagerInterfaceSuccess:7", "onAdShow", "onAdDismiss:7"), view.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void skipReportsAnalyseAndStopsTheCountdown() {
        seedSplash(7, 1, NOW + 60_000);
        presenter.loadSplashAd(params(7, container));
        // With isSkip 1 the same two-second count carries a skip prefix and the label acts as a
        // button.
        assertEquals("跳过 2", skipView().getText().toString());
        skipView().performClick();
        // Five seconds is well past the two-second count, yet only one onAdDismiss appears, so the
        // click both reported the skip and stopped the timer.
        pass(5);
        assertEquals(List.of("getAdManagerInterfaceSuccess:7", "onAdShow", "onAdAnalyse:skip", "onAdDismiss:7"),
                view.events);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void clickOpensTheAdUrlInWebViewActivity() {
        seedSplash(7, 0, NOW + 60_000);
        presenter.loadSplashAd(params(7, container));
        // Clicking the image starts WebViewActivity with the material's clickUrl and reports
        // onAdClick with the place id.
        container.findViewById(R.id.ad_own_iv_ad).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/landing", intent.getStringExtra("url"));
        assertTrue(view.heard("onAdClick:7"));
    }

    @Test
    public void splashWithoutMaterialInItsWindowFails() {
        // end is one millisecond before NOW, so the only material's window has closed: the manager
        // is still obtained, but the load reports onAdFailed and adds nothing to the container.
        seedSplash(7, 1, NOW - 1);
        presenter.loadSplashAd(params(7, container));
        assertEquals(List.of("getAdManagerInterfaceSuccess:7", "onAdFailed:7"), view.events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialHandsTheViewItsManagerThenFails() {
        // Place type 3, company 1001 and ad type 5 select GdtNativeExpressInterstitialManager; the
        // view is handed that manager before the failure is reported.
        seed(8, 3, 1001, 5, "{}", 0, 0, 0);
        presenter.loadInterstitialAd(params(8, container));
        assertTrue(view.manager instanceof GdtNativeExpressInterstitialManager);
        assertEquals(List.of("getAdManagerInterfaceSuccess:8", "onAdFailed:8"), view.events);
    }

    /** A manager handed in by the caller; counts its inits. */
    static class Recorder implements AdManagerInterface {
        int inits;
        AdParamBean param;

        /**
         * Keeps the param the presenter built, so the test can inspect which fill and materials
         * were picked.
         */
        public void init(android.content.Context c, AdContract a, AdParamBean p) { inits++; param = p; }
        public void pause() { }
        public void resume() { }
        public void close() { }
        public void release() { }
    }

    @Test
    public void nativeInitsTheHandedManagerOnlyInsideTheDateWindow() {
        // Place 9's window is open now, place 10's closed one millisecond ago, and place 11's
        // opens in a minute.
        seed(9, 1, 1000, 1, "{}", NOW - 1000, NOW + 60_000, 0);
        seed(10, 1, 1000, 1, "{}", NOW - 60_000, NOW - 1, 0);
        seed(11, 1, 1000, 1, "{}", NOW + 60_000, NOW + 120_000, 0);
        // a second fill of place 9, never picked, with a material of its own
        ContentValues other = new ContentValues();
        other.put("placeID", 9);
        other.put("adFillID", 90);
        AdDatabase db = AdDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The same values are inserted as fill 90 and as its material; the later size check of 1
        // shows fill 90's material is not merged into the chosen fill's list.
        db.insert(AdFillBean.class, other);
        db.insert(AdInfoBean.class, other);
        Recorder recorder = new Recorder();
        // A null container is enough here, since native loads hand the caller's manager its param
        // instead of drawing into a view.
        presenter.loadNativeAd(recorder, params(9, null));
        assertEquals(1, recorder.inits);
        assertEquals(9, recorder.param.getAdFillBean().getPlaceID());
        assertEquals(1, recorder.param.getAdFillBean().getAdInfo().size());
        presenter.loadNativeAd(recorder, params(10, null));
        presenter.loadNativeAd(recorder, params(11, null));
        presenter.loadNativeAd(recorder, params(12, null));
        // Place 10 is past its window, 11 is before its window and 12 has no cached config, so
        // none of them inits the recorder and the count stays at 1.
        assertEquals(1, recorder.inits);
    }

    @Test
    public void placeWithoutCachedConfigReportsFailure() {
        // Nothing is seeded for places 12, 13 and 14, so each load reports only
        // getAdManagerInterfaceFailed with its own place id.
        presenter.loadSplashAd(params(12, container));
        presenter.loadBannerAd(params(13, container));
        presenter.loadInterstitialAd(params(14, container));
        assertEquals(List.of("getAdManagerInterfaceFailed:12", "getAdManagerInterfaceFailed:13",
                "getAdManagerInterfaceFailed:14"), view.events);
    }

    @Test
    public void detachViewCancelsTheConfigRequestAndReleasesManagers() throws Exception {
        // Port 0 lets the system choose a free loopback port; the backlog of 1 is enough for the
        // single connection.
        ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // The thread signals asked on the first request byte and closed once reading ends, which
        // happens when the client drops the connection or the read throws.
        new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                if (in.read() != -1) {
                    asked.countDown();
                }
                while (in.read() != -1) {
                    // never replies; reading ends when the client closes the connection
                }
            } catch (Exception ignored) {
            }
            closed.countDown();
        }).start();
        RetrofitClient.getInstance().setBaseUrl("http://127.0.0.1:" + serverSocket.getLocalPort() + "/");
        seedSplash(7, 0, NOW + 60_000);
        // Banner place type 2 from company 1005, with its own show and total times, so detachView
        // has a second manager to release.
        seed(15, 2, 1005, 1, "{\"showTime\":5,\"totalTime\":3600}", 0, 0, 0);
        FrameLayout banner = new FrameLayout(activity);
        presenter.loadSplashAd(params(7, container));
        presenter.loadBannerAd(params(15, banner));
        // This config request reaches the silent socket and stays pending until the presenter
        // cancels it.
        presenter.getAdConfigByPlaceId(7);
        assertTrue(asked.await(5, TimeUnit.SECONDS));
        // While the banner is loading its container is visible, which makes the GONE after detach
        // meaningful.
        assertEquals(View.VISIBLE, banner.getVisibility());

        presenter.detachView();
        // closed can only fire once the connection ends, so this shows detachView cancelled the
        // in-flight request.
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
        // Five seconds after detaching the splash countdown would have ended, yet no onAdDismiss
        // follows, so its timer was stopped too.
        pass(5);
        assertEquals(List.of("getAdManagerInterfaceSuccess:7", "onAdShow"), view.events);
        serverSocket.close();
    }
}
