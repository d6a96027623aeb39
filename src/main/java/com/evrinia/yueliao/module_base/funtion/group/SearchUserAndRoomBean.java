/*
 * Holds the result of one search: a list of users and a list of nested RoomsBean groups. The outer
 * class is not Serializable but RoomsBean is, so only a single group can be written with Java
 * serialization.
 */
package com.evrinia.yueliao.module_base.funtion.group;

import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import java.io.Serializable;
import java.util.List;

/**
 * Answer of a search for users and groups.
 */
public class SearchUserAndRoomBean {

    /**
     * Both lists are null until set, and the getters return the stored lists themselves.
     */
    private List<User> users;
    private List<RoomsBean> rooms;

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<RoomsBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomsBean> rooms) {
        this.rooms = rooms;
    }

    /**
     * A group found by a search: ids, name, owner, description, sizes, whole-group mute time, join
     * rule (addRoomStatus, as in MucRoomBean) with its questions, and avatar urls.
     */
    public static class RoomsBean implements Serializable {

        /**
         * id and jid are two identifiers of the found group.
         */
        private String id;
        private String jid;
        private String name;
        private String nickname;
        private String desc;
        /**
         * A String here, whereas OpenGroupInfoBean keeps the owner id as an int.
         */
        private String userId;
        private int userSize;
        private int maxUserSize;
        /**
         * A long that reads 0 when unset.
         */
        private long talkTime;
        /**
         * A String, compared as text like MucRoomBean's join rule.
         */
        private String addRoomStatus;
        /**
         * Both question objects are fields of a Serializable class, so their MucRoomBean types
         * must also be serializable for this bean to be written.
         */
        private MucRoomBean.RoomQuestionDTO roomQuestionDTO;
        /**
         * The second question object is kept next to roomQuestionDTO; either may be null when not
         * set.
         */
        private MucRoomBean.RoomQuestionDTOByMe roomQuestionDTOByMe;
        /**
         * Two avatar urls, with accessors such as getoGroupHeads that keep the field's lower-case
         * first letter.
         */
        private String oGroupHeads;
        private String tGroupHeads;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getUserSize() {
            return userSize;
        }

        public void setUserSize(int userSize) {
            this.userSize = userSize;
        }

        public int getMaxUserSize() {
            return maxUserSize;
        }

        public void setMaxUserSize(int maxUserSize) {
            this.maxUserSize = maxUserSize;
        }

        public long getTalkTime() {
            return talkTime;
        }

        public void setTalkTime(long talkTime) {
            this.talkTime = talkTime;
        }

        public String getAddRoomStatus() {
            return addRoomStatus;
        }

        public void setAddRoomStatus(String addRoomStatus) {
            this.addRoomStatus = addRoomStatus;
        }

        public MucRoomBean.RoomQuestionDTO getRoomQuestionDTO() {
            return roomQuestionDTO;
        }

        public void setRoomQuestionDTO(MucRoomBean.RoomQuestionDTO roomQuestionDTO) {
            this.roomQuestionDTO = roomQuestionDTO;
        }

        public MucRoomBean.RoomQuestionDTOByMe getRoomQuestionDTOByMe() {
            return roomQuestionDTOByMe;
        }

        public void setRoomQuestionDTOByMe(MucRoomBean.RoomQuestionDTOByMe roomQuestionDTOByMe) {
            this.roomQuestionDTOByMe = roomQuestionDTOByMe;
        }

        public String getoGroupHeads() {
            return oGroupHeads;
        }

        public void setoGroupHeads(String oGroupHeads) {
            this.oGroupHeads = oGroupHeads;
        }

        public String gettGroupHeads() {
            return tGroupHeads;
        }

        public void settGroupHeads(String tGroupHeads) {
            this.tGroupHeads = tGroupHeads;
        }

    }
}
