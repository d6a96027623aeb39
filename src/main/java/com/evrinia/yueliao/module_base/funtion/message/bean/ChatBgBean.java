/*
 * Carries a chat background record's string and int fields, plus client-side selection and
 * download state, and lets Android pass it between components as a Parcelable. writeToParcel and
 * the Parcel constructor work as a pair: they move the same fourteen values in the same order, so
 * any field change must be made in both at the same position.
 */
package com.evrinia.yueliao.module_base.funtion.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatBgBean implements Parcelable {
    public boolean isChecked;
    private int createTime;
    private String id = "";
    private int numbserDownloads;
    private int numbserUsers;
    private String originalgraph = "";
    private String remarks = "";
    private int sort;
    private int status;
    private String thumbnail = "";
    private int updateTime;

    /**
     * These public download-state fields are written to the parcel along with the record fields,
     * so a rebuilt copy keeps the progress, max and isDownloading values it had when it was
     * written.
     */
    public long progress;
    public long max;
    public boolean isDownloading = false;

    /**
     * A fixed string that callers can use as a key when they put or get this object as a
     * parcelable extra.
     */
    public static final String Parcelable_Key = "ChatBgBean_Parcelable_Key";

    /**
     * Reads values in exactly the order writeToParcel writes them; a field read out of order would
     * take bytes meant for its neighbour and shift every later value.
     */
    protected ChatBgBean(Parcel in) {
        // Booleans travel as a single byte: writeToParcel stores 1 or 0, and any nonzero byte is
        // read back as true.
        isChecked = in.readByte() != 0;
        createTime = in.readInt();
        // The "" field defaults do not apply here, so the field holds whatever string was written,
        // including null if a setter stored null.
        id = in.readString();
        numbserDownloads = in.readInt();
        numbserUsers = in.readInt();
        originalgraph = in.readString();
        remarks = in.readString();
        sort = in.readInt();
        status = in.readInt();
        thumbnail = in.readString();
        updateTime = in.readInt();
        progress = in.readLong();
        max = in.readLong();
        isDownloading = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances through this static CREATOR; it hands each Parcel to the
     * protected constructor.
     */
    public static final Creator<ChatBgBean> CREATOR = new Creator<ChatBgBean>() {
        @Override
        public ChatBgBean createFromParcel(Parcel in) {
            return new ChatBgBean(in);
        }

        @Override
        public ChatBgBean[] newArray(int size) {
            return new ChatBgBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(createTime);
        dest.writeString(id);
        dest.writeInt(numbserDownloads);
        dest.writeInt(numbserUsers);
        dest.writeString(originalgraph);
        dest.writeString(remarks);
        dest.writeInt(sort);
        dest.writeInt(status);
        dest.writeString(thumbnail);
        dest.writeInt(updateTime);
        dest.writeLong(progress);
        dest.writeLong(max);
        dest.writeByte((byte) (isDownloading ? 1 : 0));
    }

    /**
     * The no-arg constructor keeps the defaults: empty strings, zero numbers, and false flags.
     */
    public ChatBgBean(){}

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumbserDownloads() {
        return numbserDownloads;
    }

    public void setNumbserDownloads(int numbserDownloads) {
        this.numbserDownloads = numbserDownloads;
    }

    public int getNumbserUsers() {
        return numbserUsers;
    }

    public void setNumbserUsers(int numbserUsers) {
        this.numbserUsers = numbserUsers;
    }

    public String getOriginalgraph() {
        return originalgraph;
    }

    public void setOriginalgraph(String originalgraph) {
        this.originalgraph = originalgraph;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
