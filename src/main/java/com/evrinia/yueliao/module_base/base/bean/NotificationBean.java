/*
 * Remembers one game-invite notification on screen: the text and bitmap it was built from, the id
 * it was posted under, the invite's packetId and the timer that will close it, so a later cancel
 * of the invite can be matched by messageId.
 */
package com.evrinia.yueliao.module_base.base.bean;

import android.graphics.Bitmap;

import io.reactivex.disposables.Disposable;

/**
 * 已显示的游戏邀请通知，取消邀请时用来更新同一条通知
 */
public class NotificationBean {
    private String title;
    private Bitmap headBitmap;
    private String nickName;
    private String content;
    /**
     * Posting again with this same id replaces the existing notification instead of adding a
     * second one.
     */
    private int notificationId;
    // 邀请消息的 packetId
    private String messageId;
    // 自动关闭通知的计时
    private Disposable disposable;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    public void setHeadBitmap(Bitmap headBitmap) {
        this.headBitmap = headBitmap;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Disposing this stops the pending auto-close; it is null until set.
     */
    public Disposable getDisposable() {
        return disposable;
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }
}
