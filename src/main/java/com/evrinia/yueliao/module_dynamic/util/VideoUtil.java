/*
 * Reads media durations in milliseconds with MediaMetadataRetriever and formats milliseconds as
 * minutes:seconds. Both readers return 0 on any failure and release the retriever in a finally
 * block.
 */
package com.evrinia.yueliao.module_dynamic.util;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

import java.util.HashMap;

/**
 * 视频工具类
 */
public class VideoUtil {

    /**
     * 获得本地视频时长
     * @param path
     * @return
     */
    public static int getLocalVideoDuration(String path) {
        int duration = 0;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            // Missing duration metadata makes parseInt throw, so the result stays 0.
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 播放时长 单位毫秒
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }


    /**
     * 获取音频总时长
     *
     * @param qrCodeUrl
     * @return
     */
    public static int getRingDuring(String qrCodeUrl) {
        int duration = 0;//播放时长 单位毫秒
        // Created outside the try, so the finally block can always release it.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // A null URL sets no source, so extraction fails into the catch and 0 is returned.
            if (qrCodeUrl != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                // A fixed User-Agent header is sent with the remote request.
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mmr.setDataSource(qrCodeUrl, headers);
            }
            duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));// 播放时长 单位毫秒
        } catch (Exception ex) {
            //没有播放时长 单位毫秒
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;

    }

    /**
     * 时间格式处理
     * @param millisecond
     * @return
     */
    public static String getVideoDurationStr(int millisecond) {
        // Partial seconds are dropped and minutes are not capped. Example: 125000 gives "02:05",
        // and 3725000 gives "62:05".
        int second = millisecond / 1000;
        int remainder = second % 60;
        int divider = second / 60;
        String s = (divider < 10 ? ("0"+divider):divider)+":"+(remainder < 10 ? ("0"+remainder):remainder);
        return s;
    }

}
