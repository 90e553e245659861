/*
 * Builds the screen in one pass: create turns the name into a new fragment, which is then added to
 * the container. On a recreated activity the fragment manager restores the old fragment, so
 * nothing is built and the fallback title is not available.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.BaseFragment;
import com.briretix.student.lib.fragment.EyeProtectFragment;
import com.briretix.student.lib.fragment.ScheduleFragment;
import com.briretix.student.lib.fragment.aboutFragment;
import com.briretix.student.lib.fragment.detailListFragment;
import com.briretix.student.lib.fragment.forgetPwdFragment;
import com.briretix.student.lib.fragment.joinGroupFragment;

/**
 * Hosts the fragment named by the "fragment_content" extra, titled by the "title" extra (else by the
 * fragment's name); all extras become the fragment's arguments.
 */
public class fragmentContainer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        String title = getIntent().getStringExtra("title");
        // Skipped after recreation, because the restored fragment is already in the container and
        // adding another would stack two.
        if (savedInstanceState == null) {
            BaseFragment fragment = create(getIntent().getStringExtra("fragment_content"));
            fragment.setArguments(getIntent().getExtras());
            if (title == null) {
                title = fragment.getName();
            }
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
        // After recreation without a "title" extra, title is null here.
        setTitle(title);
    }

    static BaseFragment create(String name) {
        // A name not listed throws IllegalArgumentException, and a null name throws
        // NullPointerException in the switch, so callers must use exactly these strings.
        switch (name) {
            case "my_schedule":
                return new ScheduleFragment();
            case "aboutFragment":
                return new aboutFragment();
            case "EyeProtectFragment":
                return new EyeProtectFragment();
            case "joinGroupFragment":
                return new joinGroupFragment();
            case "forgetPwdFragment":
                return new forgetPwdFragment();
            case "detailListFragment":
                return new detailListFragment();
            default:
                throw new IllegalArgumentException("no screen " + name);
        }
    }
}
