/*
 * Holds a flat set of message, room, title, image, state, expiration, result and winner and loser
 * fields, plus a nested GameEntity with a full game record. Every field is private, with a plain
 * getter and setter and no checks, so a value is whatever the last setter stored, or null or 0
 * before that. GameEntity nests GameIdEntity for its own id, so a complete object is a three-level
 * tree. Each level is a non-static inner class bound to the object that created it.
 */
package com.evrinia.yueliao.module_base.base.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure.
 * Adding, removing or changing a member makes bytes written before that change fail to deserialize
 * with an InvalidClassException. The same holds for both nested classes.
 */
public class GameInviteBean implements Serializable {

	private String desc;
	private String gameId;
	private String imgUrl;
	private String messageId;
	private String gameName;
	/**
	 * The outer bean and GameEntity each keep their own isCompeteGame, gameName and
	 * gameSurfacePlotUrl. Neither setter updates the other copy, so the two can disagree unless
	 * callers set both.
	 */
	private int isCompeteGame;
	private String gameSurfacePlotUrl;
	private int states;
	private int expiration;
	private String title;
	private String roomId;//房间号
	/**
	 * Winner and loser are kept as separate name, age and sex fields rather than nested objects;
	 * setting one side never changes the other.
	 */
	private int result;
	private int winUserId;
	private String winUserName;
	private int winUserAge;
	private String loserUserName;
	private int loserUserAge;
	private int winUserSex;
	private int loserUserSex;
	private int toUserId;
	/**
	 * Null until setGame is called. getGame returns this same reference, so changes made through
	 * the returned object show up in this bean and in any later serialization of it.
	 */
	private GameEntity game;//游戏信息

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setExpiration(int expiration) {
		this.expiration = expiration;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getExpiration() {
		return expiration;
	}

	public String getTitle() {
		return title;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setGameSurfacePlotUrl(String gameSurfacePlotUrl) {
		this.gameSurfacePlotUrl = gameSurfacePlotUrl;
	}

	public void setLoserUserName(String loserUserName) {
		this.loserUserName = loserUserName;
	}

	public void setGame(GameEntity game) {
		this.game = game;
	}

	public void setLoserUserAge(int loserUserAge) {
		this.loserUserAge = loserUserAge;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setWinUserId(int winUserId) {
		this.winUserId = winUserId;
	}

	public void setLoserUserSex(int loserUserSex) {
		this.loserUserSex = loserUserSex;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public void setStates(int states) {
		this.states = states;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setWinUserAge(int winUserAge) {
		this.winUserAge = winUserAge;
	}

	public void setIsCompeteGame(int isCompeteGame) {
		this.isCompeteGame = isCompeteGame;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setWinUserSex(int winUserSex) {
		this.winUserSex = winUserSex;
	}

	public void setWinUserName(String winUserName) {
		this.winUserName = winUserName;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameSurfacePlotUrl() {
		return gameSurfacePlotUrl;
	}

	public String getLoserUserName() {
		return loserUserName;
	}

	public GameEntity getGame() {
		return game;
	}

	public int getLoserUserAge() {
		return loserUserAge;
	}

	public String getMessageId() {
		return messageId;
	}

	public int getWinUserId() {
		return winUserId;
	}

	public int getLoserUserSex() {
		return loserUserSex;
	}

	public int getToUserId() {
		return toUserId;
	}

	public int getStates() {
		return states;
	}

	public int getResult() {
		return result;
	}

	public int getWinUserAge() {
		return winUserAge;
	}

	public int getIsCompeteGame() {
		return isCompeteGame;
	}

	public String getGameName() {
		return gameName;
	}

	public int getWinUserSex() {
		return winUserSex;
	}

	public String getWinUserName() {
		return winUserName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * A non-static inner class, so each instance holds a hidden reference to a GameInviteBean and
	 * must be created as invite.new GameEntity(). Serializing a GameEntity on its own therefore
	 * also serializes that enclosing bean and everything it references.
	 */
	public class GameEntity implements Serializable {

		private String appId;
		private String coverColor;
		private int createDatetime;
		private String gameApiUrl;
		private String gameConnectUrl;
		private String gameFileMD5;
		private String gameFileName;
		private String gameFileUrl;
		/**
		 * An object here, unlike the String gameId of the outer bean and of GameInfo. Code that
		 * needs a text id cannot read one from this field directly.
		 */
		private GameIdEntity gameId;
		private String gameIncrementFileMD5;
		private String gameIncrementFileName;
		private String gameIncrementFileUrl;
		private String gameIntroduce;
		private String gameName;
		private String gameSurfacePlotUrl;
		/**
		 * haveAI and the is-prefixed flags are plain ints; any value is stored, and nothing here
		 * maps them to true or false.
		 */
		private int haveAI;
		private int isAppoint;
		private int isCompeteGame;
		private int isFitSpecialScreen;
		private int isMaintain;
		private int isRestart;
		private int isShare;
		private int isShow;
		private int isStick;
		private int isTest;
		private int lastUpdateTime;
		/**
		 * Separate from the outer bean's roomId; neither setter updates the other.
		 */
		private String shikuRoomId;
		private int showNumber;
		private int status;
		private int suspensionBallStyle;
		private int type;
		private String version;
		private int weight;

		public void setGameIntroduce(String gameIntroduce) {
			this.gameIntroduce = gameIntroduce;
		}

		public void setGameSurfacePlotUrl(String gameSurfacePlotUrl) {
			this.gameSurfacePlotUrl = gameSurfacePlotUrl;
		}

		public void setGameIncrementFileMD5(String gameIncrementFileMD5) {
			this.gameIncrementFileMD5 = gameIncrementFileMD5;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setIsMaintain(int isMaintain) {
			this.isMaintain = isMaintain;
		}

		public void setGameFileUrl(String gameFileUrl) {
			this.gameFileUrl = gameFileUrl;
		}

		public void setGameName(String gameName) {
			this.gameName = gameName;
		}

		public void setHaveAI(int haveAI) {
			this.haveAI = haveAI;
		}

		public void setShowNumber(int showNumber) {
			this.showNumber = showNumber;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setIsFitSpecialScreen(int isFitSpecialScreen) {
			this.isFitSpecialScreen = isFitSpecialScreen;
		}

		public void setGameIncrementFileUrl(String gameIncrementFileUrl) {
			this.gameIncrementFileUrl = gameIncrementFileUrl;
		}

		public void setSuspensionBallStyle(int suspensionBallStyle) {
			this.suspensionBallStyle = suspensionBallStyle;
		}

		public void setIsAppoint(int isAppoint) {
			this.isAppoint = isAppoint;
		}

		public void setIsRestart(int isRestart) {
			this.isRestart = isRestart;
		}

		public void setGameFileName(String gameFileName) {
			this.gameFileName = gameFileName;
		}

		public void setGameId(GameIdEntity gameId) {
			this.gameId = gameId;
		}

		public void setGameConnectUrl(String gameConnectUrl) {
			this.gameConnectUrl = gameConnectUrl;
		}

		public void setGameFileMD5(String gameFileMD5) {
			this.gameFileMD5 = gameFileMD5;
		}

		public void setWeight(int weight) {
			this.weight = weight;
		}

		public void setShikuRoomId(String shikuRoomId) {
			this.shikuRoomId = shikuRoomId;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setIsShow(int isShow) {
			this.isShow = isShow;
		}

		public void setCreateDatetime(int createDatetime) {
			this.createDatetime = createDatetime;
		}

		public void setGameApiUrl(String gameApiUrl) {
			this.gameApiUrl = gameApiUrl;
		}

		public void setIsCompeteGame(int isCompeteGame) {
			this.isCompeteGame = isCompeteGame;
		}

		public void setCoverColor(String coverColor) {
			this.coverColor = coverColor;
		}

		public void setIsStick(int isStick) {
			this.isStick = isStick;
		}

		public void setIsTest(int isTest) {
			this.isTest = isTest;
		}

		public void setGameIncrementFileName(String gameIncrementFileName) {
			this.gameIncrementFileName = gameIncrementFileName;
		}

		public void setIsShare(int isShare) {
			this.isShare = isShare;
		}


		/**
		 * Declared among the methods but is an ordinary instance field like the rest: null until
		 * setCircleId is called, and serialized with the others.
		 */
		private String circleId;

		public void setCircleId(String circleId) {
			this.circleId = circleId;
		}

		public void setLastUpdateTime(int lastUpdateTime) {
			this.lastUpdateTime = lastUpdateTime;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getGameIntroduce() {
			return gameIntroduce;
		}

		public String getGameSurfacePlotUrl() {
			return gameSurfacePlotUrl;
		}

		public String getGameIncrementFileMD5() {
			return gameIncrementFileMD5;
		}

		public int getType() {
			return type;
		}

		public int getIsMaintain() {
			return isMaintain;
		}

		public String getGameFileUrl() {
			return gameFileUrl;
		}

		public String getGameName() {
			return gameName;
		}

		public int getHaveAI() {
			return haveAI;
		}

		public int getShowNumber() {
			return showNumber;
		}

		public String getAppId() {
			return appId;
		}

		public int getIsFitSpecialScreen() {
			return isFitSpecialScreen;
		}

		public String getGameIncrementFileUrl() {
			return gameIncrementFileUrl;
		}

		public int getSuspensionBallStyle() {
			return suspensionBallStyle;
		}

		public int getIsAppoint() {
			return isAppoint;
		}

		public int getIsRestart() {
			return isRestart;
		}

		public String getGameFileName() {
			return gameFileName;
		}

		public GameIdEntity getGameId() {
			return gameId;
		}

		public String getGameConnectUrl() {
			return gameConnectUrl;
		}

		public String getGameFileMD5() {
			return gameFileMD5;
		}

		public int getWeight() {
			return weight;
		}

		public String getShikuRoomId() {
			return shikuRoomId;
		}

		public String getVersion() {
			return version;
		}

		public int getIsShow() {
			return isShow;
		}

		public int getCreateDatetime() {
			return createDatetime;
		}

		public String getGameApiUrl() {
			return gameApiUrl;
		}

		public int getIsCompeteGame() {
			return isCompeteGame;
		}

		public String getCoverColor() {
			return coverColor;
		}

		public int getIsStick() {
			return isStick;
		}

		public int getIsTest() {
			return isTest;
		}

		public String getGameIncrementFileName() {
			return gameIncrementFileName;
		}

		public int getIsShare() {
			return isShare;
		}

		public String getCircleId() {
			return circleId;
		}

		public int getLastUpdateTime() {
			return lastUpdateTime;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Also a non-static inner class, so it needs a GameEntity to exist, for example entity.new
		 * GameIdEntity(). Through that entity it also reaches the outer GameInviteBean, and
		 * serializing one GameIdEntity pulls in both enclosing objects.
		 */
		public class GameIdEntity implements Serializable {

			private int timestamp;
			private int machineIdentifier;
			private int processIdentifier;
			private int counter;
			/**
			 * time and date are 64-bit longs, while timestamp and timeSecond are 32-bit ints.
			 * Nothing here converts between them or keeps them in step, so each holds only what
			 * its own setter stored.
			 */
			private long time;
			private long date;
			private int timeSecond;

			public void setDate(long date) {
				this.date = date;
			}

			public void setMachineIdentifier(int machineIdentifier) {
				this.machineIdentifier = machineIdentifier;
			}

			public void setCounter(int counter) {
				this.counter = counter;
			}

			public void setProcessIdentifier(int processIdentifier) {
				this.processIdentifier = processIdentifier;
			}

			public void setTime(long time) {
				this.time = time;
			}

			public void setTimeSecond(int timeSecond) {
				this.timeSecond = timeSecond;
			}

			public void setTimestamp(int timestamp) {
				this.timestamp = timestamp;
			}

			public long getDate() {
				return date;
			}

			public int getMachineIdentifier() {
				return machineIdentifier;
			}

			public int getCounter() {
				return counter;
			}

			public int getProcessIdentifier() {
				return processIdentifier;
			}

			public long getTime() {
				return time;
			}

			public int getTimeSecond() {
				return timeSecond;
			}

			public int getTimestamp() {
				return timestamp;
			}
		}
	}
}
