/*
 * SQLite store for the ad beans, with one table per bean class named by the class's simple name.
 * The tables are created from the column lists in TABLES when the database file is first made.
 * Callers pass a bean class instead of a table name to query, insert, update and delete, and each
 * of these opens the readable or writable database on demand. A single instance is shared through
 * getInstance, and it holds the application context rather than the caller's.
 */
package com.ralbetec.jalnoren.android.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbetec.jalnoren.android.ad.bean.AdAppDownloadBean;
import com.ralbetec.jalnoren.android.ad.bean.AdFillBean;
import com.ralbetec.jalnoren.android.ad.bean.AdInfoBean;
import com.ralbetec.jalnoren.android.ad.bean.AdPlaceBean;
import com.ralbetec.jalnoren.android.ad.bean.AdSettingBean;
import com.ralbetec.jalnoren.android.ad.bean.AdVisitInfoBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告数据库：每个Bean类一张表，表名为类名
 */
public class AdDatabase extends SQLiteOpenHelper {

    private static final String NAME = "bb_ad.db";
    private static final int VERSION = 1;
    /**
     * LinkedHashMap keeps insertion order, so onCreate creates the tables in the order they are
     * listed below.
     */
    private static final Map<Class<?>, String> TABLES = new LinkedHashMap<>();

    static {
        // Column names follow the bean field names. A bean field with no column here has nowhere
        // to be stored.
        TABLES.put(AdPlaceBean.class, "placeID INTEGER, productID INTEGER, placeType INTEGER, fillConfig TEXT");
        TABLES.put(AdFillBean.class, "placeType INTEGER, adFillID INTEGER, placeID INTEGER, fillCompanyID INTEGER, "
                + "fillConfigID INTEGER, fillStyle INTEGER, fillKey TEXT, fillPlaceID TEXT, fillPackage TEXT, "
                + "fillProvideType INTEGER, fillSize TEXT, fillConfig TEXT, fillAdType INTEGER, "
                + "fillWeightValue INTEGER, fillNet TEXT");
        TABLES.put(AdInfoBean.class, "adid INTEGER, placeID INTEGER, adFillID INTEGER, showType INTEGER, adConfig TEXT, "
                + "startDate INTEGER, endDate INTEGER, showSecond INTEGER, invokType INTEGER, viewUrl TEXT, clickUrl TEXT");
        TABLES.put(AdVisitInfoBean.class, "adFillID INTEGER, placeID INTEGER, adID INTEGER, materielID INTEGER, "
                + "viewCount INTEGER, clickCount INTEGER, fillCompanyID INTEGER");
        TABLES.put(AdAppDownloadBean.class, "downloadId INTEGER, apkUrl TEXT, path TEXT, state INTEGER");
        TABLES.put(AdSettingBean.class, "lastTotalTime INTEGER, currentTotalTime INTEGER");
    }

    private static AdDatabase instance;

    public AdDatabase(Context context) {
        // The application context lives as long as the app, so the shared helper does not hold on
        // to an activity.
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    public static AdDatabase getInstance(Context context) {
        // The null check is repeated under the lock so only one helper is created. The first
        // caller's context is the one used, and later calls ignore their argument.
        if (instance == null) {
            synchronized (AdDatabase.class) {
                if (instance == null) {
                    instance = new AdDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Map.Entry<Class<?>, String> table : TABLES.entrySet()) {
            // For example, AdSettingBean yields CREATE TABLE AdSettingBean (lastTotalTime INTEGER,
            // currentTotalTime INTEGER).
            db.execSQL("CREATE TABLE " + table.getKey().getSimpleName() + " (" + table.getValue() + ")");
        }
    }

    /**
     * Because this method is empty, raising VERSION would leave the existing tables exactly as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A null column list selects all columns, and selectionArgs bind the ? placeholders in
     * selection. The caller owns the returned Cursor and must close it.
     */
    public Cursor query(Class<?> table, String selection, String[] selectionArgs) {
        return getReadableDatabase().query(table.getSimpleName(), null, selection, selectionArgs, null, null, null);
    }

    /**
     * Returns the new row id, or -1 on error, as SQLiteDatabase.insert does.
     */
    public long insert(Class<?> table, ContentValues values) {
        return getWritableDatabase().insert(table.getSimpleName(), null, values);
    }

    /**
     * Returns the number of rows changed; a null whereClause updates every row.
     */
    public int update(Class<?> table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table.getSimpleName(), values, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows deleted; a null whereClause deletes every row.
     */
    public int delete(Class<?> table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table.getSimpleName(), whereClause, whereArgs);
    }
}
