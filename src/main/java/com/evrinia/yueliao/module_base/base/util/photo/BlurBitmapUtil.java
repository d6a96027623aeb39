/*
 * Produces a Gaussian-blurred copy of a bitmap with RenderScript. The image is first scaled to the
 * requested width and height, then run through the intrinsic blur script into a new output bitmap.
 * All four RenderScript objects created for the call are destroyed before the result is returned.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBitmapUtil {



    /**
     * The radius is measured in pixels of the scaled image. Halving width and height therefore
     * makes the same radius look about twice as wide when the result is drawn back at the original
     * size.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius, int width, int height) {

        //图片缩放，比原图小方便高斯模糊
        image = Bitmap.createScaledBitmap(image, width, height, false);
        // 用缩放后的bitmap创建输出bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        Allocation tmpIn = Allocation.createFromBitmap(rs, image);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // 设置渲染脚本的输入
        blurScript.setInput(tmpIn);
        // 设置模糊半径，范围0f<radius<=25f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            blurScript.setRadius(blurRadius);
        }
        // 开始执行
        blurScript.forEach(tmpOut);
        // 将Allocation中的数据拷贝到输出bitmap
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }
}
