/*
 * Extends the shared message bean with feed-item state such as follow relation, video size,
 * playback position, topics and visibility lists. getItemType maps a message's id, state, review
 * flag and body type to one of the type_ constants, handing reposts to getTransmitBodyType, so a
 * multi-type list adapter can choose a layout. Static maps turn a visibility code into a label,
 * icon or sentence, and formatCount shortens counts for display. sortDyanmicBean orders a list by
 * stick value then time, using ids read from shared preferences. Instances are Parcelable, with
 * this class's fields written after the parent's.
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

public class DynamicBean extends PublicMessageBean implements Parcelable, MultiItemEntity {
    /**
     * 黑名单
     */
    public static final int Attention_Type_BlackList = -1;
    /**
     * 未知
     */
    public static final int Attention_Type_Unkown = 0;
    /**
     * 关注
     */
    public static final int Attention_Type_Follow = 1;
    /**
     * 朋友
     */
    public static final int Attention_Type_Friend = 2;
    /**
     * 粉丝
     */
    public static final int Attention_Type_Fans = 5;

    //-1 系统通知
    public static final int type_system_notice = -1;
    //0 单或0图
    public static final int type_single_image = 0;
    //101 多图
    public static final int type_grid_image = 101;
    //102 语音
    public static final int type_voice = 102;
    //103 短视频
    public static final int type_short_video = 103;
    //104 转发的动态 单图
    public static final int type_transmit_single_image = 104;
    //105 转发的动态 多图
    public static final int type_transmit_grid_image = 105;
    //106 转发的动态 语音
    public static final int type_transmit_voice = 106;
    //107 转发的动态 短视频
    public static final int type_transmit_short_video = 107;
    //108 转发的动态 不可见
    public static final int type_transmit_invisible = 108;
    //109 不可见
    public static final int type_invisible = 109;
    private int ifAttention;
    private int rotation;
    private int videoHeight;
    private int videoWidth;
    private List<String> topicNames;
    private boolean isActive;
    private boolean isDelete;
    private boolean isPause;
    /**
     * Starts true so a freshly built bean passes the check in getItemType; when false, getItemType
     * returns type_invisible whatever the body holds.
     */
    private boolean examine = true;
    private List<String> userNotLook = new ArrayList<>();//不给谁看
    private List<String> userLook = new ArrayList<>();//给谁看

    public static final String DynamicBean_Key = "DynamicBean";
    public static final String DynamicBean_Key_collect = "DynamicBeanCollect";
    public static final String DYNAMICBEAN_LIST_KEY = "DynamicBean_List";

    /**
     * Maps a visibility status code to a short label. These maps are public, static and mutable;
     * get returns null for a code not put here, and codes 0 and 5 give an empty string.
     */
    public static HashMap<Integer, String> VISIABLE_STATUS_TIPS_MAP = new HashMap<>();

    static {
        VISIABLE_STATUS_TIPS_MAP.put(0, "");
        VISIABLE_STATUS_TIPS_MAP.put(2, "私密");
        VISIABLE_STATUS_TIPS_MAP.put(1, "公开");
        VISIABLE_STATUS_TIPS_MAP.put(6, "粉丝");
        VISIABLE_STATUS_TIPS_MAP.put(4, "部分不可见");
        VISIABLE_STATUS_TIPS_MAP.put(5, "@谁看");
        VISIABLE_STATUS_TIPS_MAP.put(3, "部分可见");
    }
    /**
     * Maps the same codes to a small drawable id; 0 and 5 map to 0 rather than to a drawable.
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
     * Maps the same codes to the larger drawable variants; as in the small map, 0 and 5 map to 0.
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
     * Maps the same codes to a full visibility sentence; 0 and 5 give an empty string.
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
     * Rebuilds from a parcel: the parent reads its part first, and the reads here must then follow
     * writeToParcel field for field and in the same order, or every later value shifts. A list
     * written as null comes back null. friendGroupList and addressLookUserList are not in the
     * parcel, so they keep the empty lists from their initializers.
     */
    protected DynamicBean(Parcel in) {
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

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Parceled with the other ints; nothing in this class uses it beyond get and set.
     */
    private int offsetY;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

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

    /**
     * Writes the parent's fields first, then this class's fields in the exact order the Parcel
     * constructor reads them, with each boolean as one byte, 1 for true and 0 for false. A new
     * field must go at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ifAttention);
        dest.writeInt(rotation);
        dest.writeInt(videoHeight);
        dest.writeInt(videoWidth);
        dest.writeInt(current);
        dest.writeInt(duration);
        dest.writeInt(offsetY);
        dest.writeStringList(topicNames);
        dest.writeByte((byte) (isActive ? 1:0));
        dest.writeByte((byte) (isDelete ? 1:0));
        dest.writeByte((byte) (isPause ? 1:0));
        dest.writeByte((byte) (examine ? 1:0));
        dest.writeStringList(userLook);
        dest.writeStringList(userNotLook);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIfAttention() {
        return ifAttention;
    }

    public void setIfAttention(int ifAttention) {
        this.ifAttention = ifAttention;
    }

    public DynamicBean() {
        super();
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

    /**
     * Not written to the parcel, so a copy made through CREATOR holds an empty list.
     */
    private List<Label> friendGroupList = new ArrayList<>();//好友分组

    public List<Label> getFriendGroupList() {
        return friendGroupList;
    }

    public void setFriendGroupList(List<Label> friendGroupList) {
        this.friendGroupList = friendGroupList;
    }

    /**
     * Chooses the list row type. An empty or null message id gives type_system_notice before
     * anything else is checked. Otherwise a state of 3 or 4, or examine false, gives
     * type_invisible. Else the body type decides: 2 gives type_grid_image for more than one image
     * and type_single_image otherwise, 4 gives type_short_video, 3 gives type_voice, 7 defers to
     * the repost body, and a null body or any other type falls back to type_single_image. Example:
     * state 1, examine true, body type 2 with three images gives 101.
     */
    @Override
    public int getItemType() {
        if (TextUtils.isEmpty(getMessageId())) {
            return type_system_notice;
        } else {
            if ((getState() != 3 && getState() != 4 && examine)) {
                Body body = getBody();
                if (body != null) {
                    int type = body.getType();
                    if (body.getType() == 2) {
                        //多图还是单图
                        if ((body != null) && (body.getImages() != null) && (body.getImages().size() > 1)) {
                            return type_grid_image;
                        } else {
                            return type_single_image;
                        }
                    } else if (type == 4) {
                        //短视频
                        return type_short_video;
                    } else if (type == 3) {
                        //声音
                        return type_voice;
                    } else if (type == 7) {
                        // Type 7 uses the reposted body instead, so the result is one of the
                        // type_transmit_ constants.
                        return getTransmitBodyType(getTransmitBody());
                    } else {
                        return type_single_image;
                    }
                } else {
                    return type_single_image;
                }
            } else {
                return type_invisible;
            }
        }

    }

    /**
     * Kept alongside friendGroupList; like it, it is not in the parcel and no method here reads
     * it.
     */
    private List<User> addressLookUserList = new ArrayList<>();//@谁看

    /**
     * Row type for a repost, checked in this order: a null body gives type_transmit_single_image,
     * a status other than 0 gives type_transmit_invisible, then body type 2 splits on image count
     * into grid or single, 4 gives short video, 3 gives voice and anything else gives single
     * image. Example: status 0 and type 3 give 106.
     */
    public int getTransmitBodyType(Body body) {
        if (body == null) {
            return type_transmit_single_image;
        } else {
            if (body.getStatus() != 0) {
                return type_transmit_invisible;
            }
            int type = body.getType();
            if (type == 2) {
                //多图还是单图
                if ((body != null) && (body.getImages() != null) && (body.getImages().size() > 1)) {
                    return type_transmit_grid_image;
                } else {
                    return type_transmit_single_image;
                }
            } else if (type == 4) {
                //短视频
                return type_transmit_short_video;
            } else if (type == 3) {
                //声音
                return type_transmit_voice;
            } else {
                return type_transmit_single_image;
            }
        }
    }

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

    //当前播放时间
    private int current;
    //视频总时长
    private int duration;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * 按 置顶/时间排序
     */
    public final static boolean sortDyanmicBean(List<DynamicBean> list) {
        // Returns false only for a null list; otherwise sorts the list in place and returns true.
        if (list == null) {
            return false;
        }
        Gson gson = new Gson();
        // Pinned ids are stored in shared preferences as a JSON array of strings under
        // DYNAMIC_TOP_ID_LIST; a null result becomes an empty list, so the loop below then changes
        // no item.
        String string = SPUtils.getString(ModuleBase.getContext(), "DYNAMIC_TOP_ID_LIST");
        List<String> dynamicIdList;

        if (string != null) {
            dynamicIdList = gson.fromJson(string, new TypeToken<List<String>>() {
            }.getType());
        } else {
            dynamicIdList = new ArrayList<>();
        }

        //如果包含置顶的key 则给推荐值0
        for (int i = 0; i < list.size(); i++) {
            // Items whose id is in the pinned list get stick 0 before sorting; the others keep the
            // stick value they already hold.
            String messageId = list.get(i) !=null?list.get(i).getMessageId():"";
            if (dynamicIdList.contains(messageId)) {
                list.get(i).setStick(0);
            }
        }

        // Orders by stick descending, then by time descending; equal stick and time compare as 0,
        // and Collections.sort keeps such items in their earlier relative order. Example: stick 1
        // at time 5 comes before stick 0 at time 9, and of two stick 0 items the one at time 9
        // comes first.
        Collections.sort(list, new Comparator<DynamicBean>() {
            @Override
            public int compare(DynamicBean o1, DynamicBean o2) {
                if (o2.getStick() - o1.getStick() > 0) {
                    return 1;
                } else if (o2.getStick() - o1.getStick() == 0) {
                    if (o2.getTime() - o1.getTime() > 0) {
                        return 1;
                    } else if (o2.getTime() - o1.getTime() == 0) {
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
     *
     * 点赞数
     */
    public String getPraiseCountString() {
        // Empty when there is no count object; a praise count of 0 is also empty through
        // formatCount.
        if (getCount() != null) {
            return formatCount(getCount().getPraise());
        } else {
            return "";
        }
    }

    /**
     *
     * 评论数
     */
    public String getCommentCountString() {
        // Same rules as the praise string, applied to the comment count.
        if (getCount() != null) {
            return formatCount(getCount().getComment());
        } else {
            return "";
        }
    }

    /**
     * Shortens a count for display: 0 gives an empty string, a count whose integer division by
     * 10000 is 0 is shown as is, and larger counts are divided by 10000, formatted with one
     * decimal and suffixed with w. Example: 9999 gives 9999, 12345 gives 1.2345, which formats to
     * 1.2w, and 10000 gives 1.0w.
     */
    public final static String formatCount(int count) {
        if(count == 0){
            return "";
        }
        DecimalFormat df = new DecimalFormat(".0");
        if (count/10000 == 0) {
            return String.valueOf(count);
        }else {
            return df.format(count * 1.0f / 10000f) + "w";
        }
    }

    /**
     * 转发的动态
     */
    public static class TransmitDynamicBean implements Parcelable {
        /**
         * The strings default to empty rather than null, so an instance built with the no-argument
         * constructor has no null fields until a setter passes one.
         */
        private String fromText = "";
        private String fromUserName = "";
        private String fromUserId = "";

        private long forwardingTime;

        public TransmitDynamicBean() {
        }

        /**
         * Reads in the order writeToParcel writes: time first, then text, user name and user id;
         * changing one order without the other mixes up the fields.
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

        /**
         * Parcel factory that Android looks up by this name; it rebuilds through the protected
         * constructor.
         */
        public static final Creator<TransmitDynamicBean> CREATOR = new Creator<TransmitDynamicBean>() {
            @Override
            public TransmitDynamicBean createFromParcel(Parcel in) {
                return new TransmitDynamicBean(in);
            }

            @Override
            public TransmitDynamicBean[] newArray(int size) {
                return new DynamicBean.TransmitDynamicBean[size];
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

    /**
     * Factory that rebuilds a DynamicBean, parent part included, from a parcel written by
     * writeToParcel.
     */
    public static final Creator<DynamicBean> CREATOR=new Creator<DynamicBean>() {

        @Override
        public DynamicBean createFromParcel(Parcel source) {
            return new DynamicBean(source);
        }

        @Override
        public DynamicBean[] newArray(int size) {
            return new DynamicBean[size];
        }
    };


}
