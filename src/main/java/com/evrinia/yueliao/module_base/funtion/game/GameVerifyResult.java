/*
 * A plain mutable bean with no validation: each field starts null, or 0 for update, and each
 * setter stores its argument unchanged, so callers fill it field by field and read it back through
 * the getters.
 */
package com.evrinia.yueliao.module_base.funtion.game;

/**
 * Holds a game's id and app id, an update flag, file url, full-download value, file MD5 and
 * version. The int update is 0 when never set.
 */
public class GameVerifyResult {

    private String gameId;
    private String appId;
    private int update;
    private String fileUrl;
    /**
     * Kept as a String rather than a boolean, so whatever text is set comes back as-is.
     */
    private String fullDownload;
    private String fileMd5;
    private String version;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getUpdate() {
        return update;
    }

    /**
     * Accepts any int without range checks; no value has a meaning inside this class.
     */
    public void setUpdate(int update) {
        this.update = update;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFullDownload() {
        return fullDownload;
    }

    public void setFullDownload(String fullDownload) {
        this.fullDownload = fullDownload;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Held as plain text; nothing here parses or compares versions.
     */
    public void setVersion(String version) {
        this.version = version;
    }
}
