/*
 * Holds one collected item as the collection list and its screens pass it around. The item goes
 * through Parcel by writing every data field in a fixed order and reading them back in that same
 * order, with the attached post parcelled recursively. The three public row-state flags are not
 * parcelled, so a copy rebuilt from a Parcel starts with all of them false. getItemType lets a
 * multi-type list adapter choose the row layout, and for a collected post it defers to the post's
 * own row type.
 */
package com.evrinia.yueliao.module_base.funtion.collection;

import android.os.Parcel;
import android.os.Parcelable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;

/**
 * One collected item: id (emojiId), the message it came from, its kind (type 1 image, 2 video, 3
 * file, 4 voice, 5 text, 6 link, 7 game link, 8 post) and the message type to send it as,
 * texts and file urls, file size and length, picture size (location_x and location_y as text),
 * who sent it and when (seconds), and the collected post. isChecked, isEdit and deleteAble are
 * the state of its row in the list.
 */
public class CollectionEveryBean implements MultiItemEntity, Parcelable {

    /**
     * None of these three flags is written to or read from the Parcel.
     */
    public boolean isChecked;
    public boolean isEdit;
    public boolean deleteAble;
    private String emojiId;
    private String msgId;
    private int type;
    private int xmppType;
    private String msg;
    private String collectContent;
    private String url;
    private String tUrl;
    private String mUrl;
    private String oUrl;
    private String fileName;
    private String name;
    private long fileSize;
    private int fileLength;
    private int width;
    private int height;
    private String location_x;
    private String location_y;
    private String userId;
    private String fromUserId;
    private String fromNickName;
    private long createTime;
    /**
     * Read only for a collected post; getItemType uses it when type is 8.
     */
    private DynamicBean dynamic;

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getXmppType() {
        return xmppType;
    }

    public void setXmppType(int xmppType) {
        this.xmppType = xmppType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCollectContent() {
        return collectContent;
    }

    public void setCollectContent(String collectContent) {
        this.collectContent = collectContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getoUrl() {
        return oUrl;
    }

    public void setoUrl(String oUrl) {
        this.oUrl = oUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getLocation_x() {
        return location_x;
    }

    public void setLocation_x(String location_x) {
        this.location_x = location_x;
    }

    public String getLocation_y() {
        return location_y;
    }

    public void setLocation_y(String location_y) {
        this.location_y = location_y;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickName() {
        return fromNickName;
    }

    public void setFromNickName(String fromNickName) {
        this.fromNickName = fromNickName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public DynamicBean getDynamic() {
        return dynamic;
    }

    public void setDynamic(DynamicBean dynamic) {
        this.dynamic = dynamic;
    }

    public CollectionEveryBean() {
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them. Adding a field means
     * inserting it at the same position in both methods, or every later field is read from the
     * wrong bytes.
     */
    protected CollectionEveryBean(Parcel in) {
        emojiId = in.readString();
        msgId = in.readString();
        type = in.readInt();
        xmppType = in.readInt();
        msg = in.readString();
        collectContent = in.readString();
        url = in.readString();
        tUrl = in.readString();
        mUrl = in.readString();
        oUrl = in.readString();
        fileName = in.readString();
        name = in.readString();
        fileSize = in.readLong();
        fileLength = in.readInt();
        width = in.readInt();
        height = in.readInt();
        location_x = in.readString();
        location_y = in.readString();
        userId = in.readString();
        fromUserId = in.readString();
        fromNickName = in.readString();
        createTime = in.readLong();
        // Passing DynamicBean's class loader lets readParcelable find that class's CREATOR; a post
        // written as null is read back as null.
        dynamic = in.readParcelable(DynamicBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(emojiId);
        dest.writeString(msgId);
        dest.writeInt(type);
        dest.writeInt(xmppType);
        dest.writeString(msg);
        dest.writeString(collectContent);
        dest.writeString(url);
        dest.writeString(tUrl);
        dest.writeString(mUrl);
        dest.writeString(oUrl);
        dest.writeString(fileName);
        dest.writeString(name);
        dest.writeLong(fileSize);
        dest.writeInt(fileLength);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(location_x);
        dest.writeString(location_y);
        dest.writeString(userId);
        dest.writeString(fromUserId);
        dest.writeString(fromNickName);
        dest.writeLong(createTime);
        // The flags are passed down so the nested post is written under the same rules as this
        // item.
        dest.writeParcelable(dynamic, flags);
    }

    @Override
    public int describeContents() {
        // The item carries no file descriptors, so no special content flags are reported.
        return 0;
    }

    /**
     * Android uses this factory to rebuild items from a Parcel, for example out of Intent extras
     * or typed lists.
     */
    public static final Creator<CollectionEveryBean> CREATOR = new Creator<CollectionEveryBean>() {
        @Override
        public CollectionEveryBean createFromParcel(Parcel in) {
            return new CollectionEveryBean(in);
        }

        @Override
        public CollectionEveryBean[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, which the Parcel
            // code then fills.
            return new CollectionEveryBean[size];
        }
    };

    /**
     * A collected post (type 8) takes the row type of the post; anything else its own type.
     */
    @Override
    public int getItemType() {
        // A post whose DynamicBean reports row type X gives X. Type 8 with no post attached falls
        // through and gives 8, and type 1 gives 1, so the adapter needs a layout for each raw type
        // it may meet.
        if (type == 8 && dynamic != null) {
            return dynamic.getItemType();
        }
        return type;
    }

    /**
     * The JSON of a collected link: its address, picture, title and description.
     */
    public static class CollectionContent {
        /**
         * These are plain public fields with no parsing here; whatever reads the link JSON fills
         * them.
         */
        public String url;
        public String img;
        public String title;
        public String desc;
    }

}
