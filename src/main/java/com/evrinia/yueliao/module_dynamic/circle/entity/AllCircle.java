/*
 * Data holder for one circle as shown in the circle lists; every field is a String except the
 * boolean check. Counts are kept as strings, so the adapters pass them straight to setText.
 * AllCircleActivity parses subscriptionNum with Integer.parseInt when it raises or lowers it by
 * one. Every accessor reads or writes its field directly, with no checks or conversion.
 */
package com.evrinia.yueliao.module_dynamic.circle.entity;

public class AllCircle {

    private String id;
    private String circleName;
    private String creatorId;
    private String creatorAccount;
    private String creatorNickName;
    private String circleImg;
    private String sort;
    private String createDatetime;
    private String type;
    /**
     * Subscription flag held as a string. The activity and AllCircleAdapter treat "0" as not
     * subscribed and any other value as subscribed. After a successful request the activity
     * switches it between "0" and "1".
     */
    private String order;
    private String selectNum;
    /**
     * Shown as it is in the update-count text view of both adapters.
     */
    private String updateNum;
    /**
     * Local selection state, read by ShowAllCircleAdapter to pick the check icon; it defaults to
     * false.
     */
    private boolean check;
    /**
     * Must stay an integer string, because the activity parses it and writes back the result plus
     * or minus one.
     */
    private String subscriptionNum;//订阅数量
    private String selectStr;
    private String subscriptionStr;//订阅数量
    private String updateStr;//更新数量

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

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCircleImg() {
        return circleImg;
    }

    public void setCircleImg(String circleImg) {
        this.circleImg = circleImg;
    }

    public String getCreatorAccount() {
        return creatorAccount;
    }

    public void setCreatorAccount(String creatorAccount) {
        this.creatorAccount = creatorAccount;
    }

    public String getCreatorNickName() {
        return creatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        this.creatorNickName = creatorNickName;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSelectNum() {
        return selectNum;
    }

    public void setSelectNum(String selectNum) {
        this.selectNum = selectNum;
    }

    public String getUpdateNum() {
        return updateNum;
    }

    public void setUpdateNum(String updateNum) {
        this.updateNum = updateNum;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getSubscriptionNum() {
        return subscriptionNum;
    }

    public void setSubscriptionNum(String subscriptionNum) {
        this.subscriptionNum = subscriptionNum;
    }

    public String getSelectStr() {
        return selectStr;
    }

    public void setSelectStr(String selectStr) {
        this.selectStr = selectStr;
    }

    public String getSubscriptionStr() {
        return subscriptionStr;
    }

    public void setSubscriptionStr(String subscriptionStr) {
        this.subscriptionStr = subscriptionStr;
    }

    public String getUpdateStr() {
        return updateStr;
    }

    public void setUpdateStr(String updateStr) {
        this.updateStr = updateStr;
    }
}
