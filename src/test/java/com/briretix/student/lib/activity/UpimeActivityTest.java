/*
 * Robolectric tests that drive the live-class activity through its JavaScript bridge, calling it
 * as the class page would, and check the video windows, the engine state and the scripts sent back
 * to the page. The Page shadow replaces WebView script evaluation. It records every script,
 * answers user lookups from a fixed table and replies to width requests, and it does all of this
 * by posting to the main looper, so tests call idle() before asserting. setUp logs in, opens the
 * activity through the app's own start path and takes the bridge object that the activity
 * registered on its web view. enterClass then replays the call sequence that joins a room.
 */
package com.briretix.student.lib.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.RetrofitHelper;
import com.briretix.student.lib.api.request.LoginReq;
import com.briretix.util.BriretixProp;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpimeActivityTest.Page.class)
public class UpimeActivityTest {
    /** The class page (the server's): answers getUserInfoByMediaId and reports its bar sizes. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static, so it collects scripts from every web view in the process; setUp empties it
         * before each test and sent() searches it.
         */
        static final List<String> scripts = new ArrayList<>();
        /**
         * Per-shadow list, used when a test must tell which activity's web view received a script.
         */
        final List<String> own = new ArrayList<>();
        /**
         * Keyed by media id: 101 and 102 are listeners and 201 is the only speaker. The login
         * names are how the group test reaches windows 102 and 101.
         */
        static final Map<String, String> users = Map.of("101", user("student1", "listener"),
                "102", user("student2", "listener"), "201", user("teacher1", "speaker"));

        /**
         * Builds the JSON user record returned to the activity, always with status 5.
         */
        static String user(String login, String role) {
            return "{\"loginName\":\"" + login + "\",\"name\":\"" + login + "\",\"status\":5,\"upimeRole\":\"" + role + "\"}";
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            own.add(script);
            Handler page = new Handler(Looper.getMainLooper());
            // The id is whatever lies between the quotes of the call; an unknown id is answered
            // with the string null instead of a user.
            Matcher m = Pattern.compile("getUserInfoByMediaId\\('(.*)'\\)").matcher(script);
            if (m.find()) {
                // The answer is posted rather than given inline, so the activity's callback runs
                // only when a test idles the main looper.
                page.post(() -> callback.onReceiveValue(users.getOrDefault(m.group(1), "null")));
            } else if (script.contains("upimeNative_.setWidthInfo")) {
                // Calls back through the interface that the activity registered under
                // upimeNative_, passing fixed sizes.
                page.post(() -> ((BriretixVideoLiveClassManager) getJavascriptInterface("upimeNative_"))
                        .setWidthInfo(0, 160, 600, 0, 0));
            }
        }
    }

    private BackendServer server;
    private ActivityController<upimeActivity> controller;
    private upimeActivity activity;
    private BriretixVideoLiveClassManager bridge;
    private Intent start;

    @Before
    public void setUp() throws Exception {
        // Both the OEM server and the single-page path point at this local server, so login, the
        // class page and log uploads all reach it.
        server = BackendServer.start(0);
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
        Page.scripts.clear();
        AppLike app = AppLike.getAppLike();
        // Stores the logged-in student1 account on the app before the class is opened;
        // blockingFirst waits for the login response.
        app.setUserInfo(RetrofitHelper.getService().doLogin(
                new LoginReq().setName("student1").setPasswd(Login.md5("stu123456"))).blockingFirst());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, startUpime only records an intent on the host, so the captured intent
        // is replayed to build the real activity with the same extras.
        app.startUpime(host, server.url() + "liveclass/index.html");
        start = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(upimeActivity.class, start).setup();
        activity = controller.get();
        // Calls on this object take the same path the page's JavaScript would, because it is the
        // object the activity itself added to its web view.
        bridge = (BriretixVideoLiveClassManager) page().getJavascriptInterface("upimeNative_");
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private Page page() {
        // Instance fields such as own belong to this shadow of the activity's own web view.
        return Shadow.extract(activity.webView);
    }

    /**
     * Runs everything queued on the main looper, including Page's posted answers; tests call it
     * after bridge calls whose effects they then assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins as listener 101 in room 3001, idles, then plays two remote streams and idles again:
     * teacher 201 with audio only and student 102 with video only.
     */
    private void enterClass(String mediaType) {
        bridge.upimeRole("[\"listener\"]");
        bridge.meetingConfigQuery("[\"onlineMode=0&mediaType=" + mediaType + "\"]");
        bridge.setupAgoreSDK("[\"a\",\"b\",\"101\",\"sig\",3001,1400000001]");
        idle();
        bridge.playRtcStream("[[{\"uid\":\"201\",\"video\":false,\"audio\":true},{\"uid\":\"102\",\"video\":true,\"audio\":false}]]");
        idle();
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.view_container);
    }

    private List<String> windows() {
        List<String> tags = new ArrayList<>();
        // Window tags hold media ids, so this returns the ids in on-screen order; an untagged
        // child shows as the text null.
        for (int i = 0; i < container().getChildCount(); i++) tags.add(String.valueOf(container().getChildAt(i).getTag()));
        return tags;
    }

    private VideoView window(String uid) {
        // An id with no window gives index -1, and getChildAt then returns null.
        return (VideoView) container().getChildAt(windows().indexOf(uid));
    }

    private static TRTCCloud trtc() {
        // Engine state that the tests read, such as params, remote views and mirror settings, is
        // held on this shared instance.
        return TRTCCloud.sharedInstance(null);
    }

    private boolean sent(String script) {
        // Matches whole scripts only; tests that need a substring read the last entry of
        // Page.scripts instead.
        return Page.scripts.contains(script);
    }

    @Test
    public void classPageDrivesTheRoom() {
        assertEquals(server.url() + "liveclass/index.html", page().getLastLoadedUrl());
        // A bare room string sent before the JSON-array form; the values asserted below come from
        // the later call inside enterClass.
        bridge.setupAgoreSDK("room-1");
        idle();
        enterClass("video");
        assertEquals("101", trtc().params.userId);
        assertEquals(3001, trtc().params.roomId);
        // A listener joins with the local microphone off.
        assertFalse(trtc().localAudio);
        // The speaker comes first, then the local user, then the other students.
        assertEquals(Arrays.asList("201", "101", "102"), windows());
        assertEquals("Teacher", ((TextView) window("201").findViewById(R.id.vv_name)).getText().toString());
        // The teacher's stream has no video, so its window is hidden; 102 has video, so it is
        // shown, with its remote audio muted.
        assertEquals(View.GONE, window("201").getVisibility());
        assertEquals(View.VISIBLE, window("102").getVisibility());
        assertSame(trtc().remoteViews.get("102"), window("102").getSurfaceView());
        assertEquals(Boolean.TRUE, trtc().remoteAudioMuted.get("102"));
        // Reporting video as available for a stream already shown must keep the same TextureView
        // instead of building a new one.
        TextureView shown = ((TXCloudVideoView) window("102").getSurfaceView()).getVideoView();
        trtc().getListener().onUserVideoAvailable("102", true);
        idle();
        assertSame(shown, ((TXCloudVideoView) window("102").getSurfaceView()).getVideoView());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());

        // Back press ends the class: the activity finishes, the web view is destroyed and the
        // engine's room params are cleared.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(page().wasDestroyCalled());
        assertNull(trtc().params);
    }

    @Test
    public void meetingConfigPicksTheClassType() {
        // A query-string style config, whose mediaType value becomes classType.
        bridge.meetingConfigQuery("[\"mediaType=video\"]");
        assertEquals("video", bridge.classType);
        // An audio class hides the scroll view that a video class shows.
        enterClass("audio");
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());
    }

    @Test
    public void switchUserStatusShowsAndHidesSpeakers() {
        enterClass("video");
        // Arguments are id, status and flag; 201 with flag true gets its hidden window shown.
        bridge.switchUserStatus("[\"201\",5,true]");
        idle();
        assertEquals(View.VISIBLE, window("201").getVisibility());
        // 102 keeps its window with video turned off, while 201 with flag false loses its window
        // entirely.
        bridge.switchUserStatus("[\"102\",1,false]");
        bridge.switchUserStatus("[\"201\",5,false]");
        idle();
        assertEquals(Arrays.asList("101", "102"), windows());
        assertFalse(window("102").isVideoEnable);
        // Id -1 means the local user: the status is stored on the bridge and echoed to the page as
        // updateStatus.
        bridge.switchUserStatus("[-1,4,true]");
        idle();
        assertEquals(4, bridge.status);
        assertTrue(sent("javascript:window.updateStatus(4)"));
    }

    @Test
    public void scoresThemesAndGroupsShowOnTheWindows() {
        // A second activity is built from the same intent; the score script must still reach the
        // first activity's page, which own tells apart from the shared list.
        Robolectric.buildActivity(upimeActivity.class, start).setup();
        // Each pair is an id and a score, and -1 is the local user, whose score goes to the page.
        // The score of 3 for 102 arrives before its window exists and appears once enterClass
        // creates it.
        bridge.updateUserScore("[[[102,3],[-1,2]]]");
        assertTrue(page().own.contains("javascript:window.updateUserScore(2)"));
        enterClass("video");
        TextView medal = window("102").findViewById(R.id.vv_medal);
        assertEquals("3", medal.getText().toString());
        assertTrue(sent("javascript:window.updateUserScore(2)"));
        bridge.updateUserScore("[[[102,4]]]");
        idle();
        assertEquals(View.VISIBLE, medal.getVisibility());
        assertEquals("4", medal.getText().toString());
        // Ids and scores given as strings are also accepted.
        bridge.updateUserScore("[[[\"102\",\"5\"],[-1,6]]]");
        idle();
        assertEquals("5", medal.getText().toString());
        assertTrue(sent("javascript:window.updateUserScore(6)"));

        ViewGroup parent = (ViewGroup) activity.webView.getParent();
        // The light theme colour maps to a white backdrop and black maps to #40424C, not to the
        // colour passed in.
        bridge.updateThemeMode("[\"#F5F8FA\"]");
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) parent.getBackground()).getColor());
        bridge.updateThemeMode("[\"#000000\"]");
        idle();
        assertEquals(Color.parseColor("#40424C"), ((ColorDrawable) parent.getBackground()).getColor());

        // A map from login name to group settings: the groupColor of student2 colours window 102,
        // student1 with no colour gets rgb(189,210,253), and an empty map clears the backgrounds.
        bridge.setLiveClassGroup("[\"{\\\"student2\\\":{\\\"groupColor\\\":\\\"#FF0000\\\"},\\\"student1\\\":{}}\"]");
        idle();
        assertEquals(Color.RED, ((ColorDrawable) window("102").getBackground()).getColor());
        assertEquals(Color.rgb(189, 210, 253), ((ColorDrawable) window("101").getBackground()).getColor());
        bridge.setLiveClassGroup("[\"{}\"]");
        idle();
        assertNull(window("102").getBackground());
    }

    @Test
    public void markMirrorAndCamera() {
        enterClass("video");
        VideoView student = window("102");
        // Saved so the test can see that markVideo flipped the remote mirror flag.
        boolean remoteMirror = TestRenderVideoFrame.isMirror;
        // Marking moves the student's window next to the web view and switches it to the big
        // stream.
        bridge.markVideo("[\"102\",1]");
        idle();
        assertSame(activity.webView.getParent(), student.getParent());
        assertEquals(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, (int) trtc().streamTypes.get("102"));
        assertNotEquals(remoteMirror, TestRenderVideoFrame.isMirror);
        // Tapping the mark button asks the page to unmark, while unmarkVideo coming from the page
        // moves the window back to the container.
        student.findViewById(R.id.vv_mark).performClick();
        assertTrue(sent("UPIME.markVideo(\"102\", false)"));
        bridge.unmarkVideo("[\"102\"]");
        idle();
        assertSame(container(), student.getParent());
        assertFalse(student.isBiaozhu);

        // true and false map to engine mirror values 1 and 2, and the page is told the new mode.
        bridge.toggleMirrorMode("[true]");
        idle();
        assertEquals(1, trtc().localMirror);
        assertTrue(sent("javascript:window.updateMirrorMode(true)"));
        bridge.toggleMirrorMode("[false]");
        idle();
        assertEquals(2, trtc().localMirror);

        // Choosing camera 2 turns the front camera off, and the last script sent lists the cameras
        // with id 2 marked in use.
        bridge.switchCamera("[2]");
        idle();
        assertFalse(trtc().frontCamera);
        String cameras = Page.scripts.get(Page.scripts.size() - 1);
        assertTrue(cameras, cameras.contains("\"id\":\"2\",\"isUse\":true"));
    }

    @Test
    public void liveClassLogIsSentOnceInFiveMinutes() throws Exception {
        bridge.uploadLiveClassLog("[\"m-1\"]");
        // Waits up to about 3 s (100 tries of 30 ms), because the upload runs off the test thread.
        for (int i = 0; i < 100 && server.hits("yxt/servlet/log/upload") == 0; i++) Thread.sleep(30);
        assertEquals(1, server.hits("yxt/servlet/log/upload"));
        assertEquals("m-1", bridge.getMeetingId());
        // A second upload within five minutes is skipped: the hit count stays at 1 and the log
        // label is set.
        bridge.uploadLiveClassLog("[\"m-2\"]");
        Thread.sleep(500);
        assertEquals(1, server.hits("yxt/servlet/log/upload"));
        assertTrue(bridge.getLogLabel());
    }

    @Test
    public void engineEventsReachWindowsAndPage() {
        enterClass("video");
        // me has no user id set, and its volume lands on the local window 101.
        TRTCCloudDef.TRTCVolumeInfo teacher = new TRTCCloudDef.TRTCVolumeInfo(), me = new TRTCCloudDef.TRTCVolumeInfo();
        teacher.userId = "201";
        teacher.volume = 255;
        me.volume = 128;
        // Volumes from 0 to 255 scale to 0 to 100: 255 gives 100, and 128 gives 128*100/255 =
        // 50.2, shown as 50. The page gets one updateVolume map holding both.
        trtc().getListener().onUserVoiceVolume(new ArrayList<>(Arrays.asList(teacher, me)), 0);
        idle();
        assertEquals(100, ((ProgressBar) window("201").findViewById(R.id.vv_volume)).getProgress());
        assertEquals(50, ((ProgressBar) window("101").findViewById(R.id.vv_volume)).getProgress());
        String volumes = Page.scripts.get(Page.scripts.size() - 1);
        assertTrue(volumes, volumes.startsWith("window.UPIME.updateVolume(") && volumes.contains("\"201\":100") && volumes.contains("\"101\":50"));

        TRTCStatistics stats = new TRTCStatistics();
        stats.rtt = 120;
        stats.upLoss = 5;
        stats.downLoss = 15;
        stats.appCpu = 40;
        stats.systemCpu = 30;
        // First sample: rtt 120, loss 15 from the down loss rather than the up loss of 5, app CPU
        // 40, level 4. The second sample sets only rtt 20 and sends loss 0, undefined for CPU and
        // level 1.
        trtc().getListener().onStatistics(stats);
        stats = new TRTCStatistics();
        stats.rtt = 20;
        trtc().getListener().onStatistics(stats);
        idle();
        assertTrue(sent("window.updateNetQuality(120,15,40,4)"));
        assertTrue(sent("window.updateNetQuality(20,0,undefined,1)"));

        // Reason 3 keeps the window for 102 but hides it; reason 2 removes the window for teacher
        // 201.
        trtc().getListener().onRemoteUserLeaveRoom("102", 3);
        trtc().getListener().onRemoteUserLeaveRoom("201", 2);
        idle();
        assertEquals(Arrays.asList("101", "102"), windows());
        assertEquals(View.GONE, window("102").getVisibility());
    }
}
