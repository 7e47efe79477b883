/*
 * Keeps two online-time counters, the total before today and today's total, as columns of one
 * AdSettingBean row in AdDatabase. Getters read the first row and return 0 when there is none.
 * Setters delete every row and insert a fresh one, so each decides what the other column holds.
 */
package com.ralbetec.jalnoren.android.ad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbetec.jalnoren.android.ad.db.AdDatabase;
import com.ralbetec.jalnoren.android.ad.bean.AdSettingBean;

/**
 * Description:对广告配置Setting进行存取的工具类
 */

public class SettingUtil {
    /**
     * 获取今日之前的累计的总在线时长
     */
    public static int getLastTotalTime(Context context) {

        // Only the first row is read, and the column is looked up by name, so it must match the
        // key the setters write.
        Cursor cursor = AdDatabase.getInstance(context).query(AdSettingBean.class, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int lastTotalTime = cursor.getInt(cursor.getColumnIndex("lastTotalTime"));
            cursor.close();
            return lastTotalTime;
        } else if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /**
     * 设置今日之前的累计的总在线时长
     */
    public static void setLastTotalTime(Context context, int time) {
        AdDatabase database = AdDatabase.getInstance(context);

        //清空数据库
        database.delete(AdSettingBean.class, null, null);
        // currentTotalTime is written as 0, so recording the earlier total also resets today's: a
        // row of (lastTotalTime 300, currentTotalTime 120) becomes (420, 0) after
        // setLastTotalTime(context, 420).
        ContentValues values = new ContentValues();
        values.put("lastTotalTime", time);
        values.put("currentTotalTime", 0);
        database.insert(AdSettingBean.class, values);
    }

    /**
     * 获取今日总在线时长
     */
    public static int getCurrentTotalTime(Context context) {
        Cursor cursor = AdDatabase.getInstance(context).query(AdSettingBean.class, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int currentTotalTime = cursor.getInt(cursor.getColumnIndex("currentTotalTime"));
            cursor.close();
            return currentTotalTime;
        } else if (cursor != null) {
            cursor.close();
        }
        return 0;
    }

    /**
     * 设置今日总在线时长
     */
    public static void setCurrentTotalTime(Context context, int time) {

        AdDatabase database = AdDatabase.getInstance(context);
        // The earlier total is read before the delete so it survives the rewrite: (300, 120)
        // becomes (300, 180) after setCurrentTotalTime(context, 180); with no row, nothing is
        // deleted and (0, time) is inserted.
        Cursor cursor = AdDatabase.getInstance(context).query(AdSettingBean.class, null, null);
        int lastTotalTime = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lastTotalTime = cursor.getInt(cursor.getColumnIndex("lastTotalTime"));
            //清空数据库
            database.delete(AdSettingBean.class, null, null);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("lastTotalTime", lastTotalTime);
        values.put("currentTotalTime", time);
        database.insert(AdSettingBean.class, values);
    }
}
