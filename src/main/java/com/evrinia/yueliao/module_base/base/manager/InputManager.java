/*
 * Handles backspace in the chat input so that an emoji drawn as an ImageSpan is removed whole
 * rather than character by character.
 */
package com.evrinia.yueliao.module_base.base.manager;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;

/**
 * 输入框辅助
 */
public class InputManager {

    private InputManager() {
    }

    /**
     * 删除光标前的一个字符；光标前是表情（ImageSpan）时整个表情一起删除
     */
    public static void backSpaceChatEdit(EditText editText) {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        if (text == null || end <= 0) {
            return;
        }
        // Steps back one code point so a surrogate pair goes together; a span ending at the cursor
        // widens the range to the span's start.
        int start = Character.offsetByCodePoints(text, end, -1);
        ImageSpan[] spans = text.getSpans(end - 1, end, ImageSpan.class);
        for (ImageSpan span : spans) {
            if (text.getSpanEnd(span) == end) {
                start = Math.min(start, text.getSpanStart(span));
            }
        }
        text.delete(start, end);
    }
}
