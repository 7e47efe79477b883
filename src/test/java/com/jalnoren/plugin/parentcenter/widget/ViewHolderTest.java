/*
 * Tests the parentcenter ViewHolder built from a layout resource: the inflated root is left
 * unattached but carries RecyclerView.LayoutParams, each setter returns the same holder so calls
 * chain, and findView keeps each child it finds by id, so a child later removed from the tree is
 * still returned and updated.
 */
package com.jalnoren.plugin.parentcenter.widget;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.plugin.parentcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderTest {

    @Test
    public void chainsSettersOnAnInflatedRowAndLooksEachChildUpOnce() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        ViewHolder holder = ViewHolder.createFromLayout(app, list, R.layout.item_log_event);
        // The list only supplies layout params; RecyclerView attaches item views itself, so the
        // root must have no parent yet.
        assertNull(holder.getRootView().getParent());
        assertTrue(holder.getRootView().getLayoutParams() instanceof RecyclerView.LayoutParams);

        assertSame(holder, holder.setText(R.id.tv_log_eve_msg, "Read")
                .setTextColor(R.id.tv_log_eve_msg, Color.RED)
                .setVisible(R.id.tv_log_eve_date, false));
        TextView message = holder.findView(R.id.tv_log_eve_msg);
        assertEquals("Read", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        // setVisible(false) hides with GONE, not INVISIBLE.
        assertEquals(View.GONE, holder.findView(R.id.tv_log_eve_date).getVisibility());

        // once found, a child comes from the cache, not from the tree
        ((ViewGroup) message.getParent()).removeView(message);
        assertSame(message, holder.findView(R.id.tv_log_eve_msg));
        holder.setText(R.id.tv_log_eve_msg, "Again");
        assertEquals("Again", message.getText().toString());
    }
}
