package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.evrinia.yueliao.module_base.R;

/**
 * TextView that folds a text longer than MAX_LINE lines: it shows the first lines with "…" and an
 * expand link, and the expanded text ends with a collapse link. The spans of the text are kept.
 * The fold is worked out when the view knows its width.
 */
public class SpannableFoldTextView extends AppCompatTextView {

    protected static final int MAX_LINE = 4;
    private static final String ELLIPSIS = "…";

    private CharSequence mOriginalText;
    private BufferType mBufferType;
    private boolean isExpand;
    private boolean isFoldDirty;
    private boolean isInnerSet;
    private int mLastWidth;

    public SpannableFoldTextView(Context context) {
        super(context);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The view setting its own text again (as setMovementMethod does) keeps the original.
        if (isInnerSet || (text != null && text == getText())) {
            super.setText(text, type);
            return;
        }
        mOriginalText = text;
        mBufferType = type;
        isFoldDirty = true;
        super.setText(text, type);
    }

    /**
     * true shows the whole text (with the collapse link when it is long), false folds it.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
        isFoldDirty = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (mOriginalText != null && width > 0 && (isFoldDirty || width != mLastWidth)) {
            mLastWidth = width;
            isFoldDirty = false;
            applyFold(width);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * What a tap on the expand or collapse link does: switch between the two.
     */
    protected void onTailClick() {
        setExpand(!isExpand);
    }

    protected String getExpandText() {
        return getContext().getString(R.string.fold_text_expand);
    }

    protected String getCollapseText() {
        return getContext().getString(R.string.fold_text_collapse);
    }

    private void applyFold(int width) {
        TextPaint paint = getPaint();
        Layout layout = makeLayout(mOriginalText, paint, width);
        CharSequence shown;
        if (layout.getLineCount() <= MAX_LINE) {
            shown = mOriginalText;
        } else if (isExpand) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mOriginalText);
            builder.append(" ");
            appendTail(builder, getCollapseText());
            shown = builder;
        } else {
            int end = layout.getLineEnd(MAX_LINE - 1);
            SpannableStringBuilder builder;
            do {
                builder = new SpannableStringBuilder(mOriginalText.subSequence(0, end));
                trimTrailingBreak(builder);
                builder.append(ELLIPSIS);
                appendTail(builder, getExpandText());
                end--;
            } while (end > 0 && makeLayout(builder, paint, width).getLineCount() > MAX_LINE);
            shown = builder;
        }
        isInnerSet = true;
        if (shown != mOriginalText) {
            // Set before the text: setting it afterwards would set the text again.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        super.setText(shown, mBufferType == null ? BufferType.NORMAL : mBufferType);
        isInnerSet = false;
    }

    private void trimTrailingBreak(SpannableStringBuilder builder) {
        while (builder.length() > 0 && (builder.charAt(builder.length() - 1) == '\n' || builder.charAt(builder.length() - 1) == '\r')) {
            builder.delete(builder.length() - 1, builder.length());
        }
    }

    private void appendTail(SpannableStringBuilder builder, String tail) {
        int start = builder.length();
        builder.append(tail);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onTailClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.fold_text_link));
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private Layout makeLayout(CharSequence text, TextPaint paint, int width) {
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
