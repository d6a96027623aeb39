/*
 * Starts one package download at a time through the FileDownloader library and hands its progress,
 * completion and errors to a caller's callback. The single instance sets the library up with the
 * module context when instance() is first called. The field singleTask holds the task that
 * startSingle last began, so pauseSingle and deleteSingle act on that download. Files go under
 * getGameFileDir, in a subfolder named after the game id.
 */
package com.evrinia.yueliao.module_base.funtion.game.download;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads game packages, one at a time, into a folder per game under the game directory.
 */
public class DownloadManager {

    /**
     * Volatile so the double-checked locking in instance() never hands another thread a half-built
     * object.
     */
    private static volatile DownloadManager sInstance;

    /**
     * Null before the first startSingle and again after deleteSingle; both pauseSingle and
     * deleteSingle check for that.
     */
    private BaseDownloadTask singleTask;

    public interface FileDownLoaderCallBack {
        void downLoadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void downLoadCompleted(BaseDownloadTask task);

        void downLoadError(BaseDownloadTask task, Throwable e);
    }

    private DownloadManager() {
        // The library must be set up before startSingle calls getImpl(), and doing it here ties
        // setup to the first instance() call.
        FileDownloader.setup(ModuleBase.getContext());
    }

    public static DownloadManager instance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two racing threads from each building one.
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
     * The folder that holds one subfolder per downloaded game.
     */
    public static String getGameFileDir() {
        // getExternalFilesDir returns null when shared storage is not available, and the app's
        // internal files folder is used in that case.
        File base = ModuleBase.getContext().getExternalFilesDir(null);
        if (base == null) {
            base = ModuleBase.getContext().getFilesDir();
        }
        File dir = new File(base, "game");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Downloads url into the folder of gameId, keeping the file name the server gives. A download
     * already running is stopped first.
     */
    public void startSingle(String gameId, String url, FileDownLoaderCallBack callBack) {
        // The running task is paused before the field is replaced, because once replaced nothing
        // holds it to pause it later.
        pauseSingle();
        // For example, gameId "42" gives "<game dir>/42".
        String dir = getGameFileDir() + File.separator + gameId;
        // setPath(dir, true) treats dir as a folder so the server's file name is kept, and
        // setForceReDownload(true) fetches again even if that file is already there.
        singleTask = FileDownloader.getImpl().create(url)
                .setPath(dir, true)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    // Pending, paused and warn events are dropped, so the callback gets no signal
                    // when pauseSingle stops a download.
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        callBack.downLoadProgress(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        callBack.downLoadCompleted(task);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        callBack.downLoadError(task, e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                });
        singleTask.start();
    }

    public void pauseSingle() {
        if (singleTask != null) {
            singleTask.pause();
        }
    }

    /**
     * Deletes what the last download wrote, finished or not.
     */
    public void deleteSingle() {
        // Nothing has been started, or the last download was already deleted.
        if (singleTask == null) {
            return;
        }
        String target = singleTask.getTargetFilePath();
        if (target != null) {
            new File(target).delete();
            // Both the finished file and the ".temp" name are removed, because which one exists
            // depends on whether the download finished.
            new File(target + ".temp").delete();
        }
        // Clearing the field makes later pauseSingle and deleteSingle calls do nothing until the
        // next startSingle.
        singleTask = null;
    }
}
