/*
 * Loads banners for place 7 through AdPresenter.loadBannerAd from XM fills seeded into AdDatabase,
 * with a MockWebServer answering every request. XM requests go to an https address; an interceptor
 * on HttpClient records each URL and rewrites it to plain http, and the http proxy system
 * properties send it to the local server, whose dispatcher answers getAds with one creative whose
 * type comes from the slot id and serves the image and the show and click reports. Show, interval
 * and refresh times advance by idling the main looper, and the tests also cover network matching,
 * the online-time wait, the report requests and the visit row.
 */
package com.ralbetec.jalnoren.android.ad.xm;

import static com.ralbetec.jalnoren.android.ad.AdTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.AdTestSupport.RecordingAdView;
import com.ralbetec.jalnoren.android.ad.WebViewActivity;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceBean;
import com.ralbetec.jalnoren.android.ad.bean.AdVisitInfoBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.util.SettingUtil;
import com.ralbetec.jalnoren.core.network.HttpClient;
import com.ralbetec.jalnoren.core.network.RetrofitClient;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Banners from the cached XM fill through loadBannerAd; the XM address reaches the local server as a proxy. */
@RunWith(RobolectricTestRunner.class)
public class XMBannerTest {
    // a 1x1 PNG
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private final MockWebServer server = new MockWebServer();
    /**
     * Request lines with bodies and intercepted URLs; a CopyOnWriteArrayList because the server
     * and OkHttp threads add while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Visibility of the banner view at the moment onAdShow fires; reading child 0 there also shows
     * the banner is already in the box.
     */
    private final List<Integer> shownAs = new CopyOnWriteArrayList<>();
    private final RecordingAdView view = new RecordingAdView() {
        @Override
        public void onAdShow() {
            super.onAdShow();
            shownAs.add(box.getChildAt(0).getVisibility());
        }
    };
    private Context app;
    private Activity activity;
    private FrameLayout box;
    private AdPresenter presenter;
    /**
     * Goes into fillConfig; it stays 0 unless a test sets it before calling seed.
     */
    private int totalTime;
    /**
     * Base URL of the mock server, used to make the image, landing and report URLs in the getAds
     * reply absolute.
     */
    private String root;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The body can be read only once, so it is kept for both the record and the slot
                // id lookup.
                String body = r.getBody().readUtf8();
                requests.add(r.getRequestLine() + " " + body);
                if (r.getPath().equals("/p.png")) {
                    return new MockResponse().setBody(new Buffer().write(ByteString.decodeBase64(PNG)));
                }
                if (!r.getRequestLine().contains("/getAds")) {
                    return new MockResponse().setBody("{}");
                }
                // the fill's XM slot id names the creative type; a "q" after it drops the win notice URLs
                String type = body.replaceAll(".*\"slotId\":\"(\\d).*", "$1");
                String png = root + "p.png";
                return new MockResponse().setBody("{\"errorCode\":0,\"ads\":[{\"metaGroup\":[{\"creativeType\":" + type
                        + ",\"adTitle\":\"Title\",\"descs\":[\"Desc\"],\"imageUrl\":[\"" + png + "\"],\"iconUrls\":[\""
                        + png + "\"],\"interactionType\":1,\"clickUrl\":\"" + root + "land\""
                        + (body.contains("q\"") ? "" : ",\"winNoticeUrls\":[\"" + root + "show\"]")
                        + ",\"winCNoticeUrls\":[\""
                        + root + "click\"]}]}]}");
            }
        });
        server.start();
        // the dispatcher uses no server method: those wait for a shutdown in progress
        root = server.url("/").toString();
        // XM is asked over https; its requests then reach the local server as plain HTTP through the proxy
        HttpClient.getInstance().addInterceptor(chain -> {
            // Recorded before the scheme is rewritten, which is how the first test shows that
            // https was asked.
            requests.add("asked " + chain.request().url());
            return chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder().scheme("http").build()).build());
        });
        // With these properties the default proxy selector sends plain http through the local
        // server whatever host the URL names, so the request line keeps the absolute URL.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        RetrofitClient.getInstance().setBaseUrl(server.url("/").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        box = new FrameLayout(activity);
        activity.setContentView(box);
        presenter = new AdPresenter(activity, view);
    }

    @After
    public void tearDown() throws Exception {
        // Detaching stops the presenter's timers, and clearing the properties lets later tests
        // connect directly again.
        presenter.detachView();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
        AdTestSupport.resetSingletons();
    }

    /** Place 7 of type 2; each slot a 1005/1 (XM banner) fill, the first weighted 1, the others 0. */
    private void seed(String fillNet, int showTime, int refreshTime, int intervalTime, String... slots) {
        // delayTime 0 means no start delay; showTime, refreshTime and intervalTime are seconds
        // that the timing tests step through.
        String config = "{\"totalTime\":" + totalTime + ",\"delayTime\":0,\"showTime\":" + showTime
                + ",\"refreshTime\":" + refreshTime + ",\"intervalTime\":" + intervalTime + ",\"showDirection\":0,\"isConfirm\":0}";
        AdDatabase db = AdDatabase.getInstance(app);
        ContentValues place = new ContentValues();
        place.put("placeID", 7);
        place.put("placeType", 2);
        place.put("fillConfig", config);
        db.insert(AdPlaceBean.class, place);
        for (int i = 0; i < slots.length; i++) {
            // Each fill row copies the place's values, then adds its own id, company 1005, ad type
            // 1 and slot.
            ContentValues fill = new ContentValues(place);
            fill.put("adFillID", 70 + i);
            fill.put("fillCompanyID", 1005);
            fill.put("fillAdType", 1);
            fill.put("fillKey", "app-key");
            fill.put("fillPlaceID", slots[i]);
            fill.put("fillWeightValue", i == 0 ? 1 : 0);
            fill.put("fillNet", fillNet);
            db.insert(AdFillBean.class, fill);
        }
        // Every seed loads straight away, so tests set totalTime or the network before calling it.
        load();
    }

    private void load() {
        presenter.loadBannerAd(new AdParamBean.Builder().setPlaceId(7).setAdContainerView(box)
                .setWidth(320).setHeight(50).build());
    }

    private boolean received(String part) {
        return requests.stream().anyMatch(r -> r.contains(part));
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void cachedFillShowsTextBannerAndClickOpensWebPage() throws Exception {
        // Robolectric's default active network is mobile of subtype 2 (EDGE)
        seed("2g", 30, 0, 0, "1");
        // Waits for both the show callback and the winNoticeUrls request, which is sent as GET
        // /show.
        await(() -> view.heard("onAdShow") && received("GET /show"));
        assertEquals(List.of("onAdLoad:7", "onAdShow"), view.events);
        assertTrue(received("asked https://api.xcmad.com/ad-server/ad/getAds"));
        // The proxy request line shows the body fields: appId from fillKey, slotId from
        // fillPlaceID, the size from the AdParamBean and the network name of the active
        // connection.
        assertTrue(received("POST http://api.xcmad.com/ad-server/ad/getAds HTTP/1.1 "
                + "{\"appId\":\"app-key\",\"slotId\":\"1\",\"width\":320,\"height\":50,\"network\":\"2g\"}"));
        View banner = box.getChildAt(0);
        assertEquals("Title", ((TextView) banner.findViewById(R.id.ad_xm_tv_ad_title)).getText().toString());
        assertEquals("Desc", ((TextView) banner.findViewById(R.id.ad_xm_tv_ad_desc)).getText().toString());
        // Showing records one view in the visit table, against fill 70, the first slot's fill.
        try (Cursor c = AdDatabase.getInstance(app).query(AdVisitInfoBean.class, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("viewCount")));
            assertEquals(70, c.getInt(c.getColumnIndex("adFillID")));
        }

        banner.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Title", intent.getStringExtra("title"));
        assertEquals(server.url("/land").toString(), intent.getStringExtra("url"));
        assertTrue(view.heard("onAdClick:0"));
        // The click also sends the winCNoticeUrls request, seen as GET /click.
        await(() -> received("GET /click"));
    }

    @Test
    public void bannerWithoutWinNoticeUrlsShowsWithoutAShowReport() throws Exception {
        // Slot "1q" yields a reply without winNoticeUrls: the banner still shows, but no show
        // report is sent.
        seed("2g", 30, 0, 0, "1q");
        await(() -> view.heard("onAdShow"));
        assertEquals(1, box.getChildCount());
        assertFalse(received("GET /show"));
    }

    @Test
    public void imageAndIconReportTheirShowOnceLoaded() throws Exception {
        seed("2g", 30, 0, 0, "2");
        await(() -> view.heard("onAdShow"));
        // Creative type 2 is already visible when onAdShow fires, so the show is reported once the
        // image has loaded.
        assertEquals(List.of(View.VISIBLE), shownAs);
        assertTrue(box.getChildAt(0).hasOnClickListeners());

        presenter.detachView();
        box.setVisibility(View.VISIBLE); // released to GONE; a GONE view is never laid out for Glide
        shownAs.clear();
        // Every fill now uses slot 3, so the next getAds reply carries creativeType 3, the icon
        // banner.
        AdDatabase.getInstance(app).getWritableDatabase().execSQL("UPDATE AdFillBean SET fillPlaceID = '3'");
        // A new presenter, because the old one was detached.
        presenter = new AdPresenter(activity, view);
        load();
        await(() -> !shownAs.isEmpty());
        View icon = box.getChildAt(0);
        assertEquals(List.of(View.VISIBLE), shownAs);
        assertEquals("Title", ((TextView) icon.findViewById(R.id.ad_xm_tv_ad_title)).getText().toString());
        assertTrue(icon.hasOnClickListeners());
    }

    @Test
    public void onlineTimeWaitCountsTheTotalStoredBeforeToday() throws Exception {
        SettingUtil.setLastTotalTime(app, 97);
        totalTime = 100; // 97 stored + 3 ticks
        long start = System.nanoTime();
        // The load waits until online time reaches totalTime: 97 stored earlier plus 3 one-second
        // ticks, so getAds cannot be asked sooner than 3 seconds after start.
        seed("2g", 30, 0, 0, "1");
        await(() -> received("/getAds"));
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
    }

    @Test
    public void fillWithoutTheCurrentNetworkFails() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fill below lists only 3g, 4g and wifi, none of which matches this GSM mobile
        // network, so the load fails before any getAds request and the box is hidden.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM, true, NetworkInfo.State.CONNECTED));
        seed("3g,4g,wifi", 30, 0, 0, "1");
        await(() -> view.heard("onAdFailed:7"));
        assertEquals(View.GONE, box.getVisibility());
        assertFalse(received("getAds"));
    }

    @Test
    public void bannerDismissesAfterShowTimeAndReturnsAfterInterval() throws Exception {
        // Shown for 5 seconds, no refresh, then 10 seconds before the next show.
        seed("2g", 5, 0, 10, "1");
        await(() -> view.heard("onAdShow"));
        // At 4 seconds the banner is still in the box; the fifth second dismisses it and empties
        // and hides the box.
        advance(4);
        assertEquals(1, box.getChildCount());
        advance(1);
        assertTrue(view.heard("onAdDismiss:7"));
        assertEquals(0, box.getChildCount());
        assertEquals(View.GONE, box.getVisibility());
        // After the 10-second interval a second load shows a new banner and makes the box visible
        // again.
        advance(10);
        await(() -> view.events.stream().filter("onAdShow"::equals).count() == 2);
        assertEquals(1, box.getChildCount());
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void refreshWithSeveralFillsChangesPlatform() throws Exception {
        // Two slots and a 2-second refresh: after 2 of the 5 seconds the presenter moves on to the
        // next platform.
        seed("2g", 5, 2, 10, "1", "1");
        await(() -> view.heard("onAdShow"));
        advance(2);
        assertTrue(view.heard("onAdPlatformChange:7"));
        // the rest of the show time passes to the next platform, with the online time stored
        assertEquals(3, view.changedParam.getShowTime());
        assertEquals(0, box.getChildCount());
        assertEquals(1, SettingUtil.getCurrentTotalTime(app));
    }
}
