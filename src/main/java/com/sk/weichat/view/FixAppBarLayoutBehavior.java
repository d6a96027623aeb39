package com.sk.weichat.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 解决快速滑动AppBarLayout时候，因为惯性的存在，过度滑动，appBar显示异常的问题
 */

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
    }

    /**
     * Needed when the behavior is named in a layout, since CoordinatorLayout builds it through
     * this (Context, AttributeSet) constructor.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param coordinatorLayout
     * @param abl               AppBarLayout
     * @param target            ScrollView
     * @param dxConsumed        x轴消费距离
     * @param dyConsumed        y轴消费距离
     * @param dxUnconsumed      x轴没有消费的距离，fling滚动的距离
     * @param dyUnconsumed      y轴没有消费的距离，fling滚动的距离
     * @param type
     */
    @Override
    public void a(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // super runs first, then the edge check with the unconsumed vertical distance.
        super.a(coordinatorLayout, abl, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        stopFlingAtEdge(dyUnconsumed, abl, target, type);
    }


    /**
     * @param coordinatorLayout
     * @param abl              AppBarLayout
     * @param target           ScrollView
     * @param dx               x轴滚动距离
     * @param dy               y轴滚动距离
     * @param consumed         现在滚动时候，在水平和垂直方向上被消耗的距离
     * @param type
     */
    @Override
    public void a(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        // Same check, here with the full dy of this step.
        super.a(coordinatorLayout, abl, target, dx, dy, consumed, type);
        stopFlingAtEdge(dy, abl, target, type);
    }

    /**
     *  惯性滚动到达AppBarLayout的边界时停止嵌套滚动
     * @param dy
     * @param abl
     * @param target
     * @param type
     */
    private void stopFlingAtEdge(int dy, AppBarLayout abl, View target, int type) {

        // Only non-touch scrolling is stopped. Finger drags pass through unchanged.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOverScroll = d();   // 0 展开效果  负数 收缩，到负的totalScrollRange的时候，完全缩进

            // Stops when dy < 0 and the offset is 0, or when dy > 0 and the offset equals minus
            // the total scroll range. With a range of 300, an offset of -300 and a dy of 40 stop
            // the fling.
            if ((dy < 0 && currentOverScroll == 0)
                    || (dy > 0 && currentOverScroll == -abl.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

}
