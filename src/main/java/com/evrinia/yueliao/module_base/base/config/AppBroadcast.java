/*
 * Central list of in-app broadcast actions and extra keys, with one helper per action that builds
 * the intent, fills its extras and sends it through send. Every helper goes through send, which
 * limits delivery to this app's package, and receivers must read the same literal keys the helper
 * writes, since several are plain strings rather than constants. Only ACTION_UPDATE_UI has a
 * ready-made IntentFilter here.
 */
package com.evrinia.yueliao.module_base.base.config;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrinia.yueliao.module_base.BuildConfig;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;

/**
 * 应用内广播：界面刷新、消息数量、已读、撤回、红包、群设置等变化，用 context.sendBroadcast 发出
 */
public class AppBroadcast {
    /**
     * Every action starts with this value. Most add a dotted suffix, but ACTION_PRIVATE_MSG_READ
     * and ACTION_MSG_BACK append "IsRead" and "MSG_BACK" with no dot, so receivers should match
     * the constants rather than rebuild the strings.
     */
    private static final String PREFIX = BuildConfig.APPLICATION_ID;

    // 消息界面刷新
    public static final String ACTION_MSG_UI_UPDATE = PREFIX + ".action.msg_ui_update";
    // 名片、黑名单等用户信息界面刷新
    public static final String ACTION_UPDATE_UI = PREFIX + ".action.cardcast.update_ui";
    // 未读消息数量变化：EXTRA_NUM_OPERATION（true 增加，false 减少），EXTRA_NUM_COUNT
    public static final String ACTION_MSG_NUM_UPDATE = PREFIX + ".intent.action.msg_num_update";
    /**
     * Keys for ACTION_MSG_NUM_UPDATE: a boolean under count_operation and an int under count.
     */
    public static final String EXTRA_NUM_OPERATION = "count_operation";
    public static final String EXTRA_NUM_COUNT = "count";
    // 未读消息数量重新统计
    public static final String ACTION_MSG_NUM_RESET = PREFIX + ".intent.action.msg_num_reset";
    // 新朋友未读数量变化
    public static final String ACTION_MSG_NUM_UPDATE_NEW_FRIEND = PREFIX + ".intent.action.msg_num_update_new_friend";
    // 群聊消息已读人数变化：packetId、roomJid
    public static final String ACTION_MSG_STATE_UPDATE = PREFIX + ".action.CHANGE_MESSAGE_STATE";
    // 消息发送状态变化，聊天界面刷新
    public static final String ACTION_MSG_SEND_STATE_CHANGE = PREFIX + ".action.MESSAGE_SEND_OVER";
    // 单聊消息已读：packetId、sessionId、isReadChange
    public static final String ACTION_PRIVATE_MSG_READ = PREFIX + "IsRead";
    // 消息撤回：packetId
    public static final String ACTION_MSG_BACK = PREFIX + "MSG_BACK";
    // 红包状态变化：PacketId
    public static final String ACTION_MSG_UI_REDPACKET_UPDATE = PREFIX + ".action.msg_ui_redpacket_update";
    // 支付宝绑定后的红包消息：ChatMessage
    public static final String ACTION_MSG_UI_REDPACKET_BIND = PREFIX + ".action.msg_ui_redpacket_bind";
    // 群信息变化
    public static final String ACTION_MSG_ROOM_UPDATE = PREFIX + ".action.msg_room_update";
    // 需要重新获取群状态
    public static final String ACTION_MSG_ROOM_UPDATE_GET_ROOM_STATUS = PREFIX + ".action.msg_room_update_get_room_status";
    // 群成员邀请开关：EXTRA_INVITE（1 可邀请，0 不可）
    public static final String ACTION_MSG_ROOM_UPDATE_INVITE = PREFIX + ".action.msg_room_update_invite";
    /**
     * Int extra for ACTION_MSG_ROOM_UPDATE_INVITE.
     */
    public static final String EXTRA_INVITE = "invite";
    // 群内身份变化
    public static final String ACTION_MSG_ROLE_CHANGED = PREFIX + ".action.ROLE_CHANGED";
    // 公开群设置成功：RoomJid、remark、isLook
    public static final String ACTION_SET_OPEN_GROUP = PREFIX + ".action.ACTION_SET_OPEN_GROUP";
    // 群主转让：RoomJid
    public static final String ACTION_GROUP_TRANSFER = PREFIX + ".action.ACTION_GROUP_TRANSFER";
    // 钱包通知
    public static final String ACTION_WALLET_NOTICE = PREFIX + ".action.WALLET_NOTICE";
    // 截屏通知开关：EXTRA_SCREENSHOT_NOTICE
    public static final String ACTION_SWITCH_SCREENSHOT_NOTICE = PREFIX + ".action.SWITCH_SCREENSHOT_NOICE";
    /**
     * Unlike the other extra keys, this one also carries PREFIX.
     */
    public static final String EXTRA_SCREENSHOT_NOTICE = PREFIX + ".SWITCH_SCREENSHOT_NOICE";
    // 关闭界面
    public static final String ACTION_FINISH_ACTIVITY = PREFIX + ".action.finish_activity";
    // 面对面建群：EXTRA_OPERATING
    public static final String ACTION_FACE_GROUP_NOTIFY = PREFIX + ".action.face_group_notify";
    public static final String EXTRA_OPERATING = "operating";

    /**
     * Only static members; the class is never instantiated.
     */
    private AppBroadcast() {
    }

    /**
     * setPackage restricts the broadcast to receivers in this app's own package, so other apps
     * registered for the same action do not get it. Every helper below sends through here.
     */
    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastMsgUiUpdate(Context context) {
        send(context, new Intent(ACTION_MSG_UI_UPDATE));
    }

    public static void broadcastUpdateUi(Context context) {
        send(context, new Intent(ACTION_UPDATE_UI));
    }

    /**
     * Matches only ACTION_UPDATE_UI; receivers of the other actions build their own filters.
     */
    public static IntentFilter getUpdateActionFilter() {
        return new IntentFilter(ACTION_UPDATE_UI);
    }

    /**
     * Example: (true, 3) reports three more unread messages and (false, 1) one fewer, as
     * EXTRA_NUM_OPERATION says.
     */
    public static void broadcastMsgNumUpdate(Context context, boolean isAdd, int count) {
        Intent intent = new Intent(ACTION_MSG_NUM_UPDATE);
        intent.putExtra(EXTRA_NUM_OPERATION, isAdd);
        intent.putExtra(EXTRA_NUM_COUNT, count);
        send(context, intent);
    }

    public static void broadcastMsgNumReset(Context context) {
        send(context, new Intent(ACTION_MSG_NUM_RESET));
    }

    public static void broadcastMsgNumUpdateNewFriend(Context context) {
        send(context, new Intent(ACTION_MSG_NUM_UPDATE_NEW_FRIEND));
    }

    /**
     * The extras are read back under "packetId" and "roomJid".
     */
    public static void broadcastMsgReadUpdate(Context context, String packetId, String roomJid) {
        Intent intent = new Intent(ACTION_MSG_STATE_UPDATE);
        intent.putExtra("packetId", packetId);
        intent.putExtra("roomJid", roomJid);
        send(context, intent);
    }

    /**
     * Carries "packetId", "sessionId" and the boolean "isReadChange".
     */
    public static void broadcastPrivateMsgReadUpdate(Context context, String packetId, String sessionId, boolean isReadChange) {
        Intent intent = new Intent(ACTION_PRIVATE_MSG_READ);
        intent.putExtra("packetId", packetId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isReadChange", isReadChange);
        send(context, intent);
    }

    public static void broadcastPrivateMsgBack(Context context, String packetId) {
        Intent intent = new Intent(ACTION_MSG_BACK);
        intent.putExtra("packetId", packetId);
        send(context, intent);
    }

    /**
     * The key here is "PacketId" with a capital P, unlike the "packetId" used by the read and
     * withdraw broadcasts.
     */
    public static void broadcastMsgRedpacketUpdate(Context context, String packetId) {
        Intent intent = new Intent(ACTION_MSG_UI_REDPACKET_UPDATE);
        intent.putExtra("PacketId", packetId);
        send(context, intent);
    }

    /**
     * The whole message travels in the "ChatMessage" extra.
     */
    public static void broadcastMsgBindAlipayUpdate(Context context, ChatMessage message) {
        Intent intent = new Intent(ACTION_MSG_UI_REDPACKET_BIND);
        intent.putExtra("ChatMessage", message);
        send(context, intent);
    }

    public static void broadcastMsgRoomUpdate(Context context) {
        send(context, new Intent(ACTION_MSG_ROOM_UPDATE));
    }

    public static void broadcastMsgRoomUpdateGetRoomStatus(Context context) {
        send(context, new Intent(ACTION_MSG_ROOM_UPDATE_GET_ROOM_STATUS));
    }

    /**
     * enable goes in as an int under EXTRA_INVITE, 1 or 0 per the action's note.
     */
    public static void broadcastMsgRoomUpdateInvite(Context context, int enable) {
        Intent intent = new Intent(ACTION_MSG_ROOM_UPDATE_INVITE);
        intent.putExtra(EXTRA_INVITE, enable);
        send(context, intent);
    }

    public static void broadcastMsgRoleChanged(Context context) {
        send(context, new Intent(ACTION_MSG_ROLE_CHANGED));
    }

    /**
     * Extras "RoomJid", "remark" and the boolean "isLook".
     */
    public static void broadcastMsgSetOpenGroupSuccess(Context context, String roomJid, String remark, boolean isLook) {
        Intent intent = new Intent(ACTION_SET_OPEN_GROUP);
        intent.putExtra("RoomJid", roomJid);
        intent.putExtra("remark", remark);
        intent.putExtra("isLook", isLook);
        send(context, intent);
    }

    /**
     * The room id goes under "RoomJid", the same key the open-group broadcast uses.
     */
    public static void broadcastMsgGroupTransfer(Context context, String roomJid) {
        Intent intent = new Intent(ACTION_GROUP_TRANSFER);
        intent.putExtra("RoomJid", roomJid);
        send(context, intent);
    }

    public static void broadcastWalletNoticeUpdate(Context context) {
        send(context, new Intent(ACTION_WALLET_NOTICE));
    }

    /**
     * The switch state is a boolean under the prefixed EXTRA_SCREENSHOT_NOTICE key.
     */
    public static void broadcastSwitchScreenShotNotice(Context context, boolean open) {
        Intent intent = new Intent(ACTION_SWITCH_SCREENSHOT_NOTICE);
        intent.putExtra(EXTRA_SCREENSHOT_NOTICE, open);
        send(context, intent);
    }

    public static void broadcastFinishActivity(Context context) {
        send(context, new Intent(ACTION_FINISH_ACTIVITY));
    }

    /**
     * operating is a String under EXTRA_OPERATING.
     */
    public static void broadcastFaceGroupNotify(Context context, String operating) {
        Intent intent = new Intent(ACTION_FACE_GROUP_NOTIFY);
        intent.putExtra(EXTRA_OPERATING, operating);
        send(context, intent);
    }

    /**
     * Sends ACTION_MSG_SEND_STATE_CHANGE with no extras.
     */
    public static void broadcastMsgChangeState(Context context) {
        send(context, new Intent(ACTION_MSG_SEND_STATE_CHANGE));
    }
}
