/*
 * Implements each DragBubbleViewListener callback as an empty method, so subclasses override only
 * the events they need.
 */
package com.evrinia.yueliao.module_base.funtion.other.dragBubbleView;

import android.graphics.PointF;

public abstract class DragBubbleViewAdapter implements DragBubbleViewListener {
    public void onBubbleViewDragging(PointF pointF) {
    }

    public void onBubbleViewDismiss() {
    }

    public void onBubbleViewReset() {
    }
}
