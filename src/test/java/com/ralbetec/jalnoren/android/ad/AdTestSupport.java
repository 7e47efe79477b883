/*
 * Test helpers for the ad SDK: resetSingletons clears the HttpClient and AdDatabase statics by
 * reflection, await spins the Robolectric main looper while RxJava work finishes on other threads,
 * and RecordingAdView turns every AdView callback into a string in a thread-safe list. A test
 * typically resets in setUp, triggers a presenter call, then awaits a new recorded event.
 */
package com.ralbetec.jalnoren.android.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdView;
import com.ralbetec.jalnoren.core.network.HttpClient;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared by the ad tests: an AdView that records what it hears, and the resets and waits that
 * Robolectric needs around the SDK's singletons and RxJava threads.
 */
public final class AdTestSupport {

    /**
     * Holds only static members and a nested class, so it is never instantiated.
     */
    private AdTestSupport() {
    }

    /** Statics outlive a Robolectric test; each test starts with a database of its own application and a new HttpClient. */
    public static void resetSingletons() throws Exception {
        // Depends on HttpClient's private static field being named "instance"; renaming it breaks
        // every test that calls this.
        Field http = HttpClient.class.getDeclaredField("instance");
        http.setAccessible(true);
        // A static field ignores the target object, so null is passed for it as well as for the
        // new value.
        http.set(null, null);
        Field field = AdDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AdDatabase old = (AdDatabase) field.get(null);
        // The previous test's database is closed before its reference is dropped so its open
        // handle does not carry over.
        if (old != null) {
            old.close();
        }
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because worker threads run in real time, not under the
        // paused looper.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Tasks posted to the main looper run only when it is idled, so each pass drains it
            // before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once ten seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short sleep gives worker threads time to progress without busy-spinning.
            Thread.sleep(10);
        }
    }

    /** Records each callback as "name" or "name:argument". */
    public static class RecordingAdView implements AdView {
        /**
         * CopyOnWriteArrayList because callbacks can come from a worker thread while the test
         * thread reads; arrival order is kept, and tests index into it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Set by the last getAdManagerInterfaceSuccess so a test can drive the manager further.
         */
        public AdManagerInterface manager;
        public AdParamBean changedParam;

        /**
         * Exact string match, e.g. heard("onAdFailed:5") is true after onAdFailed(5).
         */
        public boolean heard(String event) {
            return events.contains(event);
        }

        @Override
        public void getAdManagerInterfaceSuccess(int placeID, AdManagerInterface adManagerInterface) {
            manager = adManagerInterface;
            events.add("getAdManagerInterfaceSuccess:" + placeID);
        }

        @Override
        public void getAdManagerInterfaceFailed(int placeID, String message) {
            // Only the place ID is recorded; the message is dropped, unlike getAdConfigFailed,
            // which records it.
            events.add("getAdManagerInterfaceFailed:" + placeID);
        }

        @Override
        public void getAdConfigSuccess() {
            events.add("getAdConfigSuccess");
        }

        @Override
        public void getAdConfigFailed(String message) {
            events.add("getAdConfigFailed:" + message);
        }

        @Override
        public void onAdLoad(List<AdBean> beans) {
            // Only the first bean's position is recorded, so an empty list throws
            // IndexOutOfBoundsException here.
            events.add("onAdLoad:" + beans.get(0).getPosition());
        }

        @Override
        public void onAdShow() {
            events.add("onAdShow");
        }

        @Override
        public void onAdTimeout(int adFillID) {
            events.add("onAdTimeout:" + adFillID);
        }

        @Override
        public void onAdFailed(int placeId) {
            events.add("onAdFailed:" + placeId);
        }

        @Override
        public void onAdClick(int adFillID) {
            events.add("onAdClick:" + adFillID);
        }

        @Override
        public void onAdDismiss(int placeId) {
            events.add("onAdDismiss:" + placeId);
        }

        @Override
        public void onAdAnalyse(String type) {
            events.add("onAdAnalyse:" + type);
        }

        @Override
        public void onAdPlatformChange(AdParamBean paramBean) {
            // Kept so tests can inspect more of the new parameters than the place ID in the event
            // string.
            changedParam = paramBean;
            events.add("onAdPlatformChange:" + paramBean.getPlaceId());
        }
    }
}
