/*
 * Static shortcuts that sum or clear the unread counts of every session in the user database that
 * is currently open, both by delegating to SessionDao's singleton.
 */
package com.evrinia.yueliao.module_base.base.db.helper;

import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;

/**
 * 未读消息数：当前登录用户所有会话的未读数
 */
public class DatabaseHelper {

    /**
     * 所有会话的未读消息数之和
     */
    public static int getAllUnreadMessageNum(String loginUserId) {
        return SessionDao.getInstance().getAllUnReadNumTotal();
    }

    /**
     * 清除所有会话的未读消息数
     */
    public static void clearAllMessageNum(String loginUserId) {
        SessionDao.getInstance().resetAllUnReadCount();
    }
}
