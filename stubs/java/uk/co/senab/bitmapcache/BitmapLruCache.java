// Stands in for Android-BitmapCache's BitmapLruCache: bitmaps by key in a memory LRU cache and
// a size-capped disk cache (one PNG file per key, least recently used deleted first).
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class BitmapLruCache {

    private final Resources resources;
    private final LruCache<String, CacheableBitmapDrawable> memoryCache;
    private final File diskDir;
    private final long diskMaxSize;

    private BitmapLruCache(Builder builder) {
        this.resources = builder.context.getResources();
        if (builder.memoryEnabled && builder.memoryMaxSize > 0) {
            // No entryRemoved is overridden, so an evicted drawable is simply dropped. In the
            // library, the cache tells its CacheableBitmapDrawable that it is no longer cached, so
            // the bitmap can be recycled once no view displays it.
            memoryCache = new LruCache<String, CacheableBitmapDrawable>(builder.memoryMaxSize) {
                @Override
                protected int sizeOf(String key, CacheableBitmapDrawable value) {
                    Bitmap b = value.getBitmap();
                    return b == null ? 0 : b.getByteCount();
                }
            };
        } else {
            memoryCache = null;
        }
        if (builder.diskEnabled && builder.diskLocation != null) {
            diskDir = new File(builder.diskLocation, "bitmap-cache");
            diskDir.mkdirs();
        } else {
            diskDir = null;
        }
        diskMaxSize = builder.diskMaxSize;
    }

    /** The bitmap stored under the key, from memory or else from disk; null when absent. */
    public CacheableBitmapDrawable get(String key) {
        if (key == null) {
            return null;
        }
        if (memoryCache != null) {
            CacheableBitmapDrawable d = memoryCache.get(key);
            if (d != null) {
                return d;
            }
        }
        if (diskDir != null) {
            File f = diskFile(key);
            if (f.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
                if (bitmap != null) {
                    f.setLastModified(System.currentTimeMillis());
                    CacheableBitmapDrawable d = new CacheableBitmapDrawable(resources, bitmap);
                    if (memoryCache != null) {
                        memoryCache.put(key, d);
                    }
                    return d;
                }
            }
        }
        return null;
    }

    public CacheableBitmapDrawable put(String key, Bitmap bitmap) {
        CacheableBitmapDrawable d = new CacheableBitmapDrawable(resources, bitmap);
        if (memoryCache != null) {
            memoryCache.put(key, d);
        }
        if (diskDir != null) {
            File f = diskFile(key);
            File tmp = new File(f.getPath() + ".tmp");
            try {
                OutputStream os = new FileOutputStream(tmp);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } finally {
                    os.close();
                }
                if (tmp.renameTo(f)) {
                    trimDisk();
                }
            } catch (IOException e) {
                tmp.delete();
            }
        }
        return d;
    }

    private File diskFile(String key) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(diskDir, sb.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The library keeps its disk cache in a journaled DiskLruCache. This stub instead totals the
     * folder and deletes files by oldest modification time.
     */
    private synchronized void trimDisk() {
        File[] files = diskDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskMaxSize) {
                break;
            }
            long len = f.length();
            if (f.delete()) {
                total -= len;
            }
        }
    }

    public static class Builder {

        private final Context context;
        private boolean memoryEnabled = true;
        private int memoryMaxSize = 3 * 1024 * 1024;
        private boolean diskEnabled = false;
        private long diskMaxSize = 10 * 1024 * 1024;
        private File diskLocation;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            this.memoryEnabled = enabled;
            return this;
        }

        /** An eighth of the heap the process may use. */
        public Builder setMemoryCacheMaxSizeUsingHeapSize() {
            long max = Runtime.getRuntime().maxMemory() / 8;
            this.memoryMaxSize = (int) Math.min(Integer.MAX_VALUE, max);
            return this;
        }

        public Builder setDiskCacheEnabled(boolean enabled) {
            this.diskEnabled = enabled;
            return this;
        }

        public Builder setDiskCacheMaxSize(long maxSize) {
            this.diskMaxSize = maxSize;
            return this;
        }

        public Builder setDiskCacheLocation(File location) {
            this.diskLocation = location;
            return this;
        }

        public BitmapLruCache build() {
            return new BitmapLruCache(this);
        }
    }
}
