/*
 * Stores the original, thumbnail and medium image addresses for one message in an ORMLite table.
 * The link to the message is the packet-id column rather than a foreign key. The class is
 * Parcelable, and the parcel carries all five fields, including the generated row id, so an object
 * passed between components still identifies its row.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息的附加地址（原图、缩略图、中图），按_packetId与ChatMessage关联
 */
@DatabaseTable
public class MessageExtra implements Parcelable {
    @DatabaseField(generatedId = true)
    private int _id;// 主键
    @DatabaseField
    private String _packetId;// 所属消息的packetId
    /**
     * Starts as an empty string, as do the two addresses below, so a fresh object returns ""
     * rather than null unless it is set to null or loaded from a row that holds null.
     */
    @DatabaseField
    private String oUrl = "";// 原图
    @DatabaseField
    private String tUrl = "";// 缩略图
    @DatabaseField
    private String mUrl = "";// 中图

    public MessageExtra() {
    }

    /**
     * Must read in the same order writeToParcel writes: the int id first, then the four strings.
     */
    protected MessageExtra(Parcel in) {
        _id = in.readInt();
        _packetId = in.readString();
        oUrl = in.readString();
        tUrl = in.readString();
        mUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_packetId);
        dest.writeString(oUrl);
        dest.writeString(tUrl);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageExtra> CREATOR = new Creator<MessageExtra>() {
        @Override
        public MessageExtra createFromParcel(Parcel in) {
            return new MessageExtra(in);
        }

        @Override
        public MessageExtra[] newArray(int size) {
            return new MessageExtra[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_packetId() {
        return _packetId;
    }

    public void set_packetId(String _packetId) {
        this._packetId = _packetId;
    }

    public String getoUrl() {
        return oUrl;
    }

    public void setoUrl(String oUrl) {
        this.oUrl = oUrl;
    }

    public String gettUrl() {
        return tUrl;
    }

    public void settUrl(String tUrl) {
        this.tUrl = tUrl;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

}
