package com.evrinia.yueliao.module_base.funtion.video.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

/**
 * Facts about local video files: length, picture size and the first frame.
 */
public class VideoUtil {

    public interface OnLoadVideoImageListener {
        void onLoadImage(Bitmap bitmap);

        void beforeLoad();
    }

    /**
     * The length in milliseconds, 0 when the file cannot be read.
     */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Width and height as shown, with a rotation of 90 or 270 degrees taken into account; {0, 0}
     * when the file cannot be read.
     */
    public static int[] getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (rotation == 90 || rotation == 270) {
                return new int[]{height, width};
            }
            return new int[]{width, height};
        } catch (Exception e) {
            return new int[]{0, 0};
        } finally {
            release(retriever);
        }
    }

    /**
     * The first frame, or null when the file cannot be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Reads the first frame away from the main thread; both callbacks run on the main thread.
     */
    public static void getImageForVideo(String path, OnLoadVideoImageListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        listener.beforeLoad();
        new Thread(() -> {
            Bitmap bitmap = getVideoThumbnail(path);
            handler.post(() -> listener.onLoadImage(bitmap));
        }).start();
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Already released.
        }
    }
}
