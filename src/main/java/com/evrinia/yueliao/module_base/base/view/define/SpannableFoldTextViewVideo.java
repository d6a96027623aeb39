package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Folding text of a video post: the link at the end of the folded text does not expand it here,
 * it asks the listener to show the whole text.
 */
public class SpannableFoldTextViewVideo extends SpannableFoldTextView {

    public interface OnMoreListener {
        void onMoreSelect();
    }

    private OnMoreListener mMoreListener;

    public SpannableFoldTextViewVideo(Context context) {
        super(context);
    }

    public SpannableFoldTextViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableFoldTextViewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMoreListener(OnMoreListener moreListener) {
        mMoreListener = moreListener;
    }

    @Override
    protected void onTailClick() {
        if (mMoreListener != null) {
            mMoreListener.onMoreSelect();
        }
    }
}
