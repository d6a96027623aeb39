/*
 * Draws an endless loading bar: a line centred in the view widens by 10 px per frame and fades as
 * it grows, then snaps back to its minimum width. A Handler started in the constructor invalidates
 * the view every mTimePeriod ms, and each onDraw advances the width; attach and detach restart or
 * stop that loop. The progressColor attribute supplies the RGB, and onDraw prefixes the alpha.
 */
package com.evrinia.yueliao.module_game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.evrinia.yueliao.module_game.R;

import java.util.regex.Pattern;

public class LoadingView extends ProgressBar {
    private Paint mPaint;
    private int mWidth;
    private int mHeight;
    private int mProgressWidth;
    /**
     * Milliseconds between redraws; with the 10 px step, a 600 px view starting from 100 px needs
     * 50 frames, at least one second, per sweep.
     */
    private int mTimePeriod = 20;// 移动的周期

    private String mColor;
    private Context context1;

    private Handler mHandler;

    private int mMinProgressWidth; // progress最小宽度

    private int mDefaultWidth;
    private int mDefaultHeight;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        String color = ta.getString(R.styleable.LoadingView_progressColor);
        mDefaultWidth = (int) ta.getDimension(R.styleable.LoadingView_minWidth, 600f);
        mDefaultHeight = (int) ta.getDimension(R.styleable.LoadingView_minHeight, 2f);
        mMinProgressWidth = (int) ta.getDimension(R.styleable.LoadingView_minProgressWidth, 100f);
        mProgressWidth = mMinProgressWidth;
        // Only # plus exactly six hex digits passes, because onDraw prefixes its own two alpha
        // digits; a missing attribute falls back to grey and any other string throws during
        // inflation.
        Pattern pattern = Pattern.compile("^#[A-Fa-f0-9]{6}");
        if (color == null) {
            mColor = "#808080";
        } else {
            if (pattern.matcher(color).matches()) {
                mColor = color;
            } else {
                throw new IllegalArgumentException("wrong color string type!");
            }
        }

        ta.recycle();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        // Handler on the constructing thread's looper; each message redraws and posts the next, so
        // the loop runs until message 1 is removed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                invalidate();// 重绘
                sendEmptyMessageDelayed(1, mTimePeriod);// 每隔mTimePeriod毫秒重绘一次
            }
        };
        mHandler.sendEmptyMessageDelayed(1, mTimePeriod);
    }

    public void setTimePeriod(int timePeriod) {// 设置重绘的周期
        if (timePeriod > 0)
            mTimePeriod = timePeriod;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single chain alive; the constructor has already posted one, and a
        // second chain would double the redraw rate.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, mTimePeriod);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        setMeasuredDimension(getValue(widthMeasureSpec, true), getValue(heightMeasureSpec, false));
    }

    private int getValue(int spec, boolean isWidth) {
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // Example: wrap_content with 400 px available and the 600 px default width gives
                // 400.
                return Math.min(isWidth ? mDefaultWidth : mDefaultHeight, specSize);
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.UNSPECIFIED:
            default:
                return isWidth ? mDefaultWidth : mDefaultHeight;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // A view narrower than the minimum line width is rejected here, at its first layout.
        if (mWidth < mMinProgressWidth)
            throw new IllegalArgumentException("the progressWidth must less than mWidth");
        mPaint.setStrokeWidth(mHeight); // 设置线的宽度为组件高度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mProgressWidth < mWidth)
            mProgressWidth += 10;
        else
            mProgressWidth = mMinProgressWidth;

        int alpha = 255 - mProgressWidth * 255 / mWidth;// 渐变效果
        if (alpha > 255)
            alpha = 255;

        if (alpha < 30)
            alpha = 30;

        // Because alpha is at least 30 (hex 1e), the hex string always has two digits and newColor
        // is a valid #AARRGGBB.
        String oxStr = Integer.toHexString(alpha); // 转换为16进制
        String newColor = "#" + oxStr + mColor.substring(1, mColor.length());// 设置最新的颜色
        int color = Color.parseColor(newColor);
        mPaint.setColor(color);
        canvas.drawLine(mWidth / 2 - mProgressWidth / 2, mHeight / 2, mWidth / 2 + mProgressWidth / 2,
                mHeight / 2, mPaint);
    }
}
