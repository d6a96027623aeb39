/*
 * Downloads files over HTTP to local paths and tracks them as DownBean records in a map keyed by
 * URL. download creates or reuses a record, marks it waiting and submits run to a three-thread
 * pool. run streams into path+".tmp", resuming with a Range header when that file already holds
 * bytes, and then renames it onto the target. pause and detele only change a record's state (and
 * delete files), and the worker loop checks that state between chunks to stop. Every state or
 * progress change goes through notifyChange, which posts to the main thread and calls a copy of
 * the observer list.
 */
package com.evrinia.yueliao.module_base.base.thread.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.DownBean;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载（群文件、语音、视频、聊天背景）：按下载地址记录每个文件的下载状态，
 * 状态变化与进度在主线程通知观察者。暂停后再次下载会从已下载的位置继续。
 */
public class DownloadManager {
    /**
     * These codes are stored in DownBean.state. download moves NONE, PAUSED or ERROR to WAITING,
     * run moves WAITING to DOWNLOADING and then to DOWNLOADED or ERROR, and pause moves WAITING or
     * DOWNLOADING to PAUSED.
     */
    public static final int STATE_NONE = 0;// 未下载
    public static final int STATE_DOWNLOADING = 1;// 下载中
    public static final int STATE_PAUSED = 2;// 已暂停
    public static final int STATE_WAITING = 3;// 等待下载
    public static final int STATE_DOWNLOADED = 5;// 已下载
    public static final int STATE_ERROR = 6;// 下载失败

    private static final String DOWNLOAD_DIR = "download";
    /**
     * Progress is notified at most once per 65,536 new bytes, so a 1,048,576-byte file yields
     * about 16 progress notifications plus the state changes.
     */
    private static final long NOTIFY_STEP = 64 * 1024;

    private static volatile DownloadManager sInstance;

    /**
     * Because records are keyed by URL, two local paths with the same URL share one record and one
     * download. Entries stay in the map until detele removes them.
     */
    private final Map<String, DownBean> mDownloadMap = new ConcurrentHashMap<>();
    private final List<DownLoadObserver> mObservers = new ArrayList<>();
    /**
     * At most three downloads run at once; later ones stay WAITING in the pool queue until a
     * thread frees up.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface DownLoadObserver {
        void onDownLoadInfoChange(DownBean downBean);
    }

    private DownloadManager() {
    }

    public static DownloadManager instance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 下载文件保存的目录
     */
    public static String getFileDir() {
        // The module's configured files directory is used when set, otherwise a "download" folder
        // under the app's internal files directory, and the directory is created when missing.
        String base = ModuleBase.getmFilesDir();
        File dir = base != null ? new File(base) : new File(ModuleBase.getContext().getFilesDir(), DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public void addObserver(DownLoadObserver observer) {
        synchronized (mObservers) {
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void deleteObserver(DownLoadObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /**
     * The list is copied under its lock inside the posted run, so observers may add or remove
     * themselves during a callback. The same DownBean object is passed each time, so observers
     * read its fields as they are when the callback runs.
     */
    private void notifyChange(final DownBean downBean) {
        mMainHandler.post(() -> {
            List<DownLoadObserver> observers;
            synchronized (mObservers) {
                observers = new ArrayList<>(mObservers);
            }
            for (DownLoadObserver observer : observers) {
                observer.onDownLoadInfoChange(downBean);
            }
        });
    }

    /**
     * 文件的下载状态：没有记录时按本地文件是否存在判断为已下载或未下载
     */
    public DownBean getDownloadState(MucFileBean bean) {
        return getDownloadState(filePath(bean), bean.getUrl(), bean.getName());
    }

    public DownBean getDownloadState(String path, String url) {
        return getDownloadState(path, url, new File(path).getName());
    }

    private DownBean getDownloadState(String path, String url, String name) {
        // A record already in the map is returned as it is. Otherwise a fresh record is built but
        // not stored, so repeated calls for an unknown URL return different objects.
        DownBean downBean = mDownloadMap.get(url);
        if (downBean != null) {
            return downBean;
        }
        downBean = new DownBean();
        downBean.url = url;
        downBean.name = name;
        downBean.filePath = path;
        File file = new File(path);
        // An existing final file counts as complete, with cur and max both equal to its length. A
        // leftover .tmp file on its own leaves the state at NONE.
        if (file.exists()) {
            downBean.state = STATE_DOWNLOADED;
            downBean.cur = file.length();
            downBean.max = file.length();
        } else {
            downBean.state = STATE_NONE;
        }
        return downBean;
    }

    /**
     * Example: a filePath of "a.pdf" becomes getFileDir()/a.pdf, while "/sdcard/x/a.pdf" is used
     * unchanged. With an empty filePath the bean's name is placed under the download directory.
     */
    private static String filePath(MucFileBean bean) {
        if (!TextUtils.isEmpty(bean.getFilePath())) {
            // 只有文件名时（群文件列表以文件名为路径）在下载目录里
            return new File(bean.getFilePath()).isAbsolute() ? bean.getFilePath() : getFileDir() + File.separator + bean.getFilePath();
        }
        return getFileDir() + File.separator + bean.getName();
    }

    public void download(MucFileBean bean) {
        download(filePath(bean), bean.getUrl(), bean.getName());
    }

    /**
     * 下载 url 到 path
     */
    public void download(String path, String url) {
        download(path, url, new File(path).getName());
    }

    /**
     * This method is synchronized together with pause and the first block of run, so state checks
     * and changes on one record do not interleave. An empty URL is ignored without notifying
     * anyone.
     */
    private synchronized void download(String path, String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownBean downBean = mDownloadMap.get(url);
        if (downBean == null) {
            downBean = getDownloadState(path, url, name);
            mDownloadMap.put(url, downBean);
        }
        // A repeated request while the file is queued or running is ignored, so one URL never gets
        // two workers.
        if (downBean.state == STATE_DOWNLOADING || downBean.state == STATE_WAITING) {
            return;
        }
        // A DOWNLOADED record whose file has since disappeared falls through and downloads again;
        // if the file is present, observers are only re-notified.
        if (downBean.state == STATE_DOWNLOADED && new File(downBean.filePath).exists()) {
            notifyChange(downBean);
            return;
        }
        downBean.state = STATE_WAITING;
        notifyChange(downBean);
        final DownBean task = downBean;
        // The runnable is kept on the record as task before it is submitted to the pool.
        downBean.task = () -> run(task);
        mExecutor.execute(downBean.task);
    }

    /**
     * 暂停：正在进行的下载在写完当前数据块后停止
     */
    public synchronized void pause(MucFileBean bean) {
        // Pausing a WAITING record makes run return as soon as the pool reaches it. Pausing a
        // DOWNLOADING one stops the loop before its next write and leaves the .tmp file, so the
        // next download call resumes from the file's length.
        DownBean downBean = mDownloadMap.get(bean.getUrl());
        if (downBean != null && (downBean.state == STATE_DOWNLOADING || downBean.state == STATE_WAITING)) {
            downBean.state = STATE_PAUSED;
            notifyChange(downBean);
        }
    }

    /**
     * 删除本地文件与下载记录
     */
    public void detele(MucFileBean bean) {
        // Resetting the state to NONE is what makes a running worker stop at its next chunk check.
        // When no record exists, only the final file is deleted and any .tmp file is left.
        DownBean downBean = mDownloadMap.remove(bean.getUrl());
        if (downBean != null) {
            downBean.state = STATE_NONE;
            downBean.cur = 0;
            new File(downBean.filePath).delete();
            new File(downBean.filePath + ".tmp").delete();
            notifyChange(downBean);
        } else {
            new File(filePath(bean)).delete();
        }
    }

    private void run(DownBean downBean) {
        // The state is re-checked under the lock, so a record that was paused or deleted while
        // queued is never started.
        synchronized (this) {
            if (downBean.state != STATE_WAITING) {
                return;
            }
            downBean.state = STATE_DOWNLOADING;
        }
        notifyChange(downBean);
        File target = new File(downBean.filePath);
        File temp = new File(downBean.filePath + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Resume example: a 300,000-byte .tmp file sends "Range: bytes=300000-".
        long start = temp.exists() ? temp.length() : 0;
        Request.Builder request = new Request.Builder().url(downBean.url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        try (Response response = HttpUtil.getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            // Only a 206 reply means the server honoured the range. A 200 reply carries the whole
            // file, so start drops to 0 and the temp file is overwritten instead of appended to.
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0;
            }
            long length = response.body().contentLength();
            downBean.cur = start;
            // An unknown length (-1) gives max 0. With start 300,000 and contentLength 700,000,
            // max is 1,000,000.
            downBean.max = length < 0 ? 0 : start + length;
            long lastNotify = start;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The state is checked after each read and before each write, so a pause or
                    // delete drops at most the chunk just read. The return skips the rename and
                    // leaves .tmp for resuming, while try-with-resources still closes both
                    // streams.
                    if (downBean.state != STATE_DOWNLOADING) {
                        return;// 已暂停或删除
                    }
                    out.write(buffer, 0, read);
                    downBean.cur += read;
                    if (downBean.cur - lastNotify >= NOTIFY_STEP) {
                        lastNotify = downBean.cur;
                        notifyChange(downBean);
                    }
                }
            }
            // Any older target file is removed so that the finished .tmp file can take its place.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("无法保存文件:" + target.getPath());
            }
            // max is set to the bytes actually received, which replaces the 0 left when the length
            // was unknown.
            downBean.max = downBean.cur;
            downBean.state = STATE_DOWNLOADED;
            notifyChange(downBean);
        } catch (Exception e) {
            LogUtil.e(HttpUtil.TAG + "=========下载失败:" + downBean.url + " " + e.getMessage());
            // Only a record still DOWNLOADING becomes ERROR. If pause or detele already changed
            // the state, the failure is only logged and that state is kept.
            if (downBean.state == STATE_DOWNLOADING) {
                downBean.state = STATE_ERROR;
                notifyChange(downBean);
            }
        }
    }
}
