/*
 * Tests the HttpClient and RetrofitClient singletons under Robolectric against a local
 * MockWebServer, checking interceptors, cache settings and the headers that reach the wire and the
 * caller. Before each test, setUp saves the cache mode, cache time, cache directory and maximum
 * size, then clears both singletons' static instance fields by reflection. tearDown stops the
 * server and puts all of these back, so one test's settings and clients do not reach the next.
 * Each test changes CacheClient or RetrofitServiceManager settings before it asks for a client.
 */
package com.ralbetec.jalnoren.core.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralbetec.jalnoren.core.network.cache.model.CacheMode;
import com.ralbetec.jalnoren.core.network.interceptor.*;

import io.reactivex.Observable;
import java.io.File;
import java.lang.reflect.Field;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * Retrofit resolves "hello" against the base URL, so a base of server.url("/") gives the path
     * "/hello" that the third test checks.
     */
    interface Api {
        @GET("hello")
        Observable<ResponseBody> hello();
    }

    /**
     * A fresh directory for each test, used as the HTTP cache directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * These singletons keep their settings across tests, which is why setUp saves those settings
     * and tearDown restores them.
     */
    private final CacheClient cacheClient = CacheClient.getInstance();
    private final RetrofitServiceManager manager = RetrofitServiceManager.getInstance();
    private CacheMode mode;
    private long time, maxSize;
    private File dir;
    private Object http, retrofit;

    /** Sets a singleton's static instance and returns the one it held. */
    private static Object swap(Class<?> type, Object value) throws Exception {
        // This needs a static field named exactly "instance"; otherwise getDeclaredField throws
        // NoSuchFieldException. The null receiver in get and set works only because the field is
        // static.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    @Before
    public void setUp() throws Exception {
        mode = cacheClient.getCacheMode();
        time = cacheClient.getCacheTime();
        dir = manager.getCacheDirectory();
        maxSize = manager.getCacheMaxSize();
        // The instances cleared here are restored in tearDown.
        http = swap(HttpClient.class, null);
        retrofit = swap(RetrofitClient.class, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        cacheClient.setCacheMode(mode).setCacheTime(time);
        manager.setCacheDirectory(dir).setCacheMaxSize(maxSize);
        swap(HttpClient.class, http);
        swap(RetrofitClient.class, retrofit);
    }

    /**
     * Makes a synchronous call to "/a", which takes the next response queued on the mock server.
     */
    private Response get(OkHttpClient client) throws Exception {
        return client.newCall(new Request.Builder().url(server.url("/a")).build()).execute();
    }

    @Test
    public void noCacheForcesTheNetworkAndMarksRepliesNoStoreWithEachInterceptorOnce() throws Exception {
        cacheClient.setCacheMode(CacheMode.NO_CACHE);
        // The client is fetched twice, so the interceptor counts below also show that a repeated
        // call does not register the interceptors again.
        HttpClient.getInstance().getOkHttpClient();
        OkHttpClient client = HttpClient.getInstance().getOkHttpClient();
        assertEquals(2, client.interceptors().size());
        assertTrue(client.interceptors().get(0) instanceof NetworkInterceptor);
        assertTrue(client.interceptors().get(1) instanceof NoCacheInterceptor);
        // The same NoCacheInterceptor object is registered both as an application interceptor and
        // as a network interceptor.
        assertSame(client.interceptors().get(1), client.networkInterceptors().get(0));
        assertEquals(1, client.networkInterceptors().size());
        assertNull(client.cache());

        server.enqueue(new MockResponse().setBody("x").addHeader("Pragma", "cache")
                .addHeader("Cache-Control", "max-age=60"));
        Response response = get(client);
        assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"));
        assertEquals("no-store", response.header("Cache-Control"));
        assertNull(response.header("Pragma"));
        response.close();

        // a changed mode and cache time take the place of the earlier interceptors
        cacheClient.setCacheMode(CacheMode.DEFAULT).setCacheTime(60);
        manager.setCacheDirectory(tmp.getRoot());
        client = HttpClient.getInstance().getOkHttpClient();
        assertEquals(1, client.interceptors().size());
        assertEquals(1, client.networkInterceptors().size());
        server.enqueue(new MockResponse().setBody("y"));
        response = get(client);
        // The server sent no Cache-Control header. The interceptor adds one built from the cache
        // time: setCacheTime(60) gives "public, max-age=60".
        assertEquals("public, max-age=60", response.header("Cache-Control"));
        response.close();
    }

    @Test
    public void defaultCachesForCacheTimeAndReadsTheCacheWhenOffline() throws Exception {
        cacheClient.setCacheMode(CacheMode.DEFAULT).setCacheTime(0);
        manager.setCacheDirectory(tmp.getRoot()).setCacheMaxSize(1);
        OkHttpClient client = HttpClient.getInstance().getOkHttpClient();
        assertEquals(tmp.getRoot(), client.cache().directory());
        // The requested size of 1 byte is not used. The test expects 5 × 1024 × 1024 = 5242880
        // bytes instead.
        assertEquals(5242880L, client.cache().maxSize());
        assertTrue(client.networkInterceptors().get(0) instanceof CacheInterceptor);

        server.enqueue(new MockResponse().setBody("one").addHeader("Cache-Control", "no-store"));
        server.enqueue(new MockResponse().setBody("two"));
        Response first = get(client);
        first.close();
        // The header is still readable after close, because only the body is released. The
        // server's "no-store" is rewritten to "public, max-age=0".
        assertEquals("public, max-age=0", first.header("Cache-Control"));
        // With max-age=0 the stored reply is already stale, so this request goes back to the
        // network and gets "two".
        assertEquals("two", get(client).body().string());
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app look offline to the client.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Response offline = get(client);
        assertEquals("two", offline.body().string());
        assertNotNull(offline.cacheResponse());
        // Only two requests reached the server. The offline read came from the cache even though
        // the stored reply was stale.
        assertEquals(2, server.getRequestCount());

        swap(HttpClient.class, null);
        // A null directory makes the client fall back to "rxHttpCacheData" in the app's cache dir.
        // A size of 6000000 is kept as given.
        manager.setCacheDirectory(null).setCacheMaxSize(6000000L);
        client = HttpClient.getInstance().getOkHttpClient();
        assertEquals(new File(app.getCacheDir(), "rxHttpCacheData"), client.cache().directory());
        assertEquals(6000000L, client.cache().maxSize());
    }

    @Test
    public void retrofitNeedsABaseUrlThenCallsTheServerThroughRxJava() throws Exception {
        cacheClient.setCacheMode(CacheMode.NO_CACHE);
        // getRetrofit throws IllegalStateException until a base URL is set.
        assertThrows(IllegalStateException.class, () -> RetrofitClient.getInstance().getRetrofit());

        server.enqueue(new MockResponse().setBody("hi"));
        Api api = RetrofitClient.getInstance().setBaseUrl(server.url("/").toString())
                .getRetrofit().create(Api.class);
        assertEquals("hi", api.hello().blockingFirst().string());
        assertEquals("/hello", server.takeRequest().getPath());

        OkHttpClient own = new OkHttpClient();
        // setOkClient makes Retrofit use the given client object itself as its call factory.
        assertSame(own, RetrofitClient.getInstance().setOkClient(own).getRetrofit().callFactory());
    }
}
