/*
 * Holds the server configuration read from the config request as a plain bean. Each private field
 * has one getter and one setter that only read or write it, with no validation and no defaults
 * beyond Java's: null for the Strings and the list, 0 for the ints, false for the boolean.
 */
package com.evrinia.yueliao.module_base.base.config;

import com.evrinia.yueliao.module_base.funtion.message.ChatRecordBean;

import java.util.List;

/**
 * 服务端配置（配置接口的 data），AppConfig 的接口地址由它组合而成
 */
public class ConfigBean {
    // 接口地址前缀（以 / 结尾）
    private String apiUrl;
    // 上传接口地址前缀，可与 apiUrl 相同
    private String uploadUrl;
    // 头像下载地址前缀
    private String downloadAvatarUrl;
    // 分享、二维码使用的网址
    private String website;
    // XMPP 服务器地址
    private String XMPPHost;
    // XMPP 域名
    private String XMPPDomain;
    // XMPP 端口
    private int xmppPort;
    // XMPP 心跳间隔（秒）
    private int xmppPingTime;
    // 是否关闭聊天中的位置功能
    private boolean disableLocationServer;
    // 所在集群区域
    private String address;
    // 被禁用的版本
    private String androidDisable;
    // 新版本下载地址
    private String androidAppUrl;
    // 1 表示个人主页显示动态
    private int isDynamic;
    // 1 表示关闭陌生人推荐
    private int isCloseRecommend;
    // 红包默认祝福语
    private String defaultGreetings;
    // 一次邀请进群的最多人数
    private int maxInvitatSize;
    // 聊天记录保存时长的可选项
    private List<ChatRecordBean> chatRecordTimeOutList;

    /**
     * Returns the prefix exactly as stored, or null if never set; nothing here checks or adds the
     * trailing slash described on the field.
     */
    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getDownloadAvatarUrl() {
        return downloadAvatarUrl;
    }

    public void setDownloadAvatarUrl(String downloadAvatarUrl) {
        this.downloadAvatarUrl = downloadAvatarUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getXMPPHost() {
        return XMPPHost;
    }

    public void setXMPPHost(String XMPPHost) {
        this.XMPPHost = XMPPHost;
    }

    public String getXMPPDomain() {
        return XMPPDomain;
    }

    public void setXMPPDomain(String XMPPDomain) {
        this.XMPPDomain = XMPPDomain;
    }

    /**
     * Returns 0 when the server sent no port, because the field keeps its int default.
     */
    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    /**
     * The field note gives this in seconds, so a millisecond timer needs it times 1000; for
     * example 30 becomes 30000.
     */
    public int getXmppPingTime() {
        return xmppPingTime;
    }

    public void setXmppPingTime(int xmppPingTime) {
        this.xmppPingTime = xmppPingTime;
    }

    public boolean isDisableLocationServer() {
        return disableLocationServer;
    }

    public void setDisableLocationServer(boolean disableLocationServer) {
        this.disableLocationServer = disableLocationServer;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Kept as a String, not a boolean or number, so callers must compare it in whatever form the
     * server sends.
     */
    public String getAndroidDisable() {
        return androidDisable;
    }

    public void setAndroidDisable(String androidDisable) {
        this.androidDisable = androidDisable;
    }

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }

    public void setAndroidAppUrl(String androidAppUrl) {
        this.androidAppUrl = androidAppUrl;
    }

    /**
     * An int flag, not a boolean: the field note gives 1 a meaning, and any other value, including
     * the default 0, does not have that meaning.
     */
    public int getIsDynamic() {
        return isDynamic;
    }

    public void setIsDynamic(int isDynamic) {
        this.isDynamic = isDynamic;
    }

    /**
     * Same int-flag convention as isDynamic, where only 1 is described.
     */
    public int getIsCloseRecommend() {
        return isCloseRecommend;
    }

    public void setIsCloseRecommend(int isCloseRecommend) {
        this.isCloseRecommend = isCloseRecommend;
    }

    public String getDefaultGreetings() {
        return defaultGreetings;
    }

    public void setDefaultGreetings(String defaultGreetings) {
        this.defaultGreetings = defaultGreetings;
    }

    /**
     * Returns 0 when the server sent no limit.
     */
    public int getMaxInvitatSize() {
        return maxInvitatSize;
    }

    public void setMaxInvitatSize(int maxInvitatSize) {
        this.maxInvitatSize = maxInvitatSize;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show through
     * this bean; null if never set.
     */
    public List<ChatRecordBean> getChatRecordTimeOutList() {
        return chatRecordTimeOutList;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setChatRecordTimeOutList(List<ChatRecordBean> chatRecordTimeOutList) {
        this.chatRecordTimeOutList = chatRecordTimeOutList;
    }
}
