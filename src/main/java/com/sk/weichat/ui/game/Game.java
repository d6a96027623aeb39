/*
 * Data holder for one game entry, made only of fields with getters and setters and with no logic
 * of its own. GameListAdapter reads the cover color, cover image URL and name from it to draw a
 * grid cell, and passes the whole object back to the click callback. Some string fields start as
 * empty strings and others as null, so callers reading the null-defaulted ones must handle null.
 */
package com.sk.weichat.ui.game;

public class Game {

    /**
     * The connection URL, id, name, cover image URL and cover color start as "", so their getters
     * return "" rather than null until set.
     */
    String gameConnectUrl = "";
    String gameId = "";
    String gameName = "";
    String gameSurfacePlotUrl = "";
    /**
     * gameIntroduce, gameApiUrl and the file fields have no initializer and are null until set.
     */
    String gameIntroduce;
    String gameApiUrl;
    /**
     * GameListAdapter passes this to Color.parseColor, so a value like "#RRGGBB" is expected. An
     * empty or unparseable value falls back to #F5F5F5.
     */
    String coverColor = "";
    /**
     * These integer fields default to 0 until set; nothing here limits their range.
     */
    int isMaintain;
    int isShow;
    int isStick;
    /**
     * Timestamps are stored as raw longs; this class sets no unit.
     */
    long lastUpdateTime;
    int showNumber;
    int status;
    int weight;
    long createDatetime;
    String gameFileUrl;
    String version;
    String gameFileMD5;
    String gameFileName;

    public String getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(String coverColor) {
        this.coverColor = coverColor;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public String getGameConnectUrl() {
        return gameConnectUrl;
    }

    public void setGameConnectUrl(String gameConnectUrl) {
        this.gameConnectUrl = gameConnectUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameSurfacePlotUrl() {
        return gameSurfacePlotUrl;
    }

    public void setGameSurfacePlotUrl(String gameSurfacePlotUrl) {
        this.gameSurfacePlotUrl = gameSurfacePlotUrl;
    }

    public String getGameIntroduce() {
        return gameIntroduce;
    }

    public String getGameApiUrl() {
        return gameApiUrl;
    }

    public void setGameApiUrl(String gameApiUrl) {
        this.gameApiUrl = gameApiUrl;
    }

    public void setGameIntroduce(String gameIntroduce) {
        this.gameIntroduce = gameIntroduce;
    }

    public int getIsMaintain() {
        return isMaintain;
    }

    public void setIsMaintain(int isMaintain) {
        this.isMaintain = isMaintain;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsStick() {
        return isStick;
    }

    public void setIsStick(int isStick) {
        this.isStick = isStick;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(int showNumber) {
        this.showNumber = showNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getGameFileUrl() {
        return gameFileUrl;
    }

    public void setGameFileUrl(String gameFileUrl) {
        this.gameFileUrl = gameFileUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGameFileMD5() {
        return gameFileMD5;
    }

    public void setGameFileMD5(String gameFileMD5) {
        this.gameFileMD5 = gameFileMD5;
    }

    public String getGameFileName() {
        return gameFileName;
    }

    public void setGameFileName(String gameFileName) {
        this.gameFileName = gameFileName;
    }
}
