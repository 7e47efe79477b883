/*
 * Shows a splash ad built from one fill's own materials. init parses the fill's splash settings,
 * keeps the materials valid now and picks one at random along with its show time, then either
 * reports onAdFailed or builds the view. A countdown driven by a Handler updates the label every
 * second and dismisses the ad at zero. The label takes taps when skipping is allowed, and the
 * image always does. release stops the countdown and empties and hides the container, and it runs
 * before each onAdFailed and onAdDismiss. View and click counts are posted through CommonUtil.
 */
package com.ralbetec.jalnoren.android.ad.own;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.jalnoren.android.ad.R;
import com.ralbetec.jalnoren.android.ad.WebViewActivity;
import com.ralbetec.jalnoren.android.ad.base.AdConstant;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdFillSplashBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.bean.SystemDownloadBean;
import com.ralbetec.jalnoren.android.ad.interfaces.DownloadDialogInterface;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.android.ad.util.DownloadUtil;
import com.ralbetec.jalnoren.android.ad.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自有平台开屏广告：显示缓存的广告素材，倒计时结束或跳过后关闭
 */
@Keep
public class OwnSplashManager implements AdManagerInterface {
    /**
     * A weak reference, so this manager alone does not keep the context alive.
     */
    private WeakReference<Context> weakReferenceContext;
    private Handler handler;
    private AdContract adContract;
    /**
     * showTime is the number of seconds left. The countdown decrements it and dismisses the ad
     * once it is 0.
     */
    private int placeId, showTime;
    /**
     * isSkip is true when the splash setting isSkip equals 1; it picks the label text and decides
     * whether the label takes taps. isShowConfirm, from isConfirm equal to 1, is passed on to the
     * APK download.
     */
    private boolean isSkip, isShowConfirm;
    private ViewGroup adContainerView;
    private TextView tv_skip;
    /**
     * Null until init picks a material, and it stays null when no material is valid, which makes
     * init fail the place.
     */
    private AdInfoBean adInfoBean;

    // Shows the remaining seconds once a second and dismisses the splash when they run out
    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // At 0 the ad is released before onAdDismiss is sent, so the container is already
            // empty when the caller hears of it.
            if (0 >= showTime) {
                L.e("BbAd", "OwnSplashManager_onAdDismiss");
                release();
                adContract.onAdDismiss(placeId);
                return;
            }
            // With showTime 3, the runs display 3, 2 and 1 one second apart, and the fourth run
            // sees 0 and dismisses, about 3 seconds after the first. The label uses
            // AdConstant.SKIP_TEXT with a 跳过 prefix when skipping is allowed, otherwise
            // AdConstant.TEXT.
            tv_skip.setText(isSkip ? "跳过 " + String.format(AdConstant.SKIP_TEXT, showTime) : String.format(AdConstant.TEXT, showTime));
            showTime--;
            // The runnable reposts itself each second. Removing this pending post in release is
            // what stops the loop early.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void init(Context context, AdContract adContract, AdParamBean adParamBean) {
        weakReferenceContext = new WeakReference<>(context);
        this.adContract = adContract;
        adContainerView = adParamBean.getAdContainerView();
        placeId = adParamBean.getPlaceId();
        AdFillBean adFillBean = adParamBean.getAdFillBean();

        // Gson returns null for a null fillConfig, and that case falls into the no-ad branch
        // below.
        AdFillSplashBean adFillSplashBean = new Gson().fromJson(adFillBean.getFillConfig(), new TypeToken<AdFillSplashBean>() {
        }.getType());
        // One material is picked at random among those whose [startDate, endDate) holds the current time
        List<AdInfoBean> adInfoBeans = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        // The fill must carry a list of materials; an empty list leaves nothing to pick from.
        for (AdInfoBean bean : adFillBean.getAdInfo()) {
            if (currentTime >= bean.getStartDate() && currentTime < bean.getEndDate()) {
                adInfoBeans.add(bean);
            }
        }
        if (null != adFillSplashBean && !adInfoBeans.isEmpty()) {
            // Math.random() lies in [0, 1), so the index runs from 0 to size - 1; with 3
            // materials, 0.7 gives index 2.
            adInfoBean = adInfoBeans.get((int) (Math.random() * adInfoBeans.size()));
            // For example, showSecond 0 with the fill's showTime 5 gives 5 seconds, while
            // showSecond 8 gives 8 whatever the fill says.
            showTime = 0 < adInfoBean.getShowSecond() ? adInfoBean.getShowSecond() : adFillSplashBean.getShowTime();
        }
        // A missing setting, no valid material or a show time of 0 or less all end here: the
        // container is cleared and hidden before onAdFailed, and showAd never runs.
        if (null == adInfoBean || 0 >= showTime) {
            L.e("BbAd", "OwnSplashManager_noAd");
            release();
            this.adContract.onAdFailed(placeId);
            return;
        }
        // The chosen material carries the fill's company id, so the view and click counts posted
        // with it include that id.
        adInfoBean.setFillCompanyID(adFillBean.getFillCompanyID());
        // adInfoBean is set only when adFillSplashBean is non-null, so the setting can be read
        // safely here.
        isSkip = (1 == adFillSplashBean.getIsSkip());
        isShowConfirm = (1 == adFillSplashBean.getIsConfirm());
        L.e("BbAd", "OwnSplashManager_init: " + showTime + "-" + isSkip + "-" + adInfoBean.getInvokType());
        showAd();
    }

    /**
     * pause, resume and close do nothing, so the countdown keeps running while the host is paused;
     * only release stops it.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void close() {

    }

    @Override
    public void release() {
        L.e("BbAd", "OwnSplashManager_release");
        // handler stays null until showAd has run, which is the case when init fails.
        if (null != handler) {
            handler.removeCallbacks(countDown);
        }
        // The container comes from the params, so even a failed init hides the caller's container.
        // Calling release again only repeats the same removals.
        if (null != adContainerView) {
            adContainerView.removeAllViews();
            adContainerView.setVisibility(View.GONE);
        }
    }

    private void showAd() {
        // The container is given as parent only for layout params; attachToRoot is false, and the
        // view is added explicitly two lines later.
        View splashView = LayoutInflater.from(weakReferenceContext.get()).inflate(R.layout.ad_own_view_splash, adContainerView, false);
        ImageView iv_ad = splashView.findViewById(R.id.ad_own_iv_ad);
        tv_skip = splashView.findViewById(R.id.ad_own_tv_skip);
        adContainerView.addView(splashView);
        // The load is bound to the application context rather than the activity, and SOURCE keeps
        // the downloaded original in the disk cache.
        Glide.with(weakReferenceContext.get().getApplicationContext())
                .load(adInfoBean.getViewUrl())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_ad);
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdClick();
            }
        });
        // Without skipping, the label only counts down and ignores taps.
        if (isSkip) {
            tv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    L.e("BbAd", "OwnSplashManager_skip");
                    // Releasing first removes the pending countdown post, so the timer cannot send
                    // a second onAdDismiss after this one.
                    release();
                    adContract.onAdAnalyse(AdConstant.ANALYSE.SKIP);
                    adContract.onAdDismiss(placeId);
                }
            });
        }
        // The Handler binds to the looper of the thread running showAd, so init has to run on a
        // thread that has one, and views may only be touched on the main thread.
        handler = new Handler();
        // Running one tick at once shows the full time on the label before onAdShow fires; the
        // next tick comes a second later.
        countDown.run();
        adContract.onAdShow();
        CommonUtil.postAdViewCount(weakReferenceContext.get(), adInfoBean);
    }

    // Opens the material's clickUrl as its invokType says; SHOW and NULL do nothing
    private void onAdClick() {
        Context context = weakReferenceContext.get();
        switch (adInfoBean.getInvokType()) {
            // The context is cast to Activity for the slide transition, so this case needs an
            // Activity context; the web page opens with an empty title.
            case AdConstant.TYPE.INNER_WEB_VIEW:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "");
                intent.putExtra("url", adInfoBean.getClickUrl());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Hands the URL to any app that can view it.
            case AdConstant.TYPE.OUTER_WEB_VIEW:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adInfoBean.getClickUrl())));
                break;
            // For example, a click URL ending in /files/game.apk names the download game.apk. The
            // click is reported only through onConfirm, and the return skips the shared report
            // below.
            case AdConstant.TYPE.APK:
                SystemDownloadBean systemDownloadBean = new SystemDownloadBean();
                systemDownloadBean.setName(Uri.parse(adInfoBean.getClickUrl()).getLastPathSegment());
                systemDownloadBean.setUrl(adInfoBean.getClickUrl());
                systemDownloadBean.setDownloadConfirm(isShowConfirm);
                DownloadUtil.startDownload(context, systemDownloadBean, new DownloadDialogInterface() {
                    @Override
                    public void onConfirm() {
                        reportClick();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return;
            default:
                return;
        }
        // Only the two web-view cases reach this line.
        reportClick();
    }

    /**
     * Both click paths end here. The contract is told with the place id, and the click count is
     * posted with the chosen material.
     */
    private void reportClick() {
        adContract.onAdClick(placeId);
        CommonUtil.postAdClickCount(weakReferenceContext.get(), adInfoBean);
    }
}
