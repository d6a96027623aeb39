/*
 * Holds the one room JID carried in a red-packet result notice's objectId.
 */
package com.evrinia.yueliao.module_im.xmpp2.bean;

/**
 * 红包领取结果通知(952)的objectId
 */
public class RedPacketNoticeObjectIdBean {
    private String roomJid;

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }
}
