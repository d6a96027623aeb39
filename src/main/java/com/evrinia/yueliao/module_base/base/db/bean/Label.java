/*
 * Persists a friend label owned by a user, with the member ids kept as one JSON-array string. It
 * implements Parcelable so a label can move between Android components. The parcel carries the
 * four columns plus the UI-only selected flag, which the database does not store.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 好友标签（分组）
 */
@DatabaseTable
public class Label implements Parcelable {
    /**
     * ORMLite uses this caller-supplied value as the primary key, so it must be set before saving,
     * and a second label with the same id collides with the stored one.
     */
    @DatabaseField(id = true)
    private String groupId;// 标签id
    @DatabaseField
    private String groupName;// 标签名
    @DatabaseField
    private String userId;// 所属用户
    @DatabaseField
    private String userIdList;// 标签中好友的userId（json数组）
    private boolean selected;// 选择状态，只在界面上使用

    public Label() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same position in both methods.
     */
    protected Label(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        userId = in.readString();
        userIdList = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(userId);
        dest.writeString(userIdList);
        // The boolean travels as one byte, 1 or 0; on reading, any non-zero byte becomes true.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(String userIdList) {
        this.userIdList = userIdList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
