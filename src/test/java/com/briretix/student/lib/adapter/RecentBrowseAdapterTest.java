/*
 * Robolectric tests for the recent-browse adapter, which shows name, teacher, type label and a
 * browse time relative to now. showBrowsedAgo builds each bean with createTime set the given
 * number of milliseconds before now, sets the data and idles the main looper so the rows are laid
 * out. text() then reads a row's view by position.
 */
package com.briretix.student.lib.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentBrowseAdapterTest {

    private RecyclerView list;
    private RecentBrowseAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        adapter = new RecentBrowseAdapter(activity);
        list.setAdapter(adapter);
    }

    private void showBrowsedAgo(long... agoMillis) {
        List<RecentBrowseBean> beans = new ArrayList<>();
        for (long ago : agoMillis) {
            // All rows share the teacher and type '8', shown as Audio; only the name and
            // createTime vary.
            beans.add(new Gson().fromJson("{className:'Item " + ago + "',teacher:'Mr Wu',type:'8',validState:0,createTime:"
                    + (System.currentTimeMillis() - ago) + "}", RecentBrowseBean.class));
        }
        adapter.setData(beans);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRecentItemsAndReportsTheTappedPosition() {
        // 300000 ms is five minutes, shown as "5 minutes ago".
        showBrowsedAgo(300_000, 600_000);
        assertEquals("Item 300000", text(0, R.id.tv_class_name));
        assertEquals("Mr Wu", text(0, R.id.tv_class_teacher));
        assertEquals("Audio", text(0, R.id.tv_browse_label));
        assertEquals("5 minutes ago", text(0, R.id.browse_time));
        List<String> clicks = new ArrayList<>();
        // A tap on the whole row reports its position together with ITEM_CLICK.
        adapter.setListener((position, clickId, view) -> clicks.add(position + "/" + clickId));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("[1/" + RecentBrowseAdapter.ITEM_CLICK + "]", clicks.toString());

        // Thirty rows, which are then cleared; scrolling afterwards must leave no rows laid out.
        long[] many = new long[30];
        Arrays.fill(many, 60_000);
        showBrowsedAgo(many);
        adapter.clearData();
        list.scrollBy(0, 5000);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void browseTimesRelativeToNow() {
        long hour = 3_600_000L;
        // Computed before the rows so that the expected date is the day of the row that is 240
        // hours old.
        long tenDaysAgo = System.currentTimeMillis() - 240 * hour;
        // 10 s shows Just now, 3 h shows hours, 50 h shows 2 days, and 240 h (ten days) falls back
        // to a yyyy-MM-dd date.
        showBrowsedAgo(10_000, 3 * hour, 50 * hour, 240 * hour);
        assertEquals("Just now", text(0, R.id.browse_time));
        assertEquals("3 hours ago", text(1, R.id.browse_time));
        assertEquals("2 days ago", text(2, R.id.browse_time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(tenDaysAgo)), text(3, R.id.browse_time));
    }
}
