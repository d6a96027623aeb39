// Replacement for the download module's Downloader: its callers only name the directory that
// downloads go to, which is made when it does not exist.
package com.evrinia.yueliao.download;

import java.io.File;

public class Downloader {
    private static volatile Downloader instance;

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
    }
}
