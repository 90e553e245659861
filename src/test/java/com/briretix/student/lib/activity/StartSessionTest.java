/*
 * Exercises the app's session lifecycle under Robolectric, with a BackendServer started before
 * each test and stopped after it. It covers start-up settings, the login screen's checks and
 * outcomes, session data read back by a rebuilt AppLike, upgrade replies, log-out, and the daily
 * reminder. Asynchronous work is awaited by alternately advancing the main looper and sleeping in
 * real time. Broadcasts are counted from the application's shadow. AppLike and BriretixProp are
 * shared static state, so some tests put back the values they change.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.StudentApplication;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.student.lib.fragment.forgetPwdFragment;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.JumpToMini;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.util.BriretixProp;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Start, login, session, upgrade, log-out, nine o'clock reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest {
    /**
     * The hash that a good login stores and that doLogin accepts as passwd for student1.
     */
    private static final String STU_MD5 = "70ead4b5cbcc4b2c6fbb41bfe2dba718"; // md5("stu123456")
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read session state from this instance after screens and API calls act on it.
     */
    private final AppLike appLike = AppLike.getAppLike();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Every test starts with both server settings aimed at the new server, because
        // BriretixProp is static and restart().onCreate() rewrites it.
        pointAtServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Called again after restart().onCreate(), which puts the server address back to the one from
     * its own settings.
     */
    private void pointAtServer() {
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
    }

    /**
     * Polls up to 100 times, each advancing the main looper 20 ms and sleeping 30 ms of real time,
     * about 5 s in all. It then asserts the condition, so a timeout fails the test instead of
     * hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts the broadcasts with this action that Robolectric recorded for the application.
     */
    private long sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private Login openLogin() throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The login screen counts as ready once it has sent its one SHOW_PRE_NAME broadcast.
        waitFor(() -> sent(AppLike.SHOW_PRE_NAME) == 1);
        return login;
    }

    private void login(Login login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        // Only clicks; callers wait for the outcome themselves.
        login.findViewById(R.id.login_btn).performClick();
    }

    private AppLike restart() {
        // A newly built AppLike with Tinker fully enabled and an empty launch intent. The
        // constructor alone shows what survives in stored data, and calling onCreate() reruns
        // start-up.
        return new AppLike(app, ShareConstants.TINKER_ENABLE_ALL, false, 0, 0, new Intent());
    }

    @Test
    public void appStartsOnMainProcessAndLauncherShowsLogin() throws Exception {
        assertTrue(app instanceof StudentApplication);
        // Name and version set when the Application started; the version must equal the package's
        // versionName.
        assertEquals("briretix", BriretixProp.getOem());
        assertEquals("4.81.013", BriretixProp.getApp_ver());
        assertEquals(BriretixProp.getApp_ver(), com.briretix.util.Version.getVersion(app));

        // With no stored switch, start-up picks the release server and sets releaseLabel.
        restart().onCreate();
        assertEquals("https://www.classapp.example/", BriretixProp.getOem_server());
        assertTrue(JumpToMini.releaseLabel);
        // Storing login_switch_env and restarting selects the development server and clears
        // releaseLabel. commit() writes synchronously, so the next onCreate reads the new value.
        appLike.getShared().edit().putString("login_switch_env", "d!").commit();
        restart().onCreate();
        assertEquals("https://dev.classapp.example/", BriretixProp.getOem_server());
        assertFalse(JumpToMini.releaseLabel);
        // Puts back the static flag and the server address that onCreate changed, for the checks
        // below and for later tests.
        JumpToMini.releaseLabel = true;
        pointAtServer();

        // The manifest must name Login as the launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        waitFor(() -> sent(AppLike.SHOW_PRE_NAME) == 1);
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void loginEmptyWrongAndGoodPassword() throws Exception {
        Login login = openLogin();
        // An empty password is refused locally with a toast, and no login request reaches the
        // server.
        login(login, "student1", "");
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("custom/usr/doLogin"));

        // A wrong password shows the server's message and leaves no user, no stored hash and no
        // next screen.
        login(login, "student1", "wrong");
        waitFor(() -> "Wrong login name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(appLike.getUser());
        assertNull(appLike.getPwdMd5());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Forgot-password opens the fragment container carrying that fragment's name and the name
        // typed so far.
        login.findViewById(R.id.login_forget_pwd).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals("forgetPwdFragment", forgot.getStringExtra("fragment_content"));
        assertEquals("student1", forgot.getStringExtra(forgetPwdFragment.EXTRA_USERNAME));

        // A good login finishes Login, starts StudyCenterActivity, and stores the name, login
        // name, password hash and org id 1.
        login(login, "student1", "stu123456");
        waitFor(login::isFinishing);
        assertEquals(StudyCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Li Lei", appLike.getName());
        assertEquals("student1", appLike.getLoginName());
        assertEquals(STU_MD5, appLike.getPwdMd5());
        assertEquals(1, appLike.getLastLoginOrgid());
    }

    @Test
    public void sessionAndOrgFlagsSurviveRestart() throws Exception {
        // Logs in straight through the API with a blocking call, with no screen involved.
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(new LoginReq().setName("student1").setPasswd(STU_MD5)).blockingFirst());
        // A rebuilt AppLike reads the same name, token and user id back, so the session lives in
        // storage rather than only in memory.
        AppLike again = restart();
        assertEquals("Li Lei", again.getName());
        assertEquals(appLike.getToken(), again.getToken());
        assertEquals(101, again.getBriretixUserId());
        assertFalse(again.isTeacher());

        // Org flags stay unset until a Login screen holding a saved session fetches them and skips
        // straight to the main screen.
        assertFalse(appLike.isShowSS());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(login::isFinishing);
        assertEquals(StudyCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(appLike.isShowSS());
        assertTrue(appLike.getShowZY());
        assertTrue(appLike.getSupportCast());
        assertTrue(appLike.isEnableMall());
        assertFalse(appLike.getDisableRecordS());
        // Login still sends its single SHOW_PRE_NAME broadcast after finishing.
        waitFor(() -> sent(AppLike.SHOW_PRE_NAME) == 1);

        // Switches the saved session to a second account before the server goes away.
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(new LoginReq().setName("student2").setPasswd(Login.md5("stu223456"))).blockingFirst());
        Login second = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(second::isFinishing);
        // From here on requests fail. The server is stopped, start-up reruns, and the address is
        // aimed at the stopped server again. Login must still finish on the saved session, and the
        // live tab then hides the record selector.
        server.stop();
        restart().onCreate();
        pointAtServer();
        Login offline = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(offline::isFinishing);
        StudyCenterActivity main = Robolectric.buildActivity(StudyCenterActivity.class).setup().get();
        main.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.rl_select).getVisibility());
    }

    @Test
    public void checkUpgradeStoresOffersUpdateAndHandsPatchToTinker() throws Exception {
        // Each oem value below leads to a different upgrade reply. This one brings an update
        // offer, settings and a patch.
        BriretixProp.setOem("upgrade");
        // The check runs asynchronously and ends by starting UpdateActivity. Before that it stores
        // the remote-login, register and image-prefix settings and sends one broadcast for each.
        AppLike.checkUpgrade();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("1", appLike.getRemoteLogin());
        assertFalse(appLike.getRegisterAble());
        assertEquals(server.url() + "img/", appLike.getImgUrlPre());
        // This reply also stores showPreName as 0.
        assertEquals(0, appLike.getShared().getInt("showPreName", -1));
        for (String a : new String[]{AppLike.ACTION_REFRESH_REMOTE_LOGIN, AppLike.ACTION_REFRESH_REGISTERABLE, AppLike.ACT_IMG_URL_UPDATE}) {
            assertEquals(1, sent(a));
        }

        // The update screen shows the reply's title and text, and its button opens the apk
        // address.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
        assertEquals("Student", ((TextView) update.findViewById(R.id.update_title)).getText().toString());
        assertEquals("Faster live classes", ((TextView) update.findViewById(R.id.update_content)).getText().toString());
        update.findViewById(R.id.update_btn).performClick();
        assertEquals(server.url() + "files/app.apk", shadowOf(update).getNextStartedActivity().getDataString());

        // The patch is downloaded into the app's files dir and handed by path to Tinker's patch
        // service.
        File patch = new File(app.getFilesDir(), AppLike.DIR_NAME + "/patch.tk");
        waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(i -> patch.getAbsolutePath().equals(i.getStringExtra("patch_path_extra"))
                && i.getComponent().getClassName().equals("com.tencent.tinker.lib.service.TinkerPatchService")));
        assertEquals("stand-in patch", new String(Files.readAllBytes(patch.toPath())));

        // With the usual oem, no update screen opens and the patch is not fetched again, so there
        // is still one hit in total. No outdated-version toast appears either.
        BriretixProp.setOem("briretix");
        AppLike.checkUpgrade();
        // A second SHOW_PRE_NAME broadcast marks this check as finished.
        waitFor(() -> sent(AppLike.SHOW_PRE_NAME) == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, server.hits("files/patch.tk"));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.version_old)));

        // A required update shows the version_old toast and still opens UpdateActivity.
        BriretixProp.setOem("required");
        AppLike.checkUpgrade();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.version_old)));
        assertEquals(UpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Restores the oem value that other tests expect.
        BriretixProp.setOem("briretix");
    }

    @Test
    public void loginOutCancelKeepsConfirmClears() throws Exception {
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(new LoginReq().setName("student1").setPasswd(STU_MD5)).blockingFirst());
        appLike.setPwdMd5(STU_MD5);
        appLike.setLastLoginOrgid(1);
        // A file in the app's files dir, used to check that confirming log-out deletes it.
        File mine = new File(app.getFilesDir(), "homework.txt");
        Files.write(mine.toPath(), new byte[]{1});
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Binds a device for user 101 and waits until the server records it, so the unbinding can
        // be checked after log-out.
        DataService.getService().bindDevice(appLike.getToken(), "device-1");
        waitFor(() -> server.bound(101));

        // loginOut asks first through confirmDialog. Cancel closes the dialog and keeps the
        // session, with no destroy_main broadcast.
        appLike.loginOut(main);
        confirmDialog dialog = (confirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Li Lei", appLike.getName());
        assertEquals(0, sent("destroy_main"));

        // Confirm clears the user, resets the hash to empty (not null) and the org id to -1, and
        // deletes the file. It then broadcasts destroy_main once, finishes the activity, returns
        // to Login and unbinds the device.
        appLike.loginOut(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        assertNull(appLike.getUser());
        assertEquals("", appLike.getPwdMd5());
        assertEquals(-1, appLike.getLastLoginOrgid());
        assertFalse(mine.exists());
        assertEquals(1, sent("destroy_main"));
        assertTrue(main.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !server.bound(101));
    }

    /** A time zone where the local time at instant t is 21:00. */
    private static int nineAt(long t) {
        // This is the raw offset that moves t's UTC time of day to 21:00, wrapped into the range 0
        // to day. For example, t at 10:00 UTC gives 11 h.
        long day = 24 * 3600_000L, offset = Math.floorMod(21 * 3600_000L - Math.floorMod(t, day), day);
        // Offsets above 12 h are taken the other way round, keeping the result over -12 h and up
        // to +12 h, which fits an int. For example, t at 06:00 UTC gives 15 h, so -9 h.
        return (int) (offset > day / 2 ? offset - day : offset);
    }

    @Test
    public void nineClockRemindOnceADayFromNine() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Nine o'clock falls one second after now, so the first check below happens just before
        // nine.
        int nine = nineAt(System.currentTimeMillis() + 1000);
        try {
            AppLike.NineClockRemind.clearData();
            // At local 20:59:59 the check sends no reminder right away. Exactly one arrives once
            // nine has passed.
            TimeZone.setDefault(new SimpleTimeZone(nine, "before nine"));
            AppLike.NineClockRemind.getServerTime();
            assertEquals(0, sent(AppLike.NineClockRemind.NINE_CLOCK_REMIND));
            waitFor(() -> sent(AppLike.NineClockRemind.NINE_CLOCK_REMIND) == 1);

            // Half an hour later it is past nine. A check after today's reminder sends nothing
            // new. After clearData, the first check sends one and the second sends nothing, which
            // gives once a day.
            TimeZone.setDefault(new SimpleTimeZone(nine + 30 * 60_000, "half past nine"));
            AppLike.NineClockRemind.getServerTime();
            assertEquals(1, sent(AppLike.NineClockRemind.NINE_CLOCK_REMIND));
            AppLike.NineClockRemind.clearData();
            AppLike.NineClockRemind.getServerTime();
            AppLike.NineClockRemind.getServerTime();
            assertEquals(2, sent(AppLike.NineClockRemind.NINE_CLOCK_REMIND));
        } finally {
            // The default time zone is process-wide, and the reminder keeps a thread, so both are
            // put back in finally.
            TimeZone.setDefault(saved);
            AppLike.NineClockRemind.killThread();
        }
    }
}
