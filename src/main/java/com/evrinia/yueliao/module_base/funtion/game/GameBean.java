/*
 * Holds one game's data as a serializable bean: display fields, download details for the full and
 * incremental game files, and many int and String settings. Each field is read and written only
 * through its own getter and setter, with no checks or derived values. The one exception is
 * getGameIdObject, which parses the current gameId text as JSON into the nested GameIdBean on
 * every call. No call order is needed; the GameIdBean reflects whatever gameId holds when it is
 * asked for.
 */
package com.evrinia.yueliao.module_base.funtion.game;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and data serialized before the change can no longer be read back.
 */
public class GameBean implements Serializable {

    /**
     * coverColor, gameConnectUrl, gameId, gameName and gameSurfacePlotUrl start as empty strings,
     * so their getters return that rather than null until a setter stores something else. Every
     * other String field here starts as null.
     */
    private String coverColor = "";
    /**
     * Held as long here, while GameItem holds createDatetime and lastUpdateTime as String, so
     * moving a value between the two needs parsing or formatting.
     */
    private long createDatetime;
    private String gameConnectUrl = "";
    /**
     * Besides being returned as text, gameId is the input to getGameIdObject. It must hold a JSON
     * object whose keys match GameIdBean's fields for that method to yield filled values.
     */
    private String gameId = "";
    private String gameName = "";
    private String gameSurfacePlotUrl = "";
    private String gameIntroduce;
    private String gameApiUrl;
    /**
     * These int fields take any value, and nothing in this class checks a range. GameItem keeps
     * the same names as String, so values copied across must be parsed. Integer.parseInt throws
     * NumberFormatException on null or on text such as "1a".
     */
    private int isMaintain;
    private int isShow;
    private int isStick;
    private long lastUpdateTime;
    private int showNumber;
    private int status;
    private int weight;
    //本期更新的游戏文件链接
    private String gameFileUrl;
    //本期更新的游戏文件版本号
    private String version;
    //本期更新的游戏文件md5
    private String gameFileMD5;
    //本期更新的游戏文件名称
    private String gameFileName;

    //增量包相关
    //唯一标识
    private String appId;
    /**
     * Starts at 0 until setIsTest is called, as every int and long field here does.
     */
    private int isTest;
    //完全增量包文件链接
    private String gameIncrementFileUrl;
    //完全增量包文件名称
    private String gameIncrementFileName;
    //完全增量包文件md5
    private String gameIncrementFileMD5;

    //俱乐部
    private String circleId;
    //是否参加高趣赛
    private String isCompeteGame;
    //石酷俱乐部id
    private String shikuRoomId;
    //是否适配刘海
    private int isFitSpecialScreen;
    //是否支持分享到朋友圈
    private int isShare;
    //是否支持点击悬浮球重开游戏
    private int isRestart;
    //悬浮球样式
    private int suspensionBallStyle;
    //是否横屏
    private int isLandscape;
    //是否提供AI
    private int haveAI;

    /**
     * Apart from getGameIdObject, the accessors from here on only store or return the field
     * reference. None validates, trims or copies, so a setter accepts null and can overwrite an
     * empty-string default.
     */
    public String getGameIncrementFileMD5() {
        return gameIncrementFileMD5;
    }

    public void setGameIncrementFileMD5(String gameIncrementFileMD5) {
        this.gameIncrementFileMD5 = gameIncrementFileMD5;
    }

    public int getHaveAI() {
        return haveAI;
    }

    public void setHaveAI(int haveAI) {
        this.haveAI = haveAI;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameIncrementFileUrl() {
        return gameIncrementFileUrl;
    }

    public void setGameIncrementFileUrl(String gameIncrementFileUrl) {
        this.gameIncrementFileUrl = gameIncrementFileUrl;
    }

    public int getIsTest() {
        return isTest;
    }

    public void setIsTest(int isTest) {
        this.isTest = isTest;
    }

    public String getGameIncrementFileName() {
        return gameIncrementFileName;
    }

    public void setGameIncrementFileName(String gameIncrementFileName) {
        this.gameIncrementFileName = gameIncrementFileName;
    }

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

    /**
     * Builds a new GameIdBean from the current gameId through JSON.parseObject on every call. Nothing is
     * cached, so a later setGameId changes the next result. What comes back for a gameId that does
     * not fit GameIdBean depends on JSON.parseObject.
     */
    public GameIdBean getGameIdObject(){
        // Calls getGameId rather than reading the field, so the parse uses the same value the
        // getter returns.
        return JSON.parseObject(getGameId(),GameIdBean.class);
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

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getIsCompeteGame() {
        return isCompeteGame;
    }

    public void setIsCompeteGame(String isCompeteGame) {
        this.isCompeteGame = isCompeteGame;
    }

    public String getShikuRoomId() {
        return shikuRoomId;
    }

    public void setShikuRoomId(String shikuRoomId) {
        this.shikuRoomId = shikuRoomId;
    }

    public int getIsFitSpecialScreen() {
        return isFitSpecialScreen;
    }

    public void setIsFitSpecialScreen(int isFitSpecialScreen) {
        this.isFitSpecialScreen = isFitSpecialScreen;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public int getIsRestart() {
        return isRestart;
    }

    public void setIsRestart(int isRestart) {
        this.isRestart = isRestart;
    }

    public int getSuspensionBallStyle() {
        return suspensionBallStyle;
    }

    public void setSuspensionBallStyle(int suspensionBallStyle) {
        this.suspensionBallStyle = suspensionBallStyle;
    }

    public int getIsLandscape() {
        return isLandscape;
    }

    public void setIsLandscape(int isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * Being static, it can be created without a GameBean instance, which lets JSON.parseObject
     * build it on its own. Within this class it is created only by getGameIdObject, which fills it
     * from the keys of gameId through the implicit no-argument constructor and the setters.
     */
    public static class GameIdBean {

        /**
         * Keys in gameId fill these fields by name. A missing key leaves its field at 0, and a key
         * with no matching field is ignored by JSON.parseObject by default.
         */
        private long date;
        private int machineIdentifier;
        private int counter;
        private int processIdentifier;
        private long time;
        private int timeSecond;
        private int timestamp;

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public int getMachineIdentifier() {
            return machineIdentifier;
        }

        public void setMachineIdentifier(int machineIdentifier) {
            this.machineIdentifier = machineIdentifier;
        }

        public int getCounter() {
            return counter;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public int getProcessIdentifier() {
            return processIdentifier;
        }

        public void setProcessIdentifier(int processIdentifier) {
            this.processIdentifier = processIdentifier;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getTimeSecond() {
            return timeSecond;
        }

        public void setTimeSecond(int timeSecond) {
            this.timeSecond = timeSecond;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }
    }
}
