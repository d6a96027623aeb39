package com.evrinia.yueliao.module_base.base.webview;

import android.text.Spanned;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.SmileyParserUtil;

/**
 * Turns message text into what the text views show: smiley codes in it become their images.
 */
public class HtmlUtils {

    /**
     * The text with its smiley codes drawn as images. The flag does not change the result.
     */
    public static CharSequence transform200SpanString(String content, boolean flag) {
        return addSmileysToMessage(content, flag);
    }

    /**
     * The text with its smiley codes drawn as images; null gives "". The flag does not change the
     * result.
     */
    public static CharSequence addSmileysToMessage(String content, boolean flag) {
        if (content == null) {
            return "";
        }
        return SmileyParserUtil.getInstance(ModuleBase.getContext()).replaceSmileySpans(content);
    }

    /**
     * True when the text holds at least one smiley code.
     */
    public static boolean isMesageToSmilis(String content) {
        if (content == null) {
            return false;
        }
        CharSequence transformed = addSmileysToMessage(content, false);
        return transformed instanceof Spanned
                && ((Spanned) transformed).getSpans(0, transformed.length(), Object.class).length > 0;
    }
}
