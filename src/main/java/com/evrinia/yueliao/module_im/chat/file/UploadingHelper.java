/*
 * Uploads one local file as multipart part "file1" to the configured UPLOAD_URL, with the access
 * token and user id as form fields, and reports on the main thread. A reply succeeds only when its
 * code is CODE_SUCCESS and firstUrl finds a url. Any other reply or an error goes to onFailure,
 * with the server message or the upload_failed text. Both callbacks also receive the absolute
 * path, so one listener can tell several uploads apart.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadEngine;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.ModuleIM;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 群文件上传：把本地文件上传到 UPLOAD_URL，成功后回调文件的服务器地址
 */
public class UploadingHelper {

    public interface OnUpFileListener {
        void onSuccess(String url, String filePath);

        void onFailure(String msg, String filePath);
    }

    /**
     * The returned subscription is not kept, so nothing here can cancel a running upload, and the
     * listener is always called once it finishes.
     */
    @SuppressLint("CheckResult")
    public static void upfile(String accessToken, String userId, File file, OnUpFileListener listener) {
        final String filePath = file.getAbsolutePath();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userId", userId);
        String url = CoreManager.requireConfig(ModuleBase.getContext()).UPLOAD_URL;
        UploadEngine.getUploadFileObservable(url, "file1", filePath, params, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    String fileUrl = firstUrl(result);
                    // A success code with no url in any list still counts as a failure.
                    if (result.getResultCode() == Result.CODE_SUCCESS && !TextUtils.isEmpty(fileUrl)) {
                        listener.onSuccess(fileUrl, filePath);
                    } else {
                        String msg = TextUtils.isEmpty(result.getResultMsg())
                                ? ModuleIM.getContext().getString(R.string.upload_failed) : result.getResultMsg();
                        listener.onFailure(msg, filePath);
                    }
                }, throwable -> {
                    LogUtil.e("UploadingHelper upfile " + filePath, throwable);
                    listener.onFailure(ModuleIM.getContext().getString(R.string.upload_failed), filePath);
                });
    }

    /**
     * 服务器按文件本身归类，取任一列表中的第一个地址
     */
    private static String firstUrl(UploadFileResult result) {
        if (result == null || result.getData() == null) {
            return null;
        }
        UploadFileResult.Data data = result.getData();
        // Lists are checked in the order others, images, audios, videos. Null or empty lists are
        // skipped, and null is returned when every list is null or empty.
        List<List<UploadFileResult.Sources>> lists = Arrays.asList(data.getOthers(), data.getImages(), data.getAudios(), data.getVideos());
        for (List<UploadFileResult.Sources> list : lists) {
            if (list != null && !list.isEmpty()) {
                return list.get(0).getOriginalUrl();
            }
        }
        return null;
    }
}
