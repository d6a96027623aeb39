/*
 * Restricts numeric input to digits with one dot and at most two decimals, never above maxValue.
 * Each edit is simulated on a copy of the text, and the outcome is reported to an optional
 * listener.
 */
package com.evrinia.yueliao.module_base.base.util.filter;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

public class MaxValueInputFilter implements InputFilter {

    /**
     * Stays 0 until setMaxValue is called, so any positive value is rejected before then.
     */
    private float maxValue;

    private OnMaxValueInputListener onMaxValueInputListener;

    /**
     * 限制输入规则
     * 1、仅包含数字和一个点号
     * 2、有点号时，小数点后最多两位
     * 3、数值不能超过最大值
     * 4、0开头的数字，不允许点号以外的输入
     */
    @Override
    public CharSequence filter(CharSequence inputText, int start, int end, Spanned dest, int destStart, int destEnd) {

        SpannableStringBuilder builder = new SpannableStringBuilder(dest);
        //非空判断
        if (TextUtils.isEmpty(inputText)) {
            // A null return keeps the change as given, so deletions, which arrive as empty input,
            // pass.
            return null;
        }

        //原本输入框值
        String value = dest.toString();

        //0开头的数字，不允许点号以外的输入
        if (value.startsWith("0") && !inputText.toString().equals(".") && !value.startsWith("0.")) {
            // For example, with "0" in the field, typing "5" is dropped, while "." may follow.
            return "";
        }

        //不包含点号
        if (!value.contains(".") && inputText.toString().equals(".")) {
            return inputText;
        }

        //小数点后已有两位时，不允许在小数部分继续输入
        if (value.contains(".") && (value.indexOf(".") == value.length() - 3) && destStart > value.indexOf(".")) {
            return "";
        }

        try {
            // This throws for non-numeric input, including a second dot, so such input lands in
            // the catch and is rejected.
            Float.valueOf(inputText.toString());

            if (destStart != value.length()) {
                builder.replace(destStart, destEnd, inputText, start, end);
            } else {
                builder.append(inputText);
            }

            //最大值判断
            if (Float.valueOf(builder.toString()) > maxValue) {
                if (onMaxValueInputListener != null) {
                    onMaxValueInputListener.onBaned();
                }

                return "";
            }

            if (onMaxValueInputListener != null) {
                onMaxValueInputListener.onAllowed();
            }

            return inputText;
        } catch (Exception e) {
            if (onMaxValueInputListener != null) {
                onMaxValueInputListener.onIlegal();
            }

            return "";
        }
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setOnMaxValueInputListener(OnMaxValueInputListener onMaxValueInputListener) {
        this.onMaxValueInputListener = onMaxValueInputListener;
    }

    public interface OnMaxValueInputListener {
        void onAllowed();

        void onBaned();

        void onIlegal();
    }
}
