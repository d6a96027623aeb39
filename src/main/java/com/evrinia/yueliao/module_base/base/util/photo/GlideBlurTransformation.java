/*
 * Glide transformation that center-crops a bitmap to the target size and then blurs it at radius
 * 25 through BlurBitmapUtil, working on a half-size copy. Its key, equals and hashCode use only
 * the fixed ID, so all instances count as the same transformation.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import io.reactivex.annotations.NonNull;

import java.security.MessageDigest;

public class GlideBlurTransformation extends CenterCrop {

    private static final String ID = "com.evrinia.yueliao.module_base.base.util.photo.GlideBlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    private Context context;

    public GlideBlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        toTransform = super.transform(pool, toTransform, outWidth, outHeight);

        // For a 400x300 target, the blur runs at 200x150, so the returned bitmap is half the
        // requested size in each dimension.
        return BlurBitmapUtil.blurBitmap(context, toTransform, 25f, (int)(outWidth * 0.5) , (int)(outHeight * 0.5));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }



}
