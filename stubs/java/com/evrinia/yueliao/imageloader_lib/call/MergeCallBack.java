// Replacement for the image-loader module's MergeCallBack: how several avatars are merged into one.
package com.evrinia.yueliao.imageloader_lib.call;

import android.graphics.Bitmap;

import java.util.List;

public interface MergeCallBack {
    /**
     * Merges the bitmaps, in order, into one square bitmap with sides of size pixels. An entry may
     * be null (its image could not be had); the merger then leaves a plain placeholder in its place.
     */
    Bitmap merge(List<Bitmap> bitmaps, int size);
}
