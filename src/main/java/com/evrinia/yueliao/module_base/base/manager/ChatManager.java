/*
 * Singleton for chat media and group data: it compresses photos with Luban and fetches group lists
 * or members through BaseHttpManager, writing the results to the group, avatar and member DAOs.
 * Each public method wraps its work in Observable.create, subscribed on io and observed on the
 * main thread, so nothing starts until the caller subscribes.
 */
package com.evrinia.yueliao.module_base.base.manager;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ChatManager {
    public static ChatManager chatManager;

    private ChatManager() {

    }

    public static ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    /**
     * Emits one compressed file and then completes, or errors with only the message of Luban's
     * failure.
     */
    public Observable<File> compressPhoto(File file) {
        return Observable.create((ObservableOnSubscribe<File>) emitter -> {
            // ignoreBy(100) tells Luban to leave images of 100 KB or less uncompressed.
            Luban.with(ModuleBase.getContext()).load(file).ignoreBy(100).setCompressListener(new SinglePhotoCompressListener(this, emitter)).launch();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one file for each path Luban finishes; the list size is passed so the listener knows
     * when to complete.
     */
    public Observable<File> compressMulPhoto(List<String> list) {
        return Observable.create((ObservableOnSubscribe<File>) emitter -> {
            Luban.with(ModuleBase.getContext()).load(list).ignoreBy(100)
                    .setCompressListener(new MultiPhotoCompressListener(this, emitter, list.size())).launch();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the group list, stores it, then emits the whole server result; a non-success code or
     * a failed request becomes an error with the fixed message 网络异常, and the original cause is
     * dropped.
     */
    public Observable<ArrayResult<MucRoomBean>> loadRoomList() {
        LogUtil.i("loadRoomList===========获取群列表数据loadRoomList()" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        return Observable.create((ObservableOnSubscribe<ArrayResult<MucRoomBean>>) emitter -> {
            // The HTTP observable is subscribed inside the outer one, so the request starts only
            // when the caller subscribes to the returned stream.
            BaseHttpManager.loadRoomList(0, 1000).subscribe(result -> {
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    LogUtil.i("loadRoomList========获取群列表数据loadRoomList()成功"+ "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                    List<MucRoomBean> list = result.getData();
                    // An empty or missing list skips all database work but still emits the result
                    // below.
                    if (list != null && list.size() > 0) {
                        LogUtil.i("loadRoomList=======获取群列表数据loadRoomList()开始保存" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                        // Group rows are written synchronously first; avatars and members follow
                        // in saveRoomListInfo on its own io subscription, so the result below is
                        // emitted without waiting for them.
                        if (GroupDao.getInstance().createOrUpdateGroupList(list)) {
                            saveRoomListInfo(list);
                        } else {
                            // 数据库保存失败
                            emitter.onError(new Throwable("网络异常"));
                            emitter.onComplete();
                        }
                    }
                    LogUtil.i("loadRoomList========获取群列表数据loadRoomList()保存成功" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable("网络异常"));
                }
            }, throwable -> {
                // 网络原因
                emitter.onError(new Throwable("网络异常"));
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one room with its members by jid, saves it, and emits only the status string 请求成功,
     * not the room itself.
     */
    public Observable<String> loadMembers(String roomJid) {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            BaseHttpManager.loadRoomMembers(roomJid).subscribe(result -> {
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            MucRoomBean room = result.getData();
                            if (room != null || room.getMember() != null) {
                                saveRoomInfo(room);
                            }
                            // saveRoomInfo has already returned here, so subscribers see the
                            // database updated.
                            emitter.onNext("请求成功");
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("网络异常"));
                        }
            }, throwable -> {
                emitter.onError(new Throwable("网络异常"));
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fire-and-forget: the subscription is not kept, errors reach an empty handler, and only a log
     * line marks success.
     */
    @SuppressLint("CheckResult")
    private void saveRoomListInfo(List<MucRoomBean> list) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            for (MucRoomBean bean : list) {
                if (bean == null) {
                    continue;
                }
                UserHeadImageDao.getInstance().saveUserAvatar(bean.getJid(), bean.getoGroupHeads(), bean.gettGroupHeads());
                RoomMemberDao.getInstance().updateRoomMemberList(bean);
                emitter.onNext("保存成功");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            LogUtil.i("loadRoomList========获取群列表数据loadRoomList()保存群成员成功"+ "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        }, throwable -> {

        });


    }

    /**
     * Writes the group row, then its avatars keyed by the group jid, then its member list, all on
     * the thread that delivers the HTTP result.
     */
    private void saveRoomInfo(MucRoomBean room) {
        GroupDao.getInstance().createOrUpdateGroup(room);// 保存群基本信息
        UserHeadImageDao.getInstance().saveUserAvatar(room.getJid(), room.getoGroupHeads(), room.gettGroupHeads());  // 保存群头像
        RoomMemberDao.getInstance().updateRoomMemberList(room);// 保存群成员信息
    }

    /**
     * Bridges one Luban job to the emitter: success emits the file and completes, and failure
     * errors with a new Throwable that holds only the message.
     */
    static class SinglePhotoCompressListener implements OnCompressListener {

        final ChatManager manager;
        final ObservableEmitter emitter;

        SinglePhotoCompressListener(ChatManager manager, ObservableEmitter emitter) {
            this.manager = manager;
            this.emitter = emitter;
        }

        @Override
        public void onStart() {
            LogUtil.i("开始压缩");
        }

        @Override
        public void onSuccess(File file) {
            // Size is logged in whole kilobytes by integer division, e.g. a 153600-byte file shows
            // as 150KB.
            LogUtil.i("压缩成功，压缩后图片位置:" + file.getPath() + "压缩后图片大小:" + file.length() / 1024L + "KB");
            this.emitter.onNext(file);
            this.emitter.onComplete();
        }

        @Override
        public void onError(Throwable throwable) {
            LogUtil.i("压缩失败,原图上传");
            this.emitter.onError(new Throwable(throwable.getMessage()));
        }
    }

    /**
     * Callback for compressing multiple photos. Forwards each compressed file like the single-photo
     * callback, without logging, and completes once all of them have arrived.
     */
    static class MultiPhotoCompressListener implements OnCompressListener {

        final ChatManager manager;
        final ObservableEmitter emitter;
        /**
         * Number of files expected, taken from the input list size.
         */
        final int size;
        private int count;

        MultiPhotoCompressListener(ChatManager manager, ObservableEmitter emitter, int size) {
            this.manager = manager;
            this.emitter = emitter;
            this.size = size;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(File file) {
            this.emitter.onNext(file);
            // Pre-increment means that on a list of three, the third success makes count 3 and
            // completes the stream.
            if (++count == this.size) {
                this.emitter.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // A single failure ends the whole stream, so files that finish later are not
            // delivered.
            this.emitter.onError(new Throwable(throwable.getMessage()));
        }
    }
}
