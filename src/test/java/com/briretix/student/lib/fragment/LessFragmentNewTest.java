/*
 * Drives the lessons fragment inside a real StudyCenterActivity against the local backend. Each
 * test logs in over HTTP and stores the session in AppLike. It then builds the activity and reads
 * what the fragment's WebView loaded or ran: the page URL, the JavaScript bridges, the script each
 * broadcast triggers, the back key, the video picker's result and the homework count poll. Each
 * check on a script idles the main looper first.
 */
package com.briretix.student.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.util.BriretixProp;

import net.evtatec.image.picturelib.ui.VideoChooseActivity;
import net.evtatec.image.picturelib.ui.VideoChooseActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LessFragmentNewTest {

    BackendServer server;
    ActivityController<StudyCenterActivity> controller;
    /**
     * Set by open(), which every test calls first; if the activity holds several fragments of this
     * type, the last one found is kept.
     */
    LessFragmentNew lessons;
    WebView page;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private void open(String name, String password) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
        AppLike appLike = AppLike.getAppLike();
        // The login must come before the activity is built, because the expected page URL carries
        // the stored user's token and role.
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(new LoginReq().setName(name).setPasswd(md5)).blockingFirst());
        appLike.setLoginName(name);
        // setup() runs create, start, resume and visible, so the fragment is in place before the
        // search below.
        controller = Robolectric.buildActivity(StudyCenterActivity.class).setup();
        for (Fragment f : controller.get().getFragmentManager().getFragments()) {
            if (f instanceof LessFragmentNew) lessons = (LessFragmentNew) f;
        }
        page = (WebView) lessons.webView.getWebView();
    }

    private String lastScript() {
        // Idling lets queued broadcasts and posted script calls run first. Only the last evaluated
        // script is kept, so each check must directly follow the action it tests.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private String after(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        return lastScript();
    }

    @Test
    public void lessonsPageLoadsAndTakesTheBroadcasts() throws Exception {
        open("student1", "stu123456");
        assertEquals(server.url() + "static/singlepage/index.html?appType=lessons&role=s&token="
                + AppLike.getAppLike().getEncodeToken(), shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("upimeNative_") == lessons && shadowOf(page).getJavascriptInterface("p403") == lessons);

        assertEquals("window.updateZY();", after(new Intent("action show news ZY")));
        // With code 0, obj goes to the page as a JSON literal. The request result below goes as a
        // quoted, escaped string, and a failure goes as an empty string.
        assertEquals("window.upimePunchClock({\"days\":3});", after(new Intent("punch_clock_upime").putExtra("punch_clock_data", "{\"code\":0,\"obj\":{\"days\":3}}")));
        assertEquals("window.punchClockResult(\"{\\\"code\\\":0}\");", after(new Intent("punch_clock_request_success").putExtra("punch_clock_request", "{\"code\":0}")));
        assertEquals("window.punchClockResult(\"\");", after(new Intent("punch_clock_request_fail")));
        assertEquals("window.sharePictureSuccess();", after(new Intent("share_picture_success")));
        // A nonzero code, here 5, still calls sharePictureSuccess and also shows the network error
        // toast checked next.
        assertEquals("window.sharePictureSuccess();", after(new Intent("punch_clock_upime").putExtra("punch_clock_data", "{\"code\":5}")));
        assertEquals(lessons.getString(R.string.dialog_content_network_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teacherGetsTheTeacherPage() throws Exception {
        open("teacher1", "tea123456");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("appType=lessons&role=t&token="));
    }

    @Test
    public void backAsksThePageAndTheReceiverGoesWithTheView() throws Exception {
        open("student1", "stu123456");
        // While the page is not in its main view, back is handed to the page as nativeBack() and
        // the activity stays open. After setInMain(true) below, back finishes the activity.
        lessons.setInMain(false);
        controller.get().onBackPressed();
        assertEquals("window.nativeBack();", lastScript());
        assertFalse(controller.get().isFinishing());
        controller.get().findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to the live tab, a pause and resume is expected to leave the static
        // StudyCenterActivity.myListener null.
        controller.pause().resume();
        assertNull(StudyCenterActivity.myListener);
        controller.get().findViewById(R.id.tab_lessons).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lessons.setInMain(true);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        Intent news = new Intent("action show news ZY");
        // Exactly one receiver listens for the news action while the activity is up, and none
        // after it is destroyed, so the receiver is unregistered along with the view.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(news).size());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(news).isEmpty());
    }

    @Test
    public void pageGetsTheChosenVideos() throws Exception {
        // Registers the test's video provider before the picker queries it.
        VideoChooseActivityTest.installVideos();
        open("student1", "stu123456");
        lessons.chooseVideo(2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(VideoChooseActivity.class.getName(), asked.intent.getComponent().getClassName());
        VideoChooseActivity picker = Robolectric.buildActivity(VideoChooseActivity.class, asked.intent).setup().get();
        // Row 1 is b.mp4, since the picker lists a, b and c in that order (see
        // VideoChooseActivityTest).
        VideoChooseActivityTest.tap(picker, 1);
        picker.findViewById(net.evtatec.image.picturelib.R.id.pi_title_right).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        // Robolectric does not pass the picker's result back on its own, so it is delivered to the
        // lessons activity with receiveResult.
        shadowOf(controller.get()).receiveResult(asked.intent, shadowOf(picker).getResultCode(), result);
        String list = result.getStringExtra("picture_choose_list");
        assertTrue(list.contains("b.mp4"));
        // The picker's JSON list reaches the page unquoted, as the argument of videoChooseResult.
        assertEquals("window.videoChooseResult(" + list + ");", lastScript());
    }

    @Test
    public void newHomeworkReachesTheLessonsPage() throws Exception {
        open("student1", "stu123456");
        // The backend answers on its own thread, so real time must pass. The loop waits up to 5 s
        // (50 × 100 ms) for the first getUpdateNums request, then sleeps 300 ms more so its answer
        // can be handled.
        for (int i = 0; i < 50 && server.hits("yxt/servlet/user/getUpdateNums") == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        // No homework is yet newer than the client's zyStamp, so zyNum is expected to be 0 and the
        // page is not told to update.
        assertFalse("window.updateZY();".equals(lastScript()));

        // Adds homework created now for group 11. The backend counts it for each user who teaches
        // or belongs to that group, if it is newer than that user's zyStamp.
        server.postHomework(11, "Fractions");
        // The pause and resume is expected to trigger another count request, which now reports new
        // homework and makes the page run updateZY().
        controller.pause().resume();
        for (int i = 0; i < 50 && !"window.updateZY();".equals(lastScript()); i++) {
            Thread.sleep(100);
        }
        assertEquals("window.updateZY();", lastScript());
    }
}
