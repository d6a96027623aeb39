/*
 * Detects screenshots by watching the media store's internal and external image tables and
 * reporting fresh images whose path looks like a screenshot. startListen records the start time
 * and registers one observer per table. Each change reads the newest image, and handleMediaRowData
 * passes it through checkScreenShot and a repeat check before calling the listener. stopListen
 * unregisters both observers and clears the start time and last path, so a later start begins
 * afresh.
 */
package com.evrinia.yueliao.module_im.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import java.util.Locale;

/**
 * 截屏监听：监听媒体库新增的图片，路径像截屏图片且是刚刚生成的，就回调onShot
 */
public class ScreenShotListenManager {
    private static final String TAG = "ScreenShotListenManager";

    /**
     * 截屏图片路径中常见的关键字
     */
    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏", "截图"
    };

    private static final String[] PROJECTION = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED
    };

    /**
     * 只认开始监听之后、且10秒内加入媒体库的图片
     */
    private static final long MAX_COST_TIME = 10 * 1000;

    private final Context mContext;
    /**
     * Given to both observers, so onChange and the query it triggers run on the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OnScreenShotListener mListener;
    /**
     * Milliseconds when listening began; images added earlier are rejected. Zero once stopped.
     */
    private long mStartListenTime;
    /**
     * Last reported path, compared so the same image is not reported twice in a row.
     */
    private String mLastPath;

    private MediaContentObserver mInternalObserver;
    private MediaContentObserver mExternalObserver;

    private ScreenShotListenManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // The external observer doubles as the listening flag; without this guard a second call
        // would register duplicate observers and move the start time.
        if (mExternalObserver != null) {
            return;
        }
        mStartListenTime = System.currentTimeMillis();
        mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler);
        mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
        mStartListenTime = 0;
        mLastPath = null;
    }

    /**
     * 读出媒体库里最新的一张图片
     */
    private void handleMediaContentChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Sorted newest first and only the first row is read, so if two images arrive before a
            // change is handled, only the later one is checked.
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // DATE_ADDED 的单位是秒
            long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
            handleMediaRowData(path, dateTaken);
        } catch (Exception e) {
            LogUtil.e(TAG + "=====handleMediaContentChange:" + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateTaken) {
        if (!checkScreenShot(path, dateTaken)) {
            return;
        }
        // 同一张截屏可能触发多次变化，只回调一次
        if (TextUtils.equals(path, mLastPath)) {
            return;
        }
        // Recorded only after the time and keyword checks pass, so a rejected image never blocks a
        // later one.
        mLastPath = path;
        LogUtil.i(TAG + "=====onShot:" + path);
        if (mListener != null) {
            mListener.onShot(path);
        }
    }

    private boolean checkScreenShot(String path, long dateTaken) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // DATE_ADDED drops milliseconds, so an image saved right after starting can fail: start at
        // 12,500 ms, image at 12,800 ms is stored as second 12, giving 12,000 < 12,500. At 25,000
        // ms an image from 12,000 is 13,000 ms old and also fails.
        if (dateTaken < mStartListenTime || System.currentTimeMillis() - dateTaken > MAX_COST_TIME) {
            return false;
        }
        // A keyword anywhere in the full path matches, folder names included; lower-casing lets
        // "Screenshot_" match "screenshot".
        String lowerPath = path.toLowerCase(Locale.getDefault());
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private class MediaContentObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaContentObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // onChange carries no row, so the table this observer was registered for is queried
            // again.
            handleMediaContentChange(mContentUri);
        }
    }

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }
}
