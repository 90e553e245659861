/*
 * Opens settings-type fragments inside fragmentContainer, which picks the fragment named in the
 * fragment_content extra, and drives their views against the local backend. Tests cover eye
 * protection, the about screen's log upload, the course detail list with its progress and player,
 * and the detail adapter's position mapping. Others cover password reset by email and joining a
 * class by code. Work that goes over HTTP finishes on other threads, so those checks go through
 * waitFor, which keeps idling the main looper until the condition holds.
 */
package com.briretix.student.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.detaillistAdapter;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.view.WheelPicker;
import com.briretix.util.BriretixProp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    BackendServer server;
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0);
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void login(String name, String password) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
        AppLike.getAppLike().setUserInfo(RetrofitHelper.getService().doLogin(new LoginReq().setName(name).setPasswd(md5)).blockingFirst());
        AppLike.getAppLike().setLoginName(name);
    }

    private Activity open(String fragment, Bundle args) {
        Intent intent = new Intent(app, fragmentContainer.class).putExtra("fragment_content", fragment);
        // Arguments travel as plain extras of the container's intent, next to fragment_content.
        if (args != null) intent.putExtras(args);
        Activity a = Robolectric.buildActivity(fragmentContainer.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of an idle plus 20 ms, about 5 s in all. The final assert turns a
        // timeout into a test failure instead of a silent pass.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eyeProtectionStoresSettingsAndAlerts() throws Exception {
        AppLike.getAppLike().setLoginName("student1");
        Activity a = open("EyeProtectFragment", null);
        Switch on = a.findViewById(R.id.switch_lightness);
        View details = a.findViewById(R.id.ll_lightness_detail);
        // The settings are expected in the preferences file named after the login name set above.
        SharedPreferences prefs = app.getSharedPreferences("student1", Context.MODE_PRIVATE);
        assertEquals(View.GONE, details.getVisibility());
        on.setChecked(true);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(prefs.getBoolean("EyeProtectOpenSharedPreferences", false));

        int[] alerts = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                alerts[0]++;
            }
        }, new IntentFilter(AppLike.EyeProtect.showAlertBroadcast));
        // startDate is moved 31 minutes back. Once 30 minutes is chosen below, the limit has
        // already passed, so one alert broadcast is expected within waitFor's 5 s.
        AppLike.EyeProtect.startDate = new Date(System.currentTimeMillis() - 31 * 60_000L);
        try {
            a.findViewById(R.id.tv_selected_time).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.ll_wheel_picker).getVisibility());
            ((WheelPicker) a.findViewById(R.id.wheel_picker)).setSelectedItemPosition(0);
            a.findViewById(R.id.sure).performClick();
            assertEquals(0.5f, prefs.getFloat("EyeProtectHourSharedPreferences", 0), 0);
            assertEquals("30分钟", text(a, R.id.tv_selected_time));
            waitFor(() -> alerts[0] == 1);
        } finally {
            on.setChecked(false);
            AppLike.EyeProtect.startDate = new Date();
        }
        assertEquals(View.GONE, details.getVisibility());
        assertFalse(prefs.getBoolean("EyeProtectOpenSharedPreferences", true));

        SeekBar slider = a.findViewById(R.id.sb_lightness);
        // Writing system settings is denied, so moving the slider should ask for that permission
        // instead of changing the brightness.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        int system = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        // The key is chosen so the slider would really move. At brightness 0, left could not lower
        // it, so right is pressed; otherwise left is pressed, for example from the default 125.
        int key = system == 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        slider.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        Intent grant = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // The denied change leaves progress at the system value, and exactly one settings screen
        // was started.
        assertEquals(system, slider.getProgress());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionAndUploadsLog() throws Exception {
        Activity a = open("aboutFragment", null);
        assertEquals(app.getString(R.string.version_code) + " " + BriretixProp.getApp_ver(), text(a, R.id.t2));
        a.findViewById(R.id.upload_log).performClick();
        // With no logged-in user the backend answers 1002 to the upload and the screen reports a
        // failure. After login, the same click succeeds.
        waitFor(() -> app.getString(R.string.upload_log_fail).equals(ShadowToast.getTextOfLatestToast()));
        login("student1", "stu123456");
        a.findViewById(R.id.upload_log).performClick();
        waitFor(() -> app.getString(R.string.upload_log_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static detailFragment.detailItem item(String title, String url, int type, boolean preview) {
        detailFragment.detailItem item = new detailFragment.detailItem();
        item.title = title;
        item.url = url;
        item.type = type;
        item.preview = preview;
        // Only type 2 items get a dirId; type 1 items are played from their url.
        item.dirId = type == 2 ? "d1" : null;
        return item;
    }

    private static String progressOf(ListView list, int row) {
        // A fresh row view is built on each call, with no view to reuse, so the text reflects the
        // adapter's current data rather than a stale on-screen row.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_progress)).getText().toString();
    }

    private static WebView player(Intent play) {
        Activity a = Robolectric.buildActivity(WebWrapper.class, play).setup().get();
        // The player's WebView is taken as the first child of the content frame.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void detailListShowsProgressAndOpensThePlayer() throws Exception {
        login("student1", "stu123456");
        Bundle args = new Bundle();
        String clip = server.url() + "files/clip.mp4";
        args.putSerializable(detailListFragment.ARGS_DATALIST, new ArrayList<>(Arrays.asList(item("Algebra", "file-a1", 2, true),
                item("Clip", clip, 1, true), item("Geometry", "file-a2", 2, false))));
        args.putString(detailListFragment.ARGS_GROUPID_LIST, "11;12");
        Activity a = open("detailListFragment", args);
        ListView list = a.findViewById(R.id.list);
        // Row 0's 40% and row 2's 100% come from the backend's progress entries for this user in
        // groups 11 and 12, fetched after the screen opens.
        waitFor(() -> "Watched 40%".equals(progressOf(list, 0)));
        assertEquals("Watched 100%", progressOf(list, 2));

        list.performItemClick(null, 0, 0);
        WebView page = player(shadowOf(a).getNextStartedActivity());
        // This URL carries the raw token, while the lessons page gets getEncodeToken().
        // lastProgress 120 comes from the fetched progress for file-a1.
        assertEquals(server.url() + "static/singlepage/index.html?appType=p403&token=" + AppLike.getAppLike().getToken()
                + "&fileId=file-a1&dirId=d1&lastProgress=120", shadowOf(page).getLastLoadedUrl());
        WebWrapper bridge = (WebWrapper) shadowOf(page).getJavascriptInterface("p403");
        bridge.refreshProgress("{\"fileId\":\"file-a1\",\"progress\":60,\"lastProgress\":200}");
        waitFor(() -> "Watched 60%".equals(progressOf(list, 0)));
        // Lower reports, 55 and then 10 after 60, leave the row at 60%. Their lastProgress is
        // dropped too: reopening passes 200 from the 60% report, not 150 or 30.
        bridge.refreshProgress("{\"fileId\":\"file-a1\",\"progress\":55,\"lastProgress\":150}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watched 60%", progressOf(list, 0));
        bridge.refreshProgress("{\"fileId\":\"file-a1\",\"progress\":10,\"lastProgress\":30}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watched 60%", progressOf(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(200, shadowOf(a).getNextStartedActivity().getIntExtra("P403_last_progress", 0));

        // A type 1 item opens the player on its url, passed encoded as the last query parameter,
        // with the title in p403title.
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("Clip", play.getStringExtra("p403title"));
        assertTrue(shadowOf(player(play)).getLastLoadedUrl().endsWith("&url=" + android.net.Uri.encode(clip)));
        // An item with preview false starts nothing.
        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void progressPositionsFollowTheArrayOrder() throws Exception {
        detaillistAdapter adapter = new detaillistAdapter(app);
        adapter.setData(Arrays.asList(item("A", "f1", 2, true), item("B", "f2", 2, true)));
        // Each progress entry maps to the index of the item with its fileId, or to -1 when there
        // is none: f2→1, gone→-1, f1→0, and the repeated f2→1 again.
        adapter.setProgress(new JSONArray("[{\"fileId\":\"f2\"},{\"fileId\":\"gone\"},{\"fileId\":\"f1\"},{\"fileId\":\"f2\"}]"));
        assertEquals(Arrays.asList(1, -1, 0, 1), adapter.progressPosition);
    }

    private String resetWith(Activity a, String email) throws Exception {
        // The dialog shown before the click is remembered, so waitFor ends only once the answer's
        // dialog replaces it.
        Dialog before = ShadowDialog.getLatestDialog();
        ((TextView) a.findViewById(R.id.email)).setText(email);
        a.findViewById(R.id.reset_pwd).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_content)).getText().toString();
    }

    @Test
    public void forgetPasswordChecksEmailAndShowsTheResult() throws Exception {
        Bundle args = new Bundle();
        args.putString(forgetPwdFragment.EXTRA_EMAIL, "student1@");
        Activity a = open("forgetPwdFragment", args);
        ((TextView) a.findViewById(R.id.username)).setText(" student1 ");
        a.findViewById(R.id.reset_pwd).performClick();
        // student1@ is an incomplete address, so the screen refuses it with a toast and, as the
        // hit count shows, sends no request.
        assertEquals(app.getString(R.string.input_email_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("yxt/servlet/user/nc/resetPwdByEmail"));
        assertEquals(app.getString(R.string.dialog_content_reset_pwd_succ), resetWith(a, "student1@school.example"));
        // The backend answers code 0 either way, with true only when the email matches the user's,
        // ignoring case. The dialog text follows that value.
        assertEquals(app.getString(R.string.dialog_content_reset_pwd_err), resetWith(a, "student2@school.example"));
    }

    private void typeCode(Activity a, String code, String shown) throws Exception {
        ((TextView) a.findViewById(R.id.group_code)).setText(code);
        waitFor(() -> a.findViewById(R.id.invalid).getVisibility() == View.VISIBLE && shown.equals(text(a, R.id.invalid)));
    }

    @Test
    public void joinGroupLooksUpTheCodeAndJoins() throws Exception {
        login("student1", "stu123456");
        Activity a = open("joinGroupFragment", null);
        Fragment f = a.getFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and attaching rebuilds the fragment's view, so the lookups below run on a view
        // created a second time.
        a.getFragmentManager().beginTransaction().detach(f).commitNow();
        a.getFragmentManager().beginTransaction().attach(f).commitNow();
        // Each refused code shows its own text. The backend has separate errors for a class closed
        // to joins and for a code from another school.
        typeCode(a, "closedgr", app.getString(R.string.class_not_support));
        typeCode(a, "OTHERORG", app.getString(R.string.other_school_code));
        ((TextView) a.findViewById(R.id.group_code)).setText("ART");
        // A three-letter partial code hides the message at once, without waiting for an answer.
        assertEquals(View.GONE, a.findViewById(R.id.invalid).getVisibility());
        typeCode(a, "ARTCLASS", app.getString(R.string.group_code_succ, "Wang Fang", "Art Class"));
        // A second valid code replaces the first lookup's text.
        typeCode(a, "ART2026B", app.getString(R.string.group_code_succ, "Wang Fang", "Art Club"));
        a.findViewById(R.id.ok).performClick();
        // Joining is expected to close the screen. The join path was hit only once, so the lookups
        // went through getGroupByCode.
        waitFor(a::isFinishing);
        assertEquals(1, server.hits("yxt/servlet/group/joinGroup"));
        a.getFragmentManager().beginTransaction().detach(f).commitNow();

        // With the backend down the lookup fails on the network, and the screen is expected to
        // show the invalid-key text.
        server.stop();
        typeCode(open("joinGroupFragment", null), "MATHCLAS", app.getString(R.string.my_class_join_key_invalid));
    }
}
