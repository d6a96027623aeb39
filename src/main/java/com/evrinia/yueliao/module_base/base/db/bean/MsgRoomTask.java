/*
 * Records one time span of chat history already fetched from the server, for a given logged-in
 * user and conversation, as an ORMLite row with a generated id. Nothing here ties startTime to
 * endTime or prevents spans from overlapping. A conversation can therefore have several rows, and
 * each span is its own row.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 聊天记录漫游任务：记录某个会话已从服务器取回的时间段
 */
@DatabaseTable
public class MsgRoomTask {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String ownerId;// 当前登录用户
    @DatabaseField
    private String userId;// 会话id
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;

    public MsgRoomTask() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
