/*
 * Keeps one clear icon, mClearDrawable, in the end (right) compound-drawable slot and shows or
 * hides it in response to two things: text changes while the field is focused, and focus changes.
 * onTouchEvent treats a finger lift inside the icon's horizontal span as a clear request.
 * setClearIconVisible swaps only the right slot and keeps the other three compound drawables as
 * they are.
 */
package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrinia.yueliao.module_base.R;

/**
 * EditText with a clear button at its end. The button shows while the field has focus and text,
 * and a tap on it empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A right drawable set in the layout is used as the icon; otherwise the module's default
        // drawable is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_clear);
        }
        // The icon is sized to 1.2 times the text size, e.g. 42×42 px for 35 px text. Bounds must
        // be set here because setCompoundDrawables uses them as given.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without focus the icon stays hidden, even when text is set from code.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right slot means the icon is currently shown, so while it is hidden, taps in
        // that area fall through to normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            int left = right - mClearDrawable.getBounds().width();
            // Only X is checked, so any height in the right strip counts. E.g. width 300, right
            // padding 10 and icon width 42 make 248–290 the clear zone.
            if (event.getX() >= left && event.getX() <= right) {
                // Emptying the field fires onTextChanged with length 0, which hides the icon.
                setText("");
                // The lift is consumed and does not reach the EditText's own touch handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
