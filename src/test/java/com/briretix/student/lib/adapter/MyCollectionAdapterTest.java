/*
 * Robolectric tests for the collection list adapter, which turns CollectionBean rows parsed from
 * JSON into swipeable rows showing name, teacher, duration, type label and an invalid mark. Each
 * test fills the adapter through show(), which idles the main looper so the RecyclerView lays out
 * view holders, then reads row views by position. touch() feeds raw touch sequences, so taps and
 * drags pass through the SlidingMenu rows as a user's would. Taps and menu clicks are recorded in
 * clicks as "content n" or "menu n".
 */
package com.briretix.student.lib.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.view.SlidingMenu;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionAdapterTest {

    private RecyclerView list;
    private MyCollectionAdapter adapter;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        adapter = new MyCollectionAdapter(activity);
        list.setAdapter(adapter);
        adapter.setOnClickListener(new MyCollectionAdapter.OnClickListener() {
            public void onContentClick(int position) { clicks.add("content " + position); }
            public void onMenuClick(int position) { clicks.add("menu " + position); }
        });
    }

    private void show(String... rows) {
        List<CollectionBean> beans = new ArrayList<>();
        for (String row : rows) {
            // Gson reads the unquoted keys and single quotes leniently, which lets tests write
            // compact rows.
            beans.add(new Gson().fromJson(row, CollectionBean.class));
        }
        adapter.setData(beans);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Only rows laid out on screen have view holders; a row that is off screen would give null
        // here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return row(position).findViewById(id);
    }

    /**
     * Sends one gesture at y 10, with events 10 ms apart: the first x is DOWN, the last is UP and
     * any in between are MOVE. Two equal xs make a tap, and 200,150,100,0,0 is a 200 px drag to
     * the left.
     */
    private void touch(View view, float... xs) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, xs[i], 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCollectedItemsAndReportsATap() {
        // class_duration is in seconds, so 307 is 5 minutes 7 seconds, shown as 05:07; type '2' is
        // labelled Video.
        show("{class_name:'Algebra',class_teacher:'Ms Li',class_duration:307,type:'2',validState:1}");
        assertEquals("Algebra", text(0, R.id.tv_class_name).getText().toString());
        assertEquals("Ms Li", text(0, R.id.tv_class_teacher).getText().toString());
        assertEquals("05:07", text(0, R.id.tv_class_duration).getText().toString());
        assertEquals("Video", text(0, R.id.tv_class_label).getText().toString());
        touch(row(0), 100, 100);
        assertEquals("[content 0]", clicks.toString());
    }

    @Test
    public void durationsUnderAndOverAnHour() {
        // Under an hour the format is mm:ss. 3725 s is 1 h 2 min 5 s, shown as 01:02:05, and
        // 360000 s shows 100 hours without wrapping.
        show("{class_duration:59,type:'1'}", "{class_duration:3725,type:'1'}", "{class_duration:360000,type:'1'}");
        assertEquals("00:59", text(0, R.id.tv_class_duration).getText().toString());
        assertEquals("01:02:05", text(1, R.id.tv_class_duration).getText().toString());
        assertEquals("100:00:00", text(2, R.id.tv_class_duration).getText().toString());

        // Sixteen rows, more than fit on screen, are then cleared, and scrolling afterwards must
        // leave no rows laid out.
        show("{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}",
                "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}", "{type:'1'}");
        adapter.clearData();
        list.scrollBy(0, 5000);
        assertEquals(0, list.getChildCount());
    }

    /**
     * The tall screen keeps all six rows laid out, so each has a view holder.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void labelAndColoursForEachTypeAndTheSourceWayFallback() {
        // Types 8, 2, 7 and 1 pick their labels directly; type 5 with sourceWay 3 and type 0 with
        // sourceWay 1 fall back to sourceWay, giving Replay and Lesson. Each label has its own
        // text colour and a lighter background.
        show("{type:'8'}", "{type:'2'}", "{type:'7'}", "{type:'1'}", "{type:'5',sourceWay:3}", "{type:'0',sourceWay:1}");
        Object[][] expected = {
                {"Audio", Color.rgb(88, 144, 255), Color.rgb(228, 237, 255)},
                {"Video", Color.rgb(255, 151, 91), Color.rgb(255, 243, 232)},
                {"Replay", Color.rgb(255, 188, 22), Color.rgb(255, 246, 218)},
                {"Course file", Color.rgb(255, 91, 173), Color.rgb(255, 232, 241)},
                {"Replay", Color.rgb(255, 188, 22), Color.rgb(255, 246, 218)},
                {"Lesson", Color.rgb(54, 190, 135), Color.rgb(225, 245, 237)}};
        for (int i = 0; i < expected.length; i++) {
            TextView label = text(i, R.id.tv_class_label);
            assertEquals(expected[i][0], label.getText().toString());
            assertEquals(expected[i][1], label.getCurrentTextColor());
            assertEquals(expected[i][2], ((ColorDrawable) row(i).findViewById(R.id.rl_class_label).getBackground()).getColor());
        }
    }

    @Test
    public void invalidMarkShowsUnlessValidStateIsOne() {
        // Only validState 1 hides the invalid mark; 0 shows it.
        show("{type:'1',validState:1}", "{type:'1',validState:0}");
        assertEquals(View.GONE, text(0, R.id.tv_invalid2).getVisibility());
        assertEquals(View.VISIBLE, text(1, R.id.tv_invalid2).getVisibility());
    }

    @Test
    public void contentAndMenuTapsReportTheirPositions() {
        show("{type:'1'}", "{type:'1'}", "{type:'1'}");
        // A tap on the row content and a click on the menu each report their own position.
        touch(row(1), 100, 100);
        row(2).findViewById(R.id.rl_menu).performClick();
        assertEquals("[content 1, menu 2]", clicks.toString());
    }

    @Test
    public void dragOpensAMenuAndATapOnAnotherRowClosesIt() {
        show("{type:'1'}", "{type:'1'}");
        SlidingMenu first = (SlidingMenu) row(0);
        // Dragging 200 px left opens the first row's menu; a later tap on the second row closes it
        // and still counts as a content tap for row 1.
        touch(first, 200, 150, 100, 0, 0);
        assertTrue(first.isOpen());
        touch(row(1), 100, 100);
        assertFalse(first.isOpen());
        assertEquals("[content 1]", clicks.toString());
    }
}
