/*
 * Moves the bubble by translation while a finger drags it, measuring from raw screen coordinates.
 * On release it hides the bubble if it is far enough away, otherwise it animates back. A listener
 * can follow the drag, the dismissal and the reset.
 */
package com.evrinia.yueliao.module_base.funtion.other.dragBubbleView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The count bubble of new messages. It can be dragged with a finger: let go far enough from its
 * place and it disappears, otherwise it springs back.
 */
public class DragBubbleView extends AppCompatTextView {

    private final float dismissDistance;
    private final PointF start = new PointF();
    private final PointF offset = new PointF();
    private DragBubbleViewListener listener;

    public DragBubbleView(Context context) {
        this(context, null);
    }

    public DragBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DragBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Scales the system touch slop by 8: with a slop of 24 px the bubble must be let go more
        // than 192 px away to be dismissed.
        dismissDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    public void setDragBubbleViewListener(DragBubbleViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture while the bubble is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen coordinates are used because view-relative ones would shift as the
                // view itself is translated.
                start.set(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                offset.set(event.getRawX() - start.x, event.getRawY() - start.y);
                setTranslationX(offset.x);
                setTranslationY(offset.y);
                if (listener != null) {
                    listener.onBubbleViewDragging(new PointF(event.getRawX(), event.getRawY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Straight-line distance: an offset of (150, 200) is 250 px, which beats 192 and
                // dismisses.
                if (Math.hypot(offset.x, offset.y) > dismissDistance) {
                    setVisibility(View.INVISIBLE);
                    // Translation and offset are reset while hidden, so the bubble is back in
                    // place when it is shown again.
                    setTranslationX(0);
                    setTranslationY(0);
                    offset.set(0, 0);
                    if (listener != null) {
                        listener.onBubbleViewDismiss();
                    }
                } else {
                    springBack();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void springBack() {
        // Animates the translation from where the finger left it back to (0, 0) over 200 ms.
        ValueAnimator animator = ValueAnimator.ofObject(new PointFEvaluator(), new PointF(offset.x, offset.y), new PointF(0, 0));
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            PointF p = (PointF) animation.getAnimatedValue();
            setTranslationX(p.x);
            setTranslationY(p.y);
        });
        // Zeroed at once because the animator, not offset, now drives the translation; the next
        // drag sets offset again from its own start.
        offset.set(0, 0);
        animator.start();
        if (listener != null) {
            // Called as the animation starts, not when it ends.
            listener.onBubbleViewReset();
        }
    }
}
