/*
 * A singleton that runs MediaStore queries on a thread pool, each filtered by a fixed SQL
 * selection on file extension and size. Each task keeps only paths that exist and are not
 * directories, newest first. It caches a non-empty result under its selection string and posts the
 * result to the main thread. The listener is held weakly, so a result for a listener that has been
 * collected is dropped, and the cache getters let callers read earlier results without querying
 * again.
 */
package com.evrinia.yueliao.module_base.base.util.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Function:文件检索帮助类 single instance
 */

public class MediaHelper {
    /**
     * Because a SynchronousQueue holds no tasks, a submit while CPU-count+5 threads are all busy
     * is rejected by the default handler instead of queued. Threads above the core count end after
     * 15 seconds idle.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() + 5,
            15,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
    /**
     * Keyed by the selection string itself, so each query type has one slot. It is concurrent
     * because pool threads write it while other threads read it.
     */
    private Map<String, List<File>> queryCache = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * _data is the file path column and _size is in bytes, so 10240 keeps files over 10 KiB and
     * 1024 keeps files over 1 KiB. The office selection has no size limit.
     */
    static String audioSelection = "(_data like '%.mp3' and _size > 10240)" +
            "or(_data like '%.amr' and _size > 10240)";
    static String fileSelection = "(_data like '%.rar' and _size > 10240) " +
            "or (_data like '%.zip' and _size > 10240) " +
            "or (_data like '%.txt' and _size > 1024) " +
            "or (_data like '%.rtf' and _size > 1024) " +
            "or (_data like '%.apk' and _size > 10240) " +
            "or (_data like '%.cad' and _size > 10240)";
    static String imageSelection = "(_data like '%.png' and _size > 10240) " +
            "or (_data like '%.jpg' and _size > 10240)";
    static String officeSelection = "(_data like '%.doc') " +
            "or (_data like '%.xls') " +
            "or (_data like '%.ppt') " +
            "or (_data like '%.pdf') " +
            "or (_data like '%.docx') " +
            "or (_data like '%.xlsx') " +
            "or (_data like '%.pptx') " +
            "or (_data like '%.cad')";
    static String videoSelection = "(_data like '%.mp4' and _size > 10240) " +
            "or (_data like '%.avi' and _size > 10240)";


    private MediaHelper() {
    }

    public static MediaHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder's class is initialised on the first getInstance call, and the JVM makes that
     * creation happen once across threads.
     */
    static class SingletonHolder {
        static MediaHelper instance = new MediaHelper();
    }

    public interface OnQueryListener {
        void onSuccess(List<File> files);

        void onFailed(@Nullable String msg);
    }

    /**
     * Returns at once; the result arrives later through the listener on the main thread.
     */
    public void getMediaFiles(ContentResolver contentResolver, OnQueryListener listener) {
        executorService.submit(queryTask(MediaStore.Files.getContentUri("external"), fileSelection, contentResolver, listener));
    }

    public void getMediaImages(ContentResolver contentResolver, OnQueryListener listener) {
        executorService.submit(queryTask(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageSelection, contentResolver, listener));
    }

    public void getMediaAudio(ContentResolver contentResolver, OnQueryListener listener) {
        executorService.submit(queryTask(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioSelection, contentResolver, listener));
    }

    public void getMediaVideo(ContentResolver contentResolver, OnQueryListener listener) {
        executorService.submit(queryTask(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoSelection, contentResolver, listener));
    }

    public void getMediaOfficeDoc(ContentResolver contentResolver, OnQueryListener listener) {
        executorService.submit(queryTask(MediaStore.Files.getContentUri("external"), officeSelection, contentResolver, listener));
    }

    /**
     * Null until a query of this type has found at least one existing file, because the cache
     * entry is only written after a query that found one.
     */
    @Nullable
    public List<File> getFilesQueryCache() {
        return queryCache.get(fileSelection);
    }

    @Nullable
    public List<File> getAudioQueryCache() {
        return queryCache.get(audioSelection);
    }

    @Nullable
    public List<File> getVideoQueryCache() {
        return queryCache.get(videoSelection);
    }

    @Nullable
    public List<File> getImageQueryCache() {
        return queryCache.get(imageSelection);
    }

    @Nullable
    public List<File> getOfficeQueryCache() {
        return queryCache.get(officeSelection);
    }


    private Runnable queryTask(Uri uri, String selection, ContentResolver resolver, OnQueryListener listener) {
        // Weak, so a queued or running task does not keep the listener, and whatever it refers to,
        // from being collected.
        WeakReference<OnQueryListener> reference = new WeakReference<MediaHelper.OnQueryListener>(listener);
        return new Runnable() {
            @Override
            public void run() {
                try {
                    final List<File> files = new ArrayList<>();
                    String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
                    // Only the path column is read, sorted by DATE_MODIFIED descending so the
                    // newest files come first.
                    Cursor cursor = resolver.query(uri,
                            projection,
                            selection,
                            null,
                            MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
                    // A null cursor ends the task with no callback, neither onSuccess nor
                    // onFailed.
                    if (null != cursor) {
                        try {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                                File file = new File(path);
                                // Index rows whose file is gone or is a directory are skipped, so
                                // the list can be shorter than the cursor.
                                if (!file.exists() || file.isDirectory()) {
                                    continue;
                                }
                                files.add(new File(path));
                            }
                            // An empty result leaves any earlier cached list in place, though the
                            // listener still receives the empty list. The cached list is the same
                            // object passed to onSuccess.
                            if (!files.isEmpty()) {
                                queryCache.put(selection, files);
                            }
                            // Checked again inside the posted Runnable, because the listener can
                            // be collected between posting and running.
                            if (reference.get() != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnQueryListener l = reference.get();
                                        if (l != null) {
                                            l.onSuccess(files);
                                        }
                                    }
                                });
                            }else {
                                LogUtil.i("MediaHelper===========OnQueryListener is null");
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while querying or reading rows ends up here and reports
                    // a fixed message.
                    if (reference.get() != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                OnQueryListener l = reference.get();
                                if (l != null) {
                                    l.onFailed("查询失败");
                                }
                            }
                        });
                    }
                }
            }
        };
    }
}
