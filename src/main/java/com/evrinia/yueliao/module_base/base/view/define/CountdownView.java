/*
 * startCountDown sets the value and schedules mTick. Each tick lowers mCountdownValues by one and
 * redraws, then either reposts itself a second later or clamps the value at 0 and calls the
 * listener. setCountdownValues and onDetachedFromWindow remove any pending tick, so only one chain
 * runs at a time. onDraw draws a full ring, an arc from the top in proportion to remaining over
 * total, and the remaining seconds as "Ns" in the centre.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round countdown in whole seconds: the seconds left in the middle, and a ring whose arc is the
 * part of the total that is left. startCountDown ticks once a second and reports the end.
 */
public class CountdownView extends View {

    public interface OnCountdownFinishListener {
        void onFinish();
    }

    /**
     * Paints for the background ring, the remaining-time arc and the centre label; the strokes are
     * scaled by density so they are 2dp wide on any screen.
     */
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    /**
     * mTotalValues is the scale for the arc, and 0 means no arc is drawn.
     */
    private int mTotalValues;
    private int mCountdownValues;
    private OnCountdownFinishListener mFinishListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The tick is posted through the view, so it runs on the UI thread and the fields need
            // no locking.
            mCountdownValues--;
            invalidate();
            // Starting at 3, the ticks show 2, then 1, then 0, and the listener fires about 3 s
            // after the start.
            if (mCountdownValues <= 0) {
                mCountdownValues = 0;
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            } else {
                // Each delay counts from the end of the previous tick, so small lags add up over a
                // long countdown.
                postDelayed(this, 1000);
            }
        }
    };

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mRingPaint.setColor(Color.parseColor("#DDDDDD"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setColor(Color.parseColor("#40C4FF"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#40C4FF"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * The whole span, in seconds, that the ring stands for.
     */
    public void setCountdownTotalValues(int totalValues) {
        mTotalValues = totalValues;
        invalidate();
    }

    /**
     * Stops a running countdown and shows the given seconds.
     */
    public void setCountdownValues(int values) {
        removeCallbacks(mTick);
        mCountdownValues = values;
        invalidate();
    }

    /**
     * Counts down from the given seconds; the listener hears when 0 is reached. A countdown that
     * is already running is replaced.
     */
    public void startCountDown(int values, OnCountdownFinishListener listener) {
        // Removes the earlier tick before the new listener is stored, so the old chain can no
        // longer reach a listener.
        setCountdownValues(values);
        mFinishListener = listener;
        // A value of 0 or less is shown, but no tick is posted and the listener is never called.
        if (values > 0) {
            postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick, so a detached view stops counting and its listener is not called
        // after it leaves the window.
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The box is a centred square, inset by the stroke width so the stroked ring is not cut
        // off at the view's edges.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        mArcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawOval(mArcRect, mRingPaint);
        if (mTotalValues > 0) {
            // The arc starts at -90° (12 o'clock) and sweeps clockwise, so 15 of 60 seconds left
            // gives 90°.
            canvas.drawArc(mArcRect, -90, 360f * mCountdownValues / mTotalValues, false, mArcPaint);
        }
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline down to the middle.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(mCountdownValues + "s", getWidth() / 2f, baseline, mTextPaint);
    }
}
