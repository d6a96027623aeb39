/*
 * Builds a digit-only PIN field: a near-invisible AppCompatEditText fills this layout and takes
 * the input, while this view paints a rounded box of textNum cells with one dot per digit. Each
 * edit reaches afterTextChanged, which updates charArray and calls invalidate, and dispatchDraw
 * then paints the box and the dots. dispatchDraw does not call super, so the child field is never
 * drawn. The box height comes from the rect_h attribute, but the dots are centred on the view's
 * measured height. getText, setText and setTextWatcher all act on the inner field.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

public class PasswordInputEditText extends RelativeLayout implements TextWatcher {
    /**
     * Six dp, converted to pixels once at init.
     */
    int dotRadius;
    Paint mPaint;

    private int height;
    private int width;

    private EditText editText;

    /**
     * Holds the current digits and is null when the field is empty; its length sets how many dots
     * are drawn.
     */
    private char[] charArray = null;

    /**
     * Both the number of cells and the maximum input length, defaulting to 6.
     */
    private int textNum;
    private int radius;
    private int strokeWidth;
    private int strokeColor;
    private int background;
    /**
     * Height of the drawn box in pixels; if the attribute is left out it is 0 and the box gets no
     * height.
     */
    private int rect_h;

    private WeakReference<Observer<CharSequence>> mTextWatcher;

    private int textChangeWacthTime = 1;

    /**
     * -1 while unfocused, otherwise the caret position or the digit count.
     */
    private int selectIndex;

    public PasswordInputEditText(Context context) {
        this(context, null);
    }

    public PasswordInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordInputEdittext, defStyleAttr, 0);
        textNum = ta.getInteger(R.styleable.PasswordInputEdittext_length, 6);
        radius = ta.getDimensionPixelSize(R.styleable.PasswordInputEdittext_corner_radius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.PasswordInputEdittext_stroke_width, 0);
        strokeColor = ta.getColor(R.styleable.PasswordInputEdittext_stroke_color, 0xFFE9E9E9);
        background = ta.getColor(R.styleable.PasswordInputEdittext_rect_bg, 0xFFFFFFFF);
        rect_h = ta.getDimensionPixelSize(R.styleable.PasswordInputEdittext_rect_h, 0);
        // Recycling returns the TypedArray to the framework, so it must come after the last
        // attribute read.
        ta.recycle();

        dotRadius = ScreenUtil.dp2px(context, 6.0f);

        editText = new AppCompatEditText(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundColor(Color.WHITE);

        }
        // 输入的文字本身透明，只显示绘制的圆点
        editText.setTextColor(0xffffff);
        // A tiny size together with the transparent colour keeps the real glyphs from showing.
        editText.setTextSize(0.1f);
        // Capping input at textNum means the dots can never outnumber the cells.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textNum)});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editText.setFocusable(true);
        // Consuming the long click suppresses the selection and paste menu.
        editText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        editText.addTextChangedListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    selectIndex = -1;
                } else {
                    selectIndex = editText.getSelectionStart();
                }
                invalidate();
            }
        });

        // Filling the parent lets a tap anywhere on the box focus the field.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(editText, lp);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawStroke(canvas, mPaint);
        drawPassword(canvas, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    private void drawStroke(Canvas canvas, Paint paint) {

        //画圆角框
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        //描边颜色
        mPaint.setColor(strokeColor);
        // The border is inset by strokeWidth so the stroke is not clipped at the view edge.
        RectF rect = new RectF(strokeWidth, strokeWidth, width - strokeWidth, rect_h - strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);
        //圆角框内部着色
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(background);
        // The fill is inset twice as far, so it stays inside the border.
        RectF rect2 = new RectF(strokeWidth * 2, strokeWidth * 2, width - strokeWidth * 2, rect_h - strokeWidth * 2);
        canvas.drawRoundRect(rect2, radius, radius, paint);
        //画内部矩形分隔线
        mPaint.setColor(strokeColor);
        for (int i = 1; i < textNum; i++) {
            // Example: width 600 and textNum 6 put dividers at x = 100, 200, 300, 400 and 500.
            float startx = ((float) width) * 1 / textNum * i;
            canvas.drawLine(startx, strokeWidth * 2, startx, rect_h - strokeWidth * 2, paint);

        }
    }

    private void drawPassword(Canvas canvas, Paint paint) {

        if (charArray == null || charArray.length == 0) {
            return;
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();
        for (int i = 0; i < charArray.length; i++) {
            // Each dot is centred in its cell: with width 600 and textNum 6, digit 0 is centred at
            // 100 - 50 = 50, and left is 50 minus dotRadius.
            rectF.left = (float) width * 1 / textNum * (i + 1) - (float) width * 1 / textNum / 2 - dotRadius;
            // Vertical centring uses the view height, not rect_h.
            rectF.top = (float) height * 1 / 2 - dotRadius;
            rectF.right = rectF.left + dotRadius * 2;
            rectF.bottom = rectF.top + dotRadius * 2;
            canvas.drawOval(rectF, paint);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }


    @Override
    public void afterTextChanged(Editable editable) {

        String string = editable.toString();
        if (!TextUtils.isEmpty(string)) {
            charArray = string.toCharArray();
            // Keeps the caret at the end while cells remain, so new digits always append.
            if (charArray.length < textNum) {
                editText.setSelection(charArray.length);
            }
            selectIndex = charArray.length;
        } else {
            // Clearing charArray makes drawPassword return early, so no dots are drawn.
            charArray = null;
            editText.setSelection(0);
            selectIndex = 0;
        }
        invalidate();
    }

    public void setTextWatcher(Observer<CharSequence> watcher) {
        // The observer is held here only weakly; the Rx subscription itself receives the text
        // changes, beginning with the current text on subscribe.
        mTextWatcher = new WeakReference<>(watcher);
        if (watcher != null) {
            RxTextView.textChanges(editText).observeOn(AndroidSchedulers.mainThread()).subscribeWith(watcher);
        }
    }

    public String getText() {

        // Only true if init has not yet created the field.
        if (editText == null) {
            return null;
        }
        return editText.getText().toString();
    }


    public void setText(String text) {
        if (editText == null) {
            return;
        }

        // Empty input clears the dots and selection here, before setText triggers
        // afterTextChanged.
        if (TextUtils.isEmpty(text)) {
            charArray = null;
            editText.setSelection(0);
            selectIndex = 0;
            invalidate();
        }
        editText.setText(text);

    }

}
