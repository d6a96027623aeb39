// Replacement for the image-loader module's JImageLoader: shows an image from a URL (or file path)
// in an ImageView through Glide, and merges the images of several URLs into one group icon with a
// MergeCallBack. The default picture is shown while loading and where an image cannot be had.
package com.evrinia.yueliao.imageloader_lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.evrinia.yueliao.imageloader_lib.call.MergeCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JImageLoader {
    /** Side in pixels of a merged icon when the view has not been measured yet. */
    private static final int DEFAULT_MERGE_SIZE = 200;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> MERGED = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The merged icon each view is waiting for, so that a late result never covers a newer one. */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

    private final Context context;
    private int defaultPic;

    public JImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The picture (drawable resource) shown while loading and when an image cannot be had. */
    public void configDefaultPic(int resId) {
        defaultPic = resId;
    }

    public void displayImage(String url, ImageView imageView) {
        load(url, imageView);
    }

    /** Shows a group's own avatar, stored under url. */
    public void displayGroupUrlImage(String url, ImageView imageView) {
        load(url, imageView);
    }

    /** Loads the image of every url and shows them merged into one icon by mergeCallBack. */
    public void displayImages(List<String> urls, final ImageView imageView, final MergeCallBack mergeCallBack) {
        final List<String> sources = new ArrayList<>(urls);
        final int size = Math.max(Math.max(imageView.getWidth(), imageView.getHeight()), DEFAULT_MERGE_SIZE);
        final String key = mergeCallBack.getClass().getName() + "|" + size + "|" + TextUtils.join("|", sources);
        final int placeholder = defaultPic;
        Glide.with(context).clear(imageView);
        synchronized (PENDING) {
            PENDING.put(imageView, key);
        }
        Bitmap cached = MERGED.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        EXECUTOR.execute(() -> {
            List<Bitmap> bitmaps = new ArrayList<>();
            List<FutureTarget<Bitmap>> targets = new ArrayList<>();
            for (String source : sources) {
                bitmaps.add(fetch(source, size, placeholder, targets));
            }
            final Bitmap merged = mergeCallBack.merge(bitmaps, size);
            // The loaded bitmaps go back to Glide only once they are drawn into the merged one.
            for (FutureTarget<Bitmap> target : targets) {
                Glide.with(context).clear(target);
            }
            if (merged == null) {
                return;
            }
            MERGED.put(key, merged);
            MAIN.post(() -> {
                synchronized (PENDING) {
                    if (!key.equals(PENDING.get(imageView))) {
                        return;
                    }
                }
                imageView.setImageBitmap(merged);
            });
        });
    }

    private void load(String url, ImageView imageView) {
        synchronized (PENDING) {
            PENDING.remove(imageView);
        }
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(url);
        if (defaultPic != 0) {
            request = request.apply(new RequestOptions().placeholder(defaultPic).error(defaultPic));
        }
        request.into(imageView);
    }

    /** Loads one image off the main thread; the default picture (or null) when it cannot be had. */
    private Bitmap fetch(String source, int size, int placeholder, List<FutureTarget<Bitmap>> targets) {
        if (!TextUtils.isEmpty(source)) {
            FutureTarget<Bitmap> target = Glide.with(context).asBitmap().load(source).submit(size, size);
            targets.add(target);
            try {
                return target.get();
            } catch (Exception e) {
                LogUtil.e("load failed: " + source + " " + e);
            }
        }
        return placeholder != 0 ? BitmapFactory.decodeResource(context.getResources(), placeholder) : null;
    }
}
