/*
 * Carries a post's visibility choice as a Parcelable: an integer scope code, three strings and
 * sixteen-field state made of string lists, address-book friends and friend-group labels.
 * writeToParcel and the Parcel constructor handle the same sixteen fields in the same order, and
 * CREATOR rebuilds an instance on the receiving side. The static map gives display text for scope
 * codes 1, 2, 3, 4 and 6.
 */
package com.evrinia.yueliao.module_dynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinia.yueliao.module_base.base.db.bean.Label;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicScopeBean implements Parcelable {


    /**
     * 可见范围
     */
    public final static String scope_open = "公开";
    public final static String scope_private = "私密";
    public final static String scope_part = "部分可见";
    public final static String scope_dispart = "部分不可见";
    public final static String scope_fans = "粉丝";
    public final static String DynamicScopeBean_Parcelable_Key = "DynamicScopeBean";
    /**
     * Filled once by the static block when the class loads; get on a code with no entry, such as 0
     * or 5, returns null, so callers need their own text for that case. The map is public, static
     * and mutable, so a put from anywhere changes the text every caller sees.
     */
    public static Map<Integer, String> scope_tip_map = new HashMap<>();
    static {
        scope_tip_map.put(1, scope_open);
        scope_tip_map.put(2, scope_private);
        scope_tip_map.put(3, scope_part);
        scope_tip_map.put(4, scope_dispart);
        // No entry is put under 5, so the codes with text are not a contiguous range.
        scope_tip_map.put(6, scope_fans);
    }

    public static String getScope_open() {
        return scope_open;
    }

    public static String getScope_private() {
        return scope_private;
    }

    /**
     * Meant to hold one of the codes in scope_tip_map, but no setter or read checks it; a new
     * instance starts at 0, which has no text in the map.
     */
    private int visible;                    // 动态可见范围
    /**
     * These lists start null, not empty. A null list is written to the Parcel as a marker and read
     * back as null, so a receiver must check for null as well as for empty.
     */
    private List<String> userLook = null;
    private List<String> userNotLookStr = null;
    private List<String> this_circle_person = null;
    /**
     * The three strings default to "", but a null passed to a setter is written and read back as
     * null.
     */
    private String this_circle_person_name = "";
    private String userRemideStr = "";
    private String messageId = "";
    /**
     * List fields with no initializer also default to null and survive a Parcel round trip as
     * null.
     */
    private List<String> userLookStr;
    private List<String> addressLookList;
    private List<String> this_circle_person_recover1;
    private List<String> this_circle_person_recover2;
    private List<String> this_circle_person_recover3;
    private List<String> this_circle_person_recover4;
    private List<String> friendGroup;
    private List<LookUser> addressLookUserList;
    private List<Label> friendGroupList;

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getThis_circle_person_name() {
        return this_circle_person_name;
    }

    public void setThis_circle_person_name(String this_circle_person_name) {
        this.this_circle_person_name = this_circle_person_name;
    }

    public String getUserRemideStr() {
        return userRemideStr;
    }

    public void setUserRemideStr(String userRemideStr) {
        this.userRemideStr = userRemideStr;
    }

    public List<String> getUserLook() {
        return userLook;
    }

    public void setUserLook(List<String> userLook) {
        this.userLook = userLook;
    }

    public List<String> getAddressLookList() {
        return addressLookList;
    }

    public void setAddressLookList(List<String> addressLookList) {
        this.addressLookList = addressLookList;
    }

    public DynamicScopeBean() {

    }

    public List<String> getUserLookStr() {
        return userLookStr;
    }

    public void setUserLookStr(List<String> userLookStr) {
        this.userLookStr = userLookStr;
    }

    public List<String> getUserNotLookStr() {
        return userNotLookStr;
    }

    public void setUserNotLookStr(List<String> userNotLookStr) {
        this.userNotLookStr = userNotLookStr;
    }

    public List<String> getThis_circle_person() {
        return this_circle_person;
    }

    public void setThis_circle_person(List<String> this_circle_person) {
        this.this_circle_person = this_circle_person;
    }

    public List<String> getThis_circle_person_recover1() {
        return this_circle_person_recover1;
    }

    public void setThis_circle_person_recover1(List<String> this_circle_person_recover1) {
        this.this_circle_person_recover1 = this_circle_person_recover1;
    }

    public List<String> getThis_circle_person_recover2() {
        return this_circle_person_recover2;
    }

    public void setThis_circle_person_recover2(List<String> this_circle_person_recover2) {
        this.this_circle_person_recover2 = this_circle_person_recover2;
    }

    public List<String> getThis_circle_person_recover3() {
        return this_circle_person_recover3;
    }

    public void setThis_circle_person_recover3(List<String> this_circle_person_recover3) {
        this.this_circle_person_recover3 = this_circle_person_recover3;
    }

    public List<LookUser> getAddressLookUserList() {
        return addressLookUserList;
    }

    public void setAddressLookUserList(List<LookUser> addressLookUserList) {
        this.addressLookUserList = addressLookUserList;
    }

    public List<String> getFriendGroup() {
        return friendGroup;
    }

    public void setFriendGroup(List<String> friendGroup) {
        this.friendGroup = friendGroup;
    }

    public List<Label> getFriendGroupList() {
        return friendGroupList;
    }

    public void setFriendGroupList(List<Label> friendGroupList) {
        this.friendGroupList = friendGroupList;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<String> getThis_circle_person_recover4() {
        return this_circle_person_recover4;
    }

    public void setThis_circle_person_recover4(List<String> this_circle_person_recover4) {
        this.this_circle_person_recover4 = this_circle_person_recover4;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Each write must match the read at the same position in
        // the Parcel constructor; adding, dropping or moving one field in only one of the two
        // methods makes every later field read from the wrong offset.
        dest.writeInt(this.visible);
        dest.writeStringList(this.userLook);
        dest.writeStringList(this.userNotLookStr);
        dest.writeStringList(this.this_circle_person);
        dest.writeString(this.this_circle_person_name);
        dest.writeString(this.userRemideStr);
        dest.writeString(this.messageId);
        dest.writeStringList(this.userLookStr);
        dest.writeStringList(this.addressLookList);
        dest.writeStringList(this.this_circle_person_recover1);
        dest.writeStringList(this.this_circle_person_recover2);
        dest.writeStringList(this.this_circle_person_recover3);
        dest.writeStringList(this.this_circle_person_recover4);
        dest.writeStringList(this.friendGroup);
        // Typed lists call each element's own writeToParcel, so LookUser and Label must each keep
        // their write and read in step.
        dest.writeTypedList(this.addressLookUserList);
        dest.writeTypedList(this.friendGroupList);
    }

    protected DynamicScopeBean(Parcel in) {
        // Reads in the write order: visible as an int, three string lists, the three strings,
        // seven more string lists, then the LookUser and Label typed lists.
        this.visible = in.readInt();
        this.userLook = in.createStringArrayList();
        this.userNotLookStr = in.createStringArrayList();
        this.this_circle_person = in.createStringArrayList();
        this.this_circle_person_name = in.readString();
        this.userRemideStr = in.readString();
        this.messageId = in.readString();
        this.userLookStr = in.createStringArrayList();
        this.addressLookList = in.createStringArrayList();
        this.this_circle_person_recover1 = in.createStringArrayList();
        this.this_circle_person_recover2 = in.createStringArrayList();
        this.this_circle_person_recover3 = in.createStringArrayList();
        this.this_circle_person_recover4 = in.createStringArrayList();
        this.friendGroup = in.createStringArrayList();
        // Each element is rebuilt by the nested LookUser.CREATOR, which reads nickName and then
        // userId.
        this.addressLookUserList = in.createTypedArrayList(LookUser.CREATOR);
        this.friendGroupList = in.createTypedArrayList(Label.CREATOR);
    }

    /**
     * The Parcel machinery uses this to rebuild instances and to allocate typed arrays; newArray
     * returns an array of the given length filled with nulls.
     */
    public static final Creator<DynamicScopeBean> CREATOR = new Creator<DynamicScopeBean>() {
        @Override
        public DynamicScopeBean createFromParcel(Parcel source) {
            return new DynamicScopeBean(source);
        }

        @Override
        public DynamicScopeBean[] newArray(int size) {
            return new DynamicScopeBean[size];
        }
    };

    /**
     * 通讯录中的好友
     */
    public static class LookUser implements Parcelable {
        /**
         * Public fields with no setters; nickName is written before userId, and the Parcel
         * constructor reads them in the same order.
         */
        public String nickName;
        public int userId;

        public LookUser() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null nickName is written as a null string and read back as null.
            dest.writeString(this.nickName);
            dest.writeInt(this.userId);
        }

        protected LookUser(Parcel in) {
            this.nickName = in.readString();
            this.userId = in.readInt();
        }

        public static final Creator<LookUser> CREATOR = new Creator<LookUser>() {
            @Override
            public LookUser createFromParcel(Parcel source) {
                return new LookUser(source);
            }

            @Override
            public LookUser[] newArray(int size) {
                return new LookUser[size];
            }
        };
    }
}
