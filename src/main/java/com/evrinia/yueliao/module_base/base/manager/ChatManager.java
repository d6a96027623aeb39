package com.evrinia.yueliao.module_base.base.manager;

import android.annotation.SuppressLint;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.db.dao.UserHeadImageDao;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;

import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.b.g;
import io.reactivex.e.b_2;
import io.reactivex.z;

import java.io.File;
import java.util.List;

import top.zibin.luban.e;

public class ChatManager {
    public static ChatManager chatManager;

    private ChatManager() {

    }

    /**
     * Created lazily on first call, with no locking.
     */
    public static ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public z<File> compressPhoto(File file) {
        return z.a((ac<File>) emitter -> {
            e.a(ModuleBase.getContext()).a(file).b(100).a(new ChatManager$1(this, emitter)).a();
        }).c(b_2.b()).a(a_2.a());
    }

    public z<File> compressMulPhoto(List<String> list) {
        return z.a((ac<File>) emitter -> {
            e.a(ModuleBase.getContext()).a(list).b(100)
                    .a(new ChatManager$2(this, emitter)).a();
        }).c(b_2.b()).a(a_2.a());
    }

    public z<ArrayResult<MucRoomBean>> loadRoomList() {
        LogUtil.i("loadRoomList===========获取群列表数据loadRoomList()" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        return z.a((ac<ArrayResult<MucRoomBean>>) emitter -> {
            BaseHttpManager.loadRoomList(0, 1000).b((g<ArrayResult<MucRoomBean>>) result -> {
                // Only result code 1 counts. Other codes and transport errors reach the emitter as
                // the same "网络异常" message.
                if (result.getResultCode() == 1) {
                    LogUtil.i("loadRoomList========获取群列表数据loadRoomList()成功"+ "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                    List<MucRoomBean> list = result.getData();
                    // A null or empty list skips saving, but the result is still passed on below.
                    if (list != null && list.size() > 0) {
                        LogUtil.i("loadRoomList=======获取群列表数据loadRoomList()开始保存" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                        // Avatars and members are saved only after GroupDao reports the group list
                        // stored.
                        if (GroupDao.getInstance().createOrUpdateGroupList(list)) {
                            // This starts its own stream and does not wait, so the result below
                            // can arrive before members are saved.
                            saveRoomListInfo(list);
                        } else {
                            // 数据库保存失败
                            emitter.a(new Throwable("网络异常"));
                            emitter.E_();
                        }
                    }
                    LogUtil.i("loadRoomList========获取群列表数据loadRoomList()保存成功" + "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                    emitter.a(result);
                    emitter.E_();
                } else {
                    emitter.a(new Throwable("网络异常"));
                }
            }, (g<Throwable>) throwable -> {
                // 网络原因
                emitter.a(new Throwable("网络异常"));
            });
        }).c(b_2.b()).a(a_2.a());
    }

    public z<String> loadMembers(String roomJid) {
        return z.a((ac<String>) emitter -> {
            BaseHttpManager.loadRoomMembers(roomJid).b((g<ObjectResult<MucRoomBean>>) result -> {
                        // Success needs code 1 and non-null data. The emitter gets the fixed
                        // string "请求成功", not the room.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            MucRoomBean room = result.getData();
                            if (room != null || room.getMember() != null) {
                                saveRoomInfo(room);
                            }
                            emitter.a("请求成功");
                            emitter.E_();
                        } else {
                            emitter.a(new Throwable("网络异常"));
                        }
            }, (g<Throwable>) throwable -> {
                emitter.a(new Throwable("网络异常"));
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * The subscription result is dropped, so the CheckResult lint is suppressed.
     */
    @SuppressLint("CheckResult")
    private void saveRoomListInfo(List<MucRoomBean> list) {
        z.a((ac<String>) emitter -> {
            for (MucRoomBean bean : list) {
                // Null entries are skipped. The emitter is given "保存成功" once per saved room.
                if (bean == null) {
                    continue;
                }
                UserHeadImageDao.getInstance().saveUserAvatar(bean.getJid(), bean.getoGroupHeads(), bean.gettGroupHeads());
                RoomMemberDao.getInstance().updateRoomMemberList(bean);
                emitter.a("保存成功");
                emitter.E_();
            }
        }).c(b_2.b()).a(a_2.a()).b((g<String>) s -> {
            LogUtil.i("loadRoomList========获取群列表数据loadRoomList()保存群成员成功"+ "" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
        }, (g<Throwable>) throwable -> {

        });


    }

    private void saveRoomInfo(MucRoomBean room) {
        // Saves group info first, then the avatar, then the member list.
        GroupDao.getInstance().createOrUpdateGroup(room);// 保存群基本信息
        UserHeadImageDao.getInstance().saveUserAvatar(room.getJid(), room.getoGroupHeads(), room.gettGroupHeads());  // 保存群头像
        RoomMemberDao.getInstance().updateRoomMemberList(room);// 保存群成员信息
    }
}
