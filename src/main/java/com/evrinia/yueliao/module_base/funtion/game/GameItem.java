/*
 * Holds one game's record with every value as a String, including times, counts and fields that
 * GameBean keeps as int or long, plus a boolean check. Each accessor only stores or returns its
 * field, and nothing here converts between GameItem and GameBean. Field names overlap but do not
 * all match: GameItem has isAppoint, isRe, isShar, prompt and type, which GameBean lacks, while
 * GameBean has isLandscape, isRestart and isShare, which GameItem lacks. All fields start as null,
 * and check as false.
 */
package com.evrinia.yueliao.module_base.funtion.game;

/**
 * Not Serializable and not Parcelable, unlike GameBean and GameFightBean, so it can't be put into
 * an Intent or Bundle as is.
 */
public class GameItem {

    /**
     * Every field is a String, so a caller needing a number must parse it. A null or non-numeric
     * value makes Integer.parseInt or Long.parseLong throw NumberFormatException; "12" parses to
     * 12, while "12.0" throws.
     */
    private String appId;
    private String circleId;
    private String coverColor;
    /**
     * createDatetime and lastUpdateTime are text here but long in GameBean, and this class does
     * not check their format.
     */
    private String createDatetime;
    private String gameApiUrl;
    private String gameConnectUrl;
    private String gameFileMD5;
    private String gameFileName;
    private String gameFileUrl;
    /**
     * Returned as stored; unlike GameBean, this class has no method that parses gameId as JSON.
     */
    private String gameId;
    private String gameIncrementFileMD5;
    private String gameIncrementFileName;
    private String gameIncrementFileUrl;
    private String gameIntroduce;
    private String gameName;
    private String gameSurfacePlotUrl;
    /**
     * haveAI, isFitSpecialScreen, isMaintain, isShow, isStick, isTest, showNumber, status,
     * suspensionBallStyle and weight are int in GameBean but String here. A null here has no
     * direct counterpart there, where the default is 0.
     */
    private String haveAI;
    private String isAppoint;
    /**
     * isCompeteGame is a String in both classes, so it copies across without conversion.
     */
    private String isCompeteGame;
    private String isFitSpecialScreen;
    private String isMaintain;
    /**
     * isRe and isShar have no field of that name in GameBean, so copying by matching names leaves
     * them behind.
     */
    private String isRe;
    private String isShar;
    private String isShow;
    private String isStick;
    private String isTest;
    private String lastUpdateTime;
    /**
     * prompt and type, like isAppoint, exist only in this class.
     */
    private String prompt;
    private String shikuRoomId;
    private String showNumber;
    private String status;
    private String suspensionBallStyle;
    private String type;
    private String version;
    private String weight;

    /**
     * Each accessor below only stores or returns the field reference, with no trimming, checking
     * or copying.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getCoverColor() {
        return coverColor;
    }

    public void setCoverColor(String coverColor) {
        this.coverColor = coverColor;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(String createDatetime) {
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

    public String getHaveAI() {
        return haveAI;
    }

    public void setHaveAI(String haveAI) {
        this.haveAI = haveAI;
    }

    public String getIsAppoint() {
        return isAppoint;
    }

    public void setIsAppoint(String isAppoint) {
        this.isAppoint = isAppoint;
    }

    public String getIsCompeteGame() {
        return isCompeteGame;
    }

    public void setIsCompeteGame(String isCompeteGame) {
        this.isCompeteGame = isCompeteGame;
    }

    public String getIsFitSpecialScreen() {
        return isFitSpecialScreen;
    }

    public void setIsFitSpecialScreen(String isFitSpecialScreen) {
        this.isFitSpecialScreen = isFitSpecialScreen;
    }

    public String getIsMaintain() {
        return isMaintain;
    }

    public void setIsMaintain(String isMaintain) {
        this.isMaintain = isMaintain;
    }

    public String getIsRe() {
        return isRe;
    }

    public void setIsRe(String isRe) {
        this.isRe = isRe;
    }

    public String getIsShar() {
        return isShar;
    }

    public void setIsShar(String isShar) {
        this.isShar = isShar;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getIsStick() {
        return isStick;
    }

    public void setIsStick(String isStick) {
        this.isStick = isStick;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getShikuRoomId() {
        return shikuRoomId;
    }

    public void setShikuRoomId(String shikuRoomId) {
        this.shikuRoomId = shikuRoomId;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSuspensionBallStyle() {
        return suspensionBallStyle;
    }

    public void setSuspensionBallStyle(String suspensionBallStyle) {
        this.suspensionBallStyle = suspensionBallStyle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Declared after the accessors but an ordinary field; it starts false and changes only through
     * setCheck.
     */
    private boolean check;


    /**
     * Named isCheck, not getCheck, following the bean rule for boolean getters, so bean and JSON
     * tools expose it as the property check.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
