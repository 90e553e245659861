/*
 * Runs one full start of the app under Robolectric. It points the API at a freshly started local
 * backend, builds the activity the manifest names as launcher, then fills in and submits the login
 * form. It polls for the next activity, opens the live tab there and dumps every visible text
 * view. The server is stopped in finally whatever happens. A login that never leaves the first
 * screen prints the screen's name and returns without failing.
 */
package com.briretix.student.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.briretix.util.BriretixProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): the Application and the launcher under Robolectric against the
 * backend stand-in; logs in as a user of its data file and prints what each screen shows.
 * Run it with: mvn -q test -Dtest=LaunchApp -Dlogin=student1 -Dpassword=stu123456
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Both the API host and the single-page base take the started server's url, so every
        // request of the run goes to it.
        BriretixProp.setOem_server(server.url());
        BriretixProp.setSinglePagePath(server.url());
        try {
            // The launcher intent comes from the manifest, so the run starts whatever activity is
            // declared there rather than a fixed class.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity login = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            print(login);
            ((EditText) login.findViewById(R.id.login_name)).setText(System.getProperty("login", "student1"));
            ((EditText) login.findViewById(R.id.login_pwd)).setText(System.getProperty("password", "stu123456"));
            login.findViewById(R.id.login_btn).performClick();
            Intent next = null;
            // Up to 200 rounds of 20 ms looper time plus a 20 ms real sleep, about 4 s of wall
            // time, wait for the login screen to start another activity.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                next = shadowOf(login).getNextStartedActivity();
            }
            // No started activity means the login did not go through; the login screen was already
            // printed above.
            if (next == null) {
                System.out.println("== still on " + login.getClass().getSimpleName());
                return;
            }
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            main.findViewById(R.id.tab_live).performClick();
            // About a second of looper time and real sleeps lets the live tab's loading finish
            // before the dump.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            print(main);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree, so only what a user
        // could see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, printed as [null] when there is no
            // hint. Newlines are flattened so each view takes one output line.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + shown.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children print at the same indent, so the output is a flat list in layout order.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
