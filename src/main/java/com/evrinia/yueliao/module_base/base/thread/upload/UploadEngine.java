/*
 * Uploads files as multipart POSTs through the shared OkHttp client. upload builds the form (text
 * params plus one file part, wrapped in ProgressRequestBody when there is a listener), executes it
 * synchronously and parses the JSON reply; getUploadFileObservable defers that work to RxJava's io
 * scheduler. uploadImFile is the chat path: it sends percentage progress through EventBus and the
 * message DAO. After a complete success it records the URL in UploadCacheUtils, updates the stored
 * and in-memory message, and posts onSuccess to the main thread. Each failure branch posts
 * onFailure there instead.
 */
package com.evrinia.yueliao.module_base.base.thread.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 聊天文件上传：每次一个文件（文件部分名 file1）上传到 UPLOAD_URL，解析为 UploadFileResult
 */
public class UploadEngine {
    /**
     * All ImFileUploadResponse callbacks are posted through this handler, so they run on the main
     * thread whichever thread reached them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public interface ImFileUploadResponse {
        void onSuccess(String toUserId, ChatMessage message);

        void onFailure(String toUserId, ChatMessage message);
    }

    public interface ProgressListener {
        /**
         * @param progress 已上传的比例（0 到 1）
         */
        void onProgressUpdate(float progress);
    }

    private UploadEngine() {
    }

    /**
     * 上传一个文件，在 io 线程执行；progress 在上传线程回调
     */
    public static Observable<UploadFileResult> getUploadFileObservable(String url, String partName, String filePath,
                                                                       Map<String, String> params, ProgressListener listener) {
        // fromCallable runs upload only when subscribed, once per subscriber. IOExceptions,
        // including HTTP errors, reach the subscriber's error callback.
        return Observable.fromCallable(() -> upload(url, partName, filePath, params, listener))
                .subscribeOn(Schedulers.io());
    }

    private static UploadFileResult upload(String url, String partName, String filePath,
                                           Map<String, String> params, ProgressListener listener) throws IOException {
        File file = new File(filePath);
        // The file is checked before the form is built, so a missing file fails without any
        // network call.
        if (!file.exists()) {
            throw new IOException("上传文件不存在:" + filePath);
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are left out of the form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        RequestBody fileBody = RequestBody.create(OkHttpHelper.guessMediaType(file), file);
        // The progress wrapper is added only when a listener exists; otherwise the plain file body
        // is sent.
        body.addFormDataPart(partName, file.getName(), listener == null ? fileBody : new ProgressRequestBody(fileBody, listener));
        Request request = new Request.Builder().url(url).post(body.build()).build();
        LogUtil.i(HttpUtil.TAG + "==========UPLOAD " + url + " " + params + " " + partName + "=" + filePath);
        try (Response response = HttpUtil.getOkHttpClient().newCall(request).execute()) {
            // A non-2xx status becomes an IOException. A 2xx body is parsed as it is, so a failure
            // reported by the server comes back inside the result for the caller to check.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            String result = response.body().string();
            LogUtil.i(HttpUtil.TAG + "==========服务器数据包：" + result);
            return JSON.parseObject(result, UploadFileResult.class);
        }
    }

    /**
     * 上传聊天消息的本地文件（图片、语音、文件等），成功后把消息内容换成服务器地址并标记为已上传，
     * 再在主线程回调 onSuccess；失败回调 onFailure
     */
    public static void uploadImFile(String accessToken, String userId, final String toUserId, final ChatMessage message,
                                    final ImFileUploadResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("userId", userId);
        params.put("validTime", validTime(toUserId));
        params.put("createMImg", String.valueOf(1));
        final String filePath = message.getFilePath();
        // An empty path still answers through the main-thread handler, just like the other failure
        // branches.
        if (TextUtils.isEmpty(filePath)) {
            sMainHandler.post(() -> response.onFailure(toUserId, message));
            return;
        }
        String url = CoreManager.requireConfig(ModuleBase.getContext()).UPLOAD_URL;
        getUploadFileObservable(url, "file1", filePath, params, new ProgressListener() {
            // last starts at -1 so that the first update, even at 0%, is sent; after that only
            // changes of a whole percent go out.
            int last = -1;

            @Override
            public void onProgressUpdate(float progress) {
                // The cast truncates: 0.257 and 0.259 both give 25, so only the first posts an
                // event and writes the DAO. This listener runs on the upload thread, so these
                // writes happen off the main thread.
                int rate = (int) (progress * 100);
                if (rate != last) {
                    last = rate;
                    EventBus.getDefault().post(new EventMessageObj.EventUploadFileRate(message.getPacketId(), rate));
                    ChatMessageDao.getInstance().updateMessageUploadSchedule(message.get_id(), rate);
                }
            }
        }).subscribe(result -> {
            // The subscribe callbacks run on the io thread. Success needs the success result code,
            // a success count equal to the total, and a non-empty URL for the message type;
            // anything else counts as a failure even after HTTP 200.
            String fileUrl = resultUrl(result, message.getType());
            if (result.getResultCode() == Result.CODE_SUCCESS && result.getSuccess() == result.getTotal() && !TextUtils.isEmpty(fileUrl)) {
                // The cache, the database and the in-memory message are all updated before
                // onSuccess is posted, so the callback sees the content already replaced by the
                // server URL.
                UploadCacheUtils.save(ModuleBase.getContext(), fileUrl, filePath);
                ChatMessageDao.getInstance().updateMessageUploadState(message.get_id(), true, fileUrl);
                message.setContent(fileUrl);
                message.setUpload(true);
                sMainHandler.post(() -> response.onSuccess(toUserId, message));
            } else {
                LogUtil.e(HttpUtil.TAG + "=========上传失败:" + result.getResultCode() + " " + result.getResultMsg());
                sMainHandler.post(() -> response.onFailure(toUserId, message));
            }
        }, throwable -> {
            LogUtil.e(HttpUtil.TAG + "=========上传失败:" + throwable.getMessage());
            sMainHandler.post(() -> response.onFailure(toUserId, message));
        });
    }

    /**
     * 文件保存天数：群聊取群的聊天记录保存时长，单聊取好友的，都没有时为 7 天
     */
    private static String validTime(String toUserId) {
        // The group lookup comes first, so an id that matches both a group and a friend uses the
        // group's setting.
        Group group = GroupDao.getInstance().getGroup(toUserId);
        if (group != null) {
            return String.valueOf(group.getChatRecordTimeOut());
        }
        Friend friend = FriendDao.getInstance().getFriend(toUserId);
        if (friend != null) {
            return String.valueOf(friend.getChatRecordTimeOut());
        }
        return "7";
    }

    /**
     * 按消息类型取上传后的地址：2 图片，3 语音，6 视频，其余为其它文件；
     * 服务器按文件本身归类，对应的列表为空时取任一列表的第一个
     */
    private static String resultUrl(UploadFileResult result, int type) {
        if (result == null || result.getData() == null) {
            return null;
        }
        UploadFileResult.Data data = result.getData();
        List<UploadFileResult.Sources> expected;
        switch (type) {
            case 2:
                expected = data.getImages();
                break;
            case 3:
                expected = data.getAudios();
                break;
            case 6:
                expected = data.getVideos();
                break;
            default:
                expected = data.getOthers();
                break;
        }
        // The lists are tried in this order: the one for the type, then others, images, audios and
        // videos. For example, a type 2 reply with no images but one audio file returns that
        // audio's original URL.
        List<List<UploadFileResult.Sources>> lists = Arrays.asList(expected, data.getOthers(), data.getImages(), data.getAudios(), data.getVideos());
        for (List<UploadFileResult.Sources> list : lists) {
            if (list != null && !list.isEmpty()) {
                return list.get(0).getOriginalUrl();
            }
        }
        return null;
    }

    /**
     * 写出请求体时统计已写出的字节，回调上传进度
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is read once; an unknown (-1) or zero length stops all progress callbacks.
            final long total = contentLength();
            // Each write passes through to the real sink and adds to written. For a 1,000,000-byte
            // body, 250,000 bytes written reports 0.25. A new counter is made on every writeTo
            // call, so a repeated write starts again from 0.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (total > 0) {
                        listener.onProgressUpdate((float) written / total);
                    }
                }
            });
            delegate.writeTo(counting);
            // The flush pushes bytes still held in the counting buffer through to the real sink
            // before writeTo returns. Without it the end of the file would not be sent and the
            // final progress would not be reported.
            counting.flush();
        }
    }
}
