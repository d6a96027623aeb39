/*
 * Chooses which screen opens for a tapped red packet. It uses the packet's status, its type,
 * whether it has a room id, and whether its sender matches the given userId. The result is the
 * claim screen RedPacketActivity, the single-amount PersonalRedPacketDetailsActivity or the group
 * MucRedPacketDetailsActivity. The branches are tested in order and the first match wins.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;

public class RedpacketRouter {

    /**
     * 红包显示路由
     *
     * @param userId 自己的userId
     */
    public static final void route(@NonNull Context context, @NonNull String userId, String redpacketSourceId, @NonNull RedpacketDetailBean bean) {
        // A null context, an empty userId or a null bean opens nothing.
        if (context == null || TextUtils.isEmpty(userId) || bean == null)
            return;

        int status = bean.getStatus();
        boolean isOwner = String.valueOf(bean.getUserId()).equals(userId) ? true : false;
        boolean isGroup = TextUtils.isEmpty(bean.getRoomId()) ? false : true;
        // Status 1 counts as fully opened.
        boolean isAllOpened = bean.getStatus() == 1 ? true : false;
        boolean isRandom = bean.getType() == 2 ? true : false;

        // Status 4 goes to the claim screen before any other test, for both group and single
        // packets.
        if (status == 4) {
            RedPacketActivity.startRedPacketActivity(context, bean, redpacketSourceId);
        } else if (!isGroup && !isAllOpened) {
            // 单红包，未全部打开
            RedPacketActivity.startRedPacketActivity(context, bean, redpacketSourceId);
        } else if (!isGroup && isAllOpened && !isOwner) {
            // 单红包（已打开而且不是自己的）
            PersonalRedPacketDetailsActivity.startPersonalRedPacketDetailsActivity(context, bean);
        } else if (isGroup && !isRandom && isOwner) {//自己群普通红包
            if (status == 4) {
                RedPacketActivity.startRedPacketActivity(context, bean, redpacketSourceId);
            } else {
                MucRedPacketDetailsActivity.startRedPacketDetailsActivity(context, bean);
            }
        } else if (isGroup && !isRandom && (status == 1)) {//群普通红包
            PersonalRedPacketDetailsActivity.startPersonalRedPacketDetailsActivity(context, bean);
        } else if (isGroup && isRandom && status == 0) {// 拼手气群红包
            RedPacketActivity.startRedPacketActivity(context, bean, redpacketSourceId);
        } else if (isGroup && isRandom && (status != 0)) {
            //拼手气群红包
            MucRedPacketDetailsActivity.startRedPacketDetailsActivity(context, bean);
        } else {
            // Catches the remaining cases, e.g. a single packet at status 1 tapped by its own
            // sender, or another user's normal group packet at a status other than 1.
            RedPacketActivity.startRedPacketActivity(context, bean, redpacketSourceId);
        }
    }
}
