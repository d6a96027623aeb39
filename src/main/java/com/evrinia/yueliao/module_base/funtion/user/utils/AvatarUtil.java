/*
 * Builds a text avatar bitmap. A Builder collects the shape, names, text colour, background and
 * size. create() paints the background as an oval or a rectangle, then draws the first character
 * of up to two non-blank names centred on it. The builder keeps its settings, so create() can be
 * called again for another bitmap with the same values.
 */
package com.evrinia.yueliao.module_base.funtion.user.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws text avatars: the first character of each name on a coloured background, for users
 * without a picture.
 */
public class AvatarUtil {

    /**
     * Shape code of a round avatar; any other code gives a square one.
     */
    public static final int SHAPE_ROUND = 51;

    public static Builder getBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int shape;
        /**
         * Starts empty, so create() without setList gives a bitmap with only the background.
         */
        private List<Object> list = new ArrayList<>();
        private int textSize = 40;
        /**
         * 0 means no colour was set, and create() then draws the text in white.
         */
        private int textColorRes;
        /**
         * Defaults to 0, which as a colour value is fully transparent, so without setTextBgColor
         * only the letters show.
         */
        private int textBgColor;
        private int width = 120;
        private int height = 120;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * The names whose first characters are drawn, at most two of them.
         */
        public Builder setList(List<Object> list) {
            this.list = list;
            return this;
        }

        /**
         * Text size in pixels.
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Text colour, as a colour resource.
         */
        public Builder setTextColor(int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        /**
         * Background colour, as a colour value.
         */
        public Builder setTextBgColor(int textBgColor) {
            this.textBgColor = textBgColor;
            return this;
        }

        public Builder setBitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Bitmap create() {
            // createBitmap rejects a width or height under 1, so the bitmap is at least 1x1, while
            // the shape below still uses the raw size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(textBgColor);
            RectF bounds = new RectF(0, 0, width, height);
            if (shape == SHAPE_ROUND) {
                canvas.drawOval(bounds, bg);
            } else {
                canvas.drawRect(bounds, bg);
            }

            StringBuilder text = new StringBuilder();
            // Takes whole code points, so a name that starts with an emoji or another surrogate
            // pair is not cut in half. Example: [null, "  ", " anna", "Bob", "Carl"] skips the
            // null and the blank entry, appends "a" and "B", then stops before Carl.
            for (Object o : list) {
                String name = o == null ? null : o.toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    text.append(name.substring(0, name.offsetByCodePoints(0, 1)));
                }
                if (text.codePointCount(0, text.length()) >= 2) {
                    break;
                }
            }
            // When no name is usable the text stays empty and the bitmap shows only the
            // background.
            if (text.length() > 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(textColorRes != 0 ? ContextCompat.getColor(context, textColorRes) : 0xFFFFFFFF);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.CENTER);
                // ascent is negative, so this moves the baseline down by half the text height to
                // centre the text vertically; with height 120, ascent -37 and descent 10 the
                // baseline is 60 + 13.5 = 73.5.
                float y = height / 2f - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text.toString(), width / 2f, y, paint);
            }
            return bitmap;
        }
    }
}
