/*
 * Holds one game record as private fields, each with a plain getter and setter and no validation,
 * so a value reads back exactly as last set; strings start as null and ints as 0. The fields cover
 * game and app ids, display data such as name, introduction, cover color and surface plot URL,
 * full and incremental file name, URL and MD5, connect and API URLs, a version, times and several
 * int flags. It mirrors most of GameInviteBean.GameEntity, but it is a separate top-level class
 * that does not implement Serializable and can be created without any outer object.
 */
package com.evrinia.yueliao.module_base.base.bean;

public class GameInfo {

	private String appId;
	private String coverColor;
	/**
	 * A 32-bit int, so it holds at most 2147483647; lastUpdateTime has the same limit.
	 */
	private int createDatetime;
	private String gameApiUrl;
	private String gameConnectUrl;
	/**
	 * Kept as the text it was given; nothing in this class computes a digest or compares one with
	 * the file at gameFileUrl.
	 */
	private String gameFileMD5;
	private String gameFileName;
	private String gameFileUrl;
	/**
	 * A plain String here, whereas GameEntity in GameInviteBean keeps its gameId as a GameIdEntity
	 * object, so the two values cannot be assigned to each other directly.
	 */
	private String gameId;
	private String gameIncrementFileMD5;
	private String gameIncrementFileName;
	private String gameIncrementFileUrl;
	private String gameIntroduce;
	private String gameName;
	private String gameSurfacePlotUrl;
	/**
	 * isMaintain, isShow and isStick are ints, not booleans; any int is accepted, and this class
	 * gives no value a special meaning.
	 */
	private int isMaintain;
	private int isShow;
	private int isStick;
	private int lastUpdateTime;
	private int showNumber;
	private int status;
	private String version;
	private int weight;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCoverColor() {
		return coverColor;
	}

	public void setCoverColor(String coverColor) {
		this.coverColor = coverColor;
	}

	public int getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(int createDatetime) {
		this.createDatetime = createDatetime;
	}

	public String getGameApiUrl() {
		return gameApiUrl;
	}

	public void setGameApiUrl(String gameApiUrl) {
		this.gameApiUrl = gameApiUrl;
	}

	public String getGameConnectUrl() {
		return gameConnectUrl;
	}

	public void setGameConnectUrl(String gameConnectUrl) {
		this.gameConnectUrl = gameConnectUrl;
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

	public String getGameFileUrl() {
		return gameFileUrl;
	}

	public void setGameFileUrl(String gameFileUrl) {
		this.gameFileUrl = gameFileUrl;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameIncrementFileMD5() {
		return gameIncrementFileMD5;
	}

	public void setGameIncrementFileMD5(String gameIncrementFileMD5) {
		this.gameIncrementFileMD5 = gameIncrementFileMD5;
	}

	public String getGameIncrementFileName() {
		return gameIncrementFileName;
	}

	public void setGameIncrementFileName(String gameIncrementFileName) {
		this.gameIncrementFileName = gameIncrementFileName;
	}

	public String getGameIncrementFileUrl() {
		return gameIncrementFileUrl;
	}

	public void setGameIncrementFileUrl(String gameIncrementFileUrl) {
		this.gameIncrementFileUrl = gameIncrementFileUrl;
	}

	public String getGameIntroduce() {
		return gameIntroduce;
	}

	public void setGameIntroduce(String gameIntroduce) {
		this.gameIntroduce = gameIntroduce;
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

	public int getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
