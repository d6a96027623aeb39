package com.evrinia.yueliao.module_base.base.util.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class MaxTextOneLengthFilter implements InputFilter {
    private int mMaxLength;

    public MaxTextOneLengthFilter(int maxLength) {
        this.mMaxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dest.length() > this.mMaxLength) {
            return dest.subSequence(0, this.mMaxLength);
        } else {
            int keepLength;
            if (dest.length() - (dend - dstart) + source.length() <= this.mMaxLength) {
                keepLength = source.length();
            } else {
                keepLength = this.mMaxLength - (dest.length() - (dend - dstart));
            }

            // 含表情（代理对）且超长时整体丢弃，避免截断半个字符
            if (this.findEmoji(source.toString()) && dest.length() - (dend - dstart) + source.length() > this.mMaxLength) {
                return "";
            } else {
                return source.subSequence(0, keepLength);
            }
        }
    }

    boolean findEmoji(String content) {
        return Pattern.compile("[^\\u0000-\\uFFFF]").matcher(content).find();
    }

}
