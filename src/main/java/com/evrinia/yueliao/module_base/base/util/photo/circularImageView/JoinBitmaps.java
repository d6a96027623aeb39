package com.evrinia.yueliao.module_base.base.util.photo.circularImageView;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

/**
 * 多张图片合并成拼图
 */
public class JoinBitmaps {
    /**
     * 将集合中的图片合并为一张
     * @param canvas 画布
     * @param width 单张图片的大小
     * @param bitmaps 图片集合
     */
    public static void join(Canvas canvas, int width, List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            // The layout is capped at JoinLayout.max() entries. With no list, nothing is drawn.
            int size = Math.min(bitmaps.size(), JoinLayout.max());
            float scale[] = JoinLayout.size(size);
            join(canvas, width, bitmaps, size, scale);
        }
    }

    /**
     * 将集合中的图片合并为一张
     * @param canvas 画布
     * @param width 单张图片的大小
     * @param bitmaps 图片集合
     * @param size 布局大小
     * @param scale 缩放比例
     */
    public static void join(Canvas canvas, int width, List<Bitmap> bitmaps, int size,
                            float[] scale) {
        // 0.15 is the default bite ratio, the same value createBitmap uses.
        join(canvas, width, bitmaps, size, scale, 0.15f);
    }

    public static void join(Canvas canvas, int width, List<Bitmap> bitmaps, float u) {
        if (bitmaps != null) {
            int size = Math.min(bitmaps.size(), JoinLayout.max());
            float scale[] = JoinLayout.size(size);
            join(canvas, width, bitmaps, size, scale, u);
        }
    }

    /**
     * 将集合中的图片合并为一张
     * @param canvas 画布
     * @param width 单张图片的大小
     * @param bitmaps 图片集合
     * @param size 布局大小
     * @param scale 缩放比例
     * @param u 裁去圆形的偏移比例
     */
    public static void join(Canvas canvas, int width, List<Bitmap> bitmaps, int size,
                            float[] scale, float u) {
        if (bitmaps != null) {
            // 旋转角度
            float rotation[] = JoinLayout.rotation(size);
            int count = bitmaps.size();
            // 画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Matrix mmTemp = new Matrix();
            // Only scale[0] is used, so every tile is shrunk by the same factor.
            mmTemp.postScale(scale[0], scale[0]);
            canvas.save();
            try {
                for (int i = 0; i < count; i++) {
                    Bitmap bmp = bitmaps.get(i);
                    Matrix mm = new Matrix();
                    // 缩放头像图片
                    mm.postScale((float) width / bmp.getWidth(), (float) width / bmp.getHeight());
                    // Each tile saves and restores, so translations do not add up from one tile to
                    // the next.
                    canvas.save();
                    mm.postConcat(mmTemp);
                    float offset[] = JoinLayout.offset(size, i, width, scale);
                    canvas.translate(offset[0], offset[1]);
                    // 新的缩放图片
                    Bitmap scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                            bmp.getHeight(), mm, true);
                    // 圆形图片
                    canvas.drawBitmap(createMaskBitmap(scaledBitmap, scaledBitmap.getWidth(),
                            scaledBitmap.getHeight(), ((int) rotation[i]), u), 0, 0, paint);
                    canvas.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            canvas.restore();
        }
    }

    /**
     * 创建圆形遮罩的图片，角度不为360时按角度裁去一部分
     * @param bitmap 图片
     * @param maskWidth 宽度
     * @param maskHeight 高度
     * @param degrees 角度
     * @return 遮罩后的图片
     */
    public static Bitmap createMaskBitmap(Bitmap bitmap, int maskWidth, int maskHeight,
                                          int degrees, float u) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            float ww = (float) maskWidth;
            // Math.round works on the half-width. Example: width 51 gives 25.5, which rounds to
            // 26, so the circle sits half a pixel off centre.
            float roundPx = Math.round(ww / 2);
            canvas.drawCircle(roundPx, roundPx, roundPx, paint);
            // SRC_IN keeps the picture only where the circle was drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // The matrix is set after the picture is drawn, so only the clearing circle is
            // rotated.
            if (degrees != 360) {
                Matrix m = new Matrix();
                m.setRotate(degrees, maskWidth / 2, maskHeight / 2);
                canvas.setMatrix(m);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The clearing circle has the same radius and is centred at (1.5 - u) * width.
                // Example: width 100, u 0.15 gives centre 135 and radius 50, which clears x from
                // 85 to 100: a 15 px bite, turned by degrees about the centre.
                canvas.drawCircle(ww * (1.5f - u), roundPx, roundPx, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 创建拼接的图片
     * @param width 尺寸
     * @param height 尺寸
     * @param bitmaps 图片集合
     * @return 合并后的图片
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        // Unlike join, this overload calls bitmaps.size() directly, so a null list is not
        // tolerated here.
        int size = Math.min(bitmaps.size(), JoinLayout.max());
        float[] scale = JoinLayout.size(size);
        return createBitmap(width, height, bitmaps, size, scale, 0.15f);
    }

    /**
     * 创建拼接的图片
     * @param width 尺寸
     * @param height 尺寸
     * @param bitmaps 图片集合
     * @param size 布局大小
     * @param scale 缩放比例
     * @return 合并后的图片
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps, int size,
                                      float[] scale) {
        return createBitmap(width, height, bitmaps, size, scale, 0.15f);
    }

    /**
     * 创建拼接的图片
     * @param width 尺寸
     * @param height 尺寸
     * @param bitmaps 图片集合
     * @param size 布局大小
     * @param scale 缩放比例
     * @param u 裁去圆形的偏移比例
     * @return 合并后的图片
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps,
                                      int size,
                                      float[] scale, float u) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new  Canvas(output);
        // The tiles use the shorter side, so the square layout fits inside a non-square output.
        int w = Math.min(width, height);
        join(canvas, w, bitmaps, size, scale, u);
        return output;
    }
}
