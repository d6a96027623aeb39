/*
 * Draws a download mask over a game icon: a shaded pie wedge for the part not yet loaded, plus the
 * percentage as centred text. setProgress clamps the value and requests a redraw, and onDraw
 * derives the wedge and the text from it.
 */
package com.evrinia.yueliao.module_base.funtion.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over a game's icon while the game downloads: the part still to load is darkened, the
 * loaded part is cleared clockwise, and the percentage shows in the middle.
 */
public class GameLoadProgressView extends View {

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public GameLoadProgressView(Context context) {
        this(context, null);
    }

    public GameLoadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLoadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(Color.parseColor("#99000000"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * The percentage loaded, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // With the diagonal as its diameter, the circle reaches every corner, so the wedge covers
        // the whole view. For 100 by 60, the diameter is about 116.6.
        float size = (float) Math.hypot(w, h);
        oval.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        float loaded = 360f * progress / 100;
        // At 25, the wedge starts at 0 degrees (three o'clock) and sweeps 270 degrees back to the
        // top, which leaves the top-right quarter clear. At 100, the sweep is 0.
        canvas.drawArc(oval, -90 + loaded, 360 - loaded, true, shadePaint);
        canvas.restore();
        // ascent is negative, so this baseline puts the text's vertical middle at the view's
        // centre.
        float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", w / 2f, y, textPaint);
    }
}
