/*
 * Utility helpers for the ad module, in three groups. Ad manager objects are built by reflection:
 * getAdManagerClassName maps place type, filling platform and style to a class name, and
 * getAdManagerInterface instantiates it. View and click counts are kept in the AdVisitInfoBean
 * table, one row per combination of fill, place, ad, material and platform IDs, through a query
 * followed by an insert or an update. Each counted click also uploads every stored row through
 * AdCountRequest and clears the table once the server answers. The remaining helpers report
 * activity state, screen size and orientation, and convert dp to pixels.
 */
package com.ralbetec.jalnoren.android.ad.util;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ralbetec.jalnoren.android.ad.base.AdConstant;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.bean.AdConfigBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdVisitInfoBean;
import com.ralbetec.jalnoren.android.ad.manager.AdManagerInterface;
import com.ralbetec.jalnoren.android.ad.mvp.AdCountRequest;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    /**
     * 反射获取AdManagerInterface对象
     */
    public static AdManagerInterface getAdManagerInterface(int placeType, int fillCompanyId, int fillAdType) {
        AdManagerInterface manager = null;
        // An unsupported combination yields an empty name, which Class.forName rejects with
        // ClassNotFoundException, so the method logs and returns null.
        String className = getAdManagerClassName(placeType, fillCompanyId, fillAdType);
        try {
            Class cls = Class.forName(className);
            // newInstance needs an accessible no-argument constructor; without one it ends in the
            // catches below. A class that does not implement AdManagerInterface throws
            // ClassCastException here, which is not caught and reaches the caller.
            manager = (AdManagerInterface) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Null covers all three caught failures, so callers must check the result before use.
        if (manager == null) {
            L.e("BbAd", fillCompanyId + "-获取广告管理接口失败");
        }
        return manager;
    }

    /**
     * 广告代码展示统计
     */
    public static void postAdViewCount(Context context, AdInfoBean bean) {
        long currentTime = System.currentTimeMillis();
        // A start date of 0 means no time window, and the ad is always counted. Otherwise it
        // counts only while start <= now < end: with start 1000 and end 2000 it counts at 1000 and
        // 1999 but not at 2000.
        if (0 == bean.getStartDate() ||
                (currentTime >= bean.getStartDate() && currentTime < bean.getEndDate())) {
            // An existing row gets its view count raised by one. A new combination gets a row with
            // one view and zero clicks.
            AdVisitInfoBean visitInfoBean = queryAdVisitInfoBean(context, bean);
            if (visitInfoBean == null) {
                insertAdVisitInfoBean(context, bean, "view");
            } else {
                updateAdVisitInfoBean(context, bean, "view", visitInfoBean);
            }
        }
    }

    /**
     * 广告代码点击统计
     */
    public static void postAdClickCount(Context context, AdInfoBean bean) {
        long currentTime = System.currentTimeMillis();
        // Uses the same time window as postAdViewCount.
        if (0 == bean.getStartDate() ||
                (currentTime >= bean.getStartDate() && currentTime < bean.getEndDate())) {
            AdVisitInfoBean visitInfoBean = queryAdVisitInfoBean(context, bean);
            if (visitInfoBean == null) {
                insertAdVisitInfoBean(context, bean, "click");
            } else {
                updateAdVisitInfoBean(context, bean, "click", visitInfoBean);
            }
            // Views are uploaded only when a click triggers this call, since postAdViewCount never
            // calls postAdCount.
            postAdCount(context);
        }
    }

    /**
     * 查询广告代码数据
     */
    public static AdVisitInfoBean queryAdVisitInfoBean(Context context, AdInfoBean bean) {
        Cursor cursor;
        AdVisitInfoBean visitInfoBean = null;
        // These five IDs act as the row key. updateAdVisitInfoBean builds the same five in the
        // same order, so the two must change together.
        String[] selectionArgs = new String[]{String.valueOf(bean.getAdFillID()),
                String.valueOf(bean.getPlaceID()),
                String.valueOf(bean.getAdid()),
                String.valueOf(bean.getMaterielID()),
                String.valueOf(bean.getFillCompanyID())};
        // The arguments are plain integer strings with no LIKE wildcards, so each condition
        // matches as text equality.
        cursor = AdDatabase.getInstance(context).query(AdVisitInfoBean.class,
                "adFillID like ? and placeID like ? and adID like ? and materielID like ? and fillCompanyID like ?",
                selectionArgs);
        // If several rows match, moveToLast takes the last one. A null or empty cursor returns
        // null, which tells the callers to insert.
        if (cursor != null && cursor.moveToLast()) {
            visitInfoBean = new AdVisitInfoBean();
            visitInfoBean.setAdFillID(cursor.getInt(cursor.getColumnIndex("adFillID")));
            visitInfoBean.setPlaceID(cursor.getInt(cursor.getColumnIndex("placeID")));
            visitInfoBean.setAdID(cursor.getInt(cursor.getColumnIndex("adID")));
            visitInfoBean.setMaterielID(cursor.getInt(cursor.getColumnIndex("materielID")));
            visitInfoBean.setViewCount(cursor.getInt(cursor.getColumnIndex("viewCount")));
            visitInfoBean.setClickCount(cursor.getInt(cursor.getColumnIndex("clickCount")));
            visitInfoBean.setFillCompanyID(cursor.getInt(cursor.getColumnIndex("fillCompanyID")));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return visitInfoBean;
    }

    /**
     * 插入广告代码数据
     */
    public static void insertAdVisitInfoBean(Context context, AdInfoBean bean, String type) {
        // The type argument chooses which counter starts at 1, and any value other than "view"
        // counts as a click.
        ContentValues values = new ContentValues();
        values.put("adFillID", bean.getAdFillID());
        values.put("placeID", bean.getPlaceID());
        values.put("adID", bean.getAdid());
        values.put("materielID", bean.getMaterielID());
        if ("view".equals(type)) {
            values.put("viewCount", 1);
            values.put("clickCount", 0);
        } else {
            values.put("viewCount", 0);
            values.put("clickCount", 1);
        }
        values.put("fillCompanyID", bean.getFillCompanyID());
        AdDatabase.getInstance(context).insert(AdVisitInfoBean.class, values);
    }

    /**
     * 更新广告代码数据
     */
    public static void updateAdVisitInfoBean(Context context, AdInfoBean bean, String type,
                                             AdVisitInfoBean visitInfoBean) {
        // Only the chosen counter column is written. Its new value is the count read earlier plus
        // one, so visitInfoBean must be the row just read for this same ad: viewCount 4 becomes 5
        // and clickCount is left as it was.
        ContentValues values = new ContentValues();
        if ("view".equals(type)) {
            values.put("viewCount", visitInfoBean.getViewCount() + 1);
        } else {
            values.put("clickCount", visitInfoBean.getClickCount() + 1);
        }
        String[] selectionArgs = new String[]{String.valueOf(bean.getAdFillID()),
                String.valueOf(bean.getPlaceID()),
                String.valueOf(bean.getAdid()),
                String.valueOf(bean.getMaterielID()),
                String.valueOf(bean.getFillCompanyID())};
        AdDatabase.getInstance(context).update(AdVisitInfoBean.class, values,
                "adFillID like ? and placeID like ? and adID like ? and materielID like ? and fillCompanyID like ?",
                selectionArgs);
    }

    /**
     * 请求广告统计接口
     */
    public static void postAdCount(Context context) {

        // Collects every stored row, across all ads, into one list for a single request.
        List<AdVisitInfoBean> adVisitInfoBeanList = new ArrayList<>();
        final AdDatabase adDatabaseHelper = AdDatabase.getInstance(context);
        Cursor cursor = adDatabaseHelper.query(AdVisitInfoBean.class, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                AdVisitInfoBean visitInfoBean = new AdVisitInfoBean();
                visitInfoBean.setAdFillID(cursor.getInt(cursor.getColumnIndex("adFillID")));
                visitInfoBean.setPlaceID(cursor.getInt(cursor.getColumnIndex("placeID")));
                visitInfoBean.setAdID(cursor.getInt(cursor.getColumnIndex("adID")));
                visitInfoBean.setMaterielID(cursor.getInt(cursor.getColumnIndex("materielID")));
                visitInfoBean.setViewCount(cursor.getInt(cursor.getColumnIndex("viewCount")));
                visitInfoBean.setClickCount(cursor.getInt(cursor.getColumnIndex("clickCount")));
                visitInfoBean.setFillCompanyID(cursor.getInt(cursor.getColumnIndex("fillCompanyID")));
                adVisitInfoBeanList.add(visitInfoBean);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // No request is sent when the table holds no rows.
        if (!adVisitInfoBeanList.isEmpty()) {
            // Subscription, work and observation all run on the io scheduler, so the callbacks
            // below run off the main thread.
            new AdCountRequest().request(adVisitInfoBeanList)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<AdConfigBean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                            L.e("BbAd", "postAdCount_onSubscribe: ");
                        }

                        @Override
                        public void onNext(@NonNull AdConfigBean adFillBean) {
                            L.e("BbAd", "postAdCount_onNext: ");
                            // A successful response clears the whole table, so counts restart from
                            // zero after each upload. On error the rows stay and are sent again
                            // with the next counted click.
                            adDatabaseHelper.delete(AdVisitInfoBean.class, null, null);
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            L.e("BbAd", "postAdCount_onError: " + throwable.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            L.e("BbAd", "postAdCount_onComplete: ");
                        }
                    });
        }
    }

    /**
     * Activity是否被摧毁了
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists from API 17. Older versions fall back to isFinishing, which turns
        // true as soon as finish() is called, before the activity is actually destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        } else {
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前宽度
     */
    public static int getCurrentScreenWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // In landscape this returns heightPixels, otherwise widthPixels. getCurrentScreenHeight
        // does the mirror image.
        if (isOrientationLandscape(context)) {
            return metrics.heightPixels;
        }
        return metrics.widthPixels;
    }

    /**
     * 获取当前高度
     */
    public static int getCurrentScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        if (isOrientationLandscape(context)) {
            return metrics.widthPixels;
        }
        return metrics.heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources resources;
        // A null context falls back to system resources, so this method accepts null where
        // isOrientationLandscape does not.
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return resources.getDisplayMetrics();
    }

    /**
     * 是否为横屏
     */
    public static boolean isOrientationLandscape(Context context) {
        // Requires a non-null context. getCurrentScreenWidth and getCurrentScreenHeight pass
        // theirs here, so they need one as well.
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(int dpValue) {
        // Uses the system display metrics rather than a context's, and the cast truncates: at
        // density 2.75, 10 dp gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 获取广告管理接口实现类的类名
     */
    public static String getAdManagerClassName(int placeType, int fillCompanyId, int fillAdType) {
        // Stays empty for any combination not listed below, including unknown place types,
        // platforms or styles.
        String className = "";
        // The switches nest as place type, then platform, then style. Each leaf names a manager
        // class loaded by reflection, so renaming or moving such a class must be mirrored in these
        // strings.
        switch (placeType) {
            case AdConstant.PLACE.SPLASH://开屏广告
                switch (fillCompanyId) {
                    case AdConstant.PLATFORM.OWN:
                        switch (fillAdType) {
                            case AdConstant.STYLE.NATIVE:
                                className = "com.ralbetec.jalnoren.android.ad.own.OwnSplashManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    case AdConstant.PLATFORM.GDT:
                        switch (fillAdType) {
                            case AdConstant.STYLE.NATIVE:
                                className = "com.ralbetec.jalnoren.android.ad.gdt.GdtNativeSplashManager";
                                break;
                            case AdConstant.STYLE.SPLASH:
                                className = "com.ralbetec.jalnoren.android.ad.gdt.GdtSplashManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    case AdConstant.PLATFORM.MADHOUSE:
                        switch (fillAdType) {
                            case AdConstant.STYLE.SPLASH:
                                className = "com.ralbetec.jalnoren.android.ad.madhouse.MadhouseSplashManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case AdConstant.PLACE.BANNER://banner广告
                switch (fillCompanyId) {
                    case AdConstant.PLATFORM.GDT:
                        switch (fillAdType) {
                            case AdConstant.STYLE.BANNER:
                                className = "com.ralbetec.jalnoren.android.ad.gdt.GdtBannerManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    case AdConstant.PLATFORM.MADHOUSE:
                        switch (fillAdType) {
                            case AdConstant.STYLE.BANNER:
                                className = "com.ralbetec.jalnoren.android.ad.madhouse.MadhouseBannerManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    case AdConstant.PLATFORM.XM:
                        switch (fillAdType) {
                            case AdConstant.STYLE.NATIVE:
                                className = "com.ralbetec.jalnoren.android.ad.xm.XMBannerManager";
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Place type 3 is matched by its literal value rather than a constant, so edits to the
            // place constants do not reach this case.
            case 3://插屏广告
                switch (fillCompanyId) {
                    case AdConstant.PLATFORM.GDT:
                        switch (fillAdType) {
                            case AdConstant.STYLE.NATIVE_EXPRESS_INTERSTITIAL:
                                className = "com.ralbetec.jalnoren.android.ad.gdt.GdtNativeExpressInterstitialManager";
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return className;
    }
}
