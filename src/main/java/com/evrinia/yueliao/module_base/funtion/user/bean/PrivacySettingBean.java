/*
 * Carries the privacy and notice settings as plain int, double, String and list fields, each with
 * a getter and setter and no checks. Any int that is set is kept, even when it falls outside the
 * ranges the class comment names. LoginRegisterResult.Settings extends this class without adding
 * fields, so the same values also arrive inside a login answer.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

import com.evrinia.yueliao.module_base.base.bean.RoamBean;
import java.util.List;

/**
 * A user's privacy and notice settings as the server keeps them. showTelephone, allowMsg,
 * allowCall and allowJoinRoom hold an allow type (-1 none, 1 all, 2 friends, 3 contacts) and keep
 * these exact names, since the settings screen finds them by name; the other flags are 0 off and
 * 1 on. chatSyncTimeLen is the message sync length picked from roamList, chatSyncTimeLenStr its
 * label.
 */
public class PrivacySettingBean {

    /**
     * The four allow-type fields start at 0, which is none of -1, 1, 2 or 3. An answer that leaves
     * one of them out therefore yields a value that matches no allow type.
     */
    private int showTelephone;
    private int allowMsg;
    private int allowCall;
    private int allowJoinRoom;
    /**
     * A double, so fractional lengths such as 0.5 fit. It is set separately from
     * chatSyncTimeLenStr, so changing one needs the other set to match.
     */
    private double chatSyncTimeLen;
    private String chatSyncTimeLenStr;
    /**
     * Null until set; the getter returns this same list, so adding to the returned list changes
     * the bean's own list.
     */
    private List<RoamBean> roamList;
    /**
     * With the default of 0, every on/off flag from here down reads as off when the answer leaves
     * it out.
     */
    private int showLastLoginTime;
    private int allowQueryLoc;
    private int isEncrypt;
    private int isVibration;
    private int isTyping;
    private int onlyAllowAttentionSendMsg;
    private int isUseGoogleMap;
    private int multipleDevices;
    private int isKeepalive;
    private int phoneSearch;
    private int nameSearch;
    private int isNewNotice;
    /**
     * An int like the other switches, so test it with == 1; Java allows no cast from int to
     * boolean.
     */
    private int voiceAndVideoAlerts;

    public int getShowTelephone() {
        return showTelephone;
    }

    public void setShowTelephone(int showTelephone) {
        this.showTelephone = showTelephone;
    }

    public int getAllowMsg() {
        return allowMsg;
    }

    public void setAllowMsg(int allowMsg) {
        this.allowMsg = allowMsg;
    }

    public int getAllowCall() {
        return allowCall;
    }

    public void setAllowCall(int allowCall) {
        this.allowCall = allowCall;
    }

    public int getAllowJoinRoom() {
        return allowJoinRoom;
    }

    public void setAllowJoinRoom(int allowJoinRoom) {
        this.allowJoinRoom = allowJoinRoom;
    }

    public double getChatSyncTimeLen() {
        return chatSyncTimeLen;
    }

    public void setChatSyncTimeLen(double chatSyncTimeLen) {
        this.chatSyncTimeLen = chatSyncTimeLen;
    }

    public String getChatSyncTimeLenStr() {
        return chatSyncTimeLenStr;
    }

    public void setChatSyncTimeLenStr(String chatSyncTimeLenStr) {
        this.chatSyncTimeLenStr = chatSyncTimeLenStr;
    }

    public List<RoamBean> getRoamList() {
        return roamList;
    }

    public void setRoamList(List<RoamBean> roamList) {
        // Stores the caller's list reference as is, so later changes the caller makes to that list
        // show here too.
        this.roamList = roamList;
    }

    public int getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public void setShowLastLoginTime(int showLastLoginTime) {
        this.showLastLoginTime = showLastLoginTime;
    }

    public int getAllowQueryLoc() {
        return allowQueryLoc;
    }

    public void setAllowQueryLoc(int allowQueryLoc) {
        this.allowQueryLoc = allowQueryLoc;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getIsVibration() {
        return isVibration;
    }

    public void setIsVibration(int isVibration) {
        this.isVibration = isVibration;
    }

    public int getIsTyping() {
        return isTyping;
    }

    public void setIsTyping(int isTyping) {
        this.isTyping = isTyping;
    }

    public int getOnlyAllowAttentionSendMsg() {
        return onlyAllowAttentionSendMsg;
    }

    public void setOnlyAllowAttentionSendMsg(int onlyAllowAttentionSendMsg) {
        this.onlyAllowAttentionSendMsg = onlyAllowAttentionSendMsg;
    }

    public int getIsUseGoogleMap() {
        return isUseGoogleMap;
    }

    public void setIsUseGoogleMap(int isUseGoogleMap) {
        this.isUseGoogleMap = isUseGoogleMap;
    }

    public int getMultipleDevices() {
        return multipleDevices;
    }

    public void setMultipleDevices(int multipleDevices) {
        this.multipleDevices = multipleDevices;
    }

    public int getIsKeepalive() {
        return isKeepalive;
    }

    public void setIsKeepalive(int isKeepalive) {
        this.isKeepalive = isKeepalive;
    }

    public int getPhoneSearch() {
        return phoneSearch;
    }

    public void setPhoneSearch(int phoneSearch) {
        this.phoneSearch = phoneSearch;
    }

    public int getNameSearch() {
        return nameSearch;
    }

    public void setNameSearch(int nameSearch) {
        this.nameSearch = nameSearch;
    }

    public int getIsNewNotice() {
        return isNewNotice;
    }

    public void setIsNewNotice(int isNewNotice) {
        this.isNewNotice = isNewNotice;
    }

    public int getVoiceAndVideoAlerts() {
        return voiceAndVideoAlerts;
    }

    public void setVoiceAndVideoAlerts(int voiceAndVideoAlerts) {
        this.voiceAndVideoAlerts = voiceAndVideoAlerts;
    }

}
