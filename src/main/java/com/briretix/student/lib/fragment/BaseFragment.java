/*
 * Base for the app's fragments: it keeps the host activity as mContext from onAttach on, the
 * shared AppLike, and a LifecycleRegistry that it drives from its own callbacks so that
 * subscriptions bound to it through AutoDispose end with the fragment. Create, start and resume
 * are reported after the super call, while pause, stop and destroy are reported before it, so
 * observers see the state drop before the fragment's own teardown runs.
 */
package com.briretix.student.lib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.briretix.student.lib.AppLike;

/**
 * Base of the app's fragments: the host context, the AppLike, a title, and a lifecycle that
 * follows this fragment's callbacks (AutoDispose ends its streams by it).
 */
public class BaseFragment extends Fragment implements LifecycleOwner {

    protected Context mContext;

    protected AppLike appLike = AppLike.getAppLike();

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    /**
     * Subclasses override this to give a title; the base returns an empty name.
     */
    public String getName() {
        return "";
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext is null until attach, so subclasses can rely on it from onCreate and
        // onCreateView on.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
