/*
 * Vertical index of 27 letters, A to Z and then #, drawn in equal slots over the padded height.
 * One index, choose, is shared by drawing, touch handling and searchByFirstStr. Touch sets it from
 * the finger's slot and notifies the listener, while searchByFirstStr sets it without notifying.
 * setExistMap and clearExist change which letters are drawn as present.
 */
package com.evrinia.yueliao.module_base.funtion.other.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The letter index beside a sorted list. Letters that have entries are drawn dark, the others
 * grey, and the letter of the current section is highlighted. Touching a letter reports it and
 * shows it in the text view given by setTextView while the finger is down.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Colours for present, absent and selected letters. The selected colour and bold text win over
     * the present or absent colour.
     */
    private static final int COLOR_EXIST = Color.parseColor("#333333");
    private static final int COLOR_ABSENT = Color.parseColor("#BBBBBB");
    private static final int COLOR_SELECTED = Color.parseColor("#8873FE");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> existLetters = new HashSet<>();
    /**
     * Index into LETTERS of the highlighted letter, or -1 for none.
     */
    private int choose = -1;
    private TextView textDialog;
    private OnTouchingLetterChangedListener listener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp is converted to pixels, so the letters follow the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each letter gets one 27th of the inner height. Example: with 540 px, each slot is 20 px.
        float itemHeight = (float) height / LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            if (i == choose) {
                paint.setColor(COLOR_SELECTED);
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(existLetters.contains(LETTERS[i]) ? COLOR_EXIST : COLOR_ABSENT);
                paint.setFakeBoldText(false);
            }
            // Centres the text in its slot. Ascent is negative, so subtracting half of descent
            // plus ascent moves the baseline down by about half the text height.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: inner height 540, top padding 0 and a touch at y 45 give 45/540*27 = 2.25,
        // which is slot 2, letter C. A touch slightly above the first slot truncates toward zero
        // and still gives 0. A touch past the last slot gives 27 or more and is ignored below. A
        // zero height gives -1.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (textDialog != null) {
                    // Lifting hides the large letter but keeps choose, so the highlight stays on
                    // the last touched letter.
                    textDialog.setVisibility(View.INVISIBLE);
                }
                return true;
            default:
                if (index >= 0 && index < LETTERS.length
                        && (index != choose || event.getAction() == MotionEvent.ACTION_DOWN)) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                return true;
        }
    }

    /**
     * The view that shows the touched letter in large while a letter is touched.
     */
    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    /**
     * The letters that have entries: the keys of existMap.
     */
    public void setExistMap(Map<String, ?> existMap) {
        // The old set is replaced, not merged. A null map leaves no letter present.
        existLetters.clear();
        if (existMap != null) {
            existLetters.addAll(existMap.keySet());
        }
        invalidate();
    }

    public void clearExist() {
        existLetters.clear();
        // Also drops the highlight.
        choose = -1;
        invalidate();
    }

    /**
     * Highlights the letter of the section now at the top of the list.
     */
    public void searchByFirstStr(String firstStr) {
        int index = -1;
        if (firstStr != null) {
            for (int i = 0; i < LETTERS.length; i++) {
                // Case is ignored. A string that matches no letter, or null, clears the highlight.
                if (LETTERS[i].equalsIgnoreCase(firstStr)) {
                    index = i;
                    break;
                }
            }
        }
        // Redraws only when the highlight changes, so repeated calls with the same letter cost
        // nothing.
        if (index != choose) {
            choose = index;
            invalidate();
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
