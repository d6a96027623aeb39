// Stands in for SmartRefreshHeader's MaterialProgressDrawable: the spinning arc (with an optional
// arrow head) inside the material header's circle.
package com.scwang.smartrefresh.header.internal;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class MaterialProgressDrawable extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final Path arrow = new Path();
    private float startTrim;
    private float endTrim;
    private float rotation;
    private float arrowScale;
    private boolean showArrow;
    private ValueAnimator animator;

    /**
     * Takes no host view, unlike SmartRefreshHeader's MaterialProgressDrawable, whose constructor
     * takes the view it is drawn in.
     */
    public MaterialProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(0xff0099cc);
    }

    public void showArrow(boolean show) {
        if (showArrow != show) {
            showArrow = show;
            invalidateSelf();
        }
    }

    /** The arc runs from start to end, both as fractions of a full turn. */
    public void setStartEndTrim(float startAngle, float endAngle) {
        startTrim = startAngle;
        endTrim = endAngle;
        invalidateSelf();
    }

    public void setArrowScale(float scale) {
        if (arrowScale != scale) {
            arrowScale = scale;
            invalidateSelf();
        }
    }

    /** Turns the whole arc by this fraction of a full turn. */
    public void setProgressRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        if (size <= 0) {
            return;
        }
        float stroke = size / 16f;
        paint.setStrokeWidth(stroke);
        float inset = size / 4f;
        arcRect.set(getBounds());
        arcRect.inset(inset, inset);
        float startAngle = (startTrim + rotation) * 360f;
        float sweep = (endTrim - startTrim) * 360f;
        if (sweep != 0) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(arcRect, startAngle, sweep, false, paint);
        }
        if (showArrow && arrowScale > 0) {
            float radius = arcRect.width() / 2f;
            double angle = Math.toRadians(startAngle + sweep);
            float cx = arcRect.centerX() + (float) (radius * Math.cos(angle));
            float cy = arcRect.centerY() + (float) (radius * Math.sin(angle));
            float half = stroke * 1.5f * arrowScale;
            arrow.reset();
            arrow.moveTo(-half, 0);
            arrow.lineTo(half, 0);
            arrow.lineTo(0, half);
            arrow.close();
            canvas.save();
            canvas.translate(cx, cy);
            canvas.rotate(startAngle + sweep);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(arrow, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        showArrow = false;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1332);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        final float base = rotation;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                rotation = base + t;
                // The arc grows and shrinks once per turn.
                float len = 0.1f + 0.65f * (float) Math.abs(Math.sin(Math.PI * t));
                startTrim = 0f;
                endTrim = len;
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
