/*
 * Callbacks for a bubble being dragged to a point, dismissed, or reset.
 */
package com.evrinia.yueliao.module_base.funtion.other.dragBubbleView;

import android.graphics.PointF;

public interface DragBubbleViewListener {
    void onBubbleViewDismiss();

    void onBubbleViewDragging(PointF pointF);

    void onBubbleViewReset();
}
