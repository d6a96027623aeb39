/*
 * Resolves touch conflicts by toggling the parent's intercept permission as each gesture goes.
 * Interception is blocked on press, released once a move is clearly vertical, and released again
 * when the gesture ends. The press point is kept in two fields so that each move can be measured
 * against it.
 */
package com.evrinia.yueliao.module_base.base.util.circle;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 放在可纵向滑动的列表中的横向 RecyclerView：横向滑动时不让外层列表拦截触摸，
 * 纵向滑动时交给外层列表。
 */
public class SlidingConflictRecyclerView extends RecyclerView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public SlidingConflictRecyclerView(Context context) {
        this(context, null);
    }

    public SlidingConflictRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingConflictRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Touch slop is the platform's distance a finger must travel before a move counts as a
        // drag, scaled for screen density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Blocking the parent on every press lets this view see the start of any drag
                // before the outer list can claim it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A mostly vertical move belongs to the outer list.
                if (dy > mTouchSlop && dy > dx) {
                    // Once released, interception is not blocked again for the rest of the
                    // gesture, because only ACTION_DOWN sets it back to true.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture always frees the parent, so its next gesture starts
                // unblocked.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Events are still dispatched normally; the switch only changes the parent's permission.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The minimum height set on this view, which the paged grid uses as its item height.
     */
    public int getMinHeight() {
        // Returns the value set by android:minHeight or setMinimumHeight.
        return getMinimumHeight();
    }
}
