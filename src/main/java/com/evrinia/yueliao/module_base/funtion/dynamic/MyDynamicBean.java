/*
 * Extends the parent message bean with feed-post data: visibility lookup tables, attention codes,
 * video playback fields, visibility user lists and topic names. It also picks the list row type
 * for a multi-item adapter: getItemType reads the inherited message id, state and body, and hands
 * forwarded posts to getTransmitBodyType. Parcelling writes the parent's fields first and then
 * this class's fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. Static helpers sort a list by stick value and time after checking a message-id list
 * stored in shared preferences, and format praise and comment counts.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 动态
 */
public class MyDynamicBean extends MyPublicMessageBean implements Parcelable, MultiItemEntity {

    public static final String DYNAMICBEAN_LIST_KEY = "DynamicBean_List";

    /**
     * Short visibility labels keyed by visibility status code; 0 maps to an empty label. All four
     * VISIABLE_STATUS maps use the same keys, the codes 0 to 6, so a code found in one map is
     * found in the others.
     */
    public static HashMap<Integer, String> VISIABLE_STATUS_TIPS_MAP = new HashMap<>();

    static {
        VISIABLE_STATUS_TIPS_MAP.put(0, "");
        VISIABLE_STATUS_TIPS_MAP.put(2, "私密");
        VISIABLE_STATUS_TIPS_MAP.put(1, "公开");
        VISIABLE_STATUS_TIPS_MAP.put(6, "粉丝可见");
        VISIABLE_STATUS_TIPS_MAP.put(4, "部分不可见");
        VISIABLE_STATUS_TIPS_MAP.put(5, "@谁看");
        VISIABLE_STATUS_TIPS_MAP.put(3, "部分可见");
    }

    /**
     * Small icon for each visibility code; codes 0 and 5 store 0 instead of a drawable id, so no
     * icon is set for them.
     */
    public static HashMap<Integer, Integer> VISIABLE_STATUS_ICON_MAP = new HashMap<>();

    static {
        VISIABLE_STATUS_ICON_MAP.put(0, 0);
        VISIABLE_STATUS_ICON_MAP.put(2, R.drawable.icon_private_small);
        VISIABLE_STATUS_ICON_MAP.put(1, R.drawable.icon_open_small);
        VISIABLE_STATUS_ICON_MAP.put(6, R.drawable.icon_fans_small);
        VISIABLE_STATUS_ICON_MAP.put(4, R.drawable.icon_partno_small);
        VISIABLE_STATUS_ICON_MAP.put(5, 0);
        VISIABLE_STATUS_ICON_MAP.put(3, R.drawable.icon_part_small);
    }

    /**
     * Large-size counterpart of VISIABLE_STATUS_ICON_MAP with the same codes; again 0 and 5 store
     * 0 instead of a drawable id.
     */
    public static HashMap<Integer, Integer> VISIABLE_STATUS_LARGR_ICON_MAP = new HashMap<>();

    static {
        VISIABLE_STATUS_LARGR_ICON_MAP.put(0, 0);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(2, R.drawable.icon_private);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(1, R.drawable.icon_open);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(6, R.drawable.icon_fans);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(4, R.drawable.icon_partno);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(5, 0);
        VISIABLE_STATUS_LARGR_ICON_MAP.put(3, R.drawable.icon_part);
    }

    /**
     * Longer explanatory text for each visibility code; codes 0 and 5 have empty text.
     */
    public static HashMap<Integer, String> VISIABLE_STATUS_DESC_MAP = new HashMap<>();

    static {
        VISIABLE_STATUS_DESC_MAP.put(0, "");
        VISIABLE_STATUS_DESC_MAP.put(2, "仅自己可见");
        VISIABLE_STATUS_DESC_MAP.put(1, "所有人可见");
        VISIABLE_STATUS_DESC_MAP.put(6, "仅自己的粉丝可见");
        VISIABLE_STATUS_DESC_MAP.put(4, "选中的好友不可见");
        VISIABLE_STATUS_DESC_MAP.put(5, "");
        VISIABLE_STATUS_DESC_MAP.put(3, "选中的好友可见");
    }

    /**
     * Values for ifAttention; blacklist is negative and fans is 5, so the codes do not form a
     * contiguous range.
     */
    public static final int Attention_Type_Unkown = 0;//不显示
    public static final int Attention_Type_Follow = 1;//已关注
    public static final int Attention_Type_Friend = 2;//朋友
    public static final int Attention_Type_BlackList = -1;//黑名单
    public static final int Attention_Type_Fans = 5;//粉丝

    private int ifAttention;//关注状态
    /**
     * Rotation, video size, position and length are plain ints set by callers and carried through
     * parcelling along with offsetY and the pause and active flags.
     */
    private int rotation;
    private int videoHeight;
    private int videoWidth;
    private int current;
    private int duration;

    private int offsetY;

    private List<String> topicNames;

    private boolean isPause;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private boolean isActive;

    private boolean isDelete;

    /**
     * Starts true, so a newly built item counts as approved; setting it to false makes getItemType
     * return type_invisible whatever the body holds.
     */
    private boolean examine = true;//动态审核是否通过

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isExamine() {
        return examine;
    }

    public void setExamine(boolean examine) {
        this.examine = examine;
    }

    public MyDynamicBean() {
    }

    /**
     * The order here must match MyDynamicBean(Parcel): parent fields, seven ints, topicNames, four
     * booleans as single bytes, then userLook before userNotLook. friendGroupList is not written,
     * so a copy rebuilt from a Parcel has it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.ifAttention);
        dest.writeInt(this.rotation);
        dest.writeInt(this.videoHeight);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.current);
        dest.writeInt(this.duration);
        dest.writeInt(this.offsetY);
        dest.writeStringList(this.topicNames);
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPause ? (byte) 1 : (byte) 0);
        dest.writeByte(this.examine ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.userLook);
        dest.writeStringList(this.userNotLook);
    }

    public int getIfAttention() {
        return ifAttention;
    }

    public void setIfAttention(int ifAttention) {
        this.ifAttention = ifAttention;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public List<String> getTopicNames() {
        return topicNames;
    }

    public void setTopicNames(List<String> topicNames) {
        this.topicNames = topicNames;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }


    private List<String> userNotLook;//部分不可见
    private List<String> userLook;//部分可见
    public List<String> getUserNotLook() {
        return userNotLook;
    }

    public void setUserNotLook(List<String> userNotLook) {
        this.userNotLook = userNotLook;
    }

    public List<String> getUserLook() {
        return userLook;
    }

    public void setUserLook(List<String> userLook) {
        this.userLook = userLook;
    }

    private List<Label> friendGroupList;//好友分组

    public List<Label> getFriendGroupList() {
        return friendGroupList;
    }

    public void setFriendGroupList(List<Label> friendGroupList) {
        this.friendGroupList = friendGroupList;
    }

    private List<User> addressLookUserList;

    /**
     * ItemType用
     */
    public static final int type_system_notice = -1;//系统通知
    public static final int type_invisible = 109;//已被删除或审核失败

    public static final int type_single_image = 0;//单图
    public static final int type_grid_image = 101;//多图
    public static final int type_voice = 102;//语音
    public static final int type_short_video = 103;//短视频

    public static final int type_transmit_single_image = 104;//转发单图
    public static final int type_transmit_grid_image = 105;//转发多图
    public static final int type_transmit_voice = 106;//转发语音
    public static final int type_transmit_short_video = 107;//转发短视频
    public static final int type_transmit_invisible = 108;//被转发动态不可见

    /**
     * Picks the row type in priority order. An empty message id gives a system notice; then state
     * 3 or 4, or a failed review, gives type_invisible; only after that does the body type decide.
     * A missing body or an unknown body type falls back to type_single_image. For example, an
     * image body with one image is single and one with three images is grid. A type-7 body is
     * classified by getTransmitBodyType from getTransmitBody().
     */
    @Override
    public int getItemType() {
        if (TextUtils.isEmpty(getMsgId())) {
            return type_system_notice;
        } else if (getState() == 3 || getState() == 4|| !examine) {//动态已被删除或审核失败
            return type_invisible;
        }
        Body body = getBody();
        if (body == null) {
            return type_single_image;
        }
        int bodyType=body.getType();
        if (body.getType() == 2) {//图片
            if (body == null || body.getImages() == null || body.getImages().size() <= 1) {
                return type_single_image;
            } else {
                return type_grid_image;
            }
        } else if (bodyType == 4) {//视频
            return type_short_video;
        } else if (bodyType == 3) {//语音
            return type_voice;
        } else if (bodyType == 7) {//转发
            return getTransmitBodyType(getTransmitBody());
        } else {
            return type_single_image;
        }
    }

    /**
     * Applies the same image, video and voice split as getItemType but returns the transmit_ codes
     * for the forwarded body. A null body gives type_transmit_single_image, and any non-zero
     * status returns type_transmit_invisible before the type is checked.
     */
    public int getTransmitBodyType(Body body) {
        if(body == null){
            return type_transmit_single_image;
        }
        if(body.getStatus() != 0){//被转发动态不可见
            return type_transmit_invisible;
        }
        int bodyType=body.getType();
        if (bodyType == 2) {//图片
            if (body == null || body.getImages() == null || body.getImages().size() <= 1) {
                return type_transmit_single_image;
            } else {
                return type_transmit_grid_image;
            }
        } else if (bodyType == 4) {//视频
            return type_transmit_short_video;
        } else if (bodyType == 3) {//语音
            return type_transmit_voice;
        }
        return type_transmit_single_image;
    }

    /**
     * 转发的动态实体
     */
    public static class TransmitDynamicBean implements Parcelable {
        private long forwardingTime;
        private String fromText = "";
        private String fromUserName = "";
        private String fromUserId = "";


        public TransmitDynamicBean() {
        }


        /**
         * Reads in the same order writeToParcel writes: time, text, user name, user id.
         */
        protected TransmitDynamicBean(Parcel in) {
            forwardingTime = in.readLong();
            fromText = in.readString();
            fromUserName = in.readString();
            fromUserId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(forwardingTime);
            dest.writeString(fromText);
            dest.writeString(fromUserName);
            dest.writeString(fromUserId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TransmitDynamicBean> CREATOR = new Creator<TransmitDynamicBean>() {
            @Override
            public TransmitDynamicBean createFromParcel(Parcel in) {
                return new TransmitDynamicBean(in);
            }

            @Override
            public TransmitDynamicBean[] newArray(int size) {
                return new TransmitDynamicBean[size];
            }
        };

        public long getForwardingTime() {
            return forwardingTime;
        }

        public void setForwardingTime(long forwardingTime) {
            this.forwardingTime = forwardingTime;
        }

        public String getFromText() {
            return fromText;
        }

        public void setFromText(String fromText) {
            this.fromText = fromText;
        }

        public String getFromUserName() {
            return fromUserName;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public String getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }
    }

    public static final String DynamicBean_Key = "DynamicBean";

    /**
     * Must read exactly what writeToParcel wrote, in the same order, after super(in) has consumed
     * the parent's part; each boolean is one byte, and any non-zero byte means true.
     */
    protected MyDynamicBean(Parcel in) {
        super(in);
        ifAttention = in.readInt();
        rotation = in.readInt();
        videoHeight = in.readInt();
        videoWidth = in.readInt();
        current = in.readInt();
        duration = in.readInt();
        offsetY = in.readInt();
        topicNames = in.createStringArrayList();
        isActive = in.readByte() != 0;
        isDelete = in.readByte() != 0;
        isPause = in.readByte() != 0;
        examine = in.readByte() != 0;
        userLook = in.createStringArrayList();
        userNotLook = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; Android uses it to rebuild this class, parent fields included, from
     * a Parcel.
     */
    public static final Creator<MyDynamicBean> CREATOR = new Creator<MyDynamicBean>() {
        @Override
        public MyDynamicBean createFromParcel(Parcel in) {
            return new MyDynamicBean(in);
        }

        @Override
        public MyDynamicBean[] newArray(int size) {
            return new MyDynamicBean[size];
        }
    };

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * 按置顶值和发布时间倒序排序
     */
    public static final boolean sortDyanmicBean(List<MyDynamicBean> dataList) {
        // Sorts dataList in place, descending by stick and then by time, and returns true; only a
        // null list returns false, and it is not sorted.
        if (dataList == null) {
            return false;
        }
        Gson gson = new Gson();
        // Reads a JSON array of message ids from shared preferences; when the key is absent
        // (null), an empty list is used so the membership check below still works.
        String topIds = SPUtils.getString(ModuleBase.getContext(), "DYNAMIC_TOP_ID_LIST");
        List<String> top_id_list = null;
        if (topIds != null) {
            top_id_list = gson.fromJson(topIds, new TypeToken<List<String>>() {
            }.getType());
        } else {
            top_id_list = new ArrayList<>();
        }
        // Each item whose message id appears in the stored list gets its stick value set to 0
        // before sorting, which places it among the other stick-0 items.
        for (int i = 0; i < dataList.size(); i++) {
            String msgId = "";
            if(dataList.get(i) != null){
                msgId = dataList.get(i).getMsgId();
            }
            if (top_id_list.contains(msgId)) {
                dataList.get(i).setStick(0);
            }
        }
        // The parameters are named (o2, o1), so the comparison is reversed: a larger stick comes
        // first, and for equal sticks the larger time comes first; for example, sticks 2, 0, 1
        // sort as 2, 1, 0.
        Collections.sort(dataList, new Comparator<MyDynamicBean>() {
            @Override
            public int compare(MyDynamicBean o2, MyDynamicBean o1) {
                if (o1.getStick() - o2.getStick() > 0) {
                    return 1;
                } else if (o1.getStick() - o2.getStick() == 0) {
                    if (o1.getTime() - o2.getTime() > 0) {
                        return 1;
                    } else if (o1.getTime() - o2.getTime() == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            }
        });
        return true;
    }

    /**
     * Returns an empty string when the count object is missing; otherwise returns formatCount's
     * text, which is also empty for a zero count. getCommentCountString below works the same way
     * for comments.
     */
    public String getPraiseCountString() {
        if (getCount() != null) {
            return formatCount(getCount().getPraise());
        }
        return "";
    }
    public String getCommentCountString() {
        if (getCount() != null) {
            return formatCount(getCount().getComment());
        }
        return "";
    }
    /**
     * A count of 0 prints nothing and counts below 10000 print as plain integers. Counts of 10000
     * or more are divided by 10000 and shown with one decimal plus "w": 12345 becomes 1.2345 and
     * prints as "1.2w", and 10000 prints as "1.0w".
     */
    public static final String formatCount(int count) {
        if (count == 0) {
            return "";
        }
        DecimalFormat df = new DecimalFormat(".0");
        if ((count / 10000) == 0) {
            return String.valueOf(count);
        } else {
            return df.format(count * 1.0f / 10000) + "w";
        }
    }


}
