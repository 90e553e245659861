/*
 * Switches between two fragment tabs by hiding and showing them, so each tab keeps its state once
 * created. The options menu is filled from parallel arrays whose indexes double as item ids. A
 * broadcast receiver lives as long as the activity. It closes the screen on "destroy_main" and
 * shows the eye-protection alert on the other action. Two static fields let other code set the
 * live/record page's first tab and take over the back key.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.LessFragmentNew;
import com.briretix.student.lib.fragment.LiveAndRecordFragment;
import com.briretix.student.lib.view.alertDialog;

/**
 * The screen after login: the lessons page and the live/record page as two tabs, a menu to the
 * settings screens and log-out.
 */
public class StudyCenterActivity extends Activity {

    /** The live/record page's first tab: 0 or 1 live, 2 record. */
    public static int label;

    /** Asked first on back; true means it handled the back. */
    public static MyListener myListener;

    public interface MyListener {
        boolean onBackPressed();
    }

    /**
     * Fragment tags by tab index; the order must match tabs and the fragments built in showTab.
     */
    private static final String[] TAGS = {"lessFragmentNew", "liveAndRecordFragment"};
    /** fragmentContainer screens of the menu items 0..2; item 3 logs out. */
    private static final String[] SCREENS = {"joinGroupFragment", "EyeProtectFragment", "aboutFragment"};
    /**
     * Item ids are the indexes here, so the last item's id equals SCREENS.length and logs out.
     */
    private static final int[] MENU = {R.string.menu_join_class, R.string.menu_eye_protect, R.string.menu_about, R.string.menu_logout};

    TextView[] tabs;
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_center);
        tabs = new TextView[]{findViewById(R.id.tab_lessons), findViewById(R.id.tab_live)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        showTab(0);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("destroy_main".equals(intent.getAction())) {
                    finish();
                } else {
                    new alertDialog(StudyCenterActivity.this, R.string.eye_protect_alert_title,
                            R.string.eye_protect_alert_content, R.string.ok).show();
                }
            }
        };
        IntentFilter filter = new IntentFilter("destroy_main");
        filter.addAction(AppLike.EyeProtect.showAlertBroadcast);
        // Only senders holding this permission can reach the receiver.
        registerReceiver(receiver, filter, AppLike.BROADCAST_PERMISSION, null);
        AppLike.EyeProtect.updateAlertTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, not just once.
        AppLike.getAppLike().getUpdateNums();
    }

    /** Shows tab index, adding its fragment the first time and hiding the other. */
    void showTab(int index) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            // A tab's fragment is created on first show and only hidden afterwards. For example,
            // the first showTab(1) hides the lessons fragment and adds LiveAndRecordFragment.
            if (i != index) {
                if (fragment != null) ft.hide(fragment);
            } else if (fragment == null) {
                ft.add(R.id.study_center_container, i == 0 ? new LessFragmentNew() : new LiveAndRecordFragment(), TAGS[i]);
            } else {
                ft.show(fragment);
            }
            // The selected tab turns green and the other turns grey.
            tabs[i].setTextColor(i == index ? Color.rgb(0, 124, 103) : Color.GRAY);
        }
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            menu.add(Menu.NONE, i, i, MENU[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu has only the four items from MENU, so any other id is the SCREENS index of a
        // settings screen.
        if (id == SCREENS.length) {
            AppLike.getAppLike().loginOut(this);
        } else {
            startActivity(new Intent(this, fragmentContainer.class)
                    .putExtra("fragment_content", SCREENS[id])
                    .putExtra("title", item.getTitle().toString()));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // myListener can consume back; it is static, so whoever set it last decides.
        if (myListener != null && myListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
