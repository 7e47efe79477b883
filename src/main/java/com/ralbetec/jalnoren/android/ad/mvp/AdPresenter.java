/*
 * Turns remote ad configuration into local database rows and then uses those rows to choose and
 * start an ad platform for each placement. The three config requests run a mapping step on an IO
 * thread that writes place, fill and info rows, then report success or failure to the view on the
 * main thread. The load methods read a place's fills back from the same tables, pick one fill at
 * random by its weight, and hand the chosen parameters to a platform manager's init with this
 * presenter as the callback. Platform events come back through the on-Ad methods and reach the
 * view only while it is still attached. detachView drops the view, disposes the stored
 * subscription and releases the manager.
 */
package com.ralbetec.jalnoren.android.ad.mvp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Keep;

import com.ralbetec.jalnoren.android.ad.base.AdConstant;
import com.ralbetec.jalnoren.android.ad.base.BbAd;
import com.ralbetec.jalnoren.android.ad.bean.AdBean;
import com.ralbetec.jalnoren.android.ad.bean.AdConfigBean;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdParamBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceConfigBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.manager.AdManager;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.util.CommonUtil;
import com.ralbetec.jalnoren.android.ad.util.L;
import com.ralbetec.jalnoren.android.ad.util.exception.ExceptionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：广告 Presenter
 */
@Keep
public class AdPresenter implements AdContract {

    /**
     * Held weakly so the presenter does not keep the view alive; isAttachView checks it before
     * each view callback, and detachView sets it to null.
     */
    private WeakReference<AdView> adView;
    /**
     * Supplies the three config requests as observables; the presenter only maps and subscribes to
     * them.
     */
    private AdCountRequest adModel;
    private Context context;
    /**
     * Backs every insert, delete and query on the place, fill and info tables, which are selected
     * by bean class.
     */
    private AdDatabase adDbHelper;
    /**
     * Tracks the platform managers started by the splash, banner and interstitial loads, plus the
     * one disposable from getAdConfigByPlaceId, so detachView can release them together.
     */
    private AdManager adManager;

    /**
     * The context is kept for the database helper and is later passed to every platform manager's
     * init.
     */
    public AdPresenter(Context context, AdView adView) {
        this.context = context;
        this.adModel = new AdCountRequest();
        this.adView = new WeakReference<>(adView);
        this.adDbHelper = new AdDatabase(context);
        this.adManager = new AdManager();
    }

    @Override
    public void getAllAdConfig() {
        // Because of subscribeOn, the map step and its database writes run on an IO thread;
        // observeOn delivers onNext and onError to the main thread, where the view is touched.
        adModel.getAllAdConfig()
               .map(new Function<AdConfigBean<AdPlaceConfigBean>, Boolean>() {
                   @Override
                   public Boolean apply(@NonNull AdConfigBean<AdPlaceConfigBean> bean) {
                       L.e("BbAd", "getAllAdConfig_apply");
                       // A response whose data is null, or whose place list is null or empty, maps
                       // to false and leaves the stored config unchanged.
                       AdPlaceConfigBean adPlaceConfigBean = bean.getData();
                       if (adPlaceConfigBean != null) {
                           List<AdPlaceBean> adPlaceBeans = adPlaceConfigBean.getAdPlaceData();
                           if (adPlaceBeans != null && !adPlaceBeans.isEmpty()) {
                               // All three tables are cleared before inserting, so the stored
                               // config becomes exactly the places in this response; the delete
                               // runs only after a non-empty list is confirmed, so an empty reply
                               // cannot wipe the tables.
                               adDbHelper.delete(AdPlaceBean.class, null, null);
                               adDbHelper.delete(AdFillBean.class, null, null);
                               adDbHelper.delete(AdInfoBean.class, null, null);
                               insertAdPlaceBeanList(adPlaceBeans);
                               return true;
                           }
                       }
                       return false;
                   }
               })
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Observer<Boolean>() {
                   // The disposable is only logged here, so detachView cannot cancel this request.
                   @Override
                   public void onSubscribe(@NonNull Disposable d) {
                       L.e("BbAd", "getAllAdConfig_onSubscribe");
                   }

                   public void onNext(@NonNull Boolean isSuccess) {
                       L.e("BbAd", "getAllAdConfig_onNext: " + isSuccess);
                       handleConfigResult(isSuccess);
                   }

                   @Override
                   public void onError(@NonNull Throwable e) {
                       e.printStackTrace();
                       L.e("BbAd", "getAllAdConfig_onError: " + e.getMessage());
                       if (isAttachView()) {
                           adView.get().getAdConfigFailed(e.getMessage());
                       }
                   }

                   @Override
                   public void onComplete() {
                       L.e("BbAd", "getAllAdConfig_onComplete");
                   }

                   // True reports success to the view. False means the response had no places and
                   // is reported with a fixed failure message. Either way nothing happens if the
                   // view has already detached.
                   public void handleConfigResult(@NonNull Boolean isSuccess){
                       if (isSuccess) {
                           if (isAttachView()) {
                               adView.get().getAdConfigSuccess();
                           }
                       } else {
                           if (isAttachView()) {
                               adView.get().getAdConfigFailed("获取数据异常");
                           }
                       }
                   }
               });
    }

    @Override
    public void getAdConfigByPlaceIds(String placeIds) {
        // Same flow as getAllAdConfig, but the request covers only the given place IDs; a
        // non-empty reply still clears all three tables before inserting the returned places.
        adModel.getAdConfigByPlaceIds(placeIds)
               .map(new Function<AdConfigBean<AdPlaceConfigBean>, Boolean>() {
                   @Override
                   public Boolean apply(@NonNull AdConfigBean<AdPlaceConfigBean> bean) {
                       L.e("BbAd", "getAdConfigByPlaceIds_apply");
                       AdPlaceConfigBean adPlaceConfigBean = bean.getData();
                       if (adPlaceConfigBean != null) {
                           List<AdPlaceBean> adPlaceBeans = adPlaceConfigBean.getAdPlaceData();
                           if (adPlaceBeans != null && !adPlaceBeans.isEmpty()) {
                               adDbHelper.delete(AdPlaceBean.class, null, null);
                               adDbHelper.delete(AdFillBean.class, null, null);
                               adDbHelper.delete(AdInfoBean.class, null, null);
                               insertAdPlaceBeanList(adPlaceBeans);
                               return true;
                           }
                       }
                       return false;
                   }
               })
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Observer<Boolean>() {
                   @Override
                   public void onSubscribe(@NonNull Disposable d) {
                       L.e("BbAd", "getAdConfigByPlaceIds_onSubscribe");
                   }

                   public void onNext(@NonNull Boolean isSuccess) {
                       L.e("BbAd", "getAdConfigByPlaceIds_onNext: " + isSuccess);
                       handleConfigResult(isSuccess);
                   }

                   @Override
                   public void onError(@NonNull Throwable e) {
                       e.printStackTrace();
                       L.e("BbAd", "getAdConfigByPlaceIds_onError: " + e.getMessage());
                       if (isAttachView()) {
                           adView.get().getAdConfigFailed(e.getMessage());
                       }
                   }

                   @Override
                   public void onComplete() {
                       L.e("BbAd", "getAdConfigByPlaceIds_onComplete");
                   }

                   public void handleConfigResult(@NonNull Boolean isSuccess){
                       if (isSuccess) {
                           if (isAttachView()) {
                               adView.get().getAdConfigSuccess();
                           }
                       } else {
                           if (isAttachView()) {
                               adView.get().getAdConfigFailed("获取数据异常");
                           }
                       }
                   }
               });

    }

    @Override
    public void getAdConfigByPlaceId(int placeId) {
        // Unlike the two full-config requests, this one replaces only the rows of a single place,
        // so config stored for other places is kept.
        adModel.getAdConfigByPlaceId(placeId)
               .map(new Function<AdConfigBean<AdPlaceConfigBean>, Boolean>() {
                   @Override
                   public Boolean apply(@NonNull AdConfigBean<AdPlaceConfigBean> bean) {
                       L.e("BbAd", "getAdConfigByPlaceId_apply");
                       AdPlaceConfigBean adPlaceConfigBean = bean.getData();
                       if (adPlaceConfigBean != null) {
                           if (adPlaceConfigBean.getAdPlaceData() != null && !adPlaceConfigBean
                                   .getAdPlaceData()
                                   .isEmpty()) {
                               // Only the first place of the response is used; any further places
                               // in the list are ignored.
                               AdPlaceBean adPlaceBean = adPlaceConfigBean.getAdPlaceData().get(0);
                               if (adPlaceBean != null) {
                                   // A place with no fill entries maps to false and is not saved,
                                   // which insertOrUpdateAdPlaceBean would refuse anyway.
                                   if (adPlaceBean.getAdFillInfo() != null && !adPlaceBean
                                           .getAdFillInfo()
                                           .isEmpty()) {
                                       insertOrUpdateAdPlaceBean(adPlaceBean);
                                       return true;
                                   }
                               }
                           }
                       }
                       return false;
                   }
               })
               .map(new Function<Boolean, Boolean>() {
                   @Override
                   public Boolean apply(@NonNull Boolean isSaveSuccess) {
                       // This second map only logs the save result and passes it through
                       // unchanged.
                       L.e("BbAd", "getAdConfigByPlaceId_apply2: " + isSaveSuccess);
                       return isSaveSuccess;
                   }
               })
               .subscribeOn(Schedulers.io())
               .unsubscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Observer<Boolean>() {
                   @Override
                   public void onSubscribe(@NonNull Disposable d) {
                       L.e("BbAd", "getAdConfigByPlaceId_onSubscribe");
                       // Storing the disposable in adManager lets detachView dispose this request
                       // if the view goes away before it finishes.
                       adManager.setDisposable(d);
                   }

                   public void onNext(@NonNull Boolean isSuccess) {
                       L.e("BbAd", "getAdConfigByPlaceId_onNext: " + isSuccess);
                       handleAdManager(isSuccess);
                   }

                   @Override
                   public void onError(@NonNull Throwable e) {
                       L.e("BbAd", "getAdConfigByPlaceId_onError: " + e.getMessage());
                       if (isAttachView()) {
                           adView.get().getAdConfigFailed(e.getMessage());
                       }
                   }

                   @Override
                   public void onComplete() {
                       L.e("BbAd", "getAdConfigByPlaceId_onComplete");
                   }

                   // On success with an attached view the view gets success; otherwise, if still
                   // attached, it gets the fixed failure message. A detached view gets nothing.
                   public void handleAdManager(@NonNull Boolean isSuccess){
                       if (isAttachView() && isSuccess) {
                           adView.get().getAdConfigSuccess();
                       } else if (isAttachView()) {
                           adView.get().getAdConfigFailed("获取数据异常");
                       }
                   }
               });
    }

    @Override
    public void loadNativeAd(AdManagerInterface adManagerInterface, AdParamBean adParamBean) {
        // Replaces adParamBean with the same object, now carrying a weight-chosen fill, or null
        // when the place has no stored rows or no fill could be chosen; in that case the method
        // does nothing.
        adParamBean = getAdFillBean(adParamBean);
        AdFillBean adFillBean = adParamBean.getAdFillBean();
        if (adFillBean != null) {
            List<AdInfoBean> adInfoBeans = adFillBean.getAdInfo();
            // Stays OWN whenever the fill has ad info entries; only a fill without entries uses
            // its own company ID in the switch below.
            int fillCompanyId = AdConstant.PLATFORM.OWN;
            if (adInfoBeans != null && !adInfoBeans.isEmpty()) {
                // Picks one info entry uniformly at random; for example, with 3 entries and
                // Math.random() returning 0.7, 0.7 * 3 = 2.1 truncates to index 2.
                int index = (int) (Math.random() * adInfoBeans.size());
                AdInfoBean adInfoBean = adFillBean.getAdInfo().get(index);
                long currentTime = System.currentTimeMillis();
                // The chosen entry is valid in the half-open window from startDate up to but not
                // including endDate; outside it the method returns and no platform is initialised
                // for this load.
                if (currentTime < adInfoBean.getStartDate() || currentTime >= adInfoBean.getEndDate()) {
                    return;
                }
            } else {
                fillCompanyId = adFillBean.getFillCompanyID();
            }
            // Only GDT, BAIDU and TT get extra handling here; OWN and any other company ID fall to
            // default and go straight to init.
            switch (fillCompanyId) {
                case AdConstant.PLATFORM.GDT:
                case AdConstant.PLATFORM.BAIDU:
                    new AdInfoBean().setPlaceID(adParamBean.getPlaceId());
                    break;
                case AdConstant.PLATFORM.TT:
                    // For TT the fill key and the caller's app name are written to
                    // the shared default builder before init reads the params.
                    BbAd.Builder.getDefault().setTtAppId(adFillBean.getFillKey());
                    BbAd.Builder.getDefault().setTtAppName(adParamBean.getAppName());
                    new AdInfoBean().setPlaceID(adParamBean.getPlaceId());
                    break;
                default:
                    break;
            }
            // The native path receives its manager from the caller and does not add it to
            // adManager, so detachView does not release it through that list.
            adManagerInterface.init(context, this, adParamBean);
        }
    }

    @Override
    public void loadSplashAd(AdParamBean adParamBean) {
        // The container view is checked before any database lookup; ExceptionUtil handles the null
        // case.
        if (adParamBean.getAdContainerView() == null) {
            ExceptionUtil.throwAdContainerViewNull();
        }
        adParamBean = getAdFillBean(adParamBean);
        AdFillBean adFillBean = adParamBean.getAdFillBean();
        if (adFillBean != null) {
            // The manager implementation is chosen by the fill's place type, company ID and ad
            // type, all read back from the stored fill row.
            AdManagerInterface adManagerInterface = CommonUtil.getAdManagerInterface(adFillBean.getPlaceType(),
                    adFillBean.getFillCompanyID(),
                    adFillBean.getFillAdType());
            // The view receives the manager before init runs, so it holds the instance before any
            // load callbacks can arrive.
            adView.get().getAdManagerInterfaceSuccess(adParamBean.getPlaceId(), adManagerInterface);
            // Registered so onAdPlatformChange can remove it and detachView can release it.
            adManager.addAdManagerInterface(adManagerInterface);
            adManagerInterface.init(context, this, adParamBean);
        } else {
            // Reached when the place is not stored, has no fills, or every fill weight is zero.
            adView.get().getAdManagerInterfaceFailed(adParamBean.getPlaceId(), "获取闪屏广告失败");
        }
    }

    @Override
    public void loadBannerAd(AdParamBean adParamBean) {
        if (adParamBean.getAdContainerView() == null) {
            ExceptionUtil.throwAdContainerViewNull();
        }
        adParamBean = getAdFillBean(adParamBean);
        AdFillBean adFillBean = adParamBean.getAdFillBean();
        if (adFillBean != null) {
            AdManagerInterface adManagerInterface = CommonUtil.getAdManagerInterface(adFillBean.getPlaceType(),
                    adFillBean.getFillCompanyID(),
                    adFillBean.getFillAdType());
            // Unlike the splash and interstitial paths, the banner path does not pass the manager
            // to the view before init.
            adManager.addAdManagerInterface(adManagerInterface);
            adManagerInterface.init(context, this, adParamBean);
        } else {
            adView.get().getAdManagerInterfaceFailed(adParamBean.getPlaceId(), "获取banner广告失败");
        }
    }

    @Override
    public void loadInterstitialAd(AdParamBean adParamBean) {
        if (adParamBean.getAdContainerView() == null) {
            ExceptionUtil.throwAdContainerViewNull();
        }
        adParamBean = getAdFillBean(adParamBean);
        AdFillBean adFillBean = adParamBean.getAdFillBean();
        if (adFillBean != null) {
            AdManagerInterface adManagerInterface = CommonUtil.getAdManagerInterface(adFillBean.getPlaceType(),
                    adFillBean.getFillCompanyID(),
                    adFillBean.getFillAdType());
            // Same order as the splash path: the view gets the manager, it is registered in
            // adManager, then init starts the load.
            adView.get().getAdManagerInterfaceSuccess(adParamBean.getPlaceId(), adManagerInterface);
            adManager.addAdManagerInterface(adManagerInterface);
            adManagerInterface.init(context, this, adParamBean);
        } else {
            adView.get().getAdManagerInterfaceFailed(adParamBean.getPlaceId(), "获取插屏广告失败");
        }
    }

    /**
     * These callbacks are invoked by the platform managers, which receive this presenter in init.
     * Each one forwards to the view only while it is attached and is dropped after detachView.
     */
    @Override
    public void onAdLoad(List<AdBean> adBeans) {
        if (isAttachView()) {
            adView.get().onAdLoad(adBeans);
        }
    }

    @Override
    public void onAdPlatformChange(AdManagerInterface adManagerInterface, final AdParamBean adParamBean) {
        // The manager is removed from adManager before the view is told, so adManager no longer
        // holds the platform being replaced; the view gets the same parameters back.
        adManager.removeAdManagerInterface(adManagerInterface);
        if (isAttachView()) {
            adView.get().onAdPlatformChange(adParamBean);
        }
    }

    @Override
    public void onAdShow() {
        if (isAttachView()) {
            adView.get().onAdShow();
        }
    }

    @Override
    public void onAdDismiss(int placeId) {
        if (isAttachView()) {
            adView.get().onAdDismiss(placeId);
        }
    }

    @Override
    public void onAdFailed(int placeId) {
        if (isAttachView()) {
            adView.get().onAdFailed(placeId);
        }
    }

    @Override
    public void onAdClick(int adId) {
        if (isAttachView()) {
            adView.get().onAdClick(adId);
        }
    }

    @Override
    public void onAdTimeout(final int time) {
        if (isAttachView()) {
            adView.get().onAdTimeout(time);
        }
    }

    @Override
    public void onAdAnalyse(String type) {
        if (isAttachView()) {
            adView.get().onAdAnalyse(type);
        }
    }


    private AdManagerInterface judgeAdManagerInterface(int placeType, int fillCompanyId) {
        return null;
    }

    private AdManagerInterface judgeAdPlatform(int placeType) {
        return null;
    }

    /**
     * False when detachView has cleared the reference or when the weakly held view has been
     * collected.
     */
    private boolean isAttachView() {
        if (adView == null || adView.get() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 释放资源
     */
    public void detachView() {
        // After this, isAttachView returns false, so late callbacks and request results are
        // ignored.
        if (adView != null) {
            adView.clear();
            adView = null;
        }

        // Only the getAdConfigByPlaceId subscription is stored in adManager, so it is the only
        // request this can dispose.
        Disposable disposable = adManager.getDisposable();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        adManager.release();
    }

    /**
     * Inserts each place in list order together with its fills and info rows; nothing is deleted
     * here, so callers clear the tables first.
     */
    private void insertAdPlaceBeanList(List<AdPlaceBean> adPlaceData) {
        for (int i = 0; i < adPlaceData.size(); i++) {
            insertAdPlaceBean(adPlaceData.get(i));
        }
    }

    /**
     * Does nothing for a place without fills, so an empty update never removes existing rows.
     */
    private void insertOrUpdateAdPlaceBean(AdPlaceBean adPlaceBean) {
        if (adPlaceBean.getAdFillInfo() == null || adPlaceBean.getAdFillInfo().isEmpty()) {
            return;
        }

        // The place ID is matched as text; with no wildcard characters in the argument, LIKE
        // matches only rows holding that exact value.
        String[] params = new String[]{String.valueOf(adPlaceBean.getPlaceID())};
        Cursor cursor = adDbHelper.query(AdPlaceBean.class, "placeID like ?", params);
        // If the place already exists, its rows in all three tables are deleted before
        // reinserting. Info rows are removed by their own placeID column, so info entries must
        // carry the place ID to be cleared.
        if (cursor != null && cursor.moveToFirst()) {
            adDbHelper.delete(AdPlaceBean.class, "placeID like ?", params);
            adDbHelper.delete(AdFillBean.class, "placeID like ?", params);
            adDbHelper.delete(AdInfoBean.class, "placeID like ?", params);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        // Runs whether or not old rows existed, so this acts as an insert for a new place and as a
        // replace for a stored one.
        insertAdPlaceBean(adPlaceBean);
    }

    /**
     * Writes the place row first and then its fills; a place with a null or empty fill list is
     * stored without fills.
     */
    private void insertAdPlaceBean(AdPlaceBean adPlaceBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("placeID", adPlaceBean.getPlaceID());
        contentValues.put("productID", adPlaceBean.getProductID());
        contentValues.put("placeType", adPlaceBean.getPlaceType());
        contentValues.put("fillConfig", adPlaceBean.getFillConfig());
        adDbHelper.insert(AdPlaceBean.class, contentValues);

        List<AdFillBean> adFillBeans = adPlaceBean.getAdFillInfo();
        if (adFillBeans != null && !adFillBeans.isEmpty()) {
            // Each fill row gets the place's placeType and fillConfig rather than any values on
            // the fill itself, so fills read back later carry place-level values.
            insertAdFillBean(adPlaceBean.getPlaceType(), adPlaceBean.getFillConfig(), adFillBeans);
        }
    }

    /**
     * Writes one row per fill and, after each, that fill's info entries, so info rows follow the
     * fill they belong to.
     */
    private void insertAdFillBean(int placeType, String fillConfig, List<AdFillBean> adFillBeans) {
        for (AdFillBean adFillBean : adFillBeans) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("placeType", placeType);
            contentValues.put("adFillID", adFillBean.getAdFillID());
            contentValues.put("placeID", adFillBean.getPlaceID());
            contentValues.put("fillCompanyID", adFillBean.getFillCompanyID());
            contentValues.put("fillConfigID", adFillBean.getFillConfigID());
            contentValues.put("fillStyle", adFillBean.getFillStyle());
            contentValues.put("fillKey", adFillBean.getFillKey());
            contentValues.put("fillPlaceID", adFillBean.getFillPlaceID());
            contentValues.put("fillPackage", adFillBean.getFillPackage());
            contentValues.put("fillProvideType", adFillBean.getFillProvideType());
            contentValues.put("fillSize", adFillBean.getFillSize());
            contentValues.put("fillConfig", fillConfig);
            contentValues.put("fillAdType", adFillBean.getFillAdType());
            contentValues.put("fillWeightValue", adFillBean.getFillWeightValue());
            contentValues.put("fillNet", adFillBean.getFillNet());
            // Info rows are linked to the fill by their own adFillID column, which queryAdInfoBean
            // later uses to find them.
            adDbHelper.insert(AdFillBean.class, contentValues);

            List<AdInfoBean> adInfoBeans = adFillBean.getAdInfo();
            if (adInfoBeans != null && !adInfoBeans.isEmpty()) {
                insertAdInfoBean(adInfoBeans);
            }
        }
    }

    /**
     * One row per entry; startDate and endDate are later compared against
     * System.currentTimeMillis() in loadNativeAd.
     */
    private void insertAdInfoBean(List<AdInfoBean> adInfoBeans) {
        for (AdInfoBean adInfoBean : adInfoBeans) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("adid", adInfoBean.getAdid());
            contentValues.put("placeID", adInfoBean.getPlaceID());
            contentValues.put("adFillID", adInfoBean.getAdFillID());
            contentValues.put("showType", adInfoBean.getShowType());
            contentValues.put("adConfig", adInfoBean.getAdConfig());
            contentValues.put("startDate", adInfoBean.getStartDate());
            contentValues.put("endDate", adInfoBean.getEndDate());
            contentValues.put("showSecond", adInfoBean.getShowSecond());
            contentValues.put("invokType", adInfoBean.getInvokType());
            contentValues.put("viewUrl", adInfoBean.getViewUrl());
            contentValues.put("clickUrl", adInfoBean.getClickUrl());
            adDbHelper.insert(AdInfoBean.class, contentValues);
        }
    }

    /**
     * Returns null when no place row matches; otherwise it returns the first matching row with its
     * fills attached.
     */
    private AdPlaceBean queryAdPlaceBean(int placeId) {
        AdPlaceBean adPlaceBean = null;
        String[] params = new String[]{String.valueOf(placeId)};
        Cursor cursor = adDbHelper.query(AdPlaceBean.class, "placeID like ?", params);
        // Only the first row is read, so if duplicate rows exist for one place ID, the rest are
        // ignored.
        if (cursor != null && cursor.moveToFirst()) {
            adPlaceBean = new AdPlaceBean();
            adPlaceBean.setPlaceID(cursor.getInt(cursor.getColumnIndex("placeID")));
            adPlaceBean.setProductID(cursor.getInt(cursor.getColumnIndex("productID")));
            adPlaceBean.setPlaceType(cursor.getInt(cursor.getColumnIndex("placeType")));
            adPlaceBean.setFillConfig(cursor.getString(cursor.getColumnIndex("fillConfig")));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // The fill list comes from queryAdFillBean, which never returns null, so callers can call
        // size() on it directly.
        if (adPlaceBean != null) {
            List<AdFillBean> adFillBeans = queryAdFillBean(adPlaceBean.getPlaceID());
            adPlaceBean.setAdFillInfo(adFillBeans);
        }
        return adPlaceBean;
    }

    /**
     * Returns an empty list rather than null when the place has no fill rows; each fill is
     * returned with its info entries loaded.
     */
    private List<AdFillBean> queryAdFillBean(int placeId) {
        List<AdFillBean> adFillBeans = new ArrayList<>();
        String[] params = new String[]{String.valueOf(placeId)};
        Cursor cursor = adDbHelper.query(AdFillBean.class, "placeID like ?", params);
        if (cursor != null && cursor.moveToFirst()) {
            // Walks rows from the first until past the last, building one fill per row and
            // advancing with moveToNext.
            while (!cursor.isAfterLast()) {
                AdFillBean adFillBean = new AdFillBean();
                adFillBean.setPlaceType(cursor.getInt(cursor.getColumnIndex("placeType")));
                adFillBean.setAdFillID(cursor.getInt(cursor.getColumnIndex("adFillID")));
                adFillBean.setPlaceID(cursor.getInt(cursor.getColumnIndex("placeID")));
                adFillBean.setFillCompanyID(cursor.getInt(cursor.getColumnIndex("fillCompanyID")));
                adFillBean.setFillConfigID(cursor.getInt(cursor.getColumnIndex("fillConfigID")));
                adFillBean.setFillStyle(cursor.getInt(cursor.getColumnIndex("fillStyle")));
                adFillBean.setFillKey(cursor.getString(cursor.getColumnIndex("fillKey")));
                adFillBean.setFillPlaceID(cursor.getString(cursor.getColumnIndex("fillPlaceID")));
                adFillBean.setFillPackage(cursor.getString(cursor.getColumnIndex("fillPackage")));
                adFillBean.setFillProvideType(cursor.getInt(cursor.getColumnIndex("fillProvideType")));
                adFillBean.setFillSize(cursor.getString(cursor.getColumnIndex("fillSize")));
                adFillBean.setFillConfig(cursor.getString(cursor.getColumnIndex("fillConfig")));
                adFillBean.setFillAdType(cursor.getInt(cursor.getColumnIndex("fillAdType")));
                adFillBean.setFillWeightValue(cursor.getInt(cursor.getColumnIndex("fillWeightValue")));
                adFillBean.setFillNet(cursor.getString(cursor.getColumnIndex("fillNet")));

                // Ad info rows are looked up by fill ID, so each fill gets only its own info rows.
                List<AdInfoBean> adInfoBeans = queryAdInfoBean(adFillBean.getAdFillID());
                adFillBean.setAdInfo(adInfoBeans);

                adFillBeans.add(adFillBean);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return adFillBeans;
    }

    /**
     * Chooses one fill of the place at random, in proportion to fillWeightValue, and stores it on
     * the same parameter object, which is also returned.
     */
    private AdParamBean getAdFillBean(AdParamBean adParamBean) {
        int placeId = adParamBean.getPlaceId();
        AdFillBean adFillBean = null;
        AdPlaceBean adPlaceBean = queryAdPlaceBean(placeId);
        if (adPlaceBean != null) {
            // A place with more than one fill is marked as able to switch platform, since another
            // fill is there to try.
            if (adPlaceBean.getAdFillInfo().size() > 1) {
                adParamBean.setNeedChangePlatform(true);
            }
            // 按权重随机选取填充平台
            int startRange = 0;
            // Sums all weights; for weights 3, 5 and 2 the total is 10.
            int totalRandomNum = 0;
            for (AdFillBean adFillBeanTemp : adPlaceBean.getAdFillInfo()) {
                totalRandomNum += adFillBeanTemp.getFillWeightValue();
            }
            // With a total of 10, randomNum falls in 0 to 9. If every weight is zero the total is
            // 0, randomNum is 0, no range below contains it, and the chosen fill stays null.
            int randomNum = (int) (Math.random() * totalRandomNum);
            for (AdFillBean adFillBeanTemp : adPlaceBean.getAdFillInfo()) {
                // Each fill owns the range from startRange up to startRange plus its weight. For
                // weights 3, 5 and 2 and randomNum 6: 6 is not in 0 to 2, startRange becomes 3,
                // and 6 is in 3 to 7, so the second fill is chosen.
                if (startRange <= randomNum && randomNum < startRange + adFillBeanTemp.getFillWeightValue()) {
                    adFillBean = adFillBeanTemp;
                    break;
                } else {
                    startRange += adFillBeanTemp.getFillWeightValue();
                }
            }
        }
        // Always written, so a stale fill from an earlier call on the same parameter object is
        // overwritten, with null when nothing was chosen.
        adParamBean.setAdFillBean(adFillBean);
        return adParamBean;
    }

    /**
     * Looks up info rows by fill ID, not place ID, and returns an empty list when there are none.
     */
    private List<AdInfoBean> queryAdInfoBean(int adFillId) {
        List<AdInfoBean> adInfoBeans = new ArrayList<>();
        String[] params = new String[]{String.valueOf(adFillId)};
        // Matched as text with LIKE; with no wildcards in the argument, only rows whose adFillID
        // equals this value are returned.
        Cursor cursor = adDbHelper.query(AdInfoBean.class, "adFillID like ?", params);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                AdInfoBean adInfoBean = new AdInfoBean();
                adInfoBean.setAdFillID(cursor.getInt(cursor.getColumnIndex("adFillID")));
                adInfoBean.setAdid(cursor.getInt(cursor.getColumnIndex("adid")));
                adInfoBean.setPlaceID(cursor.getInt(cursor.getColumnIndex("placeID")));
                adInfoBean.setAdConfig(cursor.getString(cursor.getColumnIndex("adConfig")));
                adInfoBean.setStartDate(cursor.getLong(cursor.getColumnIndex("startDate")));
                adInfoBean.setEndDate(cursor.getLong(cursor.getColumnIndex("endDate")));
                adInfoBean.setShowType(cursor.getInt(cursor.getColumnIndex("showType")));
                adInfoBean.setShowSecond(cursor.getInt(cursor.getColumnIndex("showSecond")));
                adInfoBean.setInvokType(cursor.getInt(cursor.getColumnIndex("invokType")));
                adInfoBean.setViewUrl(cursor.getString(cursor.getColumnIndex("viewUrl")));
                adInfoBean.setClickUrl(cursor.getString(cursor.getColumnIndex("clickUrl")));
                adInfoBeans.add(adInfoBean);
                cursor.moveToNext();
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return adInfoBeans;
    }
}
