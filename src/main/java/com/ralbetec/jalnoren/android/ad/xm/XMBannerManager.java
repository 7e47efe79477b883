/*
 * Shows a banner ad from a remote ad server inside a container view that the caller supplies. init
 * reads the fill config and starts a one-second timer. Once the accumulated time reaches the
 * threshold, the timer creates BannerHandler and calls loadBanner. loadBanner checks the network,
 * loadAd fetches an ad, and showAd inflates a text, image or icon layout. onAdShow then schedules
 * the dismissal. After that, handler messages 0 (refresh), 1 (dismiss) and 2 (show again) drive
 * the cycle, and when isNeedChangePlatform is set they hand the placement to another platform
 * through adContract. Callbacks and handler messages run on the main thread and share the handler,
 * bannerView and currentTotalTime fields.
 */
package com.ralbetec.jalnoren.android.ad.xm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbetec.jalnoren.android.ad.WebViewActivity;
import com.ralbetec.jalnoren.android.ad.base.AdConstant;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBannerBean;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.bean.SystemDownloadBean;
import com.ralbetec.jalnoren.android.ad.interfaces.DownloadDialogInterface;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdContract;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.android.ad.util.DownloadUtil;
import com.ralbetec.jalnoren.android.ad.util.L;
import com.ralbetec.jalnoren.android.ad.util.SettingUtil;
import com.ralbetec.jalnoren.android.ad.xm.bean.XMAdRequestBean;
import com.ralbetec.jalnoren.android.ad.xm.bean.XMAdResponseBean;
import com.ralbetec.jalnoren.android.ad.xm.http.XMAdHttpClient;
import com.ralbetec.jalnoren.android.ad.xm.request.XMAdRequestFactory;
import com.ralbetec.jalnoren.core.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@Keep
public class XMBannerManager implements AdManagerInterface {
    /**
     * Held weakly so the manager does not keep the host alive; BannerHandler releases everything
     * once the referent is gone, but the other paths call get() and use the result directly.
     */
    private WeakReference<Context> weakReferenceContext;
    /**
     * Set from onSubscribe of the ad request; release() disposes it so an in-flight request cannot
     * deliver into a torn-down banner.
     */
    private Disposable loadBannerDisposable;
    /**
     * Set from onSubscribe of the one-second timer; disposed by the timer itself at the threshold
     * or by release().
     */
    private Disposable totalTimeDisposable;
    /**
     * Stays null until the timer threshold in runTotalTime is reached, so loadBanner and the
     * request callbacks must not run before that.
     */
    private Handler handler;
    private AdContract adContract;
    /**
     * Times are seconds taken from the fill config and multiplied by 1000 when messages are
     * posted; width and height are pixel sizes used for the layout params and the slide distances.
     */
    private int totalTime, delayTime, showTime, refreshTime, intervalTime, height, width, placeId, animationStyle;
    /**
     * isLoadFailed is true after a failed load that no show has followed yet; it allows exactly
     * one immediate retry in onError and is forwarded on a platform change.
     */
    private boolean isNeedChangePlatform, isLoadFailed, isShowConfirm;
    private ViewGroup adContainerView;
    private View bannerView;
    private ImageView iv_ad_sign_logo, iv_ad_sign_text, iv_ad, iv_ad_icon;
    private TextView tv_ad_title, tv_ad_desc;
    private AdParamBean adParamBean;
    private AdFillBean adFillBean;
    private AdInfoBean adInfoBean;
    /**
     * Both counters come from SettingUtil; currentTotalTime grows by one each timer tick and is
     * written back before a platform change.
     */
    private int lastTotalTime = 0;
    private int currentTotalTime = 0;

    @Override
    public void init(Context context, AdContract adContract, AdParamBean adParamBean) {
        weakReferenceContext = new WeakReference<>(context);
        this.adContract = adContract;
        this.adParamBean = adParamBean;
        adContainerView = adParamBean.getAdContainerView();
        width = adParamBean.getWidth();
        height = adParamBean.getHeight();
        adFillBean = adParamBean.getAdFillBean();
        placeId = adParamBean.getPlaceId();

        // A config that parses to null fails the placement before the timer starts, so no handler
        // is ever created for it.
        AdFillBannerBean adFillBannerBean = new Gson().fromJson(adFillBean.getFillConfig(), new TypeToken<AdFillBannerBean>() {
        }.getType());
        if (null == adFillBannerBean) {
            L.e("BbAd", "XMBannerManager_noFillConfig");
            release();
            this.adContract.onAdFailed(placeId);
            return;
        }
        totalTime = adFillBannerBean.getTotalTime();
        delayTime = adFillBannerBean.getDelayTime();
        // A positive showTime from the caller wins, otherwise the config's value is used: caller
        // 20 and config 30 gives 20, caller 0 and config 30 gives 30, and both 0 fails the
        // placement below.
        showTime = adParamBean.getShowTime() > 0 ? adParamBean.getShowTime() : adFillBannerBean.getShowTime();
        if (showTime <= 0) {
            L.e("BbAd", "XMBannerManager_showTime");
            release();
            this.adContract.onAdFailed(placeId);
            return;
        }
        refreshTime = adFillBannerBean.getRefreshTime();
        intervalTime = adFillBannerBean.getIntervalTime();
        // Without an interval the banner stays shown indefinitely
        showTime = 0 >= intervalTime ? Integer.MAX_VALUE : showTime;
        animationStyle = adFillBannerBean.getShowDirection();
        // Only the value 1 turns on the download confirmation; any other value turns it off.
        isShowConfirm = (1 == adFillBannerBean.getIsConfirm());
        isNeedChangePlatform = adParamBean.isNeedChangePlatform();
        isLoadFailed = adParamBean.isLoadFailed();

        // Identifies this fill for the click and view counts posted through CommonUtil.
        AdInfoBean adInfoBean = new AdInfoBean();
        adInfoBean.setAdFillID(adFillBean.getAdFillID());
        adInfoBean.setPlaceID(adFillBean.getPlaceID());
        adInfoBean.setFillCompanyID(adFillBean.getFillCompanyID());
        this.adInfoBean = adInfoBean;

        lastTotalTime = SettingUtil.getLastTotalTime(weakReferenceContext.get());
        currentTotalTime = SettingUtil.getCurrentTotalTime(weakReferenceContext.get());

        L.e("BbAd", "XMBannerManager_init: " + totalTime + "-" + delayTime + "-" + showTime + "-" + refreshTime + "-" + intervalTime + "-" + lastTotalTime + "-" + currentTotalTime);

        // Started last, so every field the tick callback and handler read is already set.
        runTotalTime();
    }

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
        // Tears down the current show without notifying adContract; callers report failure or
        // dismissal themselves. Because it clears all pending handler messages, any caller that
        // wants a later refresh or re-show must post that message after calling release().
        L.e("BbAd", "XMBannerManager_release");

        if (null != loadBannerDisposable) {
            loadBannerDisposable.dispose();
        }
        if (null != totalTimeDisposable) {
            totalTimeDisposable.dispose();
        }
        removeAdContainerView();
        if (null != adContainerView) {
            adContainerView.setVisibility(View.GONE);
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Loads an ad only if the current network type is one of the allowed fill networks
    private void loadBanner() {
        L.e("BbAd", "XMBannerManager_loadBanner");
        // fillNet is a comma-separated list, and a load proceeds only when one entry equals the
        // category NetworkUtils reports for the current connection.
        List<String> fillNetList = new ArrayList<>(Arrays.asList(adFillBean.getFillNet().split(",")));
        if (null == fillNetList || fillNetList.isEmpty() || !fillNetList.contains(NetworkUtils.getNetworkCategory(weakReferenceContext.get()))) {
            L.e("BbAd", "XMBannerManager_noNet");
            release();
            adContract.onAdFailed(placeId);
            if (0 >= refreshTime) {
                return;
            }
            // With refreshTime 15 the check runs again in 15000 ms through message 0; with zero or
            // less the placement stays failed.
            handler.sendEmptyMessageDelayed(0, refreshTime * 1000);
            return;
        }
        loadAd();
    }

    private void loadAd() {
        L.e("BbAd", "XMBannerManager_loadAd");
        // The request is built from the context and adParamBean, and the response is observed on
        // the main thread because the callbacks touch views.
        XMAdRequestBean xmAdRequestBean = XMAdRequestFactory.buildRequestBean(weakReferenceContext.get(), adParamBean);
        new XMAdHttpClient().getAds("https://api.xcmad.com/ad-server/ad/getAds", xmAdRequestBean)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<XMAdResponseBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        L.e("BbAd", "XMBannerManager_onSubscribe");
                        loadBannerDisposable = d;
                    }

                    @Override
                    public void onNext(XMAdResponseBean xmAdResponseBean) {
                        L.e("BbAd", "XMBannerManager_onNext: " + xmAdResponseBean.getErrorCode());
                        // onAdLoad reports a single AdBean whose position is placeId before the
                        // response content is checked; the error code is only logged.
                        List<AdBean> adBeanList = new ArrayList<>();
                        AdBean adBean = new AdBean();
                        adBean.setPosition(String.valueOf(placeId));
                        adBeanList.add(adBean);
                        adContract.onAdLoad(adBeanList);
                        // The refresh is scheduled even if showAd returns early because the
                        // response held nothing to show.
                        showAd(xmAdResponseBean);
                        if (0 >= refreshTime) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(0, refreshTime * 1000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("BbAd", "XMBannerManager_onError: " + e.getMessage());
                        // release() runs first so the message posted below survives it. The first
                        // failure retries at once, flipping isLoadFailed from false to true, and a
                        // second failure in a row waits refreshTime; onAdShow resets the flag.
                        release();
                        adContract.onAdFailed(placeId);
                        if (!isLoadFailed) {
                            isLoadFailed = true;
                            // Retry once immediately after the first failure
                            loadBanner();
                            return;
                        }
                        if (0 >= refreshTime) {
                            return;
                        }
                        handler.sendEmptyMessageDelayed(0, refreshTime * 1000);
                    }

                    @Override
                    public void onComplete() {
                        L.e("BbAd", "XMBannerManager_onComplete");
                    }
                });
    }

    /**
     * Only the first ad and its first meta group are used, and an empty response returns without
     * telling adContract anything.
     */
    private void showAd(XMAdResponseBean xmAdResponseBean) {
        List<XMAdResponseBean.AdsBean> adsBeanList = xmAdResponseBean.getAds();
        if (null == adsBeanList || adsBeanList.isEmpty()) {
            return;
        }
        XMAdResponseBean.AdsBean adsBean = adsBeanList.get(0);
        List<XMAdResponseBean.AdsBean.MetaGroupBean> metaGroupBeanList = adsBean.getMetaGroup();
        if (null == metaGroupBeanList || metaGroupBeanList.isEmpty()) {
            return;
        }
        // A release (dismiss, failure, platform change) hid the container; the new banner shows in it again
        adContainerView.setVisibility(View.VISIBLE);
        // Creative type 1 is text, 2 is an image and 3 is an icon with text; any other type leaves
        // the container visible but empty.
        switch (metaGroupBeanList.get(0).getCreativeType()) {
            case 1:
                showAdOnText(adsBean);
                break;
            case 2:
                showAdOnImage(adsBean);
                break;
            case 3:
                showAdOnIcon(adsBean);
                break;
            default:
                break;
        }
    }

    private void showAdOnText(XMAdResponseBean.AdsBean adsBean) {
        XMAdResponseBean.AdsBean.MetaGroupBean metaGroupBean = adsBean.getMetaGroup().get(0);
        // Inflated without attaching to the container, so showAdSign can set the layout params
        // before addView.
        bannerView = LayoutInflater.from(weakReferenceContext.get()).inflate(R.layout.ad_xm_view_banner_text, adContainerView, false);

        tv_ad_title = bannerView.findViewById(R.id.ad_xm_tv_ad_title);
        tv_ad_desc = bannerView.findViewById(R.id.ad_xm_tv_ad_desc);

        showAdSign(adsBean);

        tv_ad_title.setText(metaGroupBean.getAdTitle());
        // The description is optional; without one the layout's own text stays in place.
        if (null != metaGroupBean.getDescs() && !metaGroupBean.getDescs().isEmpty()) {
            tv_ad_desc.setText(metaGroupBean.getDescs().get(0));
        }
        adContainerView.addView(bannerView);
        setBannerViewClickListener(metaGroupBean);
        // Text needs no download, so the impression is reported as soon as the view is added.
        onAdShow(metaGroupBean.getWinNoticeUrls());
    }

    /**
     * The click listener and onAdShow wait for the image; if it fails, onException returns false,
     * Glide handles the error as usual, and the banner stays invisible with no listener and no
     * dismissal posted.
     */
    private void showAdOnImage(XMAdResponseBean.AdsBean adsBean) {
        XMAdResponseBean.AdsBean.MetaGroupBean metaGroupBean = adsBean.getMetaGroup().get(0);
        bannerView = LayoutInflater.from(weakReferenceContext.get()).inflate(R.layout.ad_xm_view_banner_image, adContainerView, false);

        iv_ad = bannerView.findViewById(R.id.ad_xm_iv_ad);

        showAdSign(adsBean);

        // Kept invisible until the image has loaded
        bannerView.setVisibility(View.INVISIBLE);
        adContainerView.addView(bannerView);
        // The application context ties the request to the app rather than to an activity's
        // lifecycle.
        Glide.with(weakReferenceContext.get().getApplicationContext())
                .load(metaGroupBean.getImageUrl().get(0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // A release() before the image arrives sets bannerView to null, so a late
                        // callback neither shows nor reports anything.
                        if (null != bannerView) {
                            bannerView.setVisibility(View.VISIBLE);
                            setBannerViewClickListener(metaGroupBean);
                            onAdShow(metaGroupBean.getWinNoticeUrls());
                        }
                        return false;
                    }
                })
                .into(iv_ad);
    }

    private void showAdOnIcon(XMAdResponseBean.AdsBean adsBean) {
        XMAdResponseBean.AdsBean.MetaGroupBean metaGroupBean = adsBean.getMetaGroup().get(0);
        bannerView = LayoutInflater.from(weakReferenceContext.get()).inflate(R.layout.ad_xm_view_banner_icon, adContainerView, false);

        iv_ad_icon = bannerView.findViewById(R.id.ad_xm_iv_ad_icon);
        tv_ad_title = bannerView.findViewById(R.id.ad_xm_tv_ad_title);
        tv_ad_desc = bannerView.findViewById(R.id.ad_xm_tv_ad_desc);

        showAdSign(adsBean);

        // Title and description are set before the icon loads; only visibility, the listener and
        // the impression wait for Glide.
        tv_ad_title.setText(metaGroupBean.getAdTitle());
        if (null != metaGroupBean.getDescs() && !metaGroupBean.getDescs().isEmpty()) {
            tv_ad_desc.setText(metaGroupBean.getDescs().get(0));
        }

        // Kept invisible until the icon has loaded
        bannerView.setVisibility(View.INVISIBLE);
        adContainerView.addView(bannerView);
        Glide.with(weakReferenceContext.get().getApplicationContext())
                .load(metaGroupBean.getIconUrls().get(0))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Same guard as the image variant: skipped when a release() has already
                        // dropped bannerView.
                        if (null != bannerView) {
                            bannerView.setVisibility(View.VISIBLE);
                            setBannerViewClickListener(metaGroupBean);
                            onAdShow(metaGroupBean.getWinNoticeUrls());
                        }
                        return false;
                    }
                })
                .into(iv_ad_icon);
    }

    // Sizes the banner, picks a random background and loads the ad sign images
    private void showAdSign(XMAdResponseBean.AdsBean adsBean) {
        iv_ad_sign_logo = bannerView.findViewById(R.id.ad_xm_iv_ad_sign_logo);
        iv_ad_sign_text = bannerView.findViewById(R.id.ad_xm_iv_ad_sign_text);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Every variant is forced to the width and height the caller configured.
        bannerView.setLayoutParams(layoutParams);

        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(1, R.drawable.ad_xm_banner_bg1);
        map.put(2, R.drawable.ad_xm_banner_bg2);
        map.put(3, R.drawable.ad_xm_banner_bg3);
        // Math.random() is in [0, 1), so the expression lies in [1, 4) and truncates to 1, 2 or 3
        // with equal chance, always a key of the map.
        int num = (int) (Math.random() * 3 + 1);
        bannerView.setBackgroundResource(map.get(num));

        // The ad sign images load without a listener, so they never hold back visibility or the
        // impression.
        Glide.with(weakReferenceContext.get().getApplicationContext())
                .load(adsBean.getAdlogo())
                .into(iv_ad_sign_logo);
        Glide.with(weakReferenceContext.get().getApplicationContext())
                .load(adsBean.getAdtext())
                .into(iv_ad_sign_text);
    }

    private void setBannerViewClickListener(XMAdResponseBean.AdsBean.MetaGroupBean metaGroupBean) {
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Interaction type 1 opens the click URL in WebViewActivity; the cast below
                // requires the stored context to be an Activity.
                switch (metaGroupBean.getInteractionType()) {
                    case 1:
                        Intent intent = new Intent(weakReferenceContext.get(), WebViewActivity.class);
                        intent.putExtra("title", metaGroupBean.getAdTitle());
                        intent.putExtra("url", metaGroupBean.getClickUrl());
                        weakReferenceContext.get().startActivity(intent);
                        ((Activity) weakReferenceContext.get()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        adContract.onAdClick(AdConstant.TYPE.INNER_WEB_VIEW);
                        CommonUtil.postAdClickCount(weakReferenceContext.get(), adInfoBean);
                        break;
                    case 2:
                        // Interaction type 2 hands the click URL to DownloadUtil; the click is
                        // counted only if the dialog is confirmed, and cancelling does nothing.
                        SystemDownloadBean systemDownloadBean = new SystemDownloadBean();
                        systemDownloadBean.setName(metaGroupBean.getBrandName());
                        systemDownloadBean.setUrl(metaGroupBean.getClickUrl());
                        systemDownloadBean.setDesc(metaGroupBean.getAdTitle());
                        systemDownloadBean.setDownloadConfirm(isShowConfirm);
                        DownloadUtil.startDownload(weakReferenceContext.get(), systemDownloadBean, new DownloadDialogInterface() {
                            @Override
                            public void onConfirm() {
                                adContract.onAdClick(AdConstant.TYPE.APK);
                                CommonUtil.postAdClickCount(weakReferenceContext.get(), adInfoBean);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;
                    default:
                        // Other interaction types count the click without opening anything.
                        adContract.onAdClick(AdConstant.TYPE.NULL);
                        CommonUtil.postAdClickCount(weakReferenceContext.get(), adInfoBean);
                        break;
                }
                // Runs after every branch of the switch, including a download whose dialog is
                // still open; only the first click notice URL is reported and the result is only
                // logged.
                if (null == metaGroupBean.getWinCNoticeUrls() || metaGroupBean.getWinCNoticeUrls().isEmpty()) {
                    return;
                }
                new XMAdHttpClient().reportClick(metaGroupBean.getWinCNoticeUrls().get(0))
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Object o) {
                                L.e("BbAd", "XMBannerManager_getXMAdClick_accept");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                                L.e("BbAd", "XMBannerManager_getXMAdClick_accept_Throwable: " + throwable.getMessage());
                            }
                        });
            }
        });
    }

    // Schedules the dismissal and reports the impression to the first win notice URL, if any
    private void onAdShow(List<String> winNoticeUrls) {
        L.e("BbAd", "XMBannerManager_onAdShow");
        // Only the first win notice URL is used, and null stands for having none.
        String url = null == winNoticeUrls || winNoticeUrls.isEmpty() ? null : winNoticeUrls.get(0);
        if (0 != animationStyle) {
            loadAnimation();
        }
        // Cleared so a failure after this successful show gets its immediate retry again.
        isLoadFailed = false;
        // The long multiply matters: when intervalTime is zero or less, showTime is
        // Integer.MAX_VALUE and the delay is about 2.1e12 ms, so the banner is effectively never
        // dismissed, while an int multiply would overflow.
        handler.sendEmptyMessageDelayed(1, showTime * 1000L);
        // The host hears about the show even without a notice URL; the view count and show report
        // also need a non-empty URL and a visible container.
        adContract.onAdShow();
        if (null == url || url.isEmpty()) {
            return;
        }
        if (View.VISIBLE != adContainerView.getVisibility()) {
            return;
        }
        CommonUtil.postAdViewCount(weakReferenceContext.get(), adInfoBean);
        new XMAdHttpClient().reportShow(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) {
                        L.e("BbAd", "XMBannerManager_getXMAdShow_accept");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        L.e("BbAd", "XMBannerManager_getXMAdShow_accept_Throwable: " + throwable.getMessage());
                    }
                });
    }

    // Style 1 picks a random direction; other styles map to a fixed one
    private void loadAnimation() {
        // The default slides in from above by the banner height and is kept when num is 0 or
        // matches no case.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -height, 0);
        // Style 1 draws 0 to 4, and 0 and 1 both come from above, so above is twice as likely as
        // each other side. Any other style n maps to n - 1: style 3 gives 2, a slide in from the
        // left.
        int num = (1 == animationStyle) ? ((int) (Math.random() * 5)) : (animationStyle - 1);
        switch (num) {
            case 1:
                translateAnimation = new TranslateAnimation(0, 0, -height, 0);
                break;
            case 2:
                translateAnimation = new TranslateAnimation(-width, 0, 0, 0);
                break;
            case 3:
                translateAnimation = new TranslateAnimation(0, 0, height, 0);
                break;
            case 4:
                translateAnimation = new TranslateAnimation(width, 0, 0, 0);
                break;
            default:
                break;
        }
        // Each slide runs for three seconds.
        translateAnimation.setDuration(3000);
        bannerView.startAnimation(translateAnimation);
    }

    private void removeAdContainerView() {
        // Dropping the reference is what the late Glide callbacks check; the container's
        // visibility is left alone, and release() hides it separately.
        if (null != bannerView) {
            bannerView = null;
        }
        if (null != adContainerView && 0 < adContainerView.getChildCount()) {
            adContainerView.removeAllViews();
        }
    }

    // Counts seconds and starts loading banners once totalTime + delayTime has been reached
    private void runTotalTime() {
        // With totalTime 60, delayTime 5, lastTotalTime 50 and a stored currentTotalTime of 10,
        // the tick that brings currentTotalTime to 15 meets both 65 <= 65 and 5 <= 15, so loading
        // starts after five seconds.
        Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        totalTimeDisposable = d;
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Long aLong) {
                        currentTotalTime++;
                        // The first condition needs the combined saved time to reach totalTime +
                        // delayTime; the second needs at least delayTime of the current count.
                        if ((totalTime + delayTime) <= (lastTotalTime + currentTotalTime) && (delayTime <= currentTotalTime)) {
                            if (null != totalTimeDisposable) {
                                totalTimeDisposable.dispose();
                            }
                            // Created here, inside a main-thread callback, so every handler
                            // message is handled on the main thread; the disposal above keeps this
                            // to one creation per timer.
                            handler = new BannerHandler();
                            loadBanner();
                        }
                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        // An error ends the interval, and it is only printed, so banners never
                        // start.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 0: refresh, 1: dismiss after showTime, 2: show again after intervalTime
    private class BannerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the context is gone, the banner is torn down and the pending cycle stops,
            // because release() clears the queue.
            if (null == weakReferenceContext.get()) {
                release();
                return;
            }
            switch (msg.what) {
                case 0:
                    L.e("BbAd", "XMBannerManager_isNeedChangePlatform0: " + isNeedChangePlatform);
                    if (isNeedChangePlatform) {
                        // With showTime 30 and refreshTime 10, the next platform gets the
                        // remaining 20 seconds; a showTime of 10 or less leaves nothing, so this
                        // manager dismisses through message 1 instead.
                        int remainTime = showTime - refreshTime;
                        if (0 >= remainTime) {
                            sendEmptyMessage(1);
                            break;
                        }
                        release();
                        // The larger of the in-memory and stored counts is persisted, so a bigger
                        // count already saved is not replaced by a smaller one.
                        int tempCurrentTotalTime = SettingUtil.getCurrentTotalTime(weakReferenceContext.get());
                        if (currentTotalTime < tempCurrentTotalTime) {
                            currentTotalTime = tempCurrentTotalTime;
                        }
                        L.e("BbAd", "XMBannerManager_isNeedChangePlatform_setCurrentTotalTime: " + currentTotalTime);
                        SettingUtil.setCurrentTotalTime(weakReferenceContext.get(), currentTotalTime);
                        // This manager is passed along with a new AdParamBean carrying placeId,
                        // the failure flag and the remaining seconds, so the contract can continue
                        // the placement elsewhere.
                        adContract.onAdPlatformChange(XMBannerManager.this, new AdParamBean(placeId, isLoadFailed, remainTime));
                        break;
                    }
                    // Staying on this platform, the old view is removed and a new ad is loaded
                    // into the still-visible container.
                    removeAdContainerView();
                    loadBanner();
                    break;
                case 1:
                    L.e("BbAd", "XMBannerManager_onAdDismiss");
                    // release() must run before the message below is posted, since it clears the
                    // queue; with intervalTime 60 the banner comes back 60000 ms later through
                    // message 2.
                    release();
                    adContract.onAdDismiss(placeId);
                    handler.sendEmptyMessageDelayed(2, intervalTime * 1000);
                    break;
                case 2:
                    L.e("BbAd", "XMBannerManager_isNeedChangePlatform2: " + isNeedChangePlatform);
                    if (isNeedChangePlatform) {
                        release();
                        // The remaining time is computed the same way as in case 0 and passed on
                        // as it is.
                        int remainTime = showTime - refreshTime;
                        int tempCurrentTotalTime = SettingUtil.getCurrentTotalTime(weakReferenceContext.get());
                        if (currentTotalTime < tempCurrentTotalTime) {
                            currentTotalTime = tempCurrentTotalTime;
                        }
                        L.e("BbAd", "XMBannerManager_isNeedChangePlatform2_setCurrentTotalTime: " + currentTotalTime);
                        SettingUtil.setCurrentTotalTime(weakReferenceContext.get(), currentTotalTime);
                        adContract.onAdPlatformChange(XMBannerManager.this, new AdParamBean(placeId, isLoadFailed, remainTime));
                        break;
                    }
                    // Same platform: clears the old view and loads a fresh ad into the container.
                    removeAdContainerView();
                    loadBanner();
                    break;
                default:
                    break;
            }
        }
    }
}
