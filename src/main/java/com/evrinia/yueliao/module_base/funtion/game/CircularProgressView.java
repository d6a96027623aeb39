package com.evrinia.yueliao.module_base.funtion.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: a background circle and, over it, an arc for the percentage done, drawn
 * clockwise from the top.
 */
public class CircularProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setColor(Color.LTGRAY);
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setColor(Color.BLUE);
        setBackWidth(4);
        setProgWidth(4);
    }

    /**
     * The colour of the done arc, as a colour resource.
     */
    public void setProgColor(int colorRes) {
        progPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /**
     * The width of the done arc, in dp.
     */
    public void setProgWidth(int widthDp) {
        progPaint.setStrokeWidth(widthDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * The colour of the background circle, as a colour resource.
     */
    public void setBackColor(int colorRes) {
        backPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /**
     * The width of the background circle, in dp.
     */
    public void setBackWidth(int widthDp) {
        backPaint.setStrokeWidth(widthDp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    /**
     * The percentage done, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(backPaint.getStrokeWidth(), progPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, backPaint);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progPaint);
    }
}
