/*
 * Adapter view that turns every adapter item into a child at once and lays them side by side, left
 * to right, each as wide as it measures. Dragging moves a single offset, mScrollX, which onLayout
 * subtracts from each child's left edge; clampScroll keeps that offset between zero and the
 * content width less the view's width. Any adapter change rebuilds all children. Touches go
 * through one GestureDetector: drags scroll, and a tap is matched against the children's hit
 * rectangles and passed to performItemClick.
 */
package com.evrinia.yueliao.module_base.base.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out in one row, left to right, and scrolls sideways by dragging or
 * flinging. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels the content is shifted left; kept in 0..max by clampScroll.
     */
    private int mScrollX;
    /**
     * Total width of children plus both paddings, set in each onLayout; zero until the first
     * layout.
     */
    private int mContentWidth;
    private final GestureDetector mGestureDetector;
    private final Rect mHitRect = new Rect();

    /**
     * Both a change and an invalidation throw away every child and create them anew from the
     * adapter.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep following the gesture, so
                // later scrolls and taps are reported.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last position minus the new one, so a finger moving left gives
                // a positive value and shows content further right.
                scrollContentBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position, because rebuildChildren adds exactly one
                // child per item in adapter order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHitRect);
                    if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is taken off the old adapter so its later changes no longer rebuild this
        // view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * No views are reused: getView always gets null as convertView, so every item view is created
     * again on each rebuild.
     */
    private void rebuildChildren() {
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items with no layout params get wrap-content width and the full height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request a layout per child; one requestLayout follows
                // after the loop.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Space for children inside the vertical padding, for example 200 px measured with 10 px
        // top and bottom gives 180 px.
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A positive width is used exactly; any other value, including match-parent,
            // wrap-content and zero, lets the child choose its own width.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A positive height is exact, match-parent gets exactly the padded height, and any
            // other value may use up to that height.
            int childHeightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit one after another from the left padding, each shifted by mScrollX; with
        // padding 10, widths 100 and 150 and scroll 30, they span -20..80 and 80..230.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x - mScrollX, getPaddingTop(), x - mScrollX + width, getPaddingTop() + child.getMeasuredHeight());
            x += width;
        }
        // In that example with right padding 10 this gives 10 + 250 + 10 = 270 px.
        mContentWidth = x + getPaddingRight();
        clampScroll();
    }

    /**
     * A layout is requested only when clamping left the offset changed, so drags against either
     * end cost nothing.
     */
    private void scrollContentBy(int dx) {
        int old = mScrollX;
        mScrollX += dx;
        clampScroll();
        if (old != mScrollX) {
            requestLayout();
        }
    }

    /**
     * max is never below zero; content 600 px wide in a 400 px view allows 0..200, and content
     * narrower than the view cannot scroll.
     */
    private void clampScroll() {
        int max = Math.max(0, mContentWidth - getWidth());
        if (mScrollX > max) {
            mScrollX = max;
        }
        if (mScrollX < 0) {
            mScrollX = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        // Every event feeds the detector, but only a move is taken from the children, so taps
        // still reach item views and a drag goes on through onTouchEvent.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Falls back to the default handling when the detector does not consume the event.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Any non-null params are accepted as they are.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null;
    }
}
