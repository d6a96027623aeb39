/*
 * Carries one red packet's details, including its receivers, so it can travel between Android
 * components as a Parcel. This class and its nested receiver class each write their fields in a
 * fixed order. Each reads them back in that same order through a protected Parcel constructor,
 * which its CREATOR calls. The receiver list is written with writeTypedList and rebuilt with
 * ReceiveListBean's CREATOR, so the two layouts must stay in step.
 */
package com.evrinia.yueliao.module_base.funtion.redpacket;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A red packet as the server describes it: sender, kind (type 2 is the random-amount packet),
 * status (0 not yet opened, 1 opened, 2 all taken, -1 expired), amounts, counts, send and end
 * times in seconds, and the receivers so far.
 */
public class RedpacketDetailBean implements Parcelable {

    /**
     * Every field here is part of the Parcel layout; adding one means adding a matching write and
     * read at the same position in both methods.
     */
    private String id;
    private int userId;
    private String nickname;
    private String toUserName;
    private String roomId;
    private int type;
    private int status;
    private String greetings;
    private double money;
    private int count;
    private int receiveCount;
    private double receiveMoney;
    private long sendTime;
    private long endTime;
    /**
     * May be null: writeTypedList then writes a -1 length, and createTypedArrayList turns that
     * back into null.
     */
    private List<ReceiveListBean> receiveList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public void setReceiveCount(int receiveCount) {
        this.receiveCount = receiveCount;
    }

    public double getReceiveMoney() {
        return receiveMoney;
    }

    public void setReceiveMoney(double receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<ReceiveListBean> getReceiveList() {
        return receiveList;
    }

    public void setReceiveList(List<ReceiveListBean> receiveList) {
        this.receiveList = receiveList;
    }

    /**
     * Declared because the Parcel constructor removes the implicit default one; without it the
     * bean could only be built from a Parcel.
     */
    public RedpacketDetailBean() {
    }

    /**
     * Reads the fifteen values in exactly the order writeToParcel writes them: id, userId,
     * nickname, toUserName, roomId, type, status, greetings, money, count, receiveCount,
     * receiveMoney, sendTime, endTime, receiveList. Swapping two reads, such as count before
     * money, would take bytes of the wrong type and shift every later field.
     */
    protected RedpacketDetailBean(Parcel in) {
        id = in.readString();
        userId = in.readInt();
        nickname = in.readString();
        toUserName = in.readString();
        roomId = in.readString();
        type = in.readInt();
        status = in.readInt();
        greetings = in.readString();
        money = in.readDouble();
        count = in.readInt();
        receiveCount = in.readInt();
        receiveMoney = in.readDouble();
        sendTime = in.readLong();
        endTime = in.readLong();
        receiveList = in.createTypedArrayList(ReceiveListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeString(toUserName);
        dest.writeString(roomId);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(greetings);
        dest.writeDouble(money);
        dest.writeInt(count);
        dest.writeInt(receiveCount);
        dest.writeDouble(receiveMoney);
        dest.writeLong(sendTime);
        dest.writeLong(endTime);
        // Each element is written with its own writeToParcel, so ReceiveListBean's layout is
        // nested inside this one.
        dest.writeTypedList(receiveList);
    }

    /**
     * 0 means the contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; the framework uses it to rebuild the bean
     * and to make arrays of it.
     */
    public static final Creator<RedpacketDetailBean> CREATOR = new Creator<RedpacketDetailBean>() {
        @Override
        public RedpacketDetailBean createFromParcel(Parcel in) {
            return new RedpacketDetailBean(in);
        }

        @Override
        public RedpacketDetailBean[] newArray(int size) {
            return new RedpacketDetailBean[size];
        }
    };

    /**
     * One receiver of a red packet: who took it, when (seconds) and how much; isMost is 1 for the
     * best-luck receiver.
     */
    public static class ReceiveListBean implements Parcelable {

        /**
         * These five fields form ReceiveListBean's Parcel layout, in this order: userId, nickname,
         * receiveTime, receiveMoney, isMost.
         */
        private int userId;
        private String nickname;
        private long receiveTime;
        private double receiveMoney;
        private int isMost;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getReceiveTime() {
            return receiveTime;
        }

        public void setReceiveTime(long receiveTime) {
            this.receiveTime = receiveTime;
        }

        public double getReceiveMoney() {
            return receiveMoney;
        }

        public void setReceiveMoney(double receiveMoney) {
            this.receiveMoney = receiveMoney;
        }

        public int getIsMost() {
            return isMost;
        }

        public void setIsMost(int isMost) {
            this.isMost = isMost;
        }

        /**
         * Kept alongside the Parcel constructor for the same reason as the outer class's
         * no-argument constructor.
         */
        public ReceiveListBean() {
        }

        /**
         * Must mirror writeToParcel below; for instance, reading receiveMoney before receiveTime
         * would take a double where a long was written.
         */
        protected ReceiveListBean(Parcel in) {
            userId = in.readInt();
            nickname = in.readString();
            receiveTime = in.readLong();
            receiveMoney = in.readDouble();
            isMost = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(userId);
            dest.writeString(nickname);
            dest.writeLong(receiveTime);
            dest.writeDouble(receiveMoney);
            dest.writeInt(isMost);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The outer class passes this to createTypedArrayList, so each list element is rebuilt
         * through this CREATOR.
         */
        public static final Creator<ReceiveListBean> CREATOR = new Creator<ReceiveListBean>() {
            @Override
            public ReceiveListBean createFromParcel(Parcel in) {
                return new ReceiveListBean(in);
            }

            @Override
            public ReceiveListBean[] newArray(int size) {
                return new ReceiveListBean[size];
            }
        };

    }
}
