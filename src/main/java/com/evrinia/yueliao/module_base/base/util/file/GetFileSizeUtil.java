/*
 * Walks a file tree recursively to total its byte size or to count its files, and formats a byte
 * count in 1024-based units with two decimals.
 */
package com.evrinia.yueliao.module_base.base.util.file;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小工具类
 */
public class GetFileSizeUtil {

    /**
     * 文件或文件夹（包括所有子文件）的大小，单位字节；不存在时为 0
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file is its own length; a folder is the sum of its children, recursing into
        // subfolders.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and that case counts as empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 文件夹中所有文件（包括子文件夹中的）的个数
     */
    public static int getFolderSubFilesNumber(File folder) {
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (folder.isFile()) {
            // A single file counts as 1 and folders themselves are not counted, so a folder tree
            // holding no files gives 0.
            return 1;
        }
        int count = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                count += getFolderSubFilesNumber(child);
            }
        }
        return count;
    }

    /**
     * 格式化大小，例如 0 为 "0B"，1536 为 "1.50KB"，3145728 为 "3.00MB"
     */
    public static String formatFileSize(long size) {
        // Thresholds step by 1024, and rounding can reach the next unit's value: 1048575 bytes is
        // still below the MB limit and prints "1024.00KB".
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            // Every size from 1 GB up is shown in GB: 5368709120 gives "5.00GB".
            return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }
}
