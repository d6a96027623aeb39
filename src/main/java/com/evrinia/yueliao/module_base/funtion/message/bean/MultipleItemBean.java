/*
 * A single row of a mixed list for the BaseRecyclerViewAdapterHelper multi-item adapter. itemType
 * picks the row kind, and the row holds whichever of session, friend, group and last messages
 * apply, along with display text and counters. compareTo gives the list order: rows with a larger
 * topTime come first, then rows with more recent activity, where a row's activity is the later of
 * its message time and its draft time.
 */
package com.evrinia.yueliao.module_base.funtion.message.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.Session;

public class MultipleItemBean implements MultiItemEntity, Comparable<MultipleItemBean> {


    private int itemType;

    /**
     * These codes are the values that getItemType returns; the adapter's multi-item contract uses
     * them to pick a layout.
     */
    public static final int CALL_TYPE = 1;
    public static final int RELATION_TYPE = 2;
    public static final int NORMAL_TYPE = 3;
    public static final int GROUP_TYPE = 4;
    public static final int WALLET_TYPE = 5;
    /**
     * A bean made with the no-arg constructor has itemType 0, which matches none of these codes,
     * so setItemType must be called before the row is shown.
     */
    public static final int DYNAMIC_TYPE = 6;

    private Session session;

    private Friend friend;

    private Group group;

    private ChatMessage lastChatMessage;
    /**
     * Stored apart from lastChatMessage so that a second message reference can be kept for the
     * row.
     */
    private ChatMessage lastChatMessageIgoneTips;

    /**
     * These start as empty strings, so they are never null unless a setter is given null.
     */
    private String msg_content = "";
    private String msg_title = "";

    private long time;

    private int count;

    /**
     * compareTo checks topTime before any time value; a larger topTime always sorts earlier.
     */
    private long topTime;

    /**
     * draftTime competes with time in compareTo, so a newer draft can move a row up even when its
     * last message is older.
     */
    private long draftTime;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public MultipleItemBean() {
        super();
    }

    public MultipleItemBean(int itemType) {
        super();
        this.itemType = itemType;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ChatMessage getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(ChatMessage mChatMessage) {
        this.lastChatMessage = mChatMessage;
    }

    public ChatMessage getLastChatMessageIgoneTips() {
        return lastChatMessageIgoneTips;
    }

    public void setLastChatMessageIgoneTips(ChatMessage lastChatMessageIgoneTips) {
        this.lastChatMessageIgoneTips = lastChatMessageIgoneTips;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public void setMsg_title(String msg_title) {
        this.msg_title = msg_title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    @Override
    public int compareTo(MultipleItemBean myMultipleItemBean) {
        // t1 is the other row's activity key and t2 is this row's, each the larger of time and
        // draftTime. When the two values are equal the draft value is used, which is the same
        // number.
        long t1 = 0, t2 = 0;
        if (myMultipleItemBean.getTime() > myMultipleItemBean.getDraftTime()) {
            t1 = myMultipleItemBean.getTime();
        } else {
            t1 = myMultipleItemBean.getDraftTime();
        }
        if (this.time > this.draftTime) {
            t2 = this.time;
        } else {
            t2 = this.draftTime;
        }


        // A larger topTime on the other row returns 1, so this row sorts after it and the order is
        // descending by topTime.
        if (myMultipleItemBean.getTopTime() > this.topTime) {
            return 1;
        }else if (myMultipleItemBean.getTopTime() == this.topTime) {
            // Example: this row has time 100 and draftTime 200, so t2 = 200; the other row has
            // time 150 and draftTime 0, so t1 = 150. With equal topTime, 150 < 200 gives -1, and
            // this row sorts first. The order is descending by activity.
            if (t1 > t2) {
                return 1;
            } else if (t1 == t2) {
                // Rows are treated as equal only when both topTime and the activity key match, so
                // a stable sort keeps such rows in their input order.
                return 0;
            } else {
                return -1;
            }
        }else {
            return -1;
        }
    }

    public long getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }

    @Override
    public String toString() {
        // Nested session, friend, group and message objects print through their own toString.
        return "MyMultipleItem{" +
                "itemType=" + itemType +
                ", draftTime=" + draftTime +
                ", session=" + session +
                ", friend=" + friend +
                ", group=" + group +
                ", lastChatMessage=" + lastChatMessage +
                ", lastChatMessageIgoneTips=" + lastChatMessageIgoneTips +
                ", msg_content='" + msg_content + '\'' +
                ", msg_title='" + msg_title + '\'' +
                ", time=" + time +
                ", count=" + count +
                ", topTime=" + topTime +
                '}';
    }
}
