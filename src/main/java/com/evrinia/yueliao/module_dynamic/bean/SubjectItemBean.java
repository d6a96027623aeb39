/*
 * Holds one topic entry (creation value, creator id, id, topic name, type, a selection flag and a
 * message count) and moves it through a Parcel. writeToParcel and the protected constructor visit
 * the seven fields in the same order, and CREATOR is what the Parcel machinery calls to rebuild an
 * instance.
 */
package com.evrinia.yueliao.module_dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectItemBean implements Parcelable {
    /**
     * Held and parcelled as an int, not a long, so it keeps the int's 32-bit range on both sides.
     */
    private int createDatetime;
    private int creatorId;
    private String id;
    private String topicName; // 话题名
    private String type;
    /**
     * A new instance starts unselected; a Parcel round trip keeps whatever value was set.
     */
    private boolean isSelect;
    private int msgSum;

    public SubjectItemBean() {

    }
    public int getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(int createDatetime) {
        this.createDatetime = createDatetime;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getMsgSum() {
        return msgSum;
    }

    public void setMsgSum(int msgSum) {
        this.msgSum = msgSum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is the wire format: two ints, three strings, one flag byte, then msgSum, and
        // the constructor must read them in this sequence.
        dest.writeInt(this.createDatetime);
        dest.writeInt(this.creatorId);
        dest.writeString(this.id);
        dest.writeString(this.topicName);
        dest.writeString(this.type);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.msgSum);
    }

    protected SubjectItemBean(Parcel in) {
        // A write added or moved without the same change here makes every later field read from
        // the wrong position.
        this.createDatetime = in.readInt();
        this.creatorId = in.readInt();
        this.id = in.readString();
        this.topicName = in.readString();
        this.type = in.readString();
        // Any nonzero byte reads back as true, so 1 becomes selected and 0 unselected.
        this.isSelect = in.readByte() != 0;
        this.msgSum = in.readInt();
    }

    /**
     * Used to rebuild instances from a Parcel; newArray returns an array of the given length
     * holding only nulls.
     */
    public static final Creator<SubjectItemBean> CREATOR = new Creator<SubjectItemBean>() {
        @Override
        public SubjectItemBean createFromParcel(Parcel source) {
            return new SubjectItemBean(source);
        }

        @Override
        public SubjectItemBean[] newArray(int size) {
            return new SubjectItemBean[size];
        }
    };
}
