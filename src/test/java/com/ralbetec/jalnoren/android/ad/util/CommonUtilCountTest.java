/*
 * Checks how CommonUtil buffers ad view and click counts in the AdVisitInfoBean table and posts
 * them to /ad/count on a MockWebServer. A view only updates the stored row, while a click posts
 * every row as a JSON array; rows are removed only when the reply carries code "200", so a 500
 * keeps them for the next post. Routing RxJava's io scheduler to the trampoline makes each post
 * finish before the call returns, so request and row counts can be checked at once.
 */
package com.ralbetec.jalnoren.android.ad.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdVisitInfoBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.core.network.RetrofitClient;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilCountTest {

    private final MockWebServer server = new MockWebServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSingletons();
        // postAdCount's io work runs inline, so each post has ended when the call returns
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server.start();
        RetrofitClient.getInstance().setBaseUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Restores the real io scheduler so later tests run network work on their own threads
        // again.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    /**
     * The number of buffered count rows still waiting to be accepted.
     */
    private int rows() {
        try (Cursor c = AdDatabase.getInstance(app).query(AdVisitInfoBean.class, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void viewsAndClicksArePostedAndClearedOnceAccepted() throws Exception {
        AdInfoBean ad = new AdInfoBean();
        ad.setAdid(7);
        ad.setPlaceID(1);
        ad.setAdFillID(11);
        ad.setMaterielID(3);
        ad.setFillCompanyID(1006);
        // The first view creates the row but sends nothing, as the request count of 0 shows.
        CommonUtil.postAdViewCount(app, ad);
        assertEquals(0, server.getRequestCount());

        // The next post is answered with 500, so its counts must stay buffered.
        server.enqueue(new MockResponse().setResponseCode(500));
        CommonUtil.postAdClickCount(app, ad);
        // The JSON prefix both posts share; the counts differ between them.
        String row = "{\"adFillID\":11,\"placeID\":1,\"adID\":7,\"materielID\":3,";
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /ad/count", post.getMethod() + " " + post.getPath());
        assertEquals("[" + row + "\"viewCount\":1,\"clickCount\":1,\"fillCompanyID\":1006}]",
                post.getBody().readUtf8());
        // After the refused post the one row remains, holding view 1 and click 1.
        assertEquals(1, rows());

        // the refused counts are kept and go with the next post
        server.enqueue(new MockResponse().setBody("{\"code\":\"200\",\"msg\":\"ok\"}"));
        CommonUtil.postAdClickCount(app, ad);
        assertEquals("[" + row + "\"viewCount\":1,\"clickCount\":2,\"fillCompanyID\":1006}]",
                server.takeRequest().getBody().readUtf8());
        // The second click raises the click count to 2 in the same row; the "200" reply then
        // clears it.
        assertEquals(0, rows());
    }

    @Test
    public void adsOutsideTheirDatesAreNotCounted() {
        AdInfoBean ad = new AdInfoBean();
        // A window that ended one second ago: neither the view nor the click creates a row or a
        // request.
        ad.setStartDate(1);
        ad.setEndDate(System.currentTimeMillis() - 1000);
        CommonUtil.postAdViewCount(app, ad);
        CommonUtil.postAdClickCount(app, ad);
        assertEquals(0, rows());
        assertEquals(0, server.getRequestCount());
    }
}
