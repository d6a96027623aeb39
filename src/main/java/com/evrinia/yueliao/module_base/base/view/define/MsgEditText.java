package com.evrinia.yueliao.module_base.base.view.define;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.List;

/**
 * Message input whose @mentions and forward names are MyImageSpan spans: each one carries a user
 * id, is drawn as one piece, and is removed whole when any of its characters is deleted. Paste
 * from the text menu is reported to the listeners.
 */
public class MsgEditText extends AppCompatEditText {

    private static final int SPAN_COLOR = 0xFF40C4FF;

    private OnPasteCallBack mOnPasteCallBack;
    private onClickClipboard mOnClickClipboard;
    private boolean isRemovingSpan;

    public interface OnPasteCallBack {
        void onPaste();
    }

    public interface onClickClipboard {
        void onClick();
    }

    public MsgEditText(Context context) {
        this(context, null);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeBrokenSpans(s);
            }
        });
    }

    public void setOnPasteCallBack(OnPasteCallBack onPasteCallBack) {
        mOnPasteCallBack = onPasteCallBack;
    }

    public void setOnClickClipboard(onClickClipboard clickClipboard) {
        mOnClickClipboard = clickClipboard;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            if (mOnPasteCallBack != null) {
                mOnPasteCallBack.onPaste();
            }
            if (mOnClickClipboard != null) {
                mOnClickClipboard.onClick();
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Inserts showText at the cursor as one mention of userId.
     */
    public void addSpan(String showText, String userId) {
        Editable editable = getText();
        int start = Math.max(getSelectionStart(), 0);
        editable.insert(start, showText);
        editable.setSpan(createSpan(showText, userId), start, start + showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Sets a saved draft and marks its mentions again: the n-th "@" word (up to and with the
     * space after it) becomes the mention of the n-th id. groupJid is the group the draft
     * belongs to.
     */
    public void addSpan(String text, String groupJid, List<String> userIds) {
        setText(text);
        Editable editable = getText();
        String content = editable.toString();
        int from = 0;
        for (String userId : userIds) {
            int start = content.indexOf('@', from);
            if (start < 0) {
                break;
            }
            int space = content.indexOf(' ', start);
            int end = space < 0 ? content.length() : space + 1;
            String showText = content.substring(start, end);
            editable.setSpan(createSpan(showText, userId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
        setSelection(editable.length());
    }

    /**
     * Appends "@name:" as the name of a user in a forward chain.
     */
    public void addForwardSpan(String showText, String userId) {
        String text = "@" + showText + ":";
        Editable editable = getText();
        int start = editable.length();
        editable.append(text);
        editable.setSpan(createSpan(text, userId), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private MyImageSpan createSpan(String showText, String userId) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setColor(SPAN_COLOR);
        return new MyImageSpan(new TextDrawable(showText, paint), showText, userId);
    }

    /**
     * A span whose characters no longer read as its text lost some of them: the rest goes too.
     */
    private void removeBrokenSpans(Editable s) {
        if (isRemovingSpan) {
            return;
        }
        isRemovingSpan = true;
        MyImageSpan[] spans = s.getSpans(0, s.length(), MyImageSpan.class);
        for (MyImageSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            if (start < 0 || end < start) {
                continue;
            }
            if (!s.subSequence(start, end).toString().equals(span.getShowText())) {
                s.removeSpan(span);
                s.delete(start, end);
            }
        }
        isRemovingSpan = false;
    }

    /**
     * A mention or forward name: the text it stands on and the user it names.
     */
    public static class MyImageSpan extends ImageSpan {
        private final String showText;
        private final String userid;

        public MyImageSpan(Drawable drawable, String showText, String userid) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.showText = showText;
            this.userid = userid;
        }

        public String getShowText() {
            return showText;
        }

        public String getUserid() {
            return userid;
        }
    }

    /**
     * Draws a text in one line, as big as the text.
     */
    private static class TextDrawable extends Drawable {
        private final String mText;
        private final Paint mPaint;
        private final int mBaseline;

        TextDrawable(String text, Paint paint) {
            mText = text;
            mPaint = paint;
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            mBaseline = -metrics.ascent;
            setBounds(0, 0, (int) Math.ceil(paint.measureText(text)), metrics.descent - metrics.ascent);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawText(mText, 0, mBaseline, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
