package com.evrinia.yueliao.module_base.db;

/**
 * 用户行为统计记录（data_statistcal_tb表中的一行）
 */
public class DataStatistics {
    private int indexNum;// 序号
    private String eventName;// 事件名
    private String eventType;// 事件类型
    private String object;// 事件对象
    private String objectOwnerUserId;// 对象所属用户
    private String operationTime;// 操作时间
    private String timeIn;// 进入时间
    private String timeOut;// 离开时间
    private String timeStay;// 停留时长

    public DataStatistics() {
    }

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getObjectOwnerUserId() {
        return objectOwnerUserId;
    }

    public void setObjectOwnerUserId(String objectOwnerUserId) {
        this.objectOwnerUserId = objectOwnerUserId;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getTimeStay() {
        return timeStay;
    }

    public void setTimeStay(String timeStay) {
        this.timeStay = timeStay;
    }

}
