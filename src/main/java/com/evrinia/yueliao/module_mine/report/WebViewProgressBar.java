/*
 * Custom view that draws a thin horizontal progress bar across a percentage of its width.
 * setProgress stores the value and invalidates the view, and onDraw paints a rectangle HEIGHT
 * pixels tall from the left edge using a stroke paint in the app's primary colour.
 */
package com.evrinia.yueliao.module_mine.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrinia.yueliao.module_base.R;

/**
 * 自定义进度条控件
 */
public class WebViewProgressBar extends View {
    private static final int[] colors = new int[] {
            0xFF7AD237,
            0xFF8AC14A,
            0x0035B056,
    };
    private static final int HEIGHT = 3;
    private Paint paint;

    /**
     * Starts at 1, so the bar covers 1% of the width before any setProgress call.
     */
    private int progress = 1;


    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(HEIGHT);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));//颜色
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
         // Multiplying before dividing keeps integer precision: progress 50 on a 300-pixel-wide
         // view draws to x = 150.
         canvas.drawRect(0, 0, progress * getWidth() / 100, HEIGHT, paint);
    }
}
