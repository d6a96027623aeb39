/*
 * Shows one centred status line for a data download and turns the whole view into a retry button
 * once a failure is shown. The owner switches state with showLoading or showFailed and registers a
 * LoadingEvent. A click reaches that event only while the failed state is set, and showLoading
 * clears that state again, so clicks during loading do nothing.
 */
package com.evrinia.yueliao.module_login.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_login.R;

/**
 * 数据下载界面的状态视图：下载中显示提示，失败时显示“点击重试”，点击后回调 LoadingEvent.load()
 */
public class DataLoadView extends FrameLayout {

    public interface LoadingEvent {
        void load();
    }

    private TextView mTvState;
    private LoadingEvent mLoadingEvent;
    /**
     * True only between showFailed and the next showLoading. The click listener reads it to decide
     * whether to retry.
     */
    private boolean mFailed;

    public DataLoadView(Context context) {
        this(context, null);
    }

    public DataLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTvState = new TextView(context);
        mTvState.setGravity(Gravity.CENTER);
        mTvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 16 dp converted to pixels for the current screen, e.g. 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        mTvState.setPadding(padding, padding, padding, padding);
        addView(mTvState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有失败状态下点击才重新加载
                if (mFailed && mLoadingEvent != null) {
                    mLoadingEvent.load();
                }
            }
        });
        // A new view starts in the loading state, so mFailed stays false until showFailed is
        // called.
        showLoading();
    }

    public void setLoadingEvent(LoadingEvent loadingEvent) {
        mLoadingEvent = loadingEvent;
    }

    /**
     * 加载中
     */
    public void showLoading() {
        mFailed = false;
        mTvState.setText(R.string.data_loading);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.text_second));
    }

    /**
     * 加载失败，可点击重试
     */
    public void showFailed() {
        mFailed = true;
        mTvState.setText(R.string.data_failed);
        mTvState.setTextColor(ContextCompat.getColor(getContext(), R.color.color_red));
    }
}
