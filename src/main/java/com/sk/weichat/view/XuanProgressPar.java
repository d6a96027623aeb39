/*
 * Square custom view that draws a stroked ring with a pulsing shadow and the current progress as a
 * percentage in the middle. An ObjectAnimator started from the constructor drives setShadow
 * through the property name shadow. Each setShadow call stores the radius and invalidates, so
 * onDraw repaints with the new shadow. The attach and detach callbacks restart and cancel that
 * animator, and setProgress changes the number shown on the next draw.
 */
package com.sk.weichat.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sk.weichat.util.LocationUtil;

/**
 * 带阴影动画的白色圆环，中心显示百分比进度
 */

public class XuanProgressPar extends View {
    private static final int DEFAULT_RING_COLOR = -1;      //-1  白色
    private int viewSize;  //view布局的宽高
    private int center;    //view布局的宽高中心点
    private float shadowRadius;

    private Paint ringPaint;
    private Paint textPaint;
    private Paint backgroundPaint;


    private int max = 100;   //进度条最大值
    /**
     * Drawn as-is followed by a percent sign; nothing clamps it to max or to zero.
     */
    private int progress = 50;  //当前进度

    /**
     * Repeats forever, so it is cancelled on detach to stop invalidating a view that is off
     * screen.
     */
    private ObjectAnimator shadowBallAni;


    public XuanProgressPar(Context context) {
        this(context, (AttributeSet) null);
    }

    public XuanProgressPar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XuanProgressPar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints();
    }

    //初始化画笔
    private void initPaints() {
        //白色的圆环画笔
        this.ringPaint = new Paint();
        this.ringPaint.setAntiAlias(true);      //打开 抗锯齿 flag
        this.ringPaint.setColor(DEFAULT_RING_COLOR);
        this.ringPaint.setStrokeWidth(10.0F);
        this.ringPaint.setStyle(Paint.Style.STROKE);

        //背景遮罩画笔
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setAntiAlias(true);
        this.backgroundPaint.setColor(-16777216);
        this.backgroundPaint.setAlpha(178);
        //圆环中心文字画笔
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextSize((float) LocationUtil.dip2px(this.getContext(), 13.0F));
        this.textPaint.setColor(-1);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Starting here means the animation runs from construction, before the view is attached.
        this.startShadowAnimation();  //动画
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is read and the view is forced square; e.g. 200 px wide gives a 200 by
        // 200 view with center 100.
        this.viewSize = MeasureSpec.getSize(widthMeasureSpec);  //获取宽度
        this.center = this.viewSize >> 1;  //一次位运算的效率  viewSize/2  中心点
        this.setMeasuredDimension(this.viewSize, this.viewSize);          //保存测量值
        // Resets the shadow to 5 on each measure; the animator overwrites it on its next frame.
        this.shadowRadius = 5.0F;


    }

    public void onDraw(Canvas canvas) {
        Rect bounds = new Rect(0, 0, viewSize, viewSize);
// 绘制圆圈
        ringPaint.setShadowLayer(shadowRadius, 0, 0, Color.WHITE);
        // Shadow layers on shapes are drawn only with software rendering, so the view switches to
        // a software layer before drawing the ring.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, ringPaint);
        // The radius is center minus 25, e.g. 75 px for a 200 px view, leaving room for the 10 px
        // stroke and its shadow.
        canvas.drawCircle(center, center, center - 25, ringPaint);
// 绘制进度文字
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text vertically; with font top -30 and bottom 8 in a 200 px view, the
        // baseline is (200 - 8 + 30) / 2 = 111.
        int baseline = (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(progress + "%", center, baseline, textPaint);
    }


    //startShadowAnimation()中使用一个属性动画，在setShadow()中更新属性值

    public void startShadowAnimation() {
        //  Circle 中的阴影效果
        // 创建属性动画对象，传入参数（所需处理的对象，对象修改的属性，值的执行范围）
        if (this.shadowBallAni != null) {
            this.shadowBallAni.cancel();
        }
        // Moves the value from 20 to 5 over 800 ms and, with REVERSE, back to 20, so the shadow
        // swells and shrinks. The property name shadow is matched by reflection to
        // setShadow(float), so renaming that method breaks the animation.
        shadowBallAni = ObjectAnimator.ofFloat(this, "shadow", new float[]{20.0f, 5.0f}).setDuration(800);
        // 设置重复播放
        shadowBallAni.setRepeatCount(ValueAnimator.INFINITE);
        // ValueAnimator.RESTART 重新开始，ValueAnimator.REVERSE 反转
        shadowBallAni.setRepeatMode(ValueAnimator.REVERSE);
        // 开始动画
        shadowBallAni.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after the cancel in onDetachedFromWindow, so reattaching resumes the
        // pulse.
        if (this.shadowBallAni != null && !this.shadowBallAni.isStarted()) {
            this.shadowBallAni.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.shadowBallAni != null) {
            this.shadowBallAni.cancel();
        }
        super.onDetachedFromWindow();
    }

    //刷新View setter
    public void setShadow(float shadowRadius) {
        this.shadowRadius = shadowRadius;

        this.invalidate();
    }

    public void setProgress(int progress) {
        Log.e("xuan", "update: " + progress);
        this.progress = progress;
//        反复运行onDraw()，而要做到这样，就应该调用
        this.invalidate();
    }


}
