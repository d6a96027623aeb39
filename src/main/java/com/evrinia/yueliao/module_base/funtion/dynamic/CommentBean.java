/*
 * Models one comment or reply of a post and lets it travel through Parcel and be sorted by time.
 * Parcelling is recursive, because a comment can carry a CommentReplyBean that holds a typed list
 * of further CommentBeans, each of which may hold its own reply block. The depth of that nesting
 * is set by the data. The screen flags dark and viewAllText are not parcelled. compareTo orders
 * comments newest first, and the like count is formatted by the same helper that posts use.
 */
package com.evrinia.yueliao.module_base.funtion.dynamic;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment or reply on a post: ids (replyId for a reply), author, the user it answers, text, time
 * in ms, status (1 disabled), the signed-in user's like flag (1 liked), like count and the replies
 * under it.
 */
public class CommentBean implements Parcelable, Comparable<CommentBean> {

    private String commentId;
    private String replyId;
    private String userId;
    private String nickName;
    private String toUserId;
    private String toNickname;
    private String body;
    private long time;
    private int status;
    private int isPraise;
    private int praisesNumber;
    /**
     * Null when no reply block has been set; the preview and counts of replies live inside it.
     */
    private CommentReplyBean commentReply;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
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

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraisesNumber() {
        return praisesNumber;
    }

    public void setPraisesNumber(int praisesNumber) {
        this.praisesNumber = praisesNumber;
    }

    public CommentReplyBean getCommentReply() {
        return commentReply;
    }

    public void setCommentReply(CommentReplyBean commentReply) {
        this.commentReply = commentReply;
    }

    public CommentBean() {
    }

    /**
     * A bare entry at the given time, such as the placeholder row of an empty comment list.
     */
    public CommentBean(long time) {
        // Every other field keeps its default: null ids and text, zero counts and status, and no
        // reply block.
        this.time = time;
    }

    /**
     * The read order must match writeToParcel field for field; a mismatch shifts every later
     * value.
     */
    protected CommentBean(Parcel in) {
        commentId = in.readString();
        replyId = in.readString();
        userId = in.readString();
        nickName = in.readString();
        toUserId = in.readString();
        toNickname = in.readString();
        body = in.readString();
        time = in.readLong();
        status = in.readInt();
        isPraise = in.readInt();
        praisesNumber = in.readInt();
        // This recurses: the reply block reads a list of CommentBeans, and each of those may read
        // a reply block of its own.
        commentReply = in.readParcelable(CommentReplyBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentId);
        dest.writeString(replyId);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(toUserId);
        dest.writeString(toNickname);
        dest.writeString(body);
        dest.writeLong(time);
        dest.writeInt(status);
        dest.writeInt(isPraise);
        dest.writeInt(praisesNumber);
        // A null reply block is written as null and read back as null at the matching read.
        dest.writeParcelable(commentReply, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CommentReplyBean also uses this factory to rebuild its reply list through
     * createTypedArrayList.
     */
    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel in) {
            return new CommentBean(in);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    /**
     * Set on the comment a reply page was opened for.
     */
    private boolean dark;

    /**
     * Like viewAllText, this flag is not written to the Parcel, so a rebuilt copy has it false.
     */
    public boolean isDark() {
        return dark;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    /**
     * Not parcelled; it starts false on any bean built in code or read from a Parcel.
     */
    private boolean viewAllText;

    public void setViewAllText(boolean viewAllText) {
        this.viewAllText = viewAllText;
    }

    /**
     * The like count as a post shows it: "" for none, "1.2w" from ten thousand on.
     */
    public String getPraisesNumberString() {
        // Delegating to DynamicBean makes comment and post like counts read the same way.
        return DynamicBean.formatCount(praisesNumber);
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(CommentBean o) {
        // The arguments are reversed to sort newest first: for this.time 1000 and o.time 2000,
        // Long.compare(2000, 1000) is 1, so the comment at 2000 comes first. Long.compare also
        // avoids the overflow a subtraction could hit. Equal times give 0, so those comments keep
        // their input order under a stable sort.
        return Long.compare(o.time, time);
    }

    /**
     * The replies under a comment: a preview of them, how many there are (replyNum) and the total shown
     * in the list (replyCount).
     */
    public static class CommentReplyBean implements Parcelable {

        /**
         * Starts as an empty list for a bean built in code; setReply, or a Parcel holding a null
         * list, can still leave it null.
         */
        private List<CommentBean> reply = new ArrayList<>();
        private int replyNum;
        private int replyCount;

        public List<CommentBean> getReply() {
            return reply;
        }

        public void setReply(List<CommentBean> reply) {
            this.reply = reply;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public void setReplyNum(int replyNum) {
            this.replyNum = replyNum;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public CommentReplyBean() {
        }

        protected CommentReplyBean(Parcel in) {
            // Rebuilds each reply with CommentBean.CREATOR and pairs with writeTypedList at the
            // start of writeToParcel, so the list must stay the first value in both methods.
            reply = in.createTypedArrayList(CommentBean.CREATOR);
            replyNum = in.readInt();
            replyCount = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each reply is written through its own writeToParcel, which in turn writes any nested
            // reply block.
            dest.writeTypedList(reply);
            dest.writeInt(replyNum);
            dest.writeInt(replyCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets readParcelable in CommentBean rebuild the reply block, using the class loader
         * passed there.
         */
        public static final Creator<CommentReplyBean> CREATOR = new Creator<CommentReplyBean>() {
            @Override
            public CommentReplyBean createFromParcel(Parcel in) {
                return new CommentReplyBean(in);
            }

            @Override
            public CommentReplyBean[] newArray(int size) {
                return new CommentReplyBean[size];
            }
        };

    }
}
