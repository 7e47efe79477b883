/*
 * Runs AdPresenter's three config calls against a MockWebServer set as RetrofitClient's base URL,
 * then checks both what the view hears and what AdDatabase holds. getAllAdConfig and
 * getAdConfigByPlaceIds replace the whole cached place, fill and info tables, while
 * getAdConfigByPlaceId replaces only the named place. An empty place list, a place without fills,
 * or an HTTP error leaves the cache as it was and reports getAdConfigFailed.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.core.network.RetrofitClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPresenterConfigTest {

    /**
     * Event heard when the reply carries no usable config; an HTTP error reports its own message
     * instead.
     */
    private static final String FAILED = "getAdConfigFailed:获取数据异常";
    private final MockWebServer server = new MockWebServer();
    private final AdTestSupport.RecordingAdView view = new AdTestSupport.RecordingAdView();
    private AdPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh database, so the cache tables begin empty.
        AdTestSupport.resetSingletons();
        server.start();
        // Every presenter request now goes to the mock server, whose recorded paths are checked
        // with takeRequest.
        RetrofitClient.getInstance().setBaseUrl(server.url("/").toString());
        presenter = new AdPresenter(RuntimeEnvironment.getApplication(), view);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * place(1, fill(1, 11)) gives placeID 1, placeType 3, fillConfig "c1" and a one-item
     * adFillInfo; with no fills the adFillInfo key is left out entirely.
     */
    private static String place(int id, String... fills) {
        return "{\"placeID\":" + id + ",\"placeType\":3,\"fillConfig\":\"c" + id + "\""
                + (fills.length == 0 ? "" : ",\"adFillInfo\":[" + String.join(",", fills) + "]") + "}";
    }

    /**
     * Each fill carries one ad whose adid is ten times the fill ID, e.g. fill 21 has adid 210, so
     * cache contents can be checked by ID alone.
     */
    private static String fill(int place, int id) {
        return "{\"adFillID\":" + id + ",\"placeID\":" + place + ",\"fillWeightValue\":5,\"fillConfig\":\"f\","
                + "\"adInfo\":[{\"adid\":" + id * 10 + ",\"placeID\":" + place + ",\"adFillID\":" + id + "}]}";
    }

    /**
     * Wraps the places in an envelope whose code is the string "200"; with no arguments
     * adPlaceData is an empty array.
     */
    private void reply(String... places) {
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\",\"data\":{\"adPlaceData\":["
                + String.join(",", places) + "]}}"));
    }

    /** Runs a call and checks the one thing the view hears from it. */
    private void call(Runnable request, String heard) throws Exception {
        // n is the event count expected after the call, one more than now.
        int n = view.events.size() + 1;
        request.run();
        AdTestSupport.await(() -> view.events.size() >= n);
        assertEquals(heard, view.events.get(n - 1));
        // Rejects a second event that was already recorded along with the expected one.
        assertEquals(n, view.events.size());
    }

    private static String cached(Class<?> table, String column) {
        Cursor c = AdDatabase.getInstance(RuntimeEnvironment.getApplication()).query(table, null, null);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndex(column)));
        }
        c.close();
        // Sorting makes the check ignore row order, e.g. fills stored as 22, 11, 21 read back as
        // "11,21,22".
        Collections.sort(values);
        return String.join(",", values);
    }

    private void assertCache(String places, String fills, String infos) {
        assertEquals(places, cached(AdPlaceBean.class, "placeID"));
        assertEquals(fills, cached(AdFillBean.class, "adFillID"));
        assertEquals(infos, cached(AdInfoBean.class, "adid"));
    }

    @Test
    public void allConfigIsCachedAndAnEmptyReplyKeepsIt() throws Exception {
        reply(place(1, fill(1, 11)), place(2, fill(2, 21), fill(2, 22)));
        call(presenter::getAllAdConfig, "getAdConfigSuccess");
        // takeRequest hands back requests in arrival order; this is the only one so far.
        assertEquals("/ad/getAllAdConfig", server.takeRequest().getPath());
        assertCache("1,2", "11,21,22", "110,210,220");
        // each fill row takes its place's type and fillConfig
        assertEquals("3,3,3", cached(AdFillBean.class, "placeType"));
        // Fills 21 and 22 both carry c2 from place 2, not their own fillConfig "f".
        assertEquals("c1,c2,c2", cached(AdFillBean.class, "fillConfig"));

        reply();
        // An empty adPlaceData counts as a failure, not as "no places", so the earlier cache
        // survives.
        call(presenter::getAllAdConfig, FAILED);
        assertCache("1,2", "11,21,22", "110,210,220");
    }

    @Test
    public void configByPlaceIdsReplacesTheWholeCache() throws Exception {
        reply(place(1, fill(1, 11)), place(2, fill(2, 21)));
        call(presenter::getAllAdConfig, "getAdConfigSuccess");
        reply(place(3, fill(3, 31)));
        call(() -> presenter.getAdConfigByPlaceIds("2,3"), "getAdConfigSuccess");
        // Skips the getAllAdConfig request recorded first.
        server.takeRequest();
        // The comma in the query is percent-encoded as %2C.
        assertEquals("/ad/getAdConfigByPlaceIds?placeIds=2%2C3", server.takeRequest().getPath());
        // Place 2 was requested but missing from the reply and place 1 wasn't requested, yet both
        // are gone: the reply becomes the whole cache.
        assertCache("3", "31", "310");

        // The error text comes from the status and its reason phrase, giving "HTTP 500 Server
        // Error".
        server.enqueue(new MockResponse().setResponseCode(500));
        call(() -> presenter.getAdConfigByPlaceIds("3"), "getAdConfigFailed:HTTP 500 Server Error");
        assertCache("3", "31", "310");
    }

    @Test
    public void configByPlaceIdReplacesOnlyThatPlace() throws Exception {
        reply(place(1, fill(1, 11)), place(2, fill(2, 21)));
        call(presenter::getAllAdConfig, "getAdConfigSuccess");
        reply(place(1, fill(1, 12)));
        call(() -> presenter.getAdConfigByPlaceId(1), "getAdConfigSuccess");
        server.takeRequest();
        assertEquals("/ad/getAdConfigByPlaceId?placeId=1", server.takeRequest().getPath());
        // Fill 12 replaced fill 11 under place 1, while place 2 and its rows were left alone.
        assertCache("1,2", "12,21", "120,210");

        // A place without adFillInfo counts as a failure and keeps place 1's fill 12.
        reply(place(1));
        call(() -> presenter.getAdConfigByPlaceId(1), FAILED);
        assertCache("1,2", "12,21", "120,210");
    }
}
