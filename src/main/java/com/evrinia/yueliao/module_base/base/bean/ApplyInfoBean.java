/*
 * Plain data holder for one request to join a group: who applied, which group, the reason and
 * question-and-answer, how it was handled and by whom, with a getter and setter per field and no
 * other logic. status and roomIsExist are ints read against the codes listed on their fields,
 * while addRoomStatus is kept as a String.
 */
package com.evrinia.yueliao.module_base.base.bean;

/**
 * 入群申请详情
 */
public class ApplyInfoBean {
    // 申请人
    private String userId;
    private String nickname;
    // 群 id
    private String roomId;
    private String roomName;
    // 申请理由
    private String reason;
    // 入群问题
    private String roomQuestion;
    // 入群答案
    private String roomAnswer;
    // 入群方式（3、4 为回答问题）
    private String addRoomStatus;
    // 来源
    private String source;
    // 0未处理，1同意，2拒绝，3已过期，4已加入，5已失效
    private int status;
    // 1 表示群仍存在
    private int roomIsExist;
    // 处理人
    private long operator;
    private String operatorName;
    // 提示信息，多条以 ; 分隔
    private String alertMsg;
    // 申请时间（秒）
    private long createTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRoomQuestion() {
        return roomQuestion;
    }

    public void setRoomQuestion(String roomQuestion) {
        this.roomQuestion = roomQuestion;
    }

    public String getRoomAnswer() {
        return roomAnswer;
    }

    public void setRoomAnswer(String roomAnswer) {
        this.roomAnswer = roomAnswer;
    }

    /**
     * addRoomStatus is a String, so a check for the question-answer ways compares with "3" or "4",
     * not the numbers.
     */
    public String getAddRoomStatus() {
        return addRoomStatus;
    }

    public void setAddRoomStatus(String addRoomStatus) {
        this.addRoomStatus = addRoomStatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Any value other than 1, including the default 0 when unset, means the group is not reported
     * as existing.
     */
    public int getRoomIsExist() {
        return roomIsExist;
    }

    public void setRoomIsExist(int roomIsExist) {
        this.roomIsExist = roomIsExist;
    }

    /**
     * The handler id is a long while the applicant's userId is a String, so comparing the two
     * needs a conversion.
     */
    public long getOperator() {
        return operator;
    }

    public void setOperator(long operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    /**
     * createTime is in seconds; multiply by 1000 before passing it to millisecond-based APIs such
     * as java.util.Date.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
