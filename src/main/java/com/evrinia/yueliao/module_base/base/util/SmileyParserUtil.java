/*
 * Turns bracketed emoji names in text into inline images by looking up a drawable resource of the
 * same name at run time, and maps gif emoji names to drawable ids the same way. One lazily created
 * instance holds the application context, while the static Gifs helper uses ModuleBase's context
 * instead. Both paths go through drawableId, where 0 means no such resource exists.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：表情与 gif 表情按名称对应应用里同名的图片资源，
 * 例如 "[smile]" 对应 drawable "smile"，gif 表情 "wave.gif" 对应 drawable "wave"。
 */
public class SmileyParserUtil {

    private static SmileyParserUtil sInstance;
    private final Context mContext;
    /**
     * Captures a name with no brackets inside. For "[[a]]" the match is "[a]" with the name "a",
     * and the outer brackets stay as text.
     */
    private final Pattern mPattern = Pattern.compile("\\[([^\\[\\]]+)\\]");

    private SmileyParserUtil(Context context) {
        // The application context is kept so that the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot create two instances. The context from the first
     * call is the one kept.
     */
    public static synchronized SmileyParserUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SmileyParserUtil(context);
        }
        return sInstance;
    }

    /**
     * 将文字中的表情文字替换为图片；没有对应图片的文字保持不变
     */
    public CharSequence replaceSmileySpans(CharSequence text) {
        // Null or empty input returns a plain empty string, not a Spannable.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        // Every image is an 18dp square, whatever the drawable's own size.
        int size = DisplayUtil.dip2px(mContext, 18.0F);
        while (matcher.find()) {
            int resId = drawableId(mContext, matcher.group(1));
            // getIdentifier returns 0 when no drawable of that name exists.
            if (resId == 0) {
                continue;
            }
            Drawable drawable = mContext.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            // The span covers the brackets too, so the whole "[name]" is drawn as one image while
            // the underlying text is unchanged.
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static int drawableId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * gif 表情
     */
    public static class Gifs {

        /**
         * gif 表情名对应的图片资源，没有时返回 -1
         */
        public static int textMapId(String text) {
            Context context = ModuleBase.getContext();
            if (context == null || TextUtils.isEmpty(text)) {
                return -1;
            }
            String name = text;
            // Only the last extension is cut, and only when the dot is not the first char:
            // "wave.gif" gives "wave", while ".gif" stays ".gif".
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            int resId = drawableId(context, name);
            // A lookup result of 0 is mapped to -1, so callers test the single sentinel named in
            // the method's comment.
            return resId == 0 ? -1 : resId;
        }
    }
}
