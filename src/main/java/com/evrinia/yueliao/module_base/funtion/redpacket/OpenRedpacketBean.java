package com.evrinia.yueliao.module_base.funtion.redpacket;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to opening a red packet: the packet and the shares taken so far.
 */
public class OpenRedpacketBean implements Serializable {

    private PacketBean packet;
    private List<Object> list;

    public PacketBean getPacket() {
        return packet;
    }

    public void setPacket(PacketBean packet) {
        this.packet = packet;
    }

    public List<Object> getList() {
        return list;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    /**
     * The opened packet: its id, the sender's name and the number of shares.
     */
    public static class PacketBean implements Serializable {

        private String id;
        private String userName;
        private int count;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }
}
