package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.adapter.MyCollectionAdapter;

/**
 * A MyCollectionAdapter row: one child holding the content (made as wide as the row) and the menu
 * to its right, which a drag past half its width opens.
 */
public class SlidingMenu extends HorizontalScrollView {

    private final int mTouchSlop;
    private int mMenuWidth;
    private boolean mOpen;
    private boolean mTap;
    private float mDownX;
    private CustomOnClickListener mCustomOnClickListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface CustomOnClickListener {
        void onClick();
    }

    public void setCustomOnClickListener(CustomOnClickListener listener) {
        mCustomOnClickListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void closeMenu() {
        mOpen = false;
        smoothScrollTo(0, 0);
    }

    private void openMenu() {
        mOpen = true;
        smoothScrollTo(mMenuWidth, 0);
        adapter().holdOpenMenu(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        wrapper.getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMenuWidth = wrapper.getChildAt(1).getMeasuredWidth();
    }

    /**
     * One row scrolls at a time. A touch on a closed row first closes the menu held open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MyCollectionAdapter adapter = adapter();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (adapter.getScrollingMenu() != null && adapter.getScrollingMenu() != this) {
                return false;
            }
            adapter.setScrollingMenu(this);
            if (!mOpen) {
                adapter.closeOpenMenu();
            }
            mDownX = ev.getX();
            mTap = true;
        } else if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mTap = false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            adapter.setScrollingMenu(null);
        }
        return handled;
    }

    /**
     * Reached by touches no child takes. A tap on the content closes this row's open menu or
     * reports the tap; the end of a drag opens or closes the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(ev);
        }
        if (mTap && action == MotionEvent.ACTION_UP) {
            if (mOpen) {
                closeMenu();
            } else if (mCustomOnClickListener != null) {
                mCustomOnClickListener.onClick();
            }
        } else if (getScrollX() >= mMenuWidth / 2) {
            openMenu();
        } else {
            closeMenu();
        }
        return true;
    }

    private MyCollectionAdapter adapter() {
        ViewParent parent = getParent();
        while (!(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        return (MyCollectionAdapter) ((RecyclerView) parent).getAdapter();
    }
}
