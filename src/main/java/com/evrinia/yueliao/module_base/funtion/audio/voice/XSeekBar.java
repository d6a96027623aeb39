/*
 * Draws a thin progress track and thumb on a canvas and turns drags into a new progress value.
 * setMax keeps max at 1 or more and setProgress keeps progress within 0..max, so onDraw never
 * divides by zero and the thumb never leaves the track. onDraw and onTouchEvent both inset the
 * track by half the view height on each side, so drawn and touched positions match. Progress
 * changes while dragging, but listeners hear of it only when the finger lifts.
 */
package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A thin seek bar for voice clips: the played part in one colour, the rest in another, and a
 * round thumb. Dragging it reports the new progress to the listeners.
 */
public class XSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnProgressChangeListener> listeners = new ArrayList<>();
    /**
     * Always at least 1 once set through setMax; VoiceAnimView sets it to the clip length in
     * milliseconds.
     */
    private int max = 100;
    private int progress;
    private int playedColor = Color.WHITE;
    private int restColor = Color.LTGRAY;

    public XSeekBar(Context context) {
        this(context, null);
    }

    public XSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        // Zero or negative input becomes 1, which keeps the division in onDraw safe.
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // With max 5000, setProgress(6000) stores 5000 and setProgress(-3) stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The colours of the played part and of the rest.
     */
    public void setDirectionBackground(int playedColor, int restColor) {
        this.playedColor = playedColor;
        this.restColor = restColor;
        invalidate();
    }

    public void addOnProgressChangeListener(OnProgressChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track is inset by the thumb radius so the circle fits inside the view: width 200,
        // height 20, no padding gives radius 10, left 10, right 190.
        float radius = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float y = getHeight() / 2f;
        // The float multiplication happens before the division, so no integer truncation occurs:
        // progress 2500 of 5000 gives x = 10 + 180 * 2500 / 5000 = 100.
        float x = left + (right - left) * progress / max;
        paint.setStrokeWidth(Math.max(2f, getHeight() / 4f));
        // The full track is drawn in the rest colour first, then the played part over it, then the
        // thumb in the played colour.
        paint.setColor(restColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(playedColor);
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // A view too narrow for a track does not consume the touch, and the next lines would
        // otherwise divide by zero or a negative span.
        if (right <= left) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This keeps a scrolling parent from taking over the drag once it starts on the
                // bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // The touch x is mapped onto the same inset track and clamped to 0..1; with left
                // 10 and right 190, x 55 gives 0.25, which rounds to 1250 of 5000.
                float fraction = Math.max(0f, Math.min(1f, (event.getX() - left) / (right - left)));
                setProgress(Math.round(fraction * max));
                return true;
            case MotionEvent.ACTION_UP:
                // Listeners run only on release; a cancelled gesture falls to the default branch
                // and reports nothing.
                for (OnProgressChangeListener listener : listeners) {
                    listener.onProgressChanged(progress);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress);
    }
}
