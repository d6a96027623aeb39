// Replacement for the download module's Downloader: fetches a URL into a file of its download
// directory with OkHttp, on a background thread, and reports progress, finish or failure on the
// main thread.
package com.evrinia.yueliao.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    private static volatile Downloader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> running = new HashSet<>();
    private String downloadDir;

    public interface OnDownloadListener {
        void onProgress(String url, long downloaded, long total);

        void onFinished(String url, File file);

        void onFailed(String url, String reason);
    }

    private Downloader() {
    }

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    /** Sets the directory that downloads go to, making it when it does not exist. */
    public void init(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        downloadDir = dir;
    }

    /** The file that url is (or will be) saved as: the last part of its path, in the download directory. */
    public File getFile(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(url.hashCode());
        }
        return new File(downloadDir, name);
    }

    /**
     * Downloads url unless its file is there already (then onFinished is told at once). A second
     * call for a url that is still downloading is ignored.
     */
    public void download(final String url, final OnDownloadListener listener) {
        if (downloadDir == null) {
            throw new IllegalStateException("Downloader.init() was not called");
        }
        final File file = getFile(url);
        if (file.exists()) {
            mainHandler.post(() -> listener.onFinished(url, file));
            return;
        }
        synchronized (running) {
            if (!running.add(url)) {
                return;
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            finish(url);
            mainHandler.post(() -> listener.onFailed(url, e.getMessage()));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(url);
                mainHandler.post(() -> listener.onFailed(url, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(file.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long soFar = done;
                            mainHandler.post(() -> listener.onProgress(url, soFar, total));
                        }
                    }
                    if (!part.renameTo(file)) {
                        throw new IOException("cannot save " + file);
                    }
                    finish(url);
                    mainHandler.post(() -> listener.onFinished(url, file));
                } catch (IOException e) {
                    part.delete();
                    finish(url);
                    mainHandler.post(() -> listener.onFailed(url, e.getMessage()));
                }
            }
        });
    }

    private void finish(String url) {
        synchronized (running) {
            running.remove(url);
        }
    }
}
