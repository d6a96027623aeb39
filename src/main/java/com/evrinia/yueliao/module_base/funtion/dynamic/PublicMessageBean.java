/*
 * Carries one post as the server returns it and passes it between Android components as a Parcel.
 * The outer bean holds flat fields plus four nested Parcelables. Body serves both the post and the
 * post it forwards, and Count holds the counters. FiveLinkBody appears at the top level and again
 * inside Body. Resource fills Body's separate lists of images, videos and audios. Each type writes
 * its fields in writeToParcel and reads them back in the same order in its Parcel constructor,
 * which its CREATOR calls. That shared order is the stream's only layout. These types share names
 * with the nested types of MyPublicMessageBean but not their fields, so a Parcel of one cannot be
 * read as the other.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One post (dynamic) as the server sends it: id, author, time, state (3 and 4 deleted or rejected),
 * visibility code, pin flag with its expiry in ms, the signed-in user's like and collect flags
 * (1 set), whether comments are allowed (1), the body type and that of a forwarded post, the circle
 * and game it belongs to, its body, the forwarded post's body, the counts and a shared link.
 */
public class PublicMessageBean implements Parcelable {

    /**
     * The post's own id; Body.messageId is a separate field that holds the forwarded original's
     * id.
     */
    private String messageId;
    private String userId;
    private String nickName;
    private long time;
    private int state;
    private int visible;
    private int stick;
    /**
     * A long, like time, and written with writeLong; writing either with writeInt would cut it to
     * 32 bits.
     */
    private long stickExpTime;
    /**
     * isPraise, isCollect and isAllowComment are ints rather than booleans. A bean built with the
     * no-argument constructor starts with each at 0, which is the not-set value.
     */
    private int isPraise;
    private int isCollect;
    private int isAllowComment;
    /**
     * type and transmitType sit beside body.type and transmitBody.type as separate fields. Nothing
     * here keeps each pair equal, so code that changes one must change the other.
     */
    private int type;
    private int transmitType;
    private int flag;
    private String circleCode;
    private String circleName;
    private String gameId;
    private String gameName;
    private String location;
    /**
     * Independent of count.share; the two are read and written separately and may differ.
     */
    private int share;
    private Body body;
    private Body transmitBody;
    private Count count;
    /**
     * A link at the top level. Body also carries one in fiveLinkbody, and the two are parceled
     * separately, so the same link can appear twice in one stream.
     */
    private Body.FiveLinkBody fiveLink;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public long getStickExpTime() {
        return stickExpTime;
    }

    public void setStickExpTime(long stickExpTime) {
        this.stickExpTime = stickExpTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsAllowComment() {
        return isAllowComment;
    }

    public void setIsAllowComment(int isAllowComment) {
        this.isAllowComment = isAllowComment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTransmitType() {
        return transmitType;
    }

    public void setTransmitType(int transmitType) {
        this.transmitType = transmitType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public void setCircleCode(String circleCode) {
        this.circleCode = circleCode;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getShare() {
        return share;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getTransmitBody() {
        return transmitBody;
    }

    public void setTransmitBody(Body transmitBody) {
        this.transmitBody = transmitBody;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public Body.FiveLinkBody getFiveLink() {
        return fiveLink;
    }

    public void setFiveLink(Body.FiveLinkBody fiveLink) {
        this.fiveLink = fiveLink;
    }

    public PublicMessageBean() {
    }

    /**
     * Rebuilds a bean from a Parcel filled by writeToParcel. Every read must match the write at
     * the same position and of the same kind, because the Parcel holds only raw values in
     * sequence.
     */
    protected PublicMessageBean(Parcel in) {
        messageId = in.readString();
        userId = in.readString();
        nickName = in.readString();
        // readLong matches writeLong. Reading an int here would take only 4 of the 8 bytes and
        // misalign every field after it.
        time = in.readLong();
        state = in.readInt();
        visible = in.readInt();
        stick = in.readInt();
        stickExpTime = in.readLong();
        isPraise = in.readInt();
        isCollect = in.readInt();
        isAllowComment = in.readInt();
        type = in.readInt();
        transmitType = in.readInt();
        flag = in.readInt();
        circleCode = in.readString();
        circleName = in.readString();
        gameId = in.readString();
        gameName = in.readString();
        location = in.readString();
        share = in.readInt();
        // readParcelable reads the class name that writeParcelable stored, loads it with this
        // loader and calls that class's CREATOR. A null written for body, transmitBody, count or
        // fiveLink comes back as null.
        body = in.readParcelable(Body.class.getClassLoader());
        transmitBody = in.readParcelable(Body.class.getClassLoader());
        count = in.readParcelable(Count.class.getClassLoader());
        // Read last because writeToParcel writes it last.
        fiveLink = in.readParcelable(Body.FiveLinkBody.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the stream. Adding, removing or reordering a line requires the
        // same change in the Parcel constructor.
        dest.writeString(messageId);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeLong(time);
        dest.writeInt(state);
        dest.writeInt(visible);
        dest.writeInt(stick);
        dest.writeLong(stickExpTime);
        dest.writeInt(isPraise);
        dest.writeInt(isCollect);
        dest.writeInt(isAllowComment);
        dest.writeInt(type);
        dest.writeInt(transmitType);
        dest.writeInt(flag);
        dest.writeString(circleCode);
        dest.writeString(circleName);
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(location);
        dest.writeInt(share);
        // Each nested bean is written with its class name ahead of its own fields, so null values
        // are allowed here.
        dest.writeParcelable(body, flags);
        dest.writeParcelable(transmitBody, flags);
        dest.writeParcelable(count, flags);
        dest.writeParcelable(fiveLink, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that no field holds a file descriptor; every field is a string, a number or a
        // nested bean.
        return 0;
    }

    /**
     * Android calls createFromParcel to unmarshal one bean and newArray to unmarshal an array of
     * them.
     */
    public static final Creator<PublicMessageBean> CREATOR = new Creator<PublicMessageBean>() {
        @Override
        public PublicMessageBean createFromParcel(Parcel in) {
            return new PublicMessageBean(in);
        }

        @Override
        public PublicMessageBean[] newArray(int size) {
            return new PublicMessageBean[size];
        }
    };

    /**
     * What a post holds: type (2 images, 3 voice, 4 video, 7 forwarded post), text and files, the size of
     * its picture, and for a forwarded post the original's id, author, time and status (0 visible).
     */
    public static class Body implements Parcelable {

        private int type;
        private String text;
        /**
         * Each of the three lists is parceled with writeTypedList, which stores a count and then
         * each Resource without its class name. A null list is stored as -1 and reads back as
         * null, which is distinct from an empty list.
         */
        private List<Resource> images;
        private List<Resource> videos;
        private List<Resource> audios;
        /**
         * The body's picture size, kept apart from the width and height that each Resource carries
         * for itself.
         */
        private int width;
        private int height;
        private int status;
        /**
         * messageId, userId, userNickName and time describe the forwarded original. When they are
         * unset, the Parcel carries them through as null strings and a 0 time.
         */
        private String messageId;
        private String userId;
        private String userNickName;
        private long time;
        /**
         * The link held inside the body, separate from fiveLink on the outer bean.
         */
        private FiveLinkBody fiveLinkbody;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<Resource> getImages() {
            return images;
        }

        public void setImages(List<Resource> images) {
            this.images = images;
        }

        public List<Resource> getVideos() {
            return videos;
        }

        public void setVideos(List<Resource> videos) {
            this.videos = videos;
        }

        public List<Resource> getAudios() {
            return audios;
        }

        public void setAudios(List<Resource> audios) {
            this.audios = audios;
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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public FiveLinkBody getFiveLinkbody() {
            return fiveLinkbody;
        }

        public void setFiveLinkbody(FiveLinkBody fiveLinkbody) {
            this.fiveLinkbody = fiveLinkbody;
        }

        public Body() {
        }

        /**
         * Reads in exactly the order writeToParcel below writes. The three lists come between text
         * and the ints, so moving any of them in only one method shifts width, height and
         * everything after.
         */
        protected Body(Parcel in) {
            type = in.readInt();
            text = in.readString();
            // Resource.CREATOR here is this file's Resource, which reads six fields. The list
            // items carry no class name, so this creator alone decides how each item is read.
            images = in.createTypedArrayList(Resource.CREATOR);
            videos = in.createTypedArrayList(Resource.CREATOR);
            audios = in.createTypedArrayList(Resource.CREATOR);
            width = in.readInt();
            height = in.readInt();
            status = in.readInt();
            messageId = in.readString();
            userId = in.readString();
            userNickName = in.readString();
            time = in.readLong();
            // Last in both methods. readParcelable returns null when a null link was written.
            fiveLinkbody = in.readParcelable(FiveLinkBody.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(text);
            dest.writeTypedList(images);
            dest.writeTypedList(videos);
            dest.writeTypedList(audios);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(status);
            dest.writeString(messageId);
            dest.writeString(userId);
            dest.writeString(userNickName);
            dest.writeLong(time);
            dest.writeParcelable(fiveLinkbody, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Body> CREATOR = new Creator<Body>() {
            @Override
            public Body createFromParcel(Parcel in) {
                return new Body(in);
            }

            @Override
            public Body[] newArray(int size) {
                return new Body[size];
            }
        };

        /**
         * A shared link: its title, address and icon.
         */
        public static class FiveLinkBody implements Parcelable {

            private String title;
            private String uri;
            private String iconUri;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUri() {
                return uri;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public String getIconUri() {
                return iconUri;
            }

            public void setIconUri(String iconUri) {
                this.iconUri = iconUri;
            }

            public FiveLinkBody() {
            }

            /**
             * title, uri, iconUri, in the order writeToParcel writes them; all three are strings,
             * so a swap would go unnoticed at read time.
             */
            protected FiveLinkBody(Parcel in) {
                title = in.readString();
                uri = in.readString();
                iconUri = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeString(uri);
                dest.writeString(iconUri);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Looked up by readParcelable for both Body.fiveLinkbody and the outer fiveLink,
             * through the class name stored in the stream.
             */
            public static final Creator<FiveLinkBody> CREATOR = new Creator<FiveLinkBody>() {
                @Override
                public FiveLinkBody createFromParcel(Parcel in) {
                    return new FiveLinkBody(in);
                }

                @Override
                public FiveLinkBody[] newArray(int size) {
                    return new FiveLinkBody[size];
                }
            };

        }
    }
    /**
     * How many likes, comments, shares and forwards a post has.
     */
    public static class Count implements Parcelable {

        /**
         * Counters for the post. share here is independent of the outer bean's share field.
         */
        private int praise;
        private int comment;
        private int share;
        private int forward;

        public int getPraise() {
            return praise;
        }

        public void setPraise(int praise) {
            this.praise = praise;
        }

        public int getComment() {
            return comment;
        }

        public void setComment(int comment) {
            this.comment = comment;
        }

        public int getShare() {
            return share;
        }

        public void setShare(int share) {
            this.share = share;
        }

        public int getForward() {
            return forward;
        }

        public void setForward(int forward) {
            this.forward = forward;
        }

        public Count() {
        }

        /**
         * Four ints in write order. Swapping two lines would exchange counters silently, because
         * all four are the same kind.
         */
        protected Count(Parcel in) {
            praise = in.readInt();
            comment = in.readInt();
            share = in.readInt();
            forward = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(praise);
            dest.writeInt(comment);
            dest.writeInt(share);
            dest.writeInt(forward);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Count> CREATOR = new Creator<Count>() {
            @Override
            public Count createFromParcel(Parcel in) {
                return new Count(in);
            }

            @Override
            public Count[] newArray(int size) {
                return new Count[size];
            }
        };

    }
    /**
     * An image, video or voice file of a post: its url, the thumbnail url, the length (seconds), the
     * file size and the picture size.
     */
    public static class Resource implements Parcelable {

        private String originalUrl;
        private String thumbnailUrl;
        /**
         * length and size are longs and are read with readLong, which keeps them aligned with the
         * two ints that follow.
         */
        private long length;
        private long size;
        private int width;
        private int height;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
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

        public Resource() {
        }

        /**
         * Must mirror writeToParcel: two strings, two longs, two ints.
         */
        protected Resource(Parcel in) {
            originalUrl = in.readString();
            thumbnailUrl = in.readString();
            length = in.readLong();
            size = in.readLong();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(originalUrl);
            dest.writeString(thumbnailUrl);
            dest.writeLong(length);
            dest.writeLong(size);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used through createTypedArrayList by Body for the images, videos and audios lists.
         */
        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel in) {
                return new Resource(in);
            }

            @Override
            public Resource[] newArray(int size) {
                return new Resource[size];
            }
        };

    }
}
