/*
 * Builds a vertical screen with a banner container, a splash container and a three-row
 * learning-log list, then asks AdPresenter for the whole ad config. The activity is also the
 * AdView that the presenter reports to. Only a successful config reply leads it to request the
 * banner for place 1 and the splash for place 2, each placed into its own container. Every other
 * callback just prints what it received to standard output. onDestroy detaches the presenter
 * before the activity itself is torn down.
 */
package com.ralbetec.jalnoren.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnoren.plugin.parentcenter.adapter.LearngingLogAdapter;
import com.jalnoren.plugin.parentcenter.bean.LogBean;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdPresenter;
import com.ralbetec.jalnoren.android.ad.mvp.AdView;

import java.util.Arrays;
import java.util.List;

/**
 * The example: fetches the ad config, shows a banner (place 1) and a splash (place 2) in two
 * containers, and a learning-log list; prints what the AdView hears.
 */
public class ExampleActivity extends Activity implements AdView {

    /**
     * These are package-private so ExampleRun can read the containers' children and the list rows
     * after the ads load.
     */
    FrameLayout banner;
    FrameLayout splash;
    RecyclerView list;
    private AdPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        banner = new FrameLayout(this);
        splash = new FrameLayout(this);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Times are epoch milliseconds, so the rows fall one hour ago (3_600_000 ms), half an hour
        // ago (1_800_000 ms) and now; types 0, 1 and 2 give one row of each kind LogBean knows.
        long now = System.currentTimeMillis();
        list.setAdapter(new LearngingLogAdapter(this, Arrays.asList(
                new LogBean(0, now - 3_600_000, "Numbers"),
                new LogBean(1, now - 1_800_000, "Numbers"),
                new LogBean(2, now, "Read a story"))));
        // Sizes are pixels: 160 high for the banner and 480 for the splash. -1 is MATCH_PARENT and
        // -2 is WRAP_CONTENT, so each view spans the width and the list is as tall as its rows.
        root.addView(banner, new LinearLayout.LayoutParams(-1, 160));
        root.addView(splash, new LinearLayout.LayoutParams(-1, 480));
        root.addView(list, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);

        // The activity is passed for both constructor arguments; as the AdView it receives the
        // callbacks below. The config request is the only call made here, and the ad loads follow
        // from its success callback.
        presenter = new AdPresenter(this, this);
        presenter.getAllAdConfig();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * Every callback goes through here, so each prints one line with the same prefix, which shows
     * up in the Robolectric run's output.
     */
    private static void heard(String what) {
        System.out.println("view heard: " + what);
    }

    @Override
    public void getAdConfigSuccess() {
        heard("getAdConfigSuccess");
        // Ads are requested only after the config has arrived. Both use width 480, with heights
        // matching their containers: 160 for the banner and 480 for the splash.
        presenter.loadBannerAd(new AdParamBean.Builder().setPlaceId(1).setAdContainerView(banner)
                .setWidth(480).setHeight(160).build());
        presenter.loadSplashAd(new AdParamBean.Builder().setPlaceId(2).setAdContainerView(splash)
                .setWidth(480).setHeight(480).build());
    }

    @Override
    public void getAdConfigFailed(String message) {
        heard("getAdConfigFailed " + message);
    }

    @Override
    public void getAdManagerInterfaceSuccess(int placeID, AdManagerInterface adManagerInterface) {
        heard("getAdManagerInterfaceSuccess " + placeID + " " + adManagerInterface.getClass().getSimpleName());
    }

    @Override
    public void getAdManagerInterfaceFailed(int placeID, String message) {
        heard("getAdManagerInterfaceFailed " + placeID + " " + message);
    }

    @Override
    public void onAdLoad(List<AdBean> beans) {
        // Only the first loaded bean is read, so the list is expected to hold at least one.
        heard("onAdLoad place " + beans.get(0).getPosition());
    }

    @Override
    public void onAdShow() {
        heard("onAdShow");
    }

    @Override
    public void onAdTimeout(int adFillID) {
        heard("onAdTimeout " + adFillID);
    }

    @Override
    public void onAdFailed(int placeId) {
        heard("onAdFailed " + placeId);
    }

    @Override
    public void onAdClick(int adFillID) {
        heard("onAdClick " + adFillID);
    }

    @Override
    public void onAdDismiss(int placeId) {
        heard("onAdDismiss " + placeId);
    }

    @Override
    public void onAdAnalyse(String type) {
        heard("onAdAnalyse " + type);
    }

    @Override
    public void onAdPlatformChange(AdParamBean paramBean) {
        heard("onAdPlatformChange " + paramBean.getPlaceId());
    }
}
