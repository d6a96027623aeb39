package com.evrinia.yueliao.module_base.funtion.user.utils;

import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;

/**
 * Keeps the local friend table in step with the relation the server reports.
 */
public class FriendUtil {

    /**
     * Brings the stored friend of user in line with user's relation record (user.getFriends()):
     * statusFriend (好友关系), status, isBeBlack and replyStatus.
     * A user not stored yet is stored with the relation the server gives, a stranger's too. True when
     * the stored relation changed, so that contact lists know to refresh.
     */
    public static boolean updateFriendRelationship(String loginUserId, User user) {
        if (user == null || user.getFriends() == null || user.getUserId() == null
                || user.getUserId().equals(loginUserId)) {
            return false;
        }
        FriendDao dao = FriendDao.getInstance();
        Friend fresh = dao.getFrindList(user);
        fresh.setStatusFriend(user.getFriends().getStatusFriend());
        Friend stored = dao.getFriend(user.getUserId());
        if (stored == null) {
            return dao.createOrUpdateFriend(fresh);
        }
        boolean changed = false;
        // The server's relation is 0 to 3; a request kept here (4 and up) stays while it reports none.
        if (stored.getStatusFriend() != fresh.getStatusFriend()
                && (fresh.getStatusFriend() != 0 || stored.getStatusFriend() <= 3)) {
            stored.setStatusFriend(fresh.getStatusFriend());
            dao.createOrUpdateFriend(stored);
            changed = true;
        }
        if (stored.getStatus() != fresh.getStatus()) {
            dao.updateFriendStatus(user.getUserId(), fresh.getStatus());
            changed = true;
        }
        if (stored.getIsBeBlack() != fresh.getIsBeBlack()) {
            dao.updateBeBlack(user.getUserId(), fresh.getIsBeBlack());
            changed = true;
        }
        if (stored.getReplyStatus() != fresh.getReplyStatus()) {
            dao.updateReplyStatus(user.getUserId(), fresh.getReplyStatus());
            changed = true;
        }
        return changed;
    }

    /**
     * The other user became a friend (status 2).
     */
    public static void addFriendExtraOperation(String loginUserId, String friendId) {
        FriendDao.getInstance().updateFriendStatus(friendId, 2);
    }

    /**
     * The signed-in user put userId on the blacklist (status -1).
     */
    public static void addBlacklistExtraOperation(String loginUserId, String userId) {
        FriendDao.getInstance().updateFriendStatus(userId, -1);
    }

    /**
     * userId removed the signed-in user from their friends: the friend row stays with 好友关系 0, as
     * after the signed-in user's own removal, so the chat with userId still opens.
     */
    public static void beDeleteAllNewFriend(String loginUserId, String userId) {
        Friend friend = FriendDao.getInstance().getFriend(userId);
        if (friend != null) {
            friend.setStatusFriend(0);
            FriendDao.getInstance().createOrUpdateFriend(friend);
        }
    }

    /**
     * userId's account was deleted: the friend row goes.
     */
    public static void friendAccountRemoved(String loginUserId, String userId) {
        FriendDao.getInstance().deleteFriend(userId);
    }
}
