/*
 * Static access point that hands out the shared ChatMessageDao and RoomMemberDao singletons
 * through their getInstance methods.
 */
package com.sk.weichat.yuewansdk.db;

import com.sk.weichat.yuewansdk.db.dao.ChatMessageDao;
import com.sk.weichat.yuewansdk.db.dao.RoomMemberDao;

public class UnlimitDaoManager {

    public static ChatMessageDao getChatMessageDao() {
        return ChatMessageDao.getInstance();
    }

    public static RoomMemberDao getRoomMemberDao(){
        return RoomMemberDao.getInstance();
    }

}
