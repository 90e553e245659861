/*
 * Drives StudyCenterActivity under Robolectric against a BackendServer started per test, storing a
 * session from an API login before each screen is built. It covers paging, tap outcomes and the
 * empty state of the live-class list. It also covers fragments kept across tab switches, the
 * record list's date headers and favourites, the schedule screen when records are disabled, and
 * the options menu and broadcasts. Asynchronous loads are awaited by advancing the main looper
 * together with real sleeps.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.adapter.RecordAdapter;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StudyCenterActivityTest {
    private BackendServer server;
    private final AppLike appLike = AppLike.getAppLike();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The API host and the single-page base both point at this test's server.
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StudyCenterActivity open(String name, String password) {
        // The screen opens already signed in, because the session is stored first from a blocking
        // login whose password is hashed with Login.md5.
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(
                new LoginReq().setName(name).setPasswd(Login.md5(password))).blockingFirst());
        return Robolectric.buildActivity(StudyCenterActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms looper time and a 30 ms real sleep, about 10 s, then an
        // assert, so a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The first page holds 4 live classes, so the list counts as loaded once the adapter has
     * exactly that many.
     */
    private static RecyclerView liveList(StudyCenterActivity activity) throws InterruptedException {
        activity.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        return list;
    }

    /** The next started activity of class c, skipping others. */
    private static Intent started(Activity a, Class<?> c) throws InterruptedException {
        // A one-slot array lets the lambda hand back the match.
        Intent[] found = {null};
        waitFor(() -> {
            // Drains started intents in order, dropping those without a component or for other
            // classes, until one matches. The dropped intents are gone for later calls.
            for (Intent i; found[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Searches only laid-out children, so the row must be on screen, and callers scroll to it
     * first. A name that is not found fails with that name.
     */
    private static View row(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            if (text.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    /**
     * The state text of the named row, compared against string resources below.
     */
    private static String state(RecyclerView list, String name) {
        return ((TextView) row(list, R.id.tv_liveclass_name, name).findViewById(R.id.tv_liveclass_state)).getText().toString();
    }

    @Test
    public void liveClassesFillFromTwoPagesAndOpenAClass() throws Exception {
        StudyCenterActivity activity = open("student1", "stu123456");
        RecyclerView list = liveList(activity);
        // The header shows the full total of 6 while only the first page of 4 is loaded.
        assertEquals("6", ((TextView) activity.findViewById(R.id.header_total_count)).getText().toString());

        // Scrolling near the end fetches the second page, bringing the list to 6.
        list.smoothScrollToPosition(3);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        // Opening a class starts upimeActivity with a url that carries the encoded token, the
        // class info as URL-encoded JSON, and the user id last.
        row(list, R.id.tv_liveclass_name, "Starts soon").performClick();
        Intent started = started(activity, upimeActivity.class);
        String url = started.getStringExtra("extra_url");
        assertTrue(url.contains("&token=" + appLike.getEncodeToken() + "&clsinfo="));
        assertTrue(url.endsWith("&userid=101"));
        // The class info lies between &clsinfo=, which is 9 characters long (hence the +9), and
        // &userid=.
        String clsInfo = URLDecoder.decode(url.substring(url.indexOf("&clsinfo=") + 9, url.indexOf("&userid=")), "utf-8");
        // This class carries its id and teacher name but no assistant entry.
        assertTrue(clsInfo.contains("\"myid\":503") && clsInfo.contains("Wang Fang") && !clsInfo.contains("assistantObj"));
    }

    @Test
    public void tapRulesAndEmptyList() throws Exception {
        StudyCenterActivity activity = open("student1", "stu123456");
        RecyclerView list = liveList(activity);

        // A class that has an assistant adds that assistant's object to the class info.
        row(list, R.id.tv_liveclass_name, "Geometry live").performClick();
        String url = started(activity, upimeActivity.class).getStringExtra("extra_url");
        assertTrue(URLDecoder.decode(url, "utf-8").contains("\"assistantObj\":{\"loginName\":\"assistant1\""));

        assertEquals(activity.getString(R.string.liveclass_over), state(list, "Ended class"));
        assertEquals(activity.getString(R.string.liveclass_living), state(list, "Algebra review"));
        // Tapping an ended class toasts the over message and reloads the list, which shows as a
        // new liveInfo hit.
        int infos = server.hits("gt/servlet/liveClass/liveInfo");
        row(list, R.id.tv_liveclass_name, "Ended class").performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.liveclass_over)));
        waitFor(() -> server.hits("gt/servlet/liveClass/liveInfo") > infos);
        // A few more rounds let the reloaded data reach the adapter before the count is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertEquals(4, list.getAdapter().getItemCount());

        // An ended class tapped while the next page is on its way: the reload alone is shown.
        int tables = server.hits("gt/servlet/timeTable/getTimeTable");
        View ended = row(list, R.id.tv_liveclass_name, "Ended class");
        list.smoothScrollToPosition(3);
        // Waits up to 100 rounds for the next-page request to reach the server, so the tap lands
        // while that page is still pending.
        for (int i = 0; i < 100 && server.hits("gt/servlet/timeTable/getTimeTable") == tables; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(100);
        }
        int pages = server.hits("gt/servlet/liveClass/liveInfo");
        ended.performClick();
        // The tap brings a second timetable request and a new liveInfo. The list must end at the
        // reloaded 4 rows, not 4 plus the late page.
        waitFor(() -> server.hits("gt/servlet/timeTable/getTimeTable") == tables + 2);
        waitFor(() -> server.hits("gt/servlet/liveClass/liveInfo") > pages);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertEquals(4, list.getAdapter().getItemCount());

        // Going back to the top and down again loads both pages. Jumping to the last row lays out
        // the class that has not started yet.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(3);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Its state is the coming string with 60. Tapping it shows the begin-time tip and asks for
        // the teacher name exactly once.
        assertEquals(activity.getString(R.string.liveclass_coming, 60), state(list, "Physics preview"));
        row(list, R.id.tv_liveclass_name, "Physics preview").performClick();
        assertEquals(activity.getString(R.string.begin_time_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.hits("yxt/servlet/user/getTeacherName"));

        // A second account with no live classes: the total reads 0, the message is shown and the
        // list is gone.
        StudyCenterActivity empty = open("student2", "stu223456");
        empty.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView total = empty.findViewById(R.id.header_total_count);
        waitFor(() -> "0".equals(total.getText().toString()));
        ViewGroup state = empty.findViewById(R.id.sl_error);
        // The container's last child is taken as the message view.
        TextView message = (TextView) state.getChildAt(state.getChildCount() - 1);
        assertEquals(empty.getString(R.string.empty_liveclass_list), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recycleView).getVisibility());
    }

    @Test
    public void tabsKeepFragmentsAndRecordsShowUnderDateHeaders() throws Exception {
        StudyCenterActivity activity = open("student1", "stu123456");
        FragmentManager fm = activity.getFragmentManager();
        // Lessons is the first fragment, found by its tag.
        Fragment lessons = fm.findFragmentByTag("lessFragmentNew");
        activity.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The live tab adds the tabs fragment, which holds the live list as a child fragment, and
        // hides lessons instead of removing it.
        Fragment tabs = fm.findFragmentByTag("liveAndRecordFragment");
        Fragment live = tabs.getChildFragmentManager().findFragmentByTag("liveClassFragmentTag");
        assertTrue(lessons.isHidden() && !tabs.isHidden());

        // Switching to records hides the live child.
        activity.findViewById(R.id.ll_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isHidden());
        RecyclerView list = activity.findViewById(R.id.record_list);
        RecordAdapter records = (RecordAdapter) list.getAdapter();
        // Waits until all 3 records are both in the adapter and laid out, since the rows are read
        // below.
        waitFor(() -> records.getItemCount() == 3 && list.getChildCount() == 3);
        // A row shows its date header (rl2) only when its day differs from the row before; the
        // first row always shows one. The header text contains the month.day date.
        for (int i = 0; i < 3; i++) {
            long time = records.getData().get(i).getCreateTime();
            boolean newDay = i == 0 || !TimeUtil.format(time, TimeUtil.formatStringYMD)
                    .equals(TimeUtil.format(records.getData().get(i - 1).getCreateTime(), TimeUtil.formatStringYMD));
            View row = list.getChildAt(i);
            assertEquals(newDay ? View.VISIBLE : View.GONE, row.findViewById(R.id.rl2).getVisibility());
            assertTrue(!newDay || ((TextView) row.findViewById(R.id.date_divider)).getText().toString()
                    .contains(TimeUtil.format(time, TimeUtil.formatStringMD_point)));
        }
        // With this data the third row always starts a new day.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.rl2).getVisibility());

        // The first record starts as a favourite, and tapping its icon clears that once the server
        // answers.
        assertTrue(records.getData().get(0).isCollection());
        list.getChildAt(0).findViewById(R.id.image_collection).performClick();
        waitFor(() -> !records.getData().get(0).isCollection());
        // Opening a record starts WebWrapper with that record's file id.
        list.getChildAt(0).performClick();
        assertEquals("file-a1", started(activity, WebWrapper.class).getStringExtra("P403_COMMON_FILE_ID"));

        // Leaving for lessons and coming back reuses the same tabs fragment and live child, and
        // shows them again.
        activity.findViewById(R.id.ll_liveclass).performClick();
        activity.findViewById(R.id.tab_lessons).performClick();
        activity.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(tabs, fm.findFragmentByTag("liveAndRecordFragment"));
        assertSame(live, tabs.getChildFragmentManager().findFragmentByTag("liveClassFragmentTag"));
        assertTrue(!live.isHidden() && lessons.isHidden());
        // Back on this screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disabledRecordsHideTheSelectorAndTheCalendarOpensTheSchedule() throws Exception {
        // An org setting of _liveClass = 1, stored before the screen opens, hides the record
        // selector.
        OrgSettingResp settings = new OrgSettingResp();
        settings._liveClass = 1;
        appLike.setOrgSettingBean(settings);
        StudyCenterActivity activity = open("student1", "stu123456");
        activity.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_select).getVisibility());

        // The calendar button opens the my_schedule container screen, titled with the schedule
        // string.
        activity.findViewById(R.id.live_calendar).performClick();
        Intent intent = started(activity, fragmentContainer.class);
        assertEquals("my_schedule", intent.getStringExtra("fragment_content"));
        fragmentContainer screen = Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
        assertEquals(activity.getString(R.string.schdule_calendar), screen.getTitle().toString());
        // The schedule fragment's root view is the ListView. It must list two of the classes and
        // leave one out.
        ListView list = (ListView) screen.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitFor(() -> list.getCount() >= 3);
        String shown = "";
        // Each item is joined with a newline after it, so names match whole.
        for (int i = 0; i < list.getCount(); i++) shown += list.getItemAtPosition(i) + "\n";
        assertTrue(shown.contains("Starts soon\n") && shown.contains("Reading club\n") && !shown.contains("Drawing basics"));
    }

    @Test
    public void menuOpensSettingsAndBroadcastsAlertOrClose() throws Exception {
        StudyCenterActivity activity = open("student1", "stu123456");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The third menu item opens the about fragment with the menu_about title.
        activity.onOptionsItemSelected(menu.getItem(2));
        Intent about = started(activity, fragmentContainer.class);
        assertEquals("aboutFragment", about.getStringExtra("fragment_content"));
        assertEquals(activity.getString(R.string.menu_about), about.getStringExtra("title"));

        // The eye-protect broadcast shows an alertDialog, and destroy_main finishes the screen.
        activity.sendBroadcast(new Intent(AppLike.EyeProtect.showAlertBroadcast));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof alertDialog && ShadowDialog.getLatestDialog().isShowing());
        activity.sendBroadcast(new Intent("destroy_main"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
