/*
 * Lays a centered TextView over whatever content the layout holds. showEmpty creates and adds that
 * view on its first call, then sets its text and shows it. showContent only hides it again, so
 * calling showContent before any showEmpty does nothing.
 */
package com.briretix.student.lib.view.state;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps a content view and lays an empty-state message over it.
 */
public class StateLayout extends FrameLayout {

    private TextView emptyView;

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showEmpty(String text) {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        emptyView.setText(text);
        emptyView.setVisibility(View.VISIBLE);
    }
}
