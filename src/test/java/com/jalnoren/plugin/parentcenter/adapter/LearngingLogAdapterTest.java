/*
 * Robolectric test of LearngingLogAdapter inside a real RecyclerView laid out at 1080x1920. The
 * first LogBean argument picks the row layout (og, cg or eve ids), the message gets an HH:mm
 * prefix, kinds 0 and 1 wrap the name as 打开了《…》 or 关闭了《…》, and HTML in kind 2 is rendered to plain
 * text. A date heading shows only on a row whose day differs from the row above, which still holds
 * after a newer day is put first.
 */
package com.jalnoren.plugin.parentcenter.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.plugin.parentcenter.R;
import com.jalnoren.plugin.parentcenter.bean.LogBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LearngingLogAdapterTest {

    /**
     * Calendar months count from 0, so 11 is December, and the minute is always 5: at(1, 9) is
     * 2026-12-01 09:05 in the default time zone, shown back as "2026.12.01" and "09:05".
     */
    private static long at(int day, int hour) {
        return new GregorianCalendar(2026, 11, day, hour, 5).getTimeInMillis();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, hence the layout() call
     * before every batch of lookups.
     */
    private static TextView text(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void showsEachRowKindWithItsMessageAndTheDateOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        List<LogBean> logs = Arrays.asList(
                new LogBean(0, at(1, 9), "Math"),
                new LogBean(1, at(1, 10), "Math"),
                new LogBean(2, at(2, 14), "<b>Finished</b> the lesson"));
        LearngingLogAdapter adapter = new LearngingLogAdapter(app, logs);
        list.setAdapter(adapter);
        // Without a measure and layout pass the RecyclerView creates no view holders to inspect.
        layout(list);

        assertEquals("2026.12.01", text(list, 0, R.id.tv_log_og_date).getText().toString());
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_log_og_date).getVisibility());
        assertEquals("09:05 打开了《Math》", text(list, 0, R.id.tv_log_og_msg).getText().toString());

        // Row 1 is on the same day as row 0, so its date heading is hidden.
        assertEquals(View.GONE, text(list, 1, R.id.tv_log_cg_date).getVisibility());
        assertEquals("10:05 关闭了《Math》", text(list, 1, R.id.tv_log_cg_msg).getText().toString());

        assertEquals("2026.12.02", text(list, 2, R.id.tv_log_eve_date).getText().toString());
        assertEquals(View.VISIBLE, text(list, 2, R.id.tv_log_eve_date).getVisibility());
        assertEquals("14:05 Finished the lesson", text(list, 2, R.id.tv_log_eve_msg).getText().toString());
        // The date of the eve row has a positive bottom margin, checked only on this kind.
        assertTrue(((ViewGroup.MarginLayoutParams) text(list, 2, R.id.tv_log_eve_date).getLayoutParams()).bottomMargin > 0);

        // a newer day put in front: each date still heads its own first row
        List<LogBean> more = new ArrayList<>(logs);
        // The new row is dated 3 December and goes to index 0, pushing the old rows to positions 1
        // to 3.
        more.add(0, new LogBean(2, at(3, 8), "New"));
        adapter.setList(more);
        // The adapter is told the whole list changed, and the next layout rebinds every row.
        adapter.notifyDataSetChanged();
        layout(list);
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_log_eve_date).getVisibility());
        assertEquals(View.VISIBLE, text(list, 1, R.id.tv_log_og_date).getVisibility());
        assertEquals(View.GONE, text(list, 2, R.id.tv_log_cg_date).getVisibility());
        // Row 3 (2 December) follows a 1 December row and shows its date again, so the heading
        // depends on the row above, not on the list being sorted.
        assertEquals(View.VISIBLE, text(list, 3, R.id.tv_log_eve_date).getVisibility());
    }

    private static void layout(RecyclerView list) {
        // EXACTLY specs give the list a phone-sized area, enough for every row to be laid out and
        // get a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
