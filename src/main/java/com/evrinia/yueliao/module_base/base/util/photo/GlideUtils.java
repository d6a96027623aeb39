package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.f;
import com.bumptech.glide.k;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.e;
import com.bumptech.glide.load.resource.bitmap.ab;
import com.bumptech.glide.request.a.p;
import com.bumptech.glide.request.g;
import com.bumptech.glide.request.h;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.File;
import java.security.MessageDigest;

/**
 * Static helpers that start an image load into an ImageView. None returns the request or target,
 * so callers cannot cancel or wait on a load through them.
 */
public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * One drawable serves as both placeholder and error image. The load starts from
     * ModuleBase.getContext(), not a caller's context.
     */
    public static final void loadHeadImage(Object url, ImageView targetView) {
        ((k) ((k) f.c(ModuleBase.getContext())
                .asBitmap()
                .placeholder(com.evrinia.yueliao.module_base.R.drawable.img_user_defualt))
                .error(com.evrinia.yueliao.module_base.R.drawable.img_user_defualt))
                .load(url)
                .into(targetView);
    }

    /**
     * No placeholder, error image or listener is set.
     */
    public static final void loadImage(Object url, ImageView targetView) {
        f.c(ModuleBase.getContext())
                .asBitmap()
                .load(url)
                .into(targetView);
    }

    /**
     * options are applied before load(url).
     */
    public static final void loadImage(Object url, ImageView targetView, h options) {
        f.c(ModuleBase.getContext())
                .asBitmap()
                .apply(options)
                .load(url)
                .into(targetView);
    }

    public static final void loadImage(Context context, ImageView imageView, String url, int assetsPlaceholder, int assetsError, g<Bitmap> listener) {
        ((k) ((k) f.c(context)
                .asBitmap()
                .placeholder(assetsPlaceholder))
                .error(assetsError))
                .load(url).listener(listener)
                .into(imageView);
    }

    /**
     * Same as the Context overload above, but the request starts from f.a(view) instead of
     * f.c(context).
     */
    public static final void loadImage(View view, ImageView imageView, String url, int assetsPlaceholder, int assetsError, g<Bitmap> listener) {
        ((k) ((k) f.a(view)
                .asBitmap()
                .placeholder(assetsPlaceholder))
                .error(assetsError))

                .load(url).listener(listener)

                .into(imageView);
    }

    /**
     * The listener only logs fixed text. The GlideException is not logged, and both callbacks
     * return false.
     */
    public static final void loadImage(Context context, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        ((k) ((k) f.c(context)
                .asBitmap()
                .placeholder(assetsPlaceholder))
                .error(assetsError))

                .load(url)
                .listener(new g<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, p<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, p<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    /**
     * Same as loadImage above, plus GlideBlurTransformation applied after load(url).
     */
    public static final void loadImageFuzzy(Context context, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        ((k) ((k) f.c(context)
                .asBitmap()
                .placeholder(assetsPlaceholder))
                .error(assetsError))

                .load(url)
                .apply(h.bitmapTransform(new GlideBlurTransformation(context)))
                .listener(new g<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, p<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, p<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    public static final void loadImage(View view, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        ((k) ((k) f.a(view)
                .asBitmap()
                .placeholder(assetsPlaceholder))
                .error(assetsError))

                .load(url).listener(new g<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, p<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, p<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    /**
     * defaultRes is used only as the placeholder; no error image is set.
     */
    public static void loadVideoScreenshot(final Context context, String mp4Url, ImageView imageView, int defaultRes, g<Drawable> listener, long frameTimeMicros) {
        System.currentTimeMillis();
        h requestOptions = h.frameOf(frameTimeMicros);
        requestOptions.set(ab.d, 2);
        // Identity transformation that only contributes its own disk cache key
        requestOptions.transform(new com.bumptech.glide.load.resource.bitmap.g() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // Key bytes are the package name followed by "RotateTransform"; no rotation
                    // takes place. getBytes with a charset name throws a checked exception, hence
                    // the catch. On failure the digest gets nothing from this transform.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Bitmap transform(@NonNull e pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                // Returning the input as-is means no bitmap is taken from the pool.
                return toTransform;
            }
        });
        ((k) ((k) ((k) f.c(context)
                .load(mp4Url)
                .apply(requestOptions)
                .centerInside())
                .diskCacheStrategy(com.bumptech.glide.load.engine.h.a))
                .placeholder(defaultRes))
                .listener(listener)
                .into(imageView);
    }

    /**
     * A null videoPath makes the File constructor throw NullPointerException.
     */
    public static void loadVideoScreenshot(final Context context, String videoPath, String mp4Url, ImageView imageView, g<Drawable> listener) {
        if (new File(videoPath).exists()) {
            // An existing local file wins. It goes through the frame overload with placeholder 0
            // and frame time 0L.
            loadVideoScreenshot(context, videoPath, imageView, 0, listener, 0L);
        } else {
            ((k) ((k) f.c(context)
                    .load(mp4Url)
                    .centerInside())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.h.a))
                    .listener(listener)
                    .into(imageView);

        }
    }
}
