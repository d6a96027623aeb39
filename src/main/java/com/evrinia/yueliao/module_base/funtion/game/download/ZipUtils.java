/*
 * Unpacks a zip archive entry by entry into a folder, and stops with an IOException at the first
 * entry whose resolved path lies outside that folder.
 */
package com.evrinia.yueliao.module_base.funtion.game.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public class ZipUtils {

    /**
     * Unpacks zipFile into outPath, replacing files of the same name.
     */
    public static void UnZipFolder(String zipFile, String outPath) throws Exception {
        File outDir = new File(outPath);
        // Canonical form resolves ".." and links, so the check below compares real locations.
        String base = outDir.getCanonicalPath();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                String targetPath = target.getCanonicalPath();
                // With base "/data/g", entry "../x" resolves to "/data/x" and is rejected. Adding
                // the separator keeps "/data/g2/a" from passing as a child of "/data/g".
                if (!targetPath.equals(base) && !targetPath.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Each read stops at the end of the current entry, so one loop copies exactly one
                // file. Only this output stream is closed here, and the zip stream stays open for
                // the next entry.
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
