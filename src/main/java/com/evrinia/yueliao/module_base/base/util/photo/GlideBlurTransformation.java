package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.e;
import com.bumptech.glide.load.resource.bitmap.j;

import io.reactivex.annotations.NonNull;

import java.security.MessageDigest;

public class GlideBlurTransformation extends j {

    private Context context;

    public GlideBlurTransformation(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap transform(@NonNull e pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        toTransform = super.transform(pool, toTransform, outWidth, outHeight);

        return BlurBitmapUtil.blurBitmap(context, toTransform, 25f, (int)(outWidth * 0.5) , (int)(outHeight * 0.5));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }



}
