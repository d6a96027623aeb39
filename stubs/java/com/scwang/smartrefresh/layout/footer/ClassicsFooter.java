// Stands in for SmartRefreshLayout's ClassicsFooter: a progress spinner and a line of text that
// say pull up, release, loading, done or no more data.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {

    static final String TEXT_PULLING = "上拉加载更多";
    static final String TEXT_RELEASE = "释放立即加载";
    static final String TEXT_LOADING = "正在加载...";
    static final String TEXT_FINISH = "加载完成";
    static final String TEXT_NOTHING = "没有更多数据了";

    protected TextView mTitleText;
    protected ProgressBar mProgressView;
    protected boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));
        mProgressView = new ProgressBar(context);
        // The id is the app's R.id.srl_classics_progress, by which callers find this view.
        int progressId = getResources().getIdentifier("srl_classics_progress", "id", context.getPackageName());
        if (progressId != 0) {
            mProgressView.setId(progressId);
        }
        mProgressView.setVisibility(GONE);
        LayoutParams plp = new LayoutParams(dp(20), dp(20));
        plp.rightMargin = dp(10);
        addView(mProgressView, plp);
        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.parseColor("#666666"));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setText(TEXT_PULLING);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (mNoMoreData || !isDragging) {
            return;
        }
        mTitleText.setText(percent >= 1f ? TEXT_RELEASE : TEXT_PULLING);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (!mNoMoreData) {
            mTitleText.setText(TEXT_LOADING);
            mProgressView.setVisibility(VISIBLE);
        }
    }

    /**
     * Hands back 0 ms and ignores success, unlike the library's ClassicsFooter, which shows a
     * failure text when success is false and, while more data remains, returns its finish duration
     * (500 ms by default), so the layout keeps the footer shown that long before closing.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgressView.setVisibility(GONE);
        if (!mNoMoreData) {
            mTitleText.setText(TEXT_FINISH);
        }
        return 0;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            mProgressView.setVisibility(GONE);
            mTitleText.setText(noMoreData ? TEXT_NOTHING : TEXT_PULLING);
        }
        return true;
    }
}
