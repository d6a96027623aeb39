/*
 * Reports through OnEllipsisListener whether the last rendered line of this TextView is cut off
 * with "..." and how many characters were dropped. A global layout listener is added when the view
 * is attached and removed when it is detached, so the check runs after each layout pass only while
 * the view is on screen. dispatchTouchEvent adjusts the text selection before normal touch
 * handling: on each press it clears a non-empty selection, and when there is no selection it
 * places the cursor at the end of the text.
 */
package com.sk.weichat.util.link;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 自身感知是否显示"..."的TextView
 */
public class EllipsisTextView extends AppCompatTextView {



    private static final String TAG = "EllipsizeTextView";

    private OnEllipsisListener ellipsisListener;

    /**
     * Kept in a field so that onDetachedFromWindow removes the same instance that was added; a
     * listener created fresh on each call could never be removed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public EllipsisTextView(Context context) {
        this(context, null);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLayoutListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before super so that no later layout pass calls
        // updateEllipsisState on a detached view.
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * The global layout listener fires after every layout pass while the view is attached, so the
     * listener hears again whenever the text or width changes.
     */
    private void registerLayoutListener() {
        // The listener is created once and reused, so repeated attach and detach cycles add and
        // remove the same object.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    updateEllipsisState();
                }
            };
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 更新省略的状态 & 回调监听
     */
    private void updateEllipsisState() {
        // With no listener there is nothing to report, so the layout is not read.
        if (ellipsisListener == null) {
            return;
        }
        Layout layout = getLayout();
        int lineCount = getLineCount();
         // getLineCount is 0 while no layout exists, and getLayout may then be null, so this guard
         // keeps getEllipsisCount from being called too early. Example: with three visible lines
         // and 12 characters hidden on the last one, getEllipsisCount(2) returns 12 and the
         // listener receives (this, true, 12).
         if(lineCount>0) {
             // 判断最后一行是否有内容被“...”了
             int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
             ellipsisListener.onEllipsis(this, ellipsisCount > 0, ellipsisCount);
         }
    }


    /**
     * Has the same effect as bindEllipsisListener. A later call replaces the earlier listener, and
     * null turns the callbacks off.
     */
    public void setOnEllipsisListener(OnEllipsisListener ellipsisListener) {
        this.ellipsisListener = ellipsisListener;
    }

    public void bindEllipsisListener(OnEllipsisListener ellipsisListener) {
        this.ellipsisListener = ellipsisListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Both values are -1 when the text has no selection.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        // text may be Spanned
        if (selectionStart >= 0 && selectionEnd >= 0) {
            if (selectionStart != selectionEnd) {
                // 重新设置文本以清除选中状态
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Setting null and then the same text again drops the selection. Because this
                    // runs only on ACTION_DOWN, it happens once per gesture rather than on every
                    // move event.
                    CharSequence text = getText();
                    setText(null);
                    setText(text);
                }
            }
        }else{
            // With no selection, the cursor is placed at the end of the text. If the text is not
            // Spannable, the cast throws, the exception is ignored, and the selection is left as
            // it was.
            try {
                Selection.setSelection((Spannable)getText(), getText().length());
            }catch (Exception e){}
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * 用于检测String状态的解析监听器
     */
    public interface OnEllipsisListener {

        /**
         * 解析状态回调
         *
         * @param isEllipsize 是否需要显示"…"
         * @param offset      偏移数
         */
        void onEllipsis(TextView textView, boolean isEllipsize, int offset);

    }

}
