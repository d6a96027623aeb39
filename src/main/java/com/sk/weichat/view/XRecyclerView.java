/*
 * RecyclerView subclass that registers its own ScrollListener at construction and reacts to scroll
 * state changes. In the idle state the listener makes one call chain on l.c(getContext()); in the
 * dragging and settling states it makes a second chain, so both moving states behave the same.
 * Every call is guarded by a context null check and by a catch that prints and swallows any
 * exception, so a failure there never stops scrolling.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.bumptech.glide.l;

public class XRecyclerView extends RecyclerView {

    public XRecyclerView(Context context) {
        // Each constructor chains down to the three-argument one, so init runs once whichever
        // constructor is used.
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A new listener is created for each view instance.
        a(new ScrollListener());
    }

    public class ScrollListener extends OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // States other than these three pass through the switch with no action.
            switch (newState) {
                //滚动停止
                case RecyclerView.SCROLL_STATE_IDLE:
                    try {
                        if (getContext() != null) {
                            // 恢复Glide加载图片
                            l.c(getContext()).e();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //有外力驱动在滚动，如手指拖动
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    try {
                        if (getContext() != null) {
                            // 暂停Glide加载图片
                            l.c(getContext()).c();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //无外力驱动，Item由于惯性作用自动滑动中
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        if (getContext() != null) {
                            // 暂停Glide加载图片
                            l.c(getContext()).c();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Adds nothing beyond the superclass call.
            super.onScrolled(recyclerView, dx, dy);
        }
    }

}
