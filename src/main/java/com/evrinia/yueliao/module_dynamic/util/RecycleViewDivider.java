/*
 * Item decoration that reserves a strip after each child in getItemOffsets and paints a filled
 * rectangle of the same size into that strip in onDraw. Both methods branch on the same
 * orientation value and use the same thickness, so changing one without the other would leave gaps
 * or overlaps.
 */
package com.evrinia.yueliao.module_dynamic.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线
 * With LinearLayoutManager.HORIZONTAL a horizontal line of dividerHeight pixels is drawn below
 * each item (the lists of posts); with VERTICAL a vertical line of that width is drawn to the
 * right of each item.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private Paint mPaint;
    private int mDividerHeight;
    private int mOrientation;

    /**
     * dividerHeight is in pixels and dividerColor is a packed ARGB int set once on the fill paint.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // With dividerHeight 2, every item gets a 2 px gap under it, the last item included.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are drawn. Off-screen items get
        // their divider when they are laid out again.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // A child whose bottom is at 200 with bottomMargin 10 and height 2 gets a rect
                // from y=210 to 212, spanning the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(left, top, right, top + mDividerHeight, mPaint);
            } else {
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                // The vertical strip starts at the child's right edge plus its right margin and
                // spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, top, left + mDividerHeight, bottom, mPaint);
            }
        }
    }
}
