/*
 * Caps an input's text at mMaxLength characters by trimming each edit to the room that is left,
 * and calls the listener whenever an edit would go over.
 */
package com.evrinia.yueliao.module_im.chat.emoji;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入框的文字长度：超过上限的部分不能输入，并通知监听者。
 * 表情以"[name]"的文字形式计入长度，截断时不会把一个表情截成两半。
 */
public class EmojiInputFilter implements InputFilter {
    private final int mMaxLength;
    private final OnLengthChangeListener mListener;

    public EmojiInputFilter(Context context, int maxLength, OnLengthChangeListener listener) {
        mMaxLength = maxLength;
        mListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left once the replaced range is freed: for example, max 10 with 8 characters
        // already there and a pure insert (dstart == dend) gives keep 2.
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            // 没有超过上限，原样输入
            return null;
        }
        if (mListener != null) {
            mListener.onOverLimit();
        }
        if (keep <= 0) {
            return "";
        }
        int cut = start + keep;
        // 不截断半个表情
        int open = source.toString().lastIndexOf('[', cut - 1);
        // With keep 2, inserting "[ab]c" gives cut 2, '[' at 0 and ']' at 3, so cut moves back to
        // 0 and nothing is inserted. When no ']' follows, indexOf is -1 and the cut stays.
        if (open >= start && source.toString().indexOf(']', open) >= cut) {
            cut = open;
        }
        // 不截断代理对
        if (cut > start && Character.isHighSurrogate(source.charAt(cut - 1))) {
            cut--;
        }
        return source.subSequence(start, cut);
    }

    public interface OnLengthChangeListener {
        /**
         * 输入超过上限
         */
        void onOverLimit();
    }
}
