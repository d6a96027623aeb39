/*
 * Wraps image compression with Luban, and group and member loading from YuewanSDK, as RxJava
 * Observables that run their work on the io scheduler and deliver results on the Android main
 * thread. The compression methods turn Luban's listener callbacks into emissions. The loading
 * methods subscribe to the SDK call, treat a result code of 1 as success, write the returned rooms
 * through GroupDao, UserHeadImageDao and RoomMemberDao, and then emit. Failures reach subscribers
 * as a Throwable, and the loaders replace the cause with a fixed message. No state is shared
 * between calls.
 */
package com.sk.weichat.yuewansdk.manager;

import android.annotation.SuppressLint;

import com.sk.thridsdk.http.api.model.result.ApiResult;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.yuewansdk.db.dao.GroupDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;
import com.sk.weichat.yuewansdk.db.dao.UserHeadImageDao;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ChatManager {

    private ChatManager() {
    }

    /**
     * Each call builds a new instance rather than returning a shared one; since the class holds no
     * fields, separate instances behave the same.
     */
    public final static ChatManager getInstance() {
        return new ChatManager();
    }

    /**
     * 图片压缩
     */
    public Observable<File> compressPhoto(File file) {
        // Nothing runs until subscription; the create block then starts Luban on the io thread,
        // and the listener below feeds the emitter one compressed file followed by completion, or
        // an error.
        return Observable.<File>create(emitter -> {
            // ignoreBy(100) sets the size in KB under which Luban leaves an image uncompressed.
            Luban.with(MyApplication.getInstance())
                    .load(file)
                    .ignoreBy(100)// 设置压缩阈值
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            LogUtils.info("zq", "开始压缩");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // The size uses integer division, so a 153,600-byte file is logged as
                            // 150KB.
                            LogUtils.info("zq", "压缩成功，压缩后图片位置:" + file.getPath()
                                    + "压缩后图片大小:" + file.length() / 1024 + "KB");
                            emitter.onNext(file);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.info("zq", "压缩失败,原图上传");
                            // Only the message of the Luban error is kept; its original type and
                            // stack trace are dropped.
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    })
                    .launch();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 多图片压缩
     */
    public Observable<File> compressMulPhoto(List<String> files) {
        return Observable.<File>create(emitter -> {
            Luban.with(MyApplication.getInstance())
                    .load(files)
                    .ignoreBy(100) // 设置压缩阈值
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        // Counts successful callbacks across the batch; it lives in the anonymous
                        // listener, so each call starts from 0.
                        private int count;

                        @Override
                        public void onSuccess(File file) {
                            emitter.onNext(file);
                            // Completion waits for one success per input path: with three paths,
                            // onComplete fires after the third file is emitted, when count reaches
                            // 3.
                            if (++count == files.size()) {
                                emitter.onComplete();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    })
                    .launch();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载群列表
     */
    public Observable<ApiResult<MucRoom>> loadRoomList() {
        // This log runs when the method is called, not when the Observable is subscribed, so its
        // thread and time are the caller's.
        LogUtils.info("loadRoomList", "获取群列表数据loadRoomList()" + Thread.currentThread()
                + "时间：" + System.currentTimeMillis());
        return Observable.<ApiResult<MucRoom>>create(emitter -> {
            YuewanSDK.loadRoomList().subscribe(result -> {
                // A result code of 1 is the success case; any other code, or an error from the SDK
                // Observable, reaches the subscriber with the same fixed message.
                if (result.getResultCode() == 1) {
                    LogUtils.info("loadRoomList", "获取群列表数据loadRoomList()成功" + Thread.currentThread()
                            + "时间：" + System.currentTimeMillis());
                    List<MucRoom> response = result.getData();
                    if (response != null && response.size() > 0) {
                        LogUtils.info("loadRoomList", "获取群列表数据loadRoomList()开始保存" + Thread.currentThread()
                                + "时间：" + System.currentTimeMillis());
                        // Groups are written first, and avatars and members are saved only when
                        // that write returns true. That save runs as a separate subscription, so
                        // the result below can be emitted before the members are stored.
                        if (GroupDao.getInstance().createOrUpdateGroupList(response)) {
                            saveRoomListInfo(response);
                        } else {
                            emitter.onError(new Throwable("网络异常"));
                            emitter.onComplete();
                        }
                    }
                    LogUtils.info("loadRoomList", "获取群列表数据loadRoomList()保存成功" + Thread.currentThread()
                            + "时间：" + System.currentTimeMillis());
                    // A null or empty room list skips saving but still emits the full result and
                    // completes.
                    emitter.onNext(result);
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
     * 加载群人员
     */
    public Observable<String> loadMembers(String roomId) {
        return Observable.<String>create(emitter -> {
            YuewanSDK.loadRoomMembers(roomId).subscribe(response -> {
                // Success needs both code 1 and non-null data.
                if (response.getResultCode() == 1 && response.getData() != null) {
                    //网络数据成功走更新数据库的操作
                    MucRoom room = response.getData();
                    if (room != null || room.getMember() != null) {
                        // saveRoomInfo runs synchronously inside the SDK callback, so the success
                        // string is emitted only after the group, avatar and member writes return.
                        saveRoomInfo(room);
                    }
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
     * The Disposable returned by subscribe is dropped, which this annotation silences; the save
     * runs detached, and its outcome reaches only the log.
     */
    @SuppressLint("CheckResult")
    private void saveRoomListInfo(List<MucRoom> rooms) {
        Observable.<String>create(emitter -> {
            for (MucRoom room : rooms) {
                // Null entries in the list are skipped, so they save nothing.
                if (room == null) {
                    continue;
                }
                //保存头像
                UserHeadImageDao.getInstance().saveUserAvatar(room.getJid(), room.getoGroupHeads(),
                        room.gettGroupHeads());
                //保存群成员
                RoomMemberDao.getInstance().updateRoomMemberList(room);
                emitter.onNext("保存成功");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            LogUtils.info("loadRoomList", "获取群列表数据loadRoomList()保存群成员成功" + Thread.currentThread()
                    + "时间：" + System.currentTimeMillis());
        }, throwable -> {
            // 保存失败时不做处理
        });
    }

    /**
     * Saves one room in order: the group row, then the avatar heads keyed by the room jid, then
     * the member list. Unlike saveRoomListInfo, it writes the group itself and runs on the
     * caller's thread.
     */
    private void saveRoomInfo(MucRoom room) {
        GroupDao.getInstance().createOrUpdateGroup(room);
        //保存头像
        UserHeadImageDao.getInstance().saveUserAvatar(room.getJid(), room.getoGroupHeads(),
                room.gettGroupHeads());
        //保存群成员
        RoomMemberDao.getInstance().updateRoomMemberList(room);
    }


}
