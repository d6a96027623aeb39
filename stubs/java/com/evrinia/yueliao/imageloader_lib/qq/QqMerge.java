// Replacement for the image-loader module's QqMerge: merges up to five avatars into one group icon in
// the manner of a QQ group: each avatar is a circle, the circles stand in a ring (one circle alone
// fills the icon; two sit on the diagonal), and each circle cuts a thin transparent gap into the
// circle drawn before it.
package com.evrinia.yueliao.imageloader_lib.qq;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.evrinia.yueliao.imageloader_lib.call.MergeCallBack;

import java.util.List;

public class QqMerge implements MergeCallBack {
    /** At most this many avatars are shown; later ones are left out. */
    public static final int MAX_COUNT = 5;
    /** Width of the gap around each circle, as a share of the icon's side. */
    private static final float GAP_RATIO = 0.025f;
    private static final int PLACEHOLDER_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

    @Override
    public Bitmap merge(List<Bitmap> bitmaps, int size) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int count = bitmaps == null ? 0 : Math.min(bitmaps.size(), MAX_COUNT);
        if (count == 0) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        float[][] circles = layout(count, size);
        Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float gap = size * GAP_RATIO;
        for (int i = 0; i < count; i++) {
            float cx = circles[i][0], cy = circles[i][1], r = circles[i][2];
            if (i > 0) {
                canvas.drawCircle(cx, cy, r + gap, clear);
            }
            drawCircle(canvas, bitmaps.get(i), cx, cy, r);
        }
        return result;
    }

    /** Centre x, centre y and radius of each circle, fitted into a square of the given side. */
    static float[][] layout(int count, int size) {
        float[][] circles = new float[count][3];
        if (count == 1) {
            circles[0] = new float[]{size / 2f, size / 2f, size / 2f};
            return circles;
        }
        // On a ring of radius 1: the first circle on top (two circles: top-left), the rest going
        // round clockwise; neighbouring circles overlap a little.
        double start = count == 2 ? Math.toRadians(-135) : count == 4 ? Math.toRadians(-135) : Math.toRadians(-90);
        double r = count == 2 ? 1.25 : 1.1 * Math.sin(Math.PI / count);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[][] unit = new double[count][2];
        for (int i = 0; i < count; i++) {
            double angle = start + 2 * Math.PI * i / count;
            unit[i][0] = Math.cos(angle);
            unit[i][1] = Math.sin(angle);
            minX = Math.min(minX, unit[i][0] - r);
            maxX = Math.max(maxX, unit[i][0] + r);
            minY = Math.min(minY, unit[i][1] - r);
            maxY = Math.max(maxY, unit[i][1] + r);
        }
        double scale = size / Math.max(maxX - minX, maxY - minY);
        double offsetX = (size - (maxX - minX) * scale) / 2 - minX * scale;
        double offsetY = (size - (maxY - minY) * scale) / 2 - minY * scale;
        for (int i = 0; i < count; i++) {
            circles[i][0] = (float) (unit[i][0] * scale + offsetX);
            circles[i][1] = (float) (unit[i][1] * scale + offsetY);
            circles[i][2] = (float) (r * scale);
        }
        return circles;
    }

    /** Draws the bitmap, centre-cropped, as a circle; a missing bitmap becomes a grey disc. */
    private static void drawCircle(Canvas canvas, Bitmap bitmap, float cx, float cy, float r) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            paint.setColor(PLACEHOLDER_COLOR);
        } else {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float scale = 2 * r / side;
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
            matrix.postScale(scale, scale);
            matrix.postTranslate(cx - r, cy - r);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        canvas.drawCircle(cx, cy, r, paint);
    }
}
