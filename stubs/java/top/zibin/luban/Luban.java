// Stands in for Luban: compresses image files (scaled down, re-encoded, EXIF rotation applied) on
// a worker thread and reports each result on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Luban {

    /** The longer side of a compressed image is at most this many pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private final Context context;
    private final List<Object> sources;
    private final int ignoreSizeKb;
    private final OnCompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Builder builder) {
        this.context = builder.context;
        this.sources = builder.sources;
        this.ignoreSizeKb = builder.ignoreSizeKb;
        this.listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void launch() {
        if (sources.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new NullPointerException("image file cannot be null"));
                    }
                }
            });
            return;
        }
        // Each source gets its own new thread, so several compressions run at once and their
        // callbacks can arrive in any order; Luban itself runs them one after another on
        // AsyncTask's serial executor.
        for (final Object source : sources) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    });
                    try {
                        final File result = compress(source);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onError(e);
                                }
                            }
                        });
                    }
                }
            }, "luban").start();
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private File compress(Object source) throws IOException {
        File file = toFile(source);
        if (!isImage(file.getName())) {
            return file;
        }
        if (file.length() <= ignoreSizeKb * 1024L) {
            return file;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + file);
        }
        int sample = 1;
        // The output size comes from this fixed 1280-pixel cap on the longer side, halving the
        // sample size and then scaling down. Luban itself picks only an inSampleSize, from the
        // image's aspect ratio and long side.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + file);
        }
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degrees = rotationOf(file);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }
        // A PNG source stays PNG here. Luban writes JPEG unless its focusAlpha option is set.
        boolean png = file.getName().toLowerCase(Locale.US).endsWith(".png");
        File out = new File(cacheDir(), System.currentTimeMillis() + "" + (new Random().nextInt(1000))
                + (png ? ".png" : ".jpg"));
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }

    private File toFile(Object source) throws IOException {
        if (source instanceof File) {
            return (File) source;
        }
        if (source instanceof String) {
            return new File((String) source);
        }
        if (source instanceof Uri) {
            Uri uri = (Uri) source;
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                return new File(uri.getPath());
            }
            File copy = new File(cacheDir(), "src_" + System.currentTimeMillis() + ".jpg");
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            OutputStream os = new FileOutputStream(copy);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    os.write(buf, 0, n);
                }
            } finally {
                in.close();
                os.close();
            }
            return copy;
        }
        throw new IllegalArgumentException("unsupported source: " + source);
    }

    private File cacheDir() {
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        return dir;
    }

    private static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".webp")
                || n.endsWith(".bmp");
    }

    private static int rotationOf(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {

        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private int ignoreSizeKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            sources.add(file);
            return this;
        }

        public <T> Builder load(List<T> list) {
            for (T item : list) {
                if (item instanceof String || item instanceof File || item instanceof Uri) {
                    sources.add(item);
                } else {
                    throw new IllegalArgumentException("Incoming data type exception, it must be String, File, Uri");
                }
            }
            return this;
        }

        /** Files of at most this many KB are passed on as they are. */
        public Builder ignoreBy(int size) {
            this.ignoreSizeKb = size;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
