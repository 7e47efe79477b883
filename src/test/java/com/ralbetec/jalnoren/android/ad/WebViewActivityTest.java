/*
 * Robolectric test of WebViewActivity started with a title and a URL extra. It checks that the
 * toolbar takes BbAd's configured color, the title is shown and the URL loaded, and the progress
 * bar hides only at 100. It also checks that http(s) links stay in the WebView while other schemes
 * such as tel: go out as a BROWSABLE ACTION_VIEW intent, and that the back icon finishes the
 * activity.
 */
package com.ralbetec.jalnoren.android.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.ralbetec.jalnoren.android.ad.base.BbAd;

import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Bare WebResourceRequest for calling shouldOverrideUrlLoading directly; between calls only
     * the URL differs.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void showsThePageUnderTheTitleAndHandsOtherSchemesToAnotherApp() {
        // The builder's toolbar color is global, so it is saved here and restored in finally to
        // keep red out of other tests.
        String color = BbAd.Builder.getToolBarColor();
        BbAd.Builder.getDefault().setToolBarColor("#FF0000");
        WebViewActivity activity;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra("title", "Help").putExtra("url", "http://127.0.0.1:1/help");
            activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        } finally {
            // The color is restored right after setup, so the red asserted below proves the
            // activity read it while being created.
            BbAd.Builder.getDefault().setToolBarColor(color);
        }
        assertNotNull(activity.getSupportActionBar());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.ad_tb).getBackground()).getColor());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.ad_tv_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.ad_web_view);
        assertEquals("http://127.0.0.1:1/help", shadowOf(webView).getLastLoadedUrl());

        View bar = activity.findViewById(R.id.ad_pb_state);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // At 99 the bar stays visible; only 100 hides it.
        chrome.onProgressChanged(webView, 99);
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false leaves the https URL for the WebView to load, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://127.0.0.1:1/next")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // true means the activity took the tel: URL and passed it to another app through the
        // intent checked below.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("tel:123"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Clicking the back icon finishes the activity, seen through isFinishing.
        activity.findViewById(R.id.ad_iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
