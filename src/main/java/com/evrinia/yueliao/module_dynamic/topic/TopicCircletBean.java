/*
 * Serializable holder of one circle's fields, with a getter and setter for each and no parsing or
 * checks. Every value, counts included, is kept as a String. A caller that needs a number must
 * convert it and handle null itself.
 */
package com.evrinia.yueliao.module_dynamic.topic;

import java.io.Serializable;

/**
 * The details of one circle. Counts and the subscription flag arrive as strings, as in AllCircle:
 * order "1" means the user has subscribed, and subscriptionNum must hold a decimal integer.
 * TopicCircleActivity passes it to PublishActivity as a Serializable under "circle".
 */
public class TopicCircletBean implements Serializable {
    /**
     * All fields are null until set, since no constructor fills them.
     */
    private String id;
    private String circleName;
    private String circleImg;
    private String circleBackgroundImgUrl;
    private String circleSimpleDesc;
    private String creatorId;
    private String creatorNickName;
    private String creatorHeadImg;
    /**
     * Kept as a string, so comparisons against the subscribed value must use string equality, not
     * ==.
     */
    private String order;
    /**
     * Parsing this with Integer.parseInt throws NumberFormatException on null or on non-digit
     * text, so the parse belongs where that case is handled.
     */
    private String subscriptionNum;
    /**
     * Also a string count, with the same parsing concerns as subscriptionNum.
     */
    private String updateNum;

    /**
     * None of the fields is transient, so serialization carries all eleven. Any field added here
     * must itself be Serializable for the intent extra to keep working.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getCircleImg() {
        return circleImg;
    }

    public void setCircleImg(String circleImg) {
        this.circleImg = circleImg;
    }

    public String getCircleBackgroundImgUrl() {
        return circleBackgroundImgUrl;
    }

    public void setCircleBackgroundImgUrl(String circleBackgroundImgUrl) {
        this.circleBackgroundImgUrl = circleBackgroundImgUrl;
    }

    public String getCircleSimpleDesc() {
        return circleSimpleDesc;
    }

    public void setCircleSimpleDesc(String circleSimpleDesc) {
        this.circleSimpleDesc = circleSimpleDesc;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    public String getCreatorHeadImg() {
        return creatorHeadImg;
    }

    public void setCreatorHeadImg(String creatorHeadImg) {
        this.creatorHeadImg = creatorHeadImg;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSubscriptionNum() {
        return subscriptionNum;
    }

    public void setSubscriptionNum(String subscriptionNum) {
        this.subscriptionNum = subscriptionNum;
    }

    public String getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(String updateNum) {
        this.updateNum = updateNum;
    }
}
