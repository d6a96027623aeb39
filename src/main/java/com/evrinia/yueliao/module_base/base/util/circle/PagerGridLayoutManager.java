/*
 * Lays out a RecyclerView's items as pages of rows by columns cells, with the pages side by side
 * horizontally or stacked vertically. onLayoutChildren precomputes one frame per item in content
 * coordinates. The scroll methods move an offset through that space, clamped between 0 and the
 * start of the last page. fill attaches only the items whose frame meets the visible window. Page
 * count and current page reach an optional PageListener only when they change, and package-level
 * snap helpers let PagerGridSnapHelper stop on page starts.
 */
package com.evrinia.yueliao.module_base.base.util.circle;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的网格布局：每页 rows 行 columns 列，按页横向（或纵向）排列，与 PagerGridSnapHelper
 * 一起使用时一次滑动一页。Items fill a page row by row; item i is on page i / (rows * columns).
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int mRows;
    private final int mColumns;
    /**
     * Items per page. It is at least 1 because the constructor clamps rows and columns, and every
     * page calculation divides by it.
     */
    private final int mOnePageSize;
    private final int mOrientation;

    /**
     * Position of the visible window in content pixels. fill subtracts it from each frame to get
     * on-screen coordinates.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private int mItemWidth = 0;
    /**
     * 条目高度，setItemHeight 给出时使用，否则为页高 / rows
     */
    private int mItemHeight = 0;
    private int mFixedItemHeight = 0;
    /**
     * Start of the last page: (pageCount - 1) page widths, or 0 when there is a single page.
     */
    private int mMaxScrollX;
    private int mMaxScrollY;

    /**
     * Frame of each item position in content coordinates, rebuilt on every full layout.
     */
    private final SparseArray<Rect> mItemFrames = new SparseArray<>();

    private PageListener mPageListener;
    /**
     * -1 means nothing has been reported yet, so the first layout always notifies the listener.
     */
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;

    /**
     * @param rows        每页行数
     * @param columns     每页列数
     * @param orientation HORIZONTAL（1）横向翻页，VERTICAL（0）纵向翻页
     */
    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        // Rows and columns below 1 become 1, so the page size is never 0.
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mOnePageSize = mRows * mColumns;
        mOrientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        // A listener set after a layout hears the current state at once.
        if (mPageListener != null && mLastPageCount >= 0) {
            mPageListener.onPageSizeChanged(mLastPageCount);
            if (mLastPageIndex >= 0) {
                mPageListener.onPageSelect(mLastPageIndex);
            }
        }
    }

    /**
     * 固定的条目高度（像素）；0 表示按页高平分
     */
    public void setItemHeight(int itemHeight) {
        mFixedItemHeight = Math.max(0, itemHeight);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // These wrap-content params are never used for sizing, because measureItem measures each
        // child at the exact cell size.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Only one axis scrolls, chosen by the orientation given at construction.
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int getTotalPageCount() {
        int count = getItemCount();
        if (count <= 0) {
            return 0;
        }
        // Ceiling division: 10 items on 2x4 pages give (10 + 7) / 8 = 2 pages.
        return (count + mOnePageSize - 1) / mOnePageSize;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are ignored; frames are built only in the real layout.
        if (state.isPreLayout()) {
            return;
        }
        // An empty adapter clears all views, rewinds to the start and reports zero pages at page
        // 0.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = 0;
            mOffsetY = 0;
            setPageCount(0);
            setPageIndex(0);
            return;
        }
        // Integer division can leave up to columns - 1 pixels unused at the right of each page:
        // 1000 px over 3 columns gives 333 px cells and 1 px to spare.
        mItemWidth = getUsableWidth() / mColumns;
        mItemHeight = mFixedItemHeight > 0 ? mFixedItemHeight : getUsableHeight() / mRows;
        int pageCount = getTotalPageCount();
        mItemFrames.clear();
        for (int i = 0; i < getItemCount(); i++) {
            mItemFrames.put(i, computeFrame(i));
        }
        if (mOrientation == HORIZONTAL) {
            // With 3 pages, each 1080 px wide, the offset may range from 0 to 2160.
            mMaxScrollX = Math.max(0, (pageCount - 1) * getUsableWidth());
            mMaxScrollY = 0;
        } else {
            mMaxScrollX = 0;
            mMaxScrollY = Math.max(0, (pageCount - 1) * getUsableHeight());
        }
        // Items removed since the last layout may leave the offset past the last page.
        mOffsetX = Math.min(mOffsetX, mMaxScrollX);
        mOffsetY = Math.min(mOffsetY, mMaxScrollY);
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
        // Listener calls come after fill, so the views are already placed when they fire.
        setPageCount(pageCount);
        setPageIndex(getPageIndexByOffset());
    }

    private Rect computeFrame(int position) {
        // Example with 2 rows by 4 columns, horizontal, on a 1000 px page with 250 px cells:
        // position 13 is page 1, index 5, row 1, column 1. Its frame therefore starts at left 1250
        // and top equal to one item height.
        int page = position / mOnePageSize;
        int index = position % mOnePageSize;
        int row = index / mColumns;
        int column = index % mColumns;
        int left;
        int top;
        if (mOrientation == HORIZONTAL) {
            left = page * getUsableWidth() + column * mItemWidth;
            top = row * mItemHeight;
        } else {
            left = column * mItemWidth;
            top = page * getUsableHeight() + row * mItemHeight;
        }
        return new Rect(left, top, left + mItemWidth, top + mItemHeight);
    }

    /**
     * 摆放与当前可见区域相交的条目，回收其余的
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Visible window in content coordinates; only the item frames that intersect it are
        // attached.
        Rect visible = new Rect(mOffsetX, mOffsetY, mOffsetX + getUsableWidth(), mOffsetY + getUsableHeight());
        // Views still attached are scrapped and picked up again below when they stay visible.
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < getItemCount(); i++) {
            Rect frame = mItemFrames.get(i);
            if (frame == null || !Rect.intersects(visible, frame)) {
                continue;
            }
            // The Recycler returns the scrapped view for the same position first, so views already
            // on screen are reused rather than rebound.
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureItem(view, mItemWidth, mItemHeight);
            // Content coordinates are shifted back by the scroll offset and forward by the padding
            // to give child coordinates.
            layoutDecorated(view,
                    frame.left - mOffsetX + getPaddingLeft(),
                    frame.top - mOffsetY + getPaddingTop(),
                    frame.right - mOffsetX + getPaddingLeft(),
                    frame.bottom - mOffsetY + getPaddingTop());
        }
        // Whatever is still in scrap was not picked up, so it lies outside the window and is
        // recycled. The list is copied because removing views changes the scrap list during the
        // loop.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private void measureItem(View view, int width, int height) {
        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        int widthUsed = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
        int heightUsed = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
        // A cell smaller than its insets plus margins measures the child at 0 instead of a
        // negative size.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - widthUsed), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, height - heightUsed), View.MeasureSpec.EXACTLY));
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped to 0..mMaxScrollX, and only the part actually moved is returned:
        // at offset 2100 with a maximum of 2160, dx = 200 consumes 60. Returning less than dx
        // tells RecyclerView the edge was reached.
        int target = Math.max(0, Math.min(mMaxScrollX, mOffsetX + dx));
        int consumed = target - mOffsetX;
        if (consumed == 0) {
            return 0;
        }
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(mMaxScrollY, mOffsetY + dy));
        int consumed = target - mOffsetY;
        if (consumed == 0) {
            return 0;
        }
        mOffsetY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The page is reported only when scrolling stops, not during a drag or fling.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            setPageIndex(getPageIndexByOffset());
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The total content length is the start of the last page plus one page.
        return mMaxScrollX + getUsableWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOffsetY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mMaxScrollY + getUsableHeight();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getUsableHeight();
    }

    /**
     * 离当前位置最近的页
     */
    int getPageIndexByOffset() {
        if (mOrientation == HORIZONTAL) {
            int pageWidth = getUsableWidth();
            // Rounds to the nearest page. With 1000 px pages, offset 499 gives (499 + 500) / 1000
            // = 0, and offset 500 gives 1.
            return pageWidth <= 0 ? 0 : (mOffsetX + pageWidth / 2) / pageWidth;
        }
        int pageHeight = getUsableHeight();
        return pageHeight <= 0 ? 0 : (mOffsetY + pageHeight / 2) / pageHeight;
    }

    /**
     * 条目所在页的第一个条目位置
     */
    int getPageFirstPosition(int pageIndex) {
        return pageIndex * mOnePageSize;
    }

    /**
     * 从当前位置滑到 position 所在页起点需要的距离 {dx, dy}
     */
    int[] getSnapOffset(int position) {
        // Distance is the target page start minus the current offset; a negative value means
        // scrolling back.
        int page = position / mOnePageSize;
        if (mOrientation == HORIZONTAL) {
            return new int[]{page * getUsableWidth() - mOffsetX, 0};
        }
        return new int[]{0, page * getUsableHeight() - mOffsetY};
    }

    /**
     * 当前最近一页的第一个条目
     */
    View findSnapView() {
        int position = getPageFirstPosition(getPageIndexByOffset());
        View view = findViewByPosition(position);
        if (view != null) {
            return view;
        }
        // The first item of the page may not be laid out yet; any view of that page will do.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && getPosition(child) / mOnePageSize == position / mOnePageSize) {
                return child;
            }
        }
        // Falls back to the first child; the result is null only when nothing is attached.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * 快速滑动后要停下的页的第一个条目：向前滑到下一页，向后滑到上一页
     */
    int findTargetSnapPosition(int velocityX, int velocityY) {
        // currentPageStart is the page whose start is at or before the offset, rounded down. A
        // forward fling goes one past it, a backward fling returns to it, and zero velocity keeps
        // the nearest page. With 1000 px pages at offset 1300, a forward fling gives page 2 and a
        // backward fling gives page 1.
        int velocity = mOrientation == HORIZONTAL ? velocityX : velocityY;
        int page = getPageIndexByOffset();
        int offset = mOrientation == HORIZONTAL ? mOffsetX : mOffsetY;
        int pageSize = mOrientation == HORIZONTAL ? getUsableWidth() : getUsableHeight();
        int currentPageStart = (pageSize <= 0 ? 0 : offset / pageSize);
        if (velocity > 0) {
            page = currentPageStart + 1;
        } else if (velocity < 0) {
            page = currentPageStart;
        }
        // Clamped to the existing pages. With no items the upper bound is -1, and the outer max
        // turns that into 0.
        page = Math.max(0, Math.min(page, getTotalPageCount() - 1));
        return getPageFirstPosition(page);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] offset = getSnapOffset(targetPosition);
        // Only the sign matters here: it tells the smooth scroller which direction leads toward
        // the target page.
        return new PointF(Integer.signum(offset[0]), Integer.signum(offset[1]));
    }

    @Override
    public void scrollToPosition(int position) {
        // Positions outside the adapter are ignored.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        int page = position / mOnePageSize;
        if (mOrientation == HORIZONTAL) {
            mOffsetX = page * getUsableWidth();
        } else {
            mOffsetY = page * getUsableHeight();
        }
        // The new offset takes effect on the next layout, which clamps it to the last page.
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        // The scroller heads for the first item of the page holding position, using
        // computeScrollVectorForPosition for the direction.
        scroller.setTargetPosition(getPageFirstPosition(position / mOnePageSize));
        startSmoothScroll(scroller);
    }

    private void setPageCount(int pageCount) {
        // The listener hears a value only when it differs from the last reported one; setPageIndex
        // follows the same rule.
        if (pageCount != mLastPageCount) {
            mLastPageCount = pageCount;
            if (mPageListener != null) {
                mPageListener.onPageSizeChanged(pageCount);
            }
        }
    }

    private void setPageIndex(int pageIndex) {
        if (pageIndex != mLastPageIndex) {
            mLastPageIndex = pageIndex;
            if (mPageListener != null) {
                mPageListener.onPageSelect(pageIndex);
            }
        }
    }

    /**
     * 页数与当前页变化的回调
     */
    public interface PageListener {
        /**
         * 总页数变化
         */
        void onPageSizeChanged(int pageSize);

        /**
         * 当前页变化
         */
        void onPageSelect(int pageIndex);
    }
}
