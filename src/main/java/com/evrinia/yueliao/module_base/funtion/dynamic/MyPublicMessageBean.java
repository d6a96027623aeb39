/*
 * Holds one post in the older shape, keyed by a message id, and passes it between Android
 * components as a Parcel. The outer bean nests three Parcelable types: Body, used both for the
 * post and for the post it forwards; Count; and Resource, which Body keeps as a list of images.
 * Each type writes its fields in writeToParcel and reads them back in the same order in its Parcel
 * constructor, which its CREATOR calls. That shared order is the stream's only layout, since a
 * Parcel stores no field names. A field added to one method must therefore go at the same position
 * in the other.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One post of the older form keyed by msgId: time, state (3 and 4 deleted or rejected), pin flag,
 * its body, the forwarded post's body and the counts.
 */
public class MyPublicMessageBean implements Parcelable {

    /**
     * The key of the post; writeString and readString carry a null id through a round trip as
     * null.
     */
    private String msgId;
    private long time;
    private int state;
    private int stick;
    /**
     * The post's own content; transmitBody below reuses the same Body type for the forwarded post.
     * Either can be null across a Parcel, because writeParcelable records null and readParcelable
     * returns it.
     */
    private Body body;
    private Body transmitBody;
    private Count count;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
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

    public MyPublicMessageBean() {
    }

    /**
     * Each read must match the write at the same position and of the same kind (string, long, int,
     * parcelable). Reading time as an int, for example, would take 4 of its 8 bytes and shift
     * every later value.
     */
    protected MyPublicMessageBean(Parcel in) {
        msgId = in.readString();
        time = in.readLong();
        state = in.readInt();
        stick = in.readInt();
        // readParcelable loads the class whose name writeParcelable stored ahead of the data,
        // using this loader, and builds it through that class's CREATOR. This nested Body differs
        // in fields from PublicMessageBean.Body, so the two streams cannot stand in for each
        // other.
        body = in.readParcelable(Body.class.getClassLoader());
        transmitBody = in.readParcelable(Body.class.getClassLoader());
        count = in.readParcelable(Count.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeLong(time);
        dest.writeInt(state);
        dest.writeInt(stick);
        // Each nested object is written with its class name first, so writing a null body,
        // transmitBody or count is allowed and reads back as null.
        dest.writeParcelable(body, flags);
        dest.writeParcelable(transmitBody, flags);
        dest.writeParcelable(count, flags);
    }

    @Override
    public int describeContents() {
        // 0 declares that no field holds a file descriptor; every field here is a string, a number
        // or a nested bean.
        return 0;
    }

    /**
     * Android calls createFromParcel to unmarshal one bean and newArray to unmarshal an array of
     * them; readParcelable finds each nested type's CREATOR in the same way.
     */
    public static final Creator<MyPublicMessageBean> CREATOR = new Creator<MyPublicMessageBean>() {
        @Override
        public MyPublicMessageBean createFromParcel(Parcel in) {
            return new MyPublicMessageBean(in);
        }

        @Override
        public MyPublicMessageBean[] newArray(int size) {
            return new MyPublicMessageBean[size];
        }
    };


    /**
     * What a post holds: type (2 images, 3 voice, 4 video, 7 forwarded post), its images and, for a
     * forwarded post, its status (0 visible).
     */
    public static class Body implements Parcelable {

        private int type;
        /**
         * Parceled with writeTypedList and createTypedArrayList, which store a count and then each
         * Resource without its class name, so only this Resource layout fits. A null list is
         * stored as -1 and reads back as null, and an empty list reads back empty.
         */
        private List<Resource> images;
        private int status;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<Resource> getImages() {
            return images;
        }

        public void setImages(List<Resource> images) {
            this.images = images;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public Body() {
        }

        /**
         * images sits between the two ints, so moving it in only one of these two methods would
         * make status read list data.
         */
        protected Body(Parcel in) {
            type = in.readInt();
            images = in.createTypedArrayList(Resource.CREATOR);
            status = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeTypedList(images);
            dest.writeInt(status);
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

    }
    /**
     * How many likes and comments a post has.
     */
    public static class Count implements Parcelable {

        private int praise;
        private int comment;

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

        public Count() {
        }

        /**
         * praise then comment, matching writeToParcel; swapping either pair would swap the two
         * counts silently, since both are ints.
         */
        protected Count(Parcel in) {
            praise = in.readInt();
            comment = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(praise);
            dest.writeInt(comment);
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
     * An image of a post: its url.
     */
    public static class Resource implements Parcelable {

        /**
         * May be null; writeString and readString carry null through unchanged.
         */
        private String originalUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public Resource() {
        }

        protected Resource(Parcel in) {
            originalUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(originalUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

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
