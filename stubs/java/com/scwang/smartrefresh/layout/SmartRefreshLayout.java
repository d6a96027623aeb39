// Stands in for SmartRefreshLayout: a ViewGroup around one content view with a header above and a
// footer below it. Pulling the content down past the header height refreshes, pulling it up past
// the footer height (or scrolling to its end, with auto load more) loads more; the listeners are
// called and the header or footer stays open until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    /** Header height in pixels, measured from the header view. */
    protected int mHeaderHeight;
    protected int mFooterHeight;
    /** How far the header can be pulled, in header heights. */
    protected float mHeaderMaxDragRate = 2.5f;
    protected float mFooterMaxDragRate = 2.5f;
    protected float mDragRate = 0.5f;

    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadMore = false;
    protected boolean mManualLoadMore = false;
    protected boolean mEnableAutoLoadMore = true;
    protected boolean mEnableOverScrollBounce = true;
    protected boolean mEnablePureScrollMode = false;
    protected boolean mEnableNestedScroll = false;
    protected boolean mEnableFooterFollowWhenNoMoreData = false;
    protected boolean mFooterNoMoreData = false;

    protected OnRefreshListener mRefreshListener;
    protected OnLoadMoreListener mLoadMoreListener;
    protected OnMultiPurposeListener mOnMultiPurposeListener;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mContent;

    /**
     * State changes here are never passed to the header, footer or multi-purpose listener, unlike
     * SmartRefreshLayout, which reports each one through onStateChanged.
     */
    private int mState = STATE_NONE;
    private int mSpinner;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownY;
    private float mDragStartY;
    private boolean mDragging;

    private final ViewTreeObserver.OnScrollChangedListener mScrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkAutoLoadMore();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        // The attributes go only to ViewGroup; none of the srl settings are read from XML here,
        // unlike SmartRefreshLayout, which reads them from its styleable attributes.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipToPadding(false);
        mHeaderHeight = dp(100);
        mFooterHeight = dp(60);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children past the first header, footer and content view are left unassigned here, while
        // SmartRefreshLayout throws when it is given more than three children.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        ensureHeaderFooter();
    }

    private void ensureHeaderFooter() {
        if (mRefreshHeader == null) {
            mRefreshHeader = new MaterialHeader(getContext());
            addView(mRefreshHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mRefreshFooter == null) {
            mRefreshFooter = new ClassicsFooter(getContext());
            addView(mRefreshFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mRefreshFooter.setNoMoreData(mFooterNoMoreData);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureHeaderFooter();
        getViewTreeObserver().addOnScrollChangedListener(mScrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollWatcher);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private View content() {
        if (mContent == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof RefreshHeader) && !(child instanceof RefreshFooter)) {
                    mContent = child;
                    break;
                }
            }
        }
        return mContent;
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        View content = content();
        int contentHeight = 0;
        if (content != null) {
            LayoutParams lp = content.getLayoutParams();
            int hSpec;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (lp != null && lp.height == LayoutParams.WRAP_CONTENT) {
                hSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            } else {
                hSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            }
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), hSpec);
            contentHeight = content.getMeasuredHeight();
        }
        int wSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.measure(wSpec, unspecified);
            if (header.getMeasuredHeight() > 0) {
                mHeaderHeight = header.getMeasuredHeight();
            }
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            footer.measure(wSpec, unspecified);
            if (footer.getMeasuredHeight() > 0) {
                mFooterHeight = footer.getMeasuredHeight();
            }
        }
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? height : contentHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View content = content();
        int contentBottom = top;
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
            contentBottom = top + content.getMeasuredHeight();
        }
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            footer.layout(left, contentBottom, left + footer.getMeasuredWidth(), contentBottom + footer.getMeasuredHeight());
        }
        applyTranslations();
    }

    // ---------------------------------------------------------------- dragging

    private boolean canDragDown() {
        View content = content();
        if (content == null || content.canScrollVertically(-1)) {
            return false;
        }
        return (mEnableRefresh && !mEnablePureScrollMode) || mEnableOverScrollBounce || mEnablePureScrollMode;
    }

    private boolean canDragUp() {
        View content = content();
        if (content == null || content.canScrollVertically(1)) {
            return false;
        }
        return loadMoreUsable() || mEnableOverScrollBounce || mEnablePureScrollMode;
    }

    private boolean loadMoreUsable() {
        return mEnableLoadMore && !mEnablePureScrollMode && (!mFooterNoMoreData || mEnableFooterFollowWhenNoMoreData);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == STATE_REFRESHING || mState == STATE_LOADING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mState != STATE_NONE) {
                    break;
                }
                if (dy > mTouchSlop && canDragDown()) {
                    mDragging = true;
                    mDragStartY = mDownY + mTouchSlop;
                    mState = STATE_PULL_DOWN;
                } else if (dy < -mTouchSlop && canDragUp()) {
                    mDragging = true;
                    mDragStartY = mDownY - mTouchSlop;
                    mState = STATE_PULL_UP;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down: keep the gesture while a drag may start.
                mDownY = ev.getY();
                mDragging = false;
                return mState == STATE_NONE;
            case MotionEvent.ACTION_MOVE: {
                if (!mDragging) {
                    if (mState != STATE_NONE) {
                        return false;
                    }
                    float dy = ev.getY() - mDownY;
                    if (dy > mTouchSlop && canDragDown()) {
                        mDragging = true;
                        mDragStartY = mDownY + mTouchSlop;
                        mState = STATE_PULL_DOWN;
                    } else if (dy < -mTouchSlop && canDragUp()) {
                        mDragging = true;
                        mDragStartY = mDownY - mTouchSlop;
                        mState = STATE_PULL_UP;
                    } else {
                        return true;
                    }
                }
                float dy = (ev.getY() - mDragStartY) * mDragRate;
                int spinner;
                if (mState == STATE_PULL_DOWN) {
                    spinner = (int) Math.max(0, Math.min(dy, mHeaderHeight * mHeaderMaxDragRate));
                } else {
                    spinner = (int) Math.min(0, Math.max(dy, -mFooterHeight * mFooterMaxDragRate));
                }
                moveSpinner(spinner, true);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onDragReleased();
                }
                return true;
            default:
                return true;
        }
    }

    private void onDragReleased() {
        if (mState == STATE_PULL_DOWN) {
            if (mSpinner >= mHeaderHeight && mEnableRefresh && !mEnablePureScrollMode) {
                startRefresh(true, 250);
            } else {
                mState = STATE_NONE;
                animateSpinner(0, 250, null);
            }
        } else if (mState == STATE_PULL_UP) {
            if (-mSpinner >= mFooterHeight && mEnableLoadMore && !mEnablePureScrollMode && !mFooterNoMoreData) {
                startLoadMore();
            } else {
                mState = STATE_NONE;
                animateSpinner(0, 250, null);
            }
        }
    }

    private void checkAutoLoadMore() {
        View content = content();
        if (content == null || mState != STATE_NONE || !mEnableAutoLoadMore || !mEnableLoadMore
                || mEnablePureScrollMode || mFooterNoMoreData) {
            return;
        }
        if (content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    // ---------------------------------------------------------------- spinner

    private void moveSpinner(int spinner, boolean isDragging) {
        mSpinner = spinner;
        applySpinner(isDragging);
    }

    private void applyTranslations() {
        View content = content();
        if (content != null) {
            content.setTranslationY(mSpinner);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().setTranslationY(Math.max(0, mSpinner));
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setTranslationY(Math.min(0, mSpinner));
        }
    }

    /** Moves the views to the spinner offset and tells the header or footer (and listener). */
    private void applySpinner(boolean isDragging) {
        applyTranslations();
        if (mRefreshHeader != null) {
            if (mSpinner >= 0) {
                int maxDrag = (int) (mHeaderHeight * mHeaderMaxDragRate);
                float percent = mHeaderHeight == 0 ? 0 : (float) mSpinner / mHeaderHeight;
                mRefreshHeader.onMoving(isDragging, percent, mSpinner, mHeaderHeight, maxDrag);
                if (mOnMultiPurposeListener != null) {
                    mOnMultiPurposeListener.onHeaderMoving(mRefreshHeader, isDragging, percent, mSpinner, mHeaderHeight, maxDrag);
                }
            }
        }
        if (mRefreshFooter != null) {
            if (mSpinner <= 0) {
                int maxDrag = (int) (mFooterHeight * mFooterMaxDragRate);
                float percent = mFooterHeight == 0 ? 0 : (float) -mSpinner / mFooterHeight;
                // Only the footer hears of the move; SmartRefreshLayout also calls the
                // multi-purpose listener's onFooterMoving, which this stub never does.
                mRefreshFooter.onMoving(isDragging, percent, -mSpinner, mFooterHeight, maxDrag);
            }
        }
    }

    private void animateSpinner(int target, int duration, Animator.AnimatorListener listener) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        mAnimator.setDuration(Math.max(0, duration));
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((int) animation.getAnimatedValue(), false);
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    // ---------------------------------------------------------------- refresh and load more

    private void startRefresh(boolean notify, int duration) {
        mState = STATE_REFRESHING;
        animateSpinner(mHeaderHeight, duration, null);
        if (mRefreshHeader != null) {
            mRefreshHeader.onReleased(this, mHeaderHeight, (int) (mHeaderHeight * mHeaderMaxDragRate));
        }
        if (notify) {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
            if (mOnMultiPurposeListener != null) {
                mOnMultiPurposeListener.onRefresh(this);
            }
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        animateSpinner(-mFooterHeight, 250, null);
        if (mRefreshFooter != null) {
            mRefreshFooter.onReleased(this, mFooterHeight, (int) (mFooterHeight * mFooterMaxDragRate));
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        if (mOnMultiPurposeListener != null) {
            mOnMultiPurposeListener.onLoadMore(this);
        }
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0, 300, 1f, false);
    }

    public boolean autoRefresh(int delayed) {
        return autoRefresh(delayed, 300, 1f, false);
    }

    /** Opens the header as a refresh would, without calling the refresh listeners. */
    public boolean autoRefreshAnimationOnly() {
        return autoRefresh(0, 300, 1f, true);
    }

    /**
     * After delayed ms, pulls the header open to dragRate header heights over duration ms, then
     * settles it at the header height and refreshes (animationOnly: no listener call). False when
     * the layout is busy.
     */
    public boolean autoRefresh(int delayed, final int duration, final float dragRate, final boolean animationOnly) {
        if (mState != STATE_NONE || !mEnableRefresh) {
            return false;
        }
        mState = STATE_REFRESHING;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int pulled = (int) (mHeaderHeight * dragRate);
                animateSpinner(pulled, duration, new AnimatorListenerAdapter() {
                    boolean canceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        canceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!canceled && mState == STATE_REFRESHING) {
                            startRefresh(!animationOnly, 200);
                        }
                    }
                });
            }
        }, Math.max(0, delayed));
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            // Always passes success as true and closes after the header's returned delay alone;
            // SmartRefreshLayout's finishRefresh() also holds the header open for a short minimum
            // time after refreshing began.
            int delay = mRefreshHeader != null ? mRefreshHeader.onFinish(this, true) : 0;
            mState = STATE_NONE;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == STATE_NONE) {
                        animateSpinner(0, 250, null);
                    }
                }
            }, Math.max(0, delay));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            int delay = mRefreshFooter != null ? mRefreshFooter.onFinish(this, true) : 0;
            mState = STATE_NONE;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == STATE_NONE) {
                        animateSpinner(0, 250, null);
                    }
                }
            }, Math.max(0, delay));
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        if (mRefreshFooter != null) {
            mRefreshFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setNoMoreData(false);
    }

    // ---------------------------------------------------------------- settings

    @Override
    public RefreshLayout setDragRate(float rate) {
        mDragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        // Only stored; nothing here reads it, unlike SmartRefreshLayout, which then takes part in
        // nested scrolling with the content.
        mEnableNestedScroll = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenNoMoreData(boolean enabled) {
        mEnableFooterFollowWhenNoMoreData = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Setting a load-more listener turns load more on, unless setEnableLoadMore was called. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        mOnMultiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return mRefreshHeader;
    }

    @Override
    public RefreshFooter getRefreshFooter() {
        return mRefreshFooter;
    }
}
