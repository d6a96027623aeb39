/*
 * Glide transformation that centre-crops a bitmap to the target size and paints it through a
 * bitmap shader into a rounded rectangle. It then squares off the corners marked with
 * setExceptCorner. equals, hashCode and updateDiskCacheKey all read the radius and the four flags.
 * Glide's memory and disk caches therefore treat two instances with the same settings as one
 * transformation.
 */
package com.evrinia.yueliao.module_dynamic.circle.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆角变换：按 radius 像素切圆角，setExceptCorner 指定的角保持直角
 */
public class CornerTransform extends BitmapTransformation {
    /**
     * Goes into both the hash and the disk cache key, so cached results of this transformation
     * stay apart from those of other transformations.
     */
    private static final String ID = "com.evrinia.yueliao.module_dynamic.circle.utils.CornerTransform";

    private float radius;
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBottom;

    public CornerTransform(Context context, float radius) {
        this.radius = radius;
    }

    /**
     * 传 true 的角不切圆角
     */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first makes the source exactly the drawn size, so the shader maps it pixel for
        // pixel.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Corners outside the rounded rectangle stay unpainted, so the result must keep alpha for
        // them to show as transparent.
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader paints the source's own pixels wherever this paint draws, so later rectangles
        // drawn with the same paint bring the source's corners back.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // 被排除的角用直角补上
        if (exceptLeftTop) {
            // Each square is radius by radius at its corner and covers the rounded cut; with
            // radius 20 and width 200 the top-right square spans x 180 to 200 and y 0 to 20.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(width - radius, 0, width, radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0, height - radius, radius, height, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        return result;
    }

    /**
     * Glide compares transformations to reuse cached results. Any new setting must go into equals,
     * hashCode and updateDiskCacheKey together, or images with different settings share cache
     * entries.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return radius == other.radius
                && exceptLeftTop == other.exceptLeftTop
                && exceptRightTop == other.exceptRightTop
                && exceptLeftBottom == other.exceptLeftBottom
                && exceptRightBottom == other.exceptRightBottom;
    }

    @Override
    public int hashCode() {
        return (ID + radius + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBottom).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The radius goes in as its 4 float bytes, then one byte per flag in the same order as
        // setExceptCorner.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
        messageDigest.update(new byte[]{(byte) (exceptLeftTop ? 1 : 0), (byte) (exceptRightTop ? 1 : 0),
                (byte) (exceptLeftBottom ? 1 : 0), (byte) (exceptRightBottom ? 1 : 0)});
    }
}
