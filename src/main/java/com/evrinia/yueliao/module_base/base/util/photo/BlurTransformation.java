/*
 * Glide bitmap transformation that blurs each decoded bitmap with RenderScript at a fixed integer
 * radius. One RenderScript context is created in the constructor and reused by every transform
 * call, while the allocations and blur script are created and destroyed per call. The disk cache
 * key, equals and hashCode all depend only on the class name and the radius, so Glide treats two
 * instances with the same radius as one transformation.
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
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private RenderScript rs;

    private int radius;

    public BlurTransformation(Context context, int radius) {
        super();
        rs = RenderScript.create(context);
        this.radius = radius;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {

        // Blurs a mutable ARGB_8888 copy, because the script uses four 8-bit channels and the
        // result is written back into this copy. outWidth and outHeight are not read, so the
        // output keeps the source bitmap's size.
        Bitmap blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
        Allocation input = Allocation.createFromBitmap(
                rs,
                blurredBitmap,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED
        );
        Allocation output = Allocation.createTyped(rs, input.getType());

        // 创建一个模糊效果的RS脚本
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //设置渲染脚本的输入
        scriptIntrinsicBlur.setInput(input);

        // Set the blur radius
        scriptIntrinsicBlur.setRadius(radius);

        // 开始执行
        scriptIntrinsicBlur.forEach(output);

        // 将Allocation中的数据拷贝到输出bitmap
        output.copyTo(blurredBitmap);

        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With radius 10, the UTF-8 bytes of the class name followed by "10" are fed into the
        // digest.
        messageDigest.update((BlurTransformation.class.getName() + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return (BlurTransformation.class.getName() + radius).hashCode();
    }

}
