/*
 * Routes a decoded QR string to a screen by testing its shape in a fixed order. A 20-digit number
 * is a payment order, text holding userId and userName is a receipt code, and text holding shikuId
 * is a link whose action query picks a group or a user. Any other URL opens in the web view, and
 * anything else is reported through ReportUtil and shown as a toast. Group codes first check the
 * local GroupDao; otherwise the room is fetched from the server, and its join status and verify
 * flag decide between applying, opening the chat or joining at once.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 处理识别出的二维码内容（例如长按图片识别）：付款订单、收款码、个人名片、群二维码或网址
 */
public class HandleQRCodeScanUtil {

    public static void handleScanResult(Context context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // This test comes first, so a 20-digit number is never read as a URL or a profile code;
        // for example "12345678901234567890" opens the payment receipt screen.
        if (result.length() == 20 && RegexUtil.checkDigit(result)) {// 付款订单
            ARouter.getInstance().build("/pay/PaymentReceiptMoneyActivity")
                    .withString("PAYMENT_ORDER", result)
                    .navigation();
        } else if (result.contains("userId") && result.contains("userName")) {// 收款二维码
            ARouter.getInstance().build("/pay/ReceiptPayMoneyActivity")
                    .withString("RECEIPT_ORDER", result)
                    .navigation();
        } else if (result.contains("shikuId")) {
            // A missing action matches neither branch below and ends in unrecognized.
            Map<String, String> params = UrlUtils.URLRequest(result);
            String action = params.get("action");
            String shikuId = params.get("shikuId");
            if (TextUtils.equals(action, "group")) {// 群二维码
                // shikuId serves as the room jid for the local lookup, and roomid as the server id
                // for the fetch.
                getRoomInfo(context, shikuId, params.get("roomid"));
            } else if (TextUtils.equals(action, "user")) {// 个人名片
                ARouter.getInstance().build("/dynamic/PersonalCenterActivityWithDy")
                        .withString("userId", shikuId)
                        .withString("KEY_FROM_ADD_NEW_TYPE", "3")
                        .withString("KEY_FROM_ADD_TYPE", "1")
                        .navigation();
            } else {
                unrecognized(context, result);
            }
        } else if (HttpUtil.isURL(result)) {// 网址
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", result);
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            unrecognized(context, result);
        }
    }

    private static void unrecognized(Context context, String result) {
        // 无法识别的二维码上传到服务端，协助解决问题
        ReportUtil.post("二维码无法识别，<" + result + ">");
        ToastUtil.showToast(context, R.string.unrecognized);
    }

    /**
     * 已在群内时直接进入群聊，否则按群的加入方式申请或加入
     */
    @SuppressLint("CheckResult")
    private static void getRoomInfo(Context context, String roomJid, String roomId) {
        // A local group with status 0 opens its chat at once, with no network call.
        Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(roomJid);
        if (group != null && group.getStatus() == 0) {
            // Status "1" makes enterMucChat open the chat directly, and the empty question and
            // answer go unused on that path.
            enterMucChat(group.getjId(), group.getRoomMyNickName(), "1", "", "");
            return;
        }
        // A network failure only shows a toast.
        BaseHttpManager.loadRoomMembers(roomId).subscribe(result -> {
            // A failure code or missing data shows the server's message.
            if (result.getResultCode() != Result.CODE_SUCCESS || result.getData() == null) {
                ToastUtil.showToast(context, result.getResultMsg());
                return;
            }
            MucRoomBean room = result.getData();
            String status = room.getAddRoomStatus();
            // The checks run in order: full room, closed room, then the verify flag together with
            // the join status; for example, 200 members out of 200 stops here whatever the status.
            if (room.getUserSize() >= room.getMaxUserSize()) {// 人数已达上限
                ToastUtil.showToast(context, "群人数已达上限，不能继续加入");
            } else if ("0".equals(status)) {
                ToastUtil.showToast(context, "该群不允许任何人加入");
            } else if (room.getIsNeedVerify() == 1) {
                if ("3".equals(status)) {// 群主设置的问题
                    applyForAddGroup(room, room.getRoomQuestionDTOByMe().getQuestion(), null, null);
                } else if ("4".equals(status)) {
                    // Copies six room fields into a serializable bean that is sent along as
                    // "room".
                    SearchUserAndRoomBean.RoomsBean roomsBean = new SearchUserAndRoomBean.RoomsBean();
                    roomsBean.setUserId(room.getUserId());
                    roomsBean.setNickname(room.getNickName());
                    roomsBean.setDesc(room.getDesc());
                    roomsBean.setId(room.getId());
                    roomsBean.setTalkTime(room.getTalkTime());
                    roomsBean.setJid(room.getJid());
                    applyForAddGroup(room, room.getRoomQuestionDTO().getQuestion(), room.getRoomQuestionDTO().getAnswer(), roomsBean);
                } else if ("2".equals(status)) {
                    applyForAddGroup(room, "", "", null);
                } else if ("1".equals(status)) {
                    ARouter.getInstance().build("/im/MucChatActivity")
                            .withString("userId", room.getJid())
                            .withString("RoomId", room.getId())
                            .withString("nickName", room.getName())
                            .withBoolean("isGroupChat", true)
                            .navigation();
                }
            } else {
                // No verification is needed, so the user joins at once.
                joinRoom(context, room);
            }
        }, throwable -> ToastUtil.showNetError(context));
    }

    private static void applyForAddGroup(MucRoomBean room, String question, String answer,
                                         SearchUserAndRoomBean.RoomsBean roomsBean) {
        com.alibaba.android.arouter.facade.Postcard postcard = ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                .withString("RoomId", room.getId())
                .withString("RoomName", room.getName())
                .withString("status", room.getAddRoomStatus())
                .withString("type", "scann")
                .withString("question", question)
                .withBoolean("isGroupChat", true);
        // Status "3" passes a null answer, so no answer extra is set, while status "2" passes ""
        // and does set it.
        if (answer != null) {
            postcard.withString("answer", answer);
        }
        if (roomsBean != null) {
            postcard.withSerializable("room", roomsBean);
        }
        postcard.navigation();
    }

    /**
     * 加入不需要验证的群，成功后进入群聊
     */
    @SuppressLint("CheckResult")
    private static void joinRoom(Context context, MucRoomBean room) {
        // 群主以外的人以普通成员身份加入
        String userId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        String role = room.getUserId().equals(userId) ? "1" : "2";
        BaseHttpManager.joinRoom(room.getId(), role).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                EventBus.getDefault().post(new EventMessageObj.EventCreateGroupFriend(room));
                // The group is entered after the new-group event has been handled.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        enterMucChat(room.getJid(), room.getName(), "1", "", ""), 500);
            } else if (result.getResultCode() == 0) {
                // Result code 0 is treated as a full room.
                ToastUtil.showToast(context, "群人数已达上限，不能继续加入");
            } else {
                ToastUtil.showToast(context, result.getResultMsg());
            }
        }, throwable -> ToastUtil.showErrorNet(context));
    }

    private static void enterMucChat(String roomJid, String roomName, String status, String question, String answer) {
        // Only statuses "1" to "4" navigate and any other value does nothing; within this class
        // only "1" is ever passed.
        if ("1".equals(status)) {
            ARouter.getInstance().build("/im/MucChatActivity")
                    .withString("userId", roomJid)
                    .withString("nickName", roomName)
                    .withBoolean("isGroupChat", true)
                    .navigation();
        } else if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
            ARouter.getInstance().build("/im/ApplyForAddGroupActivity")
                    .withString("RoomId", roomJid)
                    .withString("RoomName", roomName)
                    .withString("status", status)
                    .withString("type", "scann")
                    .withString("question", question)
                    .withString("answer", answer)
                    .withBoolean("isGroupChat", true)
                    .navigation();
        }
    }
}
