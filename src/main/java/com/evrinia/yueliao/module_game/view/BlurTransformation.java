/*
 * Glide transformation that blurs an image at a fixed radius with RenderScript's blur intrinsic.
 * transform copies the input bitmap, blurs it from one allocation into another and writes the
 * result back into the copy. updateDiskCacheKey puts the radius into the cache key.
 */
package com.evrinia.yueliao.module_game.view;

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

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private RenderScript rs;

        private int radius = 0;

        public BlurTransformation(Context context, int radius) {
        rs = RenderScript.create(context);
        this.radius = radius;
    }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A mutable ARGB_8888 copy is needed because the blurred pixels are written back into
            // it, and the four-byte U8_4 element matches that format; outWidth and outHeight are
            // not used, so the output keeps the source size.
            Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // Do the blur
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // 模糊度0-25
            script.setRadius(radius);
            script.forEach(output);
            output.copyTo(blurredBitmap);
            input.destroy();
            output.destroy();
            script.destroy();
            // The source stays owned by the loader and its pool, so it is not recycled here.

            return blurredBitmap;
        }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius 10 hashes as the class name followed by 10, so each radius gets its own cache
        // entry.
        messageDigest.update((getClass().getName() + radius).getBytes(java.nio.charset.Charset.forName("UTF-8")));
    }
}
