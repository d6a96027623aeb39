/*
 * Writes a bitmap to a path as a full-quality JPEG and reports success as a boolean instead of
 * throwing.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具类
 */
public class BitmapUtil {

    /**
     * 以 JPEG 保存位图，需要时创建上级目录；成功返回 true
     */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories cannot be made, opening the stream throws and the method returns
            // false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            // The result is compress's own answer; try-with-resources closes the stream after this
            // value is taken.
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
