/*
 * Records a locally recorded video as a table row with owner, creation time, duration, size and
 * path, keyed by a generated _id. The row holds only the path, not the video data, so the file and
 * the row exist separately.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地录制的视频
 */
@DatabaseTable
public class VideoFile {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    /**
     * Storing the owner lets one account's videos be selected apart from another's.
     */
    @DatabaseField
    private String ownerId;// 当前登录用户
    /**
     * createTime is text while fileLength and fileSize are longs, so ordering by creation time in
     * the database compares strings.
     */
    @DatabaseField
    private String createTime;
    @DatabaseField
    private long fileLength;// 时长
    @DatabaseField
    private long fileSize;
    @DatabaseField
    private String filePath;

    /**
     * OrmLite needs this no-argument constructor to build objects from rows.
     */
    public VideoFile() {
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
