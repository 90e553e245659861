package com.briretix.student.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.briretix.util.BriretixProp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
        StudyCenterActivity.label = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StudyCenterActivity open(String name, String password) {
        appLike.setUserInfo(RetrofitHelper.getService().doLogin(
                new LoginReq().setName(name).setPasswd(Login.md5(password))).blockingFirst());
        return Robolectric.buildActivity(StudyCenterActivity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            if (text.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    @Test
    public void liveClassesFillFromTwoPagesAndOpenAClass() throws Exception {
        StudyCenterActivity activity = open("student1", "stu123456");
        activity.findViewById(R.id.tab_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("6", ((TextView) activity.findViewById(R.id.header_total_count)).getText().toString());

        list.smoothScrollBy(0, 1);
        list.stopScroll();
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6);

        row(list, R.id.tv_liveclass_name, "Starts soon").performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(upimeActivity.class.getName(), started.getComponent().getClassName());
        String url = started.getStringExtra("extra_url");
        assertTrue(url.contains("&token=" + appLike.getEncodeToken() + "&clsinfo="));
        assertTrue(url.endsWith("&userid=101"));
        String clsInfo = URLDecoder.decode(url.substring(url.indexOf("&clsinfo=") + 9, url.indexOf("&userid=")), "utf-8");
        assertTrue(clsInfo.contains("\"myid\":503") && clsInfo.contains("Wang Fang") && !clsInfo.contains("assistantObj"));
    }
}
