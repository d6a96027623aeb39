/*
 * Asks the server to join a room found by search and handles the outcome for the host activity.
 * roomAutoJoin subscribes to BaseHttpManager.roomAutoJoin and branches on the result code. Success
 * opens the group chat; one code opens the join-application screen with the room's question data;
 * another shows the server message and still opens the chat; any other code only shows the
 * message. Both chat paths go through ToMucChatActivity, which makes sure a local group row
 * exists, then post "cancle" on EventBus and finish the host.
 */
package com.evrinia.yueliao.module_im.search.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_im.chat.groupchat.ApplyForAddGroupActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;


/**
 * 加入群聊/申请群聊
 */

public class JoinRoomPresenter {
    /**
     * Host activity, used as the context for intents and toasts and finished once a chat is
     * opened.
     */
    private Activity mActivity;

    public JoinRoomPresenter(Activity activity) {
        mActivity = activity;
    }

    @SuppressLint("CheckResult")
    public void roomAutoJoin(SearchUserAndRoomBean.RoomsBean roomDTO, String chatSource) {
        BaseHttpManager.roomAutoJoin(roomDTO.getId(), "")
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        //成功
                        ToMucChatActivity(roomDTO);
                        EventBus.getDefault().post("cancle");
                        mActivity.finish();
                    } else if (result.getResultCode() == 1040320) {
                        //申请加群
                        Intent intent = new Intent(mActivity, ApplyForAddGroupActivity.class);
                        // The application screen gets the room id, its add status, the whole room
                        // bean and the caller's chatSource as "type".
                        intent.putExtra("RoomId", roomDTO.getId());
                        intent.putExtra("status", roomDTO.getAddRoomStatus());
                        intent.putExtra("room", roomDTO);
                        intent.putExtra("type", chatSource);

                        // Question and answer come from different sources by status: "3" reads
                        // getRoomQuestionDTOByMe and "4" reads getRoomQuestionDTO. Any other
                        // status sends neither extra.
                        if (roomDTO.getAddRoomStatus().equals("3")) {
                            intent.putExtra("question", roomDTO.getRoomQuestionDTOByMe().getQuestion());
                            intent.putExtra("answer", roomDTO.getRoomQuestionDTOByMe().getAnswer());
                        }

                        if (roomDTO.getAddRoomStatus().equals("4")) {
                            intent.putExtra("question", roomDTO.getRoomQuestionDTO().getQuestion());
                            intent.putExtra("answer", roomDTO.getRoomQuestionDTO().getAnswer());
                        }
                        mActivity.startActivity(intent);
                    } else if (result.getResultCode() == 1040319) {
                        // This code shows the server's message and then takes the same path as
                        // success.
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                        ToMucChatActivity(roomDTO);
                        EventBus.getDefault().post("cancle");
                        mActivity.finish();
                    } else {
                        // Other codes only show the message in a toast; an error from the stream
                        // shows the generic network toast.
                        ToastUtil.showToast(mActivity, result.getResultMsg());
                    }
                }, e -> ToastUtil.showErrorNet(mActivity));
    }

    /**
     * 跳转群聊页面
     */
    private void ToMucChatActivity(SearchUserAndRoomBean.RoomsBean share) {
        // The group is looked up by the room's jid, and a missing row is built from the search
        // bean so the chat screen has local data.
        GroupDao mGroupDao = BaseHttpManager.getDBDao(GroupDao.class);
        Group mGroup = mGroupDao.getGroup(share.getJid());
        if (mGroup == null) {//添加到本地数据库
            mGroup = new Group();
            mGroup.setjId(share.getJid());
            mGroup.setRoomName(share.getName());
            mGroup.setDescribe(share.getDesc());
            mGroup.setRoomId(share.getId());
            mGroup.setRoomTalkTime(share.getTalkTime());
            // A row created here starts with status 0 and is saved with the name, description,
            // room id and talk time taken from the bean.
            mGroup.setStatus(0);
            mGroupDao.createOrUpdateFriend(mGroup);
        }
        // The chat is opened by the room's jid, not its id, passed as "userId" with "isGroupChat"
        // set to true.
        Intent chatIntent = new Intent(mActivity, com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity.class);
        chatIntent.putExtra("userId", share.getJid());
        chatIntent.putExtra("nickName", share.getName());
        chatIntent.putExtra("isGroupChat", true);
        mActivity.startActivity(chatIntent);
    }
}
