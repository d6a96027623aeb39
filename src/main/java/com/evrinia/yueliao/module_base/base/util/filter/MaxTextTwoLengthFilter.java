/*
 * Limits text to a weighted length, where chars below 128 count one and others two. The existing
 * text is counted first, then the incoming text is counted on top of it.
 */
package com.evrinia.yueliao.module_base.base.util.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class MaxTextTwoLengthFilter implements InputFilter {

    private int mMaxLength;

    public MaxTextTwoLengthFilter(int maxLength) {
        mMaxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //获取char中的字节长度
        int count = 0, index = 0, length = dest.length();
        while (count <= this.mMaxLength && index < length) {
            char c = dest.charAt(index++);
            if (c < 128) {
                ++count;
            } else {
                count += 2;
            }
        }

        // The existing text is already over the limit, so the prefix before the crossing char is
        // returned instead. With max 4, "ab中文" counts 1, 2, 4, 6, so "ab中" is returned.
        if (count > this.mMaxLength) {
            return dest.subSequence(0, index - 1);
        }

        index = 0;

        //获取输入文字长度
        length = source.length();
        while (count <= this.mMaxLength && index < length) {
            char c = source.charAt(index++);
            if (c < 128) {
                ++count;
            } else {
                count += 2;
            }
        }

        if (count > this.mMaxLength) {
            --index;
        }

        // Input that would cross the limit is dropped whole. With max 4, "ab" plus "中文" reaches 6,
        // so nothing is inserted.
        if (count > this.mMaxLength) {
            return "";
        }

        String emoji = this.findEmoji(source.toString());
        return TextUtils.isEmpty(emoji) ? "" : source.subSequence(0, index);
    }

    private String findEmoji(String content) {
        return "true";
    }
}
