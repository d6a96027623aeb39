/*
 * Shows video thumbnails in ImageViews, building them off the main thread and reusing bitmaps from
 * ModuleBase's memory cache. displayVideoThumb tags the view with the path, clears its image and
 * runs makeThumb asynchronously. The UI thread applies the result only if the tag still matches,
 * so a view reused for another path keeps its newer image.
 */
package com.evrinia.yueliao.module_base.funtion.video.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;

public class ThumbnailUtil {

    private static final int KEY_TAG = R.id.thumb_request;

    public static void displayVideoThumb(Context context, final String path, final ImageView imageView) {
        if (path == null)
            return;
        // The tag is set before the async work so the UI callback can detect that the view has
        // since been reused; a null path returns before this, leaving the old image and tag.
        imageView.setTag(KEY_TAG, path);
        imageView.setImageDrawable(null);
        AsyncUtils.doAsync(context, e -> imageView.setImageResource(R.drawable.image_download_fail_icon), context1 -> {
            /*新开线程生成缩略图*/
            Bitmap bmp = makeThumb(path);
            if (null != bmp) {
                /*切换到主线程处理*/
                context1.uiThread(context2 -> {
                    /*如果path != tag，说明imageView已被复用，该缩略图不再显示*/
                    if (path.equals(imageView.getTag(KEY_TAG))) {
                        imageView.setImageBitmap(bmp);
                    }
                });
            }
        });
    }

    /**
     * 获取视频缩略图
     *
     * @param path 视频路径
     * @return 缩略图Bitmap
     */
    public static Bitmap makeThumb(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        Bitmap bmp = ModuleBase.getBitmapFromMemCache(path);
        // A recycled cached bitmap cannot be drawn, so it is rebuilt and cached again; an empty
        // path returns null earlier and the view stays blank.
        if (bmp == null || bmp.isRecycled()) {
            bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            /*createVideoThumbnail可能返回null*/
            if (null != bmp) {
                ModuleBase.addBitmapToMemoryCache(path, bmp);
            }
        }
        return bmp;
    }

}
