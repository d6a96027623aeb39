// Stands in for SmartRefreshHeader's MaterialHeader: a white circle with the material spinner,
// whose arc and arrow follow the pull and which spins while refreshing.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.scwang.smartrefresh.header.internal.MaterialProgressDrawable;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class MaterialHeader extends FrameLayout implements RefreshHeader {

    protected MaterialProgressDrawable mProgress;
    protected ImageView mCircleView;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int circle = dp(40);
        mProgress = new MaterialProgressDrawable();
        mCircleView = new ImageView(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        mCircleView.setBackground(background);
        mCircleView.setImageDrawable(mProgress);
        LayoutParams lp = new LayoutParams(circle, circle, Gravity.CENTER);
        addView(mCircleView, lp);
        setMinimumHeight(dp(70));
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
        if (mProgress.isRunning()) {
            return;
        }
        float drag = height == 0 ? 0f : Math.max(0f, Math.min(1f, (float) offset / height));
        mProgress.showArrow(true);
        mProgress.setStartEndTrim(0f, Math.min(0.8f, drag * 0.8f));
        mProgress.setArrowScale(Math.min(1f, drag));
        mProgress.setProgressRotation(-0.25f + 0.4f * drag);
        mCircleView.setAlpha(Math.min(1f, drag));
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mCircleView.setAlpha(1f);
        mProgress.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        mProgress.stop();
        return 0;
    }
}
