/*
 * Draws a row of rounded boxes, one per allowed character, and shows the characters typed into a
 * centered child EditText inside them. The EditText takes the real input; its own text and
 * background are invisible, and its native cursor is tinted with the box fill color.
 * afterTextChanged copies its content into charArray and selectIndex, and dispatchDraw paints
 * boxes, characters and a drawn cursor over it. Boxes must be drawn first because that step fills
 * rectfCache, which the text and cursor steps read. While the view is attached, a TimerHandler
 * flips cursor visibility every 700 ms, and focus changes also set it.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * 所有动态绑定尺寸的单位都是像素px
 */
public class RoundRectInputEditText extends RelativeLayout implements TextWatcher {
    /**
     * 格子数目
     */
    private int textNum;
    /**
     * 圆角半径
     */
    private int radius;
    /**
     * 边框宽度
     */
    private int strokeWidth;
    /**
     * 边框颜色
     */
    private int strokeColor;
    /**
     * 矩形背景色
     */
    private int rectBackground;
    /**
     * 格子宽度
     */
    private int rectWidth;
    /**
     * 格子高度
     */
    private int rectHeight;
    /**
     * 格子之间的间距
     */
    private int rectMargin;
    /**
     * 光标颜色
     */
    private int corsorColor;
    /**
     * 光标的高度
     */
    private int cursorHeight;
    /**
     * 光标的宽度
     */
    private int cursorWidth;
    /**
     * 光标是否可见
     */
    private boolean corsorVisiable = false;

    /**
     * Read by TimerHandler so it can invert the current blink state.
     */
    public boolean isCorsorVisiable() {
        return corsorVisiable;
    }

    /**
     * Flipped by TimerHandler every 700 ms and forced by focus changes; drawCursor draws nothing
     * while it is false.
     */
    public void setCorsorVisiable(boolean visiable) {
        this.corsorVisiable = visiable;
    }

    /**
     * 输入框
     */
    private AppCompatEditText editText;

    /**
     * 画笔
     */
    private Paint mPaint;

    /**
     * 格子中的文字大小
     */
    private int textSize;
    /**
     * 格子中的文字颜色
     */
    private int textColor;
    /**
     * 是否使用粗体
     */
    private boolean textStyle;
    /**
     * Size of this layout as stored by onSizeChanged; drawRoundRect centers the boxes in it, so
     * both are 0 until the first layout pass.
     */
    private int width;
    private int height;
    /**
     * 已输入的字符
     */
    private char[] charArray;
    /**
     * 记录每一格的矩形对象
     */
    private RectF[] rectfCache;

    /**
     * 在光标所在格子的中间绘制光标
     */
    private void drawCursor(Canvas canvas, Paint paint) {
        // The upper bound matters: once every box is filled, afterTextChanged sets selectIndex to
        // textNum, so no cursor is drawn, and -1 means the EditText has no focus.
        if (selectIndex >= 0 && selectIndex < textNum && corsorVisiable) {
            paint.setColor(corsorColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(cursorWidth);
            RectF rectf = rectfCache[selectIndex];
            // Vertical line at the box's horizontal middle, cursorHeight long and centered
            // vertically: for a box 100 px tall and a cursor 60 px long, it runs from top+20 to
            // bottom-20.
            canvas.drawLine(rectf.left + rectf.width() / 2, rectf.top + (rectf.height() - cursorHeight) / 2, rectf.left + (rectf.width()) / 2, rectf.bottom - (rectf.height() - cursorHeight) / 2, paint);
        }
    }

    /**
     * 记录变量光标在第几个
     */
    private int selectIndex = -1;

    /**
     * Draws each character of charArray centered in the box with the same index; the LengthFilter
     * on editText keeps the text at most textNum long, so indexes stay inside rectfCache. Nothing
     * is drawn when charArray is null or empty.
     */
    private void drawTextOrHint(Canvas canvas, Paint paint) {
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        if (charArray != null && charArray.length != 0) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            if (textStyle) {//使用粗体
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }
            for (int i = 0; i < charArray.length; i++) {
                // Each character is measured and drawn as its own one-character string so that it
                // lands in its own box.
                String str = new String(new char[]{charArray[i]});
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                float textlen = paint.measureText(str);
                RectF rectF = rectfCache[i];
                //先确定文字中心
                float textCenterPoint = rectF.left + rectF.width() / 2;
                RectF a = new RectF(textCenterPoint, rectF.top, textCenterPoint + textlen, rectF.bottom);
                // Baseline that centers the glyph vertically: with box top 10, bottom 110, font
                // top -40 and font bottom 10, (110+10-10+40)/2 = 75, so the glyph spans 35 to 85
                // and its middle, 60, matches the box's middle.
                int baseline = (int) ((a.bottom + a.top - fontMetrics.bottom - fontMetrics.top) / 2);
                // Align.CENTER makes textCenterPoint the horizontal middle of the glyph.
                canvas.drawText(str, textCenterPoint, baseline, paint);
            }
        }
    }

    private String hint = "";
    private int dashSelectedColor = 0XFFFD8420;
    private int dashGap;
    private int dashWidth;
    private int hintColor;
    private int dashColor;
    private int hintSize;
    private static final int dashSize = 1;

    public RoundRectInputEditText(Context context) {
        this(context, null);
    }

    public RoundRectInputEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here: init reads the attributes and adds the child EditText, and then
     * the blink timer starts with its first tick after 700 ms.
     */
    public RoundRectInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        //启动光标闪烁
        handler = new TimerHandler(this);
        handler.sendEmptyMessageDelayed(1, 700);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Size attributes come back in pixels, and the TypedArray is recycled once all values are
        // read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundRectInputEdittext, defStyleAttr, 0);
        textNum = array.getInteger(R.styleable.RoundRectInputEdittext_textNum, 4);//默认4个格子
        radius = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_radius, 0);
        strokeWidth = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_strokeWidth, 0);
        strokeColor = array.getColor(R.styleable.RoundRectInputEdittext_strokeColor, 0);

        // 0XFFFFFF has a zero alpha byte, so without a rectBackground attribute the box fill is
        // transparent.
        rectBackground = array.getColor(R.styleable.RoundRectInputEdittext_rectBackground, 0XFFFFFF);
        rectWidth = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_rectWidth, 0);
        rectHeight = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_rectHeight, 0);
        rectMargin = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_rectMargin, 0);
        corsorColor = array.getColor(R.styleable.RoundRectInputEdittext_corsorColor, 0);

        textSize = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_tSize, dp2px(context, 17));
        // Any nonzero tStyle value selects the bold typeface in drawTextOrHint.
        textStyle = array.getInteger(R.styleable.RoundRectInputEdittext_tStyle, 0) != 0 ? true : false;
        //hint精细化配置
        hintSize = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_hintSize, dp2px(context, 17));
        dashWidth = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_dashWidth, dp2px(context, 40));
        dashGap = array.getDimensionPixelSize(R.styleable.RoundRectInputEdittext_dashGap, dp2px(context, 10));
        hintColor = array.getColor(R.styleable.RoundRectInputEdittext_hintColor, Color.LTGRAY);
        dashColor = array.getColor(R.styleable.RoundRectInputEdittext_dashColor, Color.LTGRAY);
        dashSelectedColor = array.getColor(R.styleable.RoundRectInputEdittext_dashSelectedColor, 0XFFFD8420);

        hint = array.getString(R.styleable.RoundRectInputEdittext_hint);
        textColor = array.getColor(R.styleable.RoundRectInputEdittext_tColor, 0XFF666666);

        array.recycle();

        // Inflated without a parent and attached below by addView with its own layout params.
        editText = (AppCompatEditText) LayoutInflater.from(context).inflate(R.layout.layout_round_rect_edittext, null);//设置透明颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundColor(0x00000000);
        }
        // The alpha here is zero too, so the EditText's own characters never show; only those
        // drawn by drawTextOrHint are visible.
        editText.setTextColor(0XFFFFFF);
        editText.setTextSize(rectWidth);
        // Caps input at one character per box; indexing charArray into rectfCache depends on this
        // limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textNum)});
        // Numeric input; the signed flag also admits a minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        editText.setFocusable(true);

        // Tints the native cursor with the box fill color through reflection, so it blends with
        // the box while the drawn cursor stays visible.
        setCursorDrawableColor(editText, rectBackground);//设置光标颜色
        editText.addTextChangedListener(this);

        // Focus drives the drawn cursor: losing focus hides it and clears selectIndex, and gaining
        // focus places it at the EditText's selection start.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    selectIndex = -1;
                    corsorVisiable = false;
                } else {
                    selectIndex = editText.getSelectionStart();
                    corsorVisiable = true;
                }
                invalidate();
            }
        });

        // Its entries stay null until the first drawRoundRect pass fills them, and each draw pass
        // replaces them.
        rectfCache = new RectF[textNum];
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Width of all boxes plus the gaps between them: 4 boxes of 80 px with 10 px gaps give 350
        // px, so the centered EditText spans exactly the drawn row.
        params.width = textNum * rectWidth + (textNum - 1) * rectMargin;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        addView(editText, params);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        // Cursor size is fixed at 20 dp by 2 dp and cannot be set through attributes.
        cursorHeight = dp2px(context, 20);
        cursorWidth = dp2px(context, 2);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Focuses the input on attach and restarts the blink timer, clearing pending messages
        // first so that two blink loops never run at once.
        editText.requestFocus();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 700);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the boxes over the children, and drawRoundRect must come before
        // the other two calls because it fills rectfCache.
        super.dispatchDraw(canvas);
        drawRoundRect(canvas, mPaint);
        drawTextOrHint(canvas, mPaint);
        drawCursor(canvas, mPaint);
    }

    /**
     * Recomputes every box rectangle from the current width and height and draws each one as a
     * filled rounded rect followed by a stroked outline.
     */
    private void drawRoundRect(Canvas canvas, Paint mPaint) {
        int widthConstant = textNum * rectWidth + (textNum - 1) * rectMargin;//矩形块的总宽度
        // Horizontal start of the centered row: with width 400 and a row of 350, offsetX is 25, so
        // box 1 spans 115 to 195.
        int offsetX = (width - widthConstant) / 2;
        for (int i = 0; i < textNum; i++) {
            mPaint.setColor(rectBackground);
            mPaint.setStyle(Paint.Style.FILL);
            float left = offsetX + i * 1f * (rectWidth + rectMargin);
            // top and bottom center each box vertically in the layout height.
            float top = (height - rectHeight) * 1f / 2;
            float right = offsetX + (i + 1) * rectWidth + i * rectMargin;
            float bottom = (height + rectHeight) * 1f / 2;
            RectF temp = new RectF(left, top, right, bottom);
            rectfCache[i] = temp;
            canvas.drawRoundRect(temp, radius, radius, mPaint);

            // The paint is shared, so its color, stroke width and style are reset for the outline
            // after the fill.
            mPaint.setColor(strokeColor);// 设置颜色
            mPaint.setStrokeWidth(strokeWidth);// 边框厚度设置
            mPaint.setStyle(Paint.Style.STROKE);// 设置为空心矩形
            canvas.drawRoundRect(temp, radius, radius, mPaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // drawRoundRect reads these stored values instead of asking for the size on each draw.
        height = h;
        width = w;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        if (!TextUtils.isEmpty(str)) {
            charArray = str.toCharArray();
            // Keeps the selection after the last character while boxes remain: with 4 boxes and
            // the text "12", the selection and selectIndex both become 2, so the cursor sits in
            // the third box.
            if (charArray.length < textNum) {// 如果输入文字数目小于格子数，始终将光标指向最后一个输入字符的后方
                editText.setSelection(charArray.length);
            }
            // When all boxes are full, selectIndex equals textNum, which drawCursor treats as out
            // of range.
            selectIndex = charArray.length;
        } else {
            // Empty text clears charArray and moves both the selection and the drawn cursor back
            // to the first box.
            charArray = null;
            editText.setSelection(0); // 如果输入文字为空，光标会指向第一个格子上
            selectIndex = 0;
        }
        invalidate();
    }

    private WeakReference<Observer<CharSequence>> mTextWatcher;

    /**
     * Throttle window, in seconds, used by setTextWatcher.
     */
    private int textChangeWacthTime = 1;

    /**
     * 订阅输入信息
     */
    public void setTextWatcher(Observer<CharSequence> textWatcher) {
        mTextWatcher = new WeakReference<Observer<CharSequence>>(textWatcher);
        if (textWatcher != null) {
            // Emits the latest text from each one-second window and delivers it on the main
            // thread; each call adds a new subscription to the EditText's text changes.
            RxTextView.textChanges(editText).throttleLast(textChangeWacthTime, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(textWatcher);
        }
    }

    private TimerHandler handler;

    private int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest whole dp.
        return (int) (pxValue / scale + 0.5f);
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 3, 17 dp gives
        // 51.5, stored as 51.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Text set here still passes the EditText's length filter and triggers afterTextChanged, which
     * updates the drawn boxes.
     */
    public void setText(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public String getText() {
        // Falls back to an empty string when no EditText exists.
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press anywhere on the layout moves focus to the inner EditText, and the focus listener
        // then shows the drawn cursor.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (editText != null) {
                editText.requestFocus();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop so that no pending message fires after detach.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Blink timer: each message flips cursor visibility, requests a redraw and schedules the next
     * message 700 ms later, holding the view only through a weak reference.
     */
    static class TimerHandler extends Handler {
        private WeakReference<RoundRectInputEditText> roundRectInputEditTextWeakReference;

        private TimerHandler(RoundRectInputEditText view) {
            this.roundRectInputEditTextWeakReference = new WeakReference<RoundRectInputEditText>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RoundRectInputEditText view = roundRectInputEditTextWeakReference.get();
            // Once the view has been collected, no further message is sent, so the loop ends.
            if (view != null) {
                view.setCorsorVisiable(!view.isCorsorVisiable());
                view.postInvalidate();
                sendEmptyMessageDelayed(1, 700);
            }
        }
    }

    /**
     * 通过反射设置输入框光标颜色
     */
    public static void setCursorDrawableColor(EditText editText, int mCursorColor) {
        // Works on internal TextView and Editor fields: it reads the cursor drawable resource id
        // and then replaces the editor's cursor drawables with tinted copies.
        try {
            Field fCursorDrawableRes =
                    TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Class<?> clazz = editor.getClass();
            try {
                Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                fCursorDrawable.setAccessible(true);
                // Two copies of the resource, each tinted with SRC_IN so the drawable keeps its
                // shape and takes mCursorColor.
                Drawable[] drawables = new Drawable[2];
                drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                drawables[0].setColorFilter(mCursorColor, PorterDuff.Mode.SRC_IN);
                drawables[1].setColorFilter(mCursorColor, PorterDuff.Mode.SRC_IN);
                fCursorDrawable.set(editor, drawables);
            } catch (Exception ignored) {
                //没有 mCursorDrawable 字段时改用 mDrawableForCursor
                Field fCursorDrawable = clazz.getDeclaredField("mDrawableForCursor");
                fCursorDrawable.setAccessible(true);
                // Unlike the first branch, this sets a single solid ColorDrawable instead of a
                // tinted copy of the resource.
                fCursorDrawable.set(editor, new ColorDrawable(mCursorColor));
            }

        } catch (Throwable ignored) {
            // Any failure, including a missing field, is only logged, and the cursor keeps its
            // default look.
            LogUtil.e("setCursorDrawableColor Throwable :" + ignored.getMessage());
        }
    }
}
