/*
 * Interpolates linearly between two PointF values for animations; for example, fraction 0.5 from
 * (0,0) to (10,20) gives (5,10). When built with a PointF, it overwrites and returns that same
 * instance on each call instead of allocating a new one.
 */
package com.evrinia.yueliao.module_base.funtion.other.dragBubbleView;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    private PointF mPoint;

    public PointFEvaluator() {
    }

    public PointFEvaluator(PointF pointF) {
        mPoint = pointF;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float x = startValue.x + (fraction * (endValue.x - startValue.x));
        float y = startValue.y + (fraction * (endValue.y - startValue.y));
        if (mPoint != null) {
            mPoint.set(x, y);
            return mPoint;
        } else {
            return new PointF(x, y);
        }
    }
}
