/*
 * Draws a row of boxed cells over a hidden numeric EditText and fills one cell with a dot for each
 * digit entered, for PIN-style password entry. initAttributes reads the size, colour and length
 * attributes and adds the EditText, whose text is made invisible so only this view's drawing
 * shows. Each edit reaches afterTextChanged, which copies the text into passwordChars and
 * invalidates, and dispatchDraw then paints the borders, separators and dots. Callers register an
 * RxJava Observer through setTextWatcher to receive text changes, and the dots update only once
 * one has been registered.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.sk.weichat.R;
import com.sk.weichat.util.DensityUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

public class PasswordInputEditText extends RelativeLayout implements TextWatcher {


    /**
     * Held weakly; afterTextChanged updates the dots only while this reference is set and its
     * observer is still reachable.
     */
    private WeakReference<Observer<CharSequence>> textObserver;

    /**
     * 输入框宽
     */
    private int viewWidth;
    /**
     * 输入框高
     */
    private int viewHeight;
    /**
     * 输入后密码圆点半径
     */
    int dotRadius;
    /**
     * 边框颜色
     */
    private int borderColor;

    /**
     * 内容填充颜色
     */
    private int fillColor;

    /**
     * 外边框宽度
     */
    private int strokeWidth;

    /**
     * 边框圆角大小
     */
    private int cornerRadius;

    /**
     * 内边距
     */
    private int paddingSize;

    /**
     * 最大长度
     */
    private int maxLength;

    /**
     * 光标位置
     */
    private int cursorPosition;

    private EditText inputEditText;

    Paint paint;

    /**
     * Digits currently entered; null when empty, and its length is the number of dots drawn.
     */
    private char[] passwordChars = null;

    private int defaultCount = 1;


    public PasswordInputEditText(Context context) {
        this(context, null);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInputEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * 获取属性
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Attributes are read by position in the styleable array, with defaults of 6 cells and
        // zero corner radius, stroke and padding.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.PasswordInputEdittext, defStyle, 0);
        maxLength = attributes.getInteger(2, 6);
        cornerRadius = attributes.getDimensionPixelSize(1, 0);
        strokeWidth = attributes.getDimensionPixelSize(7, 0);
        borderColor = attributes.getColor(6, 0xE9E9E9);
        fillColor = attributes.getColor(3, 0xFFFFFF);
        paddingSize = attributes.getDimensionPixelSize(4, 0);
        attributes.recycle();

        dotRadius = DensityUtil.dp2px(context, 6f);

        //添加默认输入框
        inputEditText = new AppCompatEditText(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            inputEditText.setBackground(null);
        } else {
            inputEditText.setBackgroundColor(Color.WHITE);
        }
        //透明 只用来输入、
        inputEditText.setTextColor(0xFFFFFF);
        //字体大小设置为0.1
        inputEditText.setTextSize(0.1f);
        // Caps input at maxLength digits and allows only 0-9, so the cell count and the number of
        // dots stay in step.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        inputEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        inputEditText.setFocusable(true);
        // Returning true consumes long presses, so the EditText's own long-press handling does not
        // run.
        inputEditText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // -1 marks no focus; with focus, the value follows the selection start.
                if(!hasFocus){
                    cursorPosition = -1;
                }else{
                    cursorPosition = inputEditText.getSelectionStart();
                }
                PasswordInputEditText.this.invalidate();
            }
        });
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(inputEditText, layoutParams);

        paint = new Paint();
        paint.setAntiAlias(true);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // There is no call to super, so the child EditText is never drawn; the cells and dots are
        // the whole visible output.
        drawBorders(canvas, paint);
        drawDots(canvas,paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for the draw methods, which size the cells from viewWidth and centre the dots on
        // viewHeight.
        this.viewHeight = h;
        this.viewWidth = w;
    }

    /**
     * 画边框
     */
    private void drawBorders(Canvas canvas, Paint paint) {
        //画外边框
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        // The box spans the full width, but its vertical extent runs from strokeWidth to
        // paddingSize, so the drawn height follows the padding attribute rather than the view
        // height.
        RectF rectF = new RectF(strokeWidth, strokeWidth, viewWidth - strokeWidth, paddingSize - strokeWidth);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        //画内填充
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // The fill is inset by a second stroke width so the border ring stays visible around it.
        RectF rect = new RectF(strokeWidth * 2, strokeWidth * 2, viewWidth - strokeWidth * 2, paddingSize - strokeWidth * 2);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        //画分隔线
        paint.setColor(borderColor);
        // maxLength cells need maxLength - 1 separators; with width 600 and maxLength 6 they fall
        // at x = 100, 200, 300, 400 and 500.
        for (int i = 1; i < maxLength; i++) {
            float startX = viewWidth * 1.0f / maxLength * i;
            canvas.drawLine(startX, strokeWidth * 2, startX, paddingSize - strokeWidth * 2, paint);
        }

    }


    private void drawDots(Canvas canvas, Paint paint) {

        if(passwordChars == null || passwordChars.length == 0){
            return;
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        //绘制圆点
        RectF rectF = new RectF();
        for(int i =0;i < passwordChars.length;i++){
            int w = viewWidth;
            // Centres dot i in cell i: the cell's right edge minus half a cell gives the centre,
            // and minus the radius gives the left edge. With width 600, maxLength 6 and radius r,
            // dot 0 starts at 50 - r and dot 2 at 250 - r.
            rectF.left = w*1f/maxLength*(i+1) - viewWidth*1f/maxLength/2 - dotRadius;
            rectF.top = viewHeight*1f/2 - dotRadius;
            rectF.right = rectF.left + dotRadius*2;
            rectF.bottom = rectF.top + dotRadius*2;
            canvas.drawOval(rectF,paint);
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        Log.e("jdoe","afterTextChanged:" + editable.length());
        if(textObserver != null && textObserver.get() != null){
            String text = editable.toString();

            if(!TextUtils.isEmpty(text)){
                // Keeps the caret at the end of the text while cells remain; at full length the
                // selection is left as it is.
                passwordChars = text.toCharArray();

                if(passwordChars.length < maxLength){
                    inputEditText.setSelection(passwordChars.length);
                }
                cursorPosition = passwordChars.length;
            }else{
                Log.e("jdoe","afterTextChanged:isEmpty");
                passwordChars = null;
                inputEditText.setSelection(0);
                cursorPosition = 0;
            }
            invalidate();
        }
    }

    /**
     * Subscribes the observer to RxBinding text changes on the main thread; a null observer turns
     * off dot updates without subscribing anything.
     */
    public void setTextWatcher(Observer<CharSequence> observer){
        textObserver = new WeakReference<>(observer);

        if(observer != null ){
            RxTextView.textChanges(inputEditText).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }

    }

    public String getText(){
        if(inputEditText == null){
            return null;
        }
        return inputEditText.getText().toString();
    }

    public void setText(String text){
        if(inputEditText == null){
            return;
        }
        // Clears the dots directly for empty text, since afterTextChanged redraws only when an
        // observer is registered; the field is then set either way.
        if(TextUtils.isEmpty(text)){
            passwordChars = null;
            inputEditText.setSelection(0);
            cursorPosition = 0;
            invalidate();
        }
        inputEditText.setText(text);
    }
}
