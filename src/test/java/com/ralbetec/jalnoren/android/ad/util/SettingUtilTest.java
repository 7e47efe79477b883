/*
 * Checks that SettingUtil keeps its last and current online totals, both 0 before anything is
 * stored, in a single AdSettingBean row, and that storing the last total sets the current one back
 * to 0.
 */
package com.ralbetec.jalnoren.android.ad.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.ralbetec.jalnoren.android.ad.AdTestSupport;
import com.ralbetec.jalnoren.android.ad.bean.AdSettingBean;
import com.ralbetec.jalnoren.android.ad.db.AdDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingUtilTest {

    @Test
    public void onlineTimesAreKeptInOneRow() throws Exception {
        AdTestSupport.resetSingletons();
        Context app = RuntimeEnvironment.getApplication();
        // Both totals read 0 when no settings row exists yet.
        assertEquals(0, SettingUtil.getLastTotalTime(app));
        assertEquals(0, SettingUtil.getCurrentTotalTime(app));

        SettingUtil.setCurrentTotalTime(app, 30);
        assertEquals(0, SettingUtil.getLastTotalTime(app));
        assertEquals(30, SettingUtil.getCurrentTotalTime(app));

        // storing the earlier total starts today's time again
        SettingUtil.setLastTotalTime(app, 100);
        assertEquals(0, SettingUtil.getCurrentTotalTime(app));
        SettingUtil.setCurrentTotalTime(app, 45);
        assertEquals(100, SettingUtil.getLastTotalTime(app));
        assertEquals(45, SettingUtil.getCurrentTotalTime(app));
        // Read through a newly constructed AdDatabase; a count of 1 shows the four setters kept
        // updating one row instead of adding rows.
        try (Cursor c = new AdDatabase(app).query(AdSettingBean.class, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
