/*
 * Reads an image file's width and height from its header without decoding the pixels.
 */
package com.evrinia.yueliao.module_base.base.util.file;

import android.graphics.BitmapFactory;

/**
 * 文件数据工具类
 */
public class FileDataUtil {

    /**
     * 图片文件的宽高 {宽, 高}，只读取尺寸不加载图片；无法解析时为 {0, 0}
     */
    public static int[] getImageParamByIntsFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed decode leaves -1 in the out fields, which max turns into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
