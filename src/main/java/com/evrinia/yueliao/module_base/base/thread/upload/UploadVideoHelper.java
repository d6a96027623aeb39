/*
 * Uploads a chat message's video in two steps: a thumbnail taken from the video's first frame,
 * then the video itself. Both go to the configured upload URL with one shared parameter map. The
 * thumbnail's URL, if the server returns one, is stored as a MessageExtra for the message's packet
 * id. Video progress is throttled into EventBus events and stored upload-progress values. An
 * UploadingFile record marks the message as in flight from the start until success, failure, or
 * deletion of the source file. The outcome is reported through the caller's ImFileUploadResponse.
 */
package com.evrinia.yueliao.module_base.base.thread.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.UploadFileResult;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.MessageExtra;
import com.evrinia.yueliao.module_base.base.db.bean.UploadingFile;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.MessageExtraDao;
import com.evrinia.yueliao.module_base.base.db.dao.UploadingFileDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.funtion.audio.AudioFileUtil;
import com.evrinia.yueliao.module_base.funtion.user.utils.AvatarHelper;
import com.evrinia.yueliao.module_base.funtion.video.utils.VideoUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created process-wide helper; it holds only the application context taken from ModuleBase.
 */
public class UploadVideoHelper {
    /**
     * Volatile, so that the double-checked creation in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile UploadVideoHelper INSTANCE;

    private Context mContext;

    public UploadVideoHelper() {
        mContext = ModuleBase.getContext();
    }

    /**
     * The null check is repeated inside the lock so that two threads racing past the first check
     * still create only one instance.
     */
    public static UploadVideoHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (AvatarHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UploadVideoHelper();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * mUseId is used both to look up the Group for the retention setting and as the id passed to
     * onFailure, while onSuccess receives the message's toUserId instead.
     */
    public void uploadVideo(ChatMessage message,
                            final String mUseId,
                            final UploadEngine.ImFileUploadResponse mUploadResponse) {
        // The thumbnail is taken from the local video file and written to the app cache directory
        // under a millisecond-timestamp .jpg name before any network call.
        Bitmap videoThumbnail = VideoUtil.getVideoThumbnail(message.getFilePath());
        File thumburlFilePath1 = AudioFileUtil.saveFileByBitmap(videoThumbnail, mContext.getCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
        // The group's chat-record timeout becomes the server-side validTime; when no group matches
        // mUseId, "7" is sent instead.
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(mUseId);
        // The same map is sent with both the thumbnail and the video request, so createMImg=1 and
        // the token travel with each.
        HashMap params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        params.put("userId", CoreManager.getSelf(mContext).getUserId());
        params.put("validTime", (group != null ? String.valueOf(group.getChatRecordTimeOut()) : "7"));
        params.put("createMImg", String.valueOf(1));

        final UploadingFile uploadingFile = new UploadingFile();
        uploadingFile.setUserId(CoreManager.getSelf(mContext).getUserId());
        uploadingFile.setToUserId(message.getToUserId());
        uploadingFile.setMsgId(message.getPacketId());
        // The in-flight record is written before the upload starts. It is deleted by the
        // file-delete listener, the success consumer and the error consumer.
        UploadingFileDao.getInstance().createUploadingFile(uploadingFile);
        // A one-element array lets the file-delete listener, created before the subscription
        // exists, reach the Disposable that is assigned to it a few lines later.
        final Disposable[] uploadDisposable = new Disposable[1];
        AudioFileUtil.observerFile(message.getFilePath(), new AudioFileUtil.OnObserverFileListener() {
            @Override
            public void onFileDelete(String filePath) {
                // The Disposable can still be null if the file disappears before the subscription
                // is assigned, so disposal is skipped in that case.
                if (uploadDisposable[0] != null) {
                    uploadDisposable[0].dispose();
                }
                UploadingFileDao.getInstance().deleteUploadingFile(CoreManager.getSelf(mContext).getUserId(), message.getPacketId());
                // Deleting the source file cancels the upload chain and reports failure directly,
                // because a disposed chain calls neither consumer.
                mUploadResponse.onFailure(mUseId, message);
            }
        });
        // The extra is keyed by the message's packet id and is attached to the message on success,
        // whether or not a thumbnail URL was stored in it.
        final MessageExtra messageExtra = new MessageExtra();
        messageExtra.set_packetId(message.getPacketId());
        uploadDisposable[0] = UploadEngine.getUploadFileObservable(CoreManager.requireConfig(ModuleBase.getContext()).UPLOAD_URL,
                "file1", thumburlFilePath1.getAbsolutePath(),
                params, new UploadEngine.ProgressListener() {
                    @Override
                    public void onProgressUpdate(float progress) {
                    }
                })
                // a failed thumbnail upload falls back to an empty result so the video still uploads
                .onErrorResumeNext(Observable.create(new ObservableOnSubscribe<UploadFileResult>() {

                    @Override
                    public void subscribe(ObservableEmitter<UploadFileResult> emitter) throws Exception {
                        UploadFileResult result = new UploadFileResult();
                        emitter.onNext(result);
                    }
                }))
                .flatMap(new Function<UploadFileResult, ObservableSource<UploadFileResult>>() {

                    @Override
                    public ObservableSource<UploadFileResult> apply(UploadFileResult result) throws Exception {
                        // Only a successful thumbnail result that contains at least one image
                        // fills and persists the extra. Any other result skips straight to the
                        // video upload.
                        if (result != null && result.getResultCode() == Result.CODE_SUCCESS) {
                            if (result.getData() != null) {
                                List<UploadFileResult.Sources> images = result.getData().getImages();
                                if (images != null && images.size() > 0) {
                                    UploadFileResult.Sources sources = images.get(0);
                                    messageExtra.settUrl(sources.getOriginalUrl());
                                    MessageExtraDao.getInstance().insertMessageExtra(messageExtra);
                                }
                            }
                        }
                        // The duration is read from the local file and cast to int just before the
                        // video upload, so the message carries its length when it is later
                        // updated.
                        int videoTimelen = (int) VideoUtil.getLocalVideoDuration(message.getFilePath());
                        message.setTimeLen(videoTimelen);
                        return UploadEngine.getUploadFileObservable(CoreManager.requireConfig(ModuleBase.getContext()).UPLOAD_URL,
                                "file1", message.getFilePath(),
                                params, new UploadEngine.ProgressListener() {

                                    // Holds the last reported percentage and starts at 0. It is
                                    // shared across all callbacks of this one video upload.
                                    float last;

                                    @Override
                                    public void onProgressUpdate(float progress) {
                                        int y = 100;
                                        int rate = (int) (progress * y);
                                        float x = rate;
                                        // A report passes when the rate has risen by at least 7
                                        // points or is exactly 50. For example, progress 0.07
                                        // gives rate 7 and is reported (last becomes 7), while
                                        // 0.10 gives rate 10, a gap of 3, and is dropped.
                                        boolean isCanUpdate = (x - last >= 7.0F || rate == y / 2);
                                        if (isCanUpdate) {
                                            last = x;
                                            File file = new File(message.getFilePath());
                                            // If the source file no longer exists, no event is
                                            // posted and no progress is stored; the delete
                                            // listener handles the failure.
                                            if (!file.exists()) {
                                                // file was removed
                                                return;
                                            }
                                            // The event carries the packet id so that listeners
                                            // can match it to a message, while the stored progress
                                            // value is keyed by the row id.
                                            EventMessageObj.EventUploadFileRate event = new EventMessageObj.EventUploadFileRate(message.getPacketId(), rate);
                                            EventBus.getDefault().post(event);
                                            ChatMessageDao.getInstance().updateMessageUploadSchedule(message.get_id(), rate);
                                            return;
                                        }

                                        // Reached only when the throttle rejected the value, so
                                        // 100 is still reported when the last report was within 7
                                        // points, for example 95 followed by 100.
                                        if (rate == y) {
                                            EventMessageObj.EventUploadFileRate event = new EventMessageObj.EventUploadFileRate(message.getPacketId(), rate);
                                            EventBus.getDefault().post(event);
                                            ChatMessageDao.getInstance().updateMessageUploadSchedule(message.get_id(), rate);
                                        }
                                    }
                                });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UploadFileResult>() {
                    @Override
                    public void accept(UploadFileResult result) throws Exception {
                        // The in-flight record is cleared before the result code is inspected, so
                        // it goes on both success and failure.
                        UploadingFileDao.getInstance().deleteUploadingFile(CoreManager.getSelf(mContext).getUserId(), message.getPacketId());
                        // A success without any video entry still completes, with an empty URL
                        // stored as the content.
                        String url = "";
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            if (result.getData().getVideos() != null && result.getData().getVideos().size() > 0) {
                                url = result.getData().getVideos().get(0).getOriginalUrl();
                            }
                            // Records the link between the remote URL and the local file path.
                            UploadCacheUtils.save(ModuleBase.getContext(), url, message.getFilePath());

                            message.setContent(url);
                            message.setUpload(true);
                            message.setExtra(messageExtra);
                            message.setContent(url);
                            message.setUpload(true);
                            // Persists the URL, the uploaded flag and the extra together before
                            // the caller is notified.
                            ChatMessageDao.getInstance().update(message);
                            mUploadResponse.onSuccess(message.getToUserId(), message);
                        } else {
                            mUploadResponse.onFailure(mUseId, message);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the video upload, or from the thumbnail fallback chain,
                        // ends here with the same cleanup and failure callback as a non-success
                        // result code.
                        UploadingFileDao.getInstance().deleteUploadingFile(CoreManager.getSelf(mContext).getUserId(), message.getPacketId());
                        mUploadResponse.onFailure(mUseId, message);
                    }
                });
    }
}
