package com.evrinia.yueliao.module_base.base.util.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.f;
import com.bumptech.glide.g;

import java.io.File;

/**
 * Static entry points that delegate to Glide and return {@link GlideRequests}.
 */
public final class GlideApp {
    private GlideApp() {
        // This constructor is intentionally empty. Nothing special is needed here.
    }


    /**
     * Returns Glide's default photo cache directory.
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return f.a(context);
    }

    /**
     * Returns Glide's photo cache directory with the given name.
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return f.a(context, cacheName);
    }

    /**
     * @param context The context used to retrieve the Glide singleton.
     */
    @NonNull
    public static f get(@NonNull Context context) {
        return f.b(context);
    }


    /**
     * Replaces the Glide singleton.
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(f glide) {
        f.a(glide);
    }

    /**
     * Initializes Glide with the given options.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull g options) {
        f.a(context, options);
    }

    /**
     * Internal method.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        f.a();
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) f.c(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) f.a(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {

        return (GlideRequests) f.a(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {

        return (GlideRequests) f.a(fragment);
    }

    @NonNull
    @Deprecated
    public static GlideRequests with(@NonNull android.app.Fragment fragment) {
        return (GlideRequests) f.a(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) f.a(view);
    }
}
