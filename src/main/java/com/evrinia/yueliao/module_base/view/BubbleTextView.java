/*
 * Draws a white speech bubble behind the text. The constructor reserves room for the arrow in the
 * bottom padding. onDraw fills a rounded box with a centred triangle below it, then lets the text
 * be drawn on top.
 */
package com.evrinia.yueliao.module_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text in a speech bubble: a white rounded box with a small arrow at the middle of its bottom
 * edge.
 */
public class BubbleTextView extends AppCompatTextView {

    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mBubblePath = new Path();
    private final RectF mBoxRect = new RectF();
    private final float mArrowHeight;
    private final float mCorner;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mArrowHeight = 6 * density;
        mCorner = 8 * density;
        mBubblePaint.setColor(Color.WHITE);
        int padding = (int) (8 * density);
        // The bottom padding adds the arrow height so the text stays inside the box; at density 2
        // the padding is 16 px and the bottom padding 28 px.
        setPadding(padding, padding, padding, (int) (padding + mArrowHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float boxBottom = getHeight() - mArrowHeight;
        mBoxRect.set(0, 0, width, boxBottom);
        mBubblePath.reset();
        // The path is rebuilt on each draw from the current size but reuses the same objects, so
        // drawing allocates nothing.
        mBubblePath.addRoundRect(mBoxRect, mCorner, mCorner, Path.Direction.CW);
        // A triangle whose base is twice the arrow height, centred on the box's bottom edge, with
        // its tip on the view's bottom edge.
        mBubblePath.moveTo(width / 2f - mArrowHeight, boxBottom);
        mBubblePath.lineTo(width / 2f, getHeight());
        mBubblePath.lineTo(width / 2f + mArrowHeight, boxBottom);
        mBubblePath.close();
        canvas.drawPath(mBubblePath, mBubblePaint);
        // super draws the text after the bubble, so the text lies on top.
        super.onDraw(canvas);
    }
}
