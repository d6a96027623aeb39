/*
 * Static helpers that start Glide loads straight into an ImageView. The image loaders decode to
 * Bitmap and differ in the context or view that scopes the request, the placeholder and error
 * drawables, an optional RequestOptions, a caller listener or a logging listener, and one applies
 * GlideBlurTransformation. The two video helpers load a Drawable from a video path or URL with
 * disk caching set to ALL, one of them choosing a frame by time and adding its own cache-key
 * transformation.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.File;
import java.security.MessageDigest;

public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * The same default avatar drawable serves as both placeholder and error, and the request is
     * scoped to ModuleBase.getContext() instead of a caller-supplied context.
     */
    public static final void loadHeadImage(Object url, ImageView targetView) {
        Glide.with(ModuleBase.getContext())
                .asBitmap()
                .placeholder(com.evrinia.yueliao.module_base.R.drawable.img_user_defualt)
                .error(com.evrinia.yueliao.module_base.R.drawable.img_user_defualt)
                .load(url)
                .into(targetView);
    }

    /**
     * url is an Object, so any model Glide can load, such as a string, Uri, File or resource id,
     * is accepted; no placeholder or error drawable is set.
     */
    public static final void loadImage(Object url, ImageView targetView) {
        Glide.with(ModuleBase.getContext())
                .asBitmap()
                .load(url)
                .into(targetView);
    }

    /**
     * The options are applied before load, so settings they carry, such as a placeholder or
     * transformation, take part in this request.
     */
    public static final void loadImage(Object url, ImageView targetView, RequestOptions options) {
        Glide.with(ModuleBase.getContext())
                .asBitmap()
                .apply(options)
                .load(url)
                .into(targetView);
    }

    /**
     * Glide.with(context) ties the request to the lifecycle reached from that context; the
     * caller's listener is told of both success and failure.
     */
    public static final void loadImage(Context context, ImageView imageView, String url, int assetsPlaceholder, int assetsError, RequestListener<Bitmap> listener) {
        Glide.with(context)
                .asBitmap()
                .placeholder(assetsPlaceholder)
                .error(assetsError)
                .load(url).listener(listener)
                .into(imageView);
    }

    /**
     * Same as the Context overload above, but the request starts from Glide.with(view) instead of
     * Glide.with(context).
     */
    public static final void loadImage(View view, ImageView imageView, String url, int assetsPlaceholder, int assetsError, RequestListener<Bitmap> listener) {
        Glide.with(view)
                .asBitmap()
                .placeholder(assetsPlaceholder)
                .error(assetsError)

                .load(url).listener(listener)

                .into(imageView);
    }

    /**
     * Both callbacks return false, so after logging Glide still puts the bitmap or the error
     * drawable into the view; returning true would leave the target untouched.
     */
    public static final void loadImage(Context context, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        Glide.with(context)
                .asBitmap()
                .placeholder(assetsPlaceholder)
                .error(assetsError)

                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    public static final void loadImageFuzzy(Context context, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        Glide.with(context)
                .asBitmap()
                .placeholder(assetsPlaceholder)
                .error(assetsError)

                .load(url)
                .apply(RequestOptions.bitmapTransform(new GlideBlurTransformation(context)))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    public static final void loadImage(View view, final ImageView imageView, String url, int assetsPlaceholder, int assetsError) {
        Glide.with(view)
                .asBitmap()
                .placeholder(assetsPlaceholder)
                .error(assetsError)

                .load(url).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        LogUtil.e("onLoadFailed");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        LogUtil.d("onResourceReady");
                        return false;
                    }
                })

                .into(imageView);
    }

    public static void loadVideoScreenshot(final Context context, String mp4Url, ImageView imageView, int defaultRes, RequestListener<Drawable> listener, long frameTimeMicros) {
        System.currentTimeMillis();
        // Frame time is in microseconds, so 1_500_000 picks the frame at 1.5 seconds.
        RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
        requestOptions.set(VideoDecoder.FRAME_OPTION, 2);
        // Identity transformation that only contributes its own disk cache key
        requestOptions.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // The key bytes come from the package name plus a fixed suffix, giving results
                    // of this transformation a disk cache key distinct from untransformed ones; if
                    // encoding throws, the stack trace is printed and nothing is added to the
                    // digest.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                // Returns the input bitmap unchanged, so only the cache key differs from an
                // untransformed load.
                return toTransform;
            }
        });
        // Without asBitmap this request transcodes to Drawable, matching the
        // RequestListener<Drawable> parameter.
        Glide.with(context)
                .load(mp4Url)
                .apply(requestOptions)
                .centerInside()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(defaultRes)
                .listener(listener)
                .into(imageView);
    }

    public static void loadVideoScreenshot(final Context context, String videoPath, String mp4Url, ImageView imageView, RequestListener<Drawable> listener) {
        // new File(null) throws NullPointerException, so videoPath must not be null. When the
        // local file exists it becomes the model of the overload above with placeholder 0 and
        // frame time 0, the start of the video; otherwise mp4Url is loaded with no frame time or
        // placeholder.
        if (new File(videoPath).exists()) {
            loadVideoScreenshot(context, videoPath, imageView, 0, listener, 0L);
        } else {
            Glide.with(context)
                    .load(mp4Url)
                    .centerInside()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .listener(listener)
                    .into(imageView);

        }
    }
}
