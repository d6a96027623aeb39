/*
 * Update description as one Serializable object, so it can be put into an Intent or Bundle as a
 * whole; each field has a getter and setter and there is no other logic.
 */
package com.evrinia.yueliao.module_base.base.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class VersionInfo implements Serializable {
    /**
     * A fixed id keeps objects written earlier readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    // 版本名
    private String appVersion;
    // 版本号
    private int appVersionCode;
    // 安装包下载地址
    private String appUrl;
    // 更新说明（HTML）
    private String appExplain;
    // 0 可选更新，1 强制更新
    private int appStatus;
    // 1 表示可使用已下载的安装包
    private int isCache;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppExplain() {
        return appExplain;
    }

    public void setAppExplain(String appExplain) {
        this.appExplain = appExplain;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Only 1 is described; the default 0 applies when the field is never set.
     */
    public int getIsCache() {
        return isCache;
    }

    public void setIsCache(int isCache) {
        this.isCache = isCache;
    }
}
