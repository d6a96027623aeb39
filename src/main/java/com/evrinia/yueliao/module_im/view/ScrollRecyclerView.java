/*
 * RecyclerView that stops intercepting a touch gesture once it has travelled further sideways than
 * vertically, leaving such drags to its child views while vertical drags still scroll the list.
 */
package com.evrinia.yueliao.module_im.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollRecyclerView extends RecyclerView {

    /**
     * Path lengths summed since ACTION_DOWN, plus the last touch position; all are reset at each
     * new gesture.
     */
    private float xDistance, yDistance, xLast, yLast;


    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = e.getX();
                yLast = e.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = e.getX();
                final float curY = e.getY();

                // Absolute steps are summed, so back-and-forth motion counts in full: moves of (5,
                // 2) then (4, -3) give 9 against 5, and interception is refused.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // Mostly horizontal drag: let the children handle it
                if (xDistance > yDistance) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }
}
