/*
 * Decides whether the current user may send to a private or group session before any message is
 * built. checkSendMessageAble reads the local friend, group and room-member records plus a stored
 * per-group mute flag, and for some friends asks the server for their current settings. A refusal
 * shows a toast and returns without touching the listener, while success calls onSendAble(true).
 * That call can come before the method returns or later, when the server reply arrives, so callers
 * must put all follow-up work in the callback.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import android.content.Context;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NearChatHelper {

    /**
     * Receives the go-ahead; the shown code only ever passes true, so any call means sending is
     * allowed.
     */
    public interface OnSendAbleListenr {
        void onSendAble(boolean sendAble);
    }

    /**
     * The first failing rule decides which toast appears, and later rules assume the earlier ones
     * passed.
     */
    public static void checkSendMessageAble(final Context context,
                                            final int sessionType,
                                            final String sessionId,
                                            final OnSendAbleListenr listener) {
        // 检查用户是否被移除群组、被对方拉黑、对方设置了只能关注才能聊天
        if (sessionType == 0) {
            Friend friend = BaseHttpManager.getDBDao(FriendDao.class).getFriend(sessionId);
            if (friend != null && friend.getIsBeBlack() == 1) {
                ToastUtil.showToast(context, R.string.tip_beblack_warn);
                return;
            }
            if (friend != null && friend.getOnlyAllowAttentionSendMsg() == 1 &&
                    friend.getStatus() != 5 && friend.getStatus() !=
                    2) {
                ToastUtil.showToast(context, R.string.chat_forbid);
                return;
            }

            // A missing friend record passes both checks above and is allowed here at once, as are
            // statuses 5 and 2; any other friend has the attention-only setting re-read from the
            // server below.
            if (friend == null || friend.getStatus() == 5 || friend.getStatus
                    () == 2) {
                listener.onSendAble(true);
            } else {
                BaseHttpManager.getOtherUserInfo(friend.getUserId())
                        .subscribe(result -> {
                                    // A non-success code or empty data ends the check silently,
                                    // with no toast and no callback.
                                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                                        if (result.getData().getSettings()
                                                .getOnlyAllowAttentionSendMsg() == 1) {
                                            ToastUtil.showToast(context, R.string.chat_forbid);
                                        } else {
                                            listener.onSendAble(true);
                                        }
                                    }
                                },
                            e -> {
                                // Any error from the request shows instant_fail, and the listener
                                // is not called.
                                ToastUtil.showToast(context, R.string.instant_fail);
                            });
            }
        } else {
            Group group = BaseHttpManager.getDBDao(GroupDao.class).getGroup(sessionId);
            // group is dereferenced without a null check, so the sessionId must have a local group
            // record; InstantMessageActivity reaches here only after finding it.
            RoomMember roomMember = RoomMemberDao.getInstance().getSingleRoomMember
                    (group.getRoomId(), CoreManager.getSelf(context).getUserId());
            //  是否全员禁言
            boolean isAllShutUp = SPUtils.getBoolean(context, "group_all_shut_up" +
                    sessionId, false);
            //  如果是普通成员并且全员禁言，不让发言
            if (roomMember != null && roomMember.getRole() == 3 && isAllShutUp) {
                ToastUtil.showToast(context, R.string.hint_all_ban);
                return;
            }
            // Every check after this one relies on roomMember being set.
            if (roomMember == null) {
                ToastUtil.showToast(context, R.string.tips_for_remove_from_group);
                return;
            }
            // 禁言截止时间以秒为单位
            if (group.getRoomTalkTime() > System.currentTimeMillis() / 1000) {
                // The mute deadline is in seconds and is multiplied by 1000L for Date, so a value
                // of 120 becomes 120000 ms, computed in long. A deadline already past blocks only
                // an ordinary member while the whole group is muted, as the session filter does.
                ToastUtil.showToast(context, context.getString(R.string
                        .tips_for_menber_forbidden_words, new SimpleDateFormat("MM-dd HH:mm")
                        .format(new Date(group.getRoomTalkTime() * 1000L))));
                return;
            } else if (group.getRoomTalkTime() > 0 && isAllShutUp && roomMember.getRole() == 3) {
                ToastUtil.showToast(context, R.string.not_speak);
                return;
            }
            if (roomMember.getRole() == 4) {
                ToastUtil.showToast(context, R.string.hint_invisible);
                return;
            }
            // Group statuses 1, 2 and 3 each have their own toast; any other status falls through
            // to permission.
            if (group.getStatus() == 1) {
                ToastUtil.showToast(context, R.string.tips_for_remove_from_group);
                return;
            } else if (group.getStatus() == 2) {
                ToastUtil.showToast(context, R.string.tips_for_dismiss_group);
                return;
            } else if (group.getStatus() == 3) {
                ToastUtil.showToast(context, R.string.tips_for_group_be_locked);
                return;
            }

            listener.onSendAble(true);
        }
    }
}
