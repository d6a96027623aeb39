/*
 * Holds a user's profile both as a table row and as an in-memory object. Fields marked
 * @DatabaseField are stored by OrmLite under the userId key. The rest are location, relation to
 * the current user, settings, linked third-party accounts, the friend-request question lists and
 * the screen flags; they live only in memory and are empty again when a row is read back. The
 * nested static classes give the shapes of those in-memory parts. clone makes a shallow copy, so
 * copies share the nested objects and lists.
 */
package com.evrinia.yueliao.module_base.base.db.bean;

import com.evrinia.yueliao.module_base.funtion.user.bean.AttentionUser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 用户实体：登录用户保存在数据库中，其他用户从服务器获取
 */
@DatabaseTable
public class User implements Cloneable {
    /**
     * Primary key supplied by the caller, not generated. A second save with the same userId
     * addresses the same row instead of adding one.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String nickName;
    /**
     * telephone and phone are two separate columns; nothing in this class keeps them in step.
     */
    @DatabaseField
    private String telephone;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String password;// 保存的是access_token
    @DatabaseField
    private String headImgUrl;
    /**
     * Its accessors keep the lowercase t in their names: gettHeadImgUrl and settHeadImgUrl.
     */
    @DatabaseField
    private String tHeadImgUrl;// 头像缩略图
    @DatabaseField
    private int havePassword;
    @DatabaseField
    private int role;
    @DatabaseField
    private String account;
    @DatabaseField
    private int setAccountCount;
    @DatabaseField
    private String myInviteCode;
    @DatabaseField
    private String description;
    @DatabaseField
    private long birthday;// 生日（秒）
    @DatabaseField
    private int sex;
    @DatabaseField
    private int countryId;
    @DatabaseField
    private int provinceId;
    @DatabaseField
    private int cityId;
    @DatabaseField
    private int areaId;
    /**
     * This is an int while birthday above is a long, though both hold seconds. To get
     * milliseconds, widen first: 1,600,000,000 * 1000 overflows int arithmetic, while (long) value
     * * 1000 gives 1,600,000,000,000.
     */
    @DatabaseField
    private int createTime;// 注册时间（秒）
    @DatabaseField
    private int status;
    @DatabaseField
    private int userType;
    @DatabaseField
    private int onlinestate;
    /**
     * fansCount, friendsCount, attCount and roomCount are stored counts set from outside; nothing
     * here recounts them from any list.
     */
    @DatabaseField
    private int fansCount;
    @DatabaseField
    private int friendsCount;
    @DatabaseField
    private int attCount;// 关注数
    @DatabaseField
    private int roomCount;// 群数
    @DatabaseField
    private long offlineTime;// 上次离线时间
    @DatabaseField
    private int addFriendStatus;// 加好友方式
    /**
     * This is a long time value. Settings.showLastLoginTime further down shares the name but is an
     * int setting, so the two must not be mixed up.
     */
    @DatabaseField
    private long showLastLoginTime;// 最后登录时间（秒）
    /**
     * The QQ and WX bindings are stored as an int flag plus a nickname column each. The qqUser and
     * wxUser objects below are not stored, so after a reload only these columns remain.
     */
    @DatabaseField
    private int isQQBand;
    @DatabaseField
    private String qqNickName;
    @DatabaseField
    private int isWXBand;
    /**
     * The column is spelled wxNikeName, and its accessors follow that spelling.
     */
    @DatabaseField
    private String wxNikeName;
    private Loc loc;
    private AttentionUser friends;// 与当前用户的关系
    private Settings settings;
    private ThirdUser qqUser;
    private ThirdUser wxUser;
    /**
     * Four question lists use three element types. The plain and Client lists both hold
     * QuestionDTOList, the ByMe list holds QuestionDTOListByMe, and the ByMe Client list holds
     * QuestionByMeList, which groups QuestionDTOListByMe items under one question.
     */
    private List<QuestionDTOList> userQuestionDTOList;
    private List<QuestionDTOList> userQuestionDTOListClient;
    private List<QuestionDTOListByMe> userQuestionDTOListByMe;
    private List<QuestionByMeList> userQuestionDTOListByMeClient;
    /**
     * All four flags start false, both on a new object and on one read from the database.
     */
    private boolean check;// 以下只在界面上使用
    private boolean selected;
    private boolean show_check;
    private boolean show_remove;

    /**
     * OrmLite needs this no-argument constructor to build a User from a row.
     */
    public User() {
    }

    /**
     * Object.clone copies each field by value. Strings and numbers end up independent, but loc,
     * settings, friends, the third-party users and all four lists are the same objects in both
     * copies, so changing a list through one copy shows in the other. Implementing Cloneable is
     * what keeps super.clone from throwing CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Because userId is the primary key, changing it on a loaded object makes a later save address
     * a different row.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String gettHeadImgUrl() {
        return tHeadImgUrl;
    }

    public void settHeadImgUrl(String tHeadImgUrl) {
        this.tHeadImgUrl = tHeadImgUrl;
    }

    public int getHavePassword() {
        return havePassword;
    }

    public void setHavePassword(int havePassword) {
        this.havePassword = havePassword;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getSetAccountCount() {
        return setAccountCount;
    }

    public void setSetAccountCount(int setAccountCount) {
        this.setAccountCount = setAccountCount;
    }

    public String getMyInviteCode() {
        return myInviteCode;
    }

    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getOnlinestate() {
        return onlinestate;
    }

    public void setOnlinestate(int onlinestate) {
        this.onlinestate = onlinestate;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getAttCount() {
        return attCount;
    }

    public void setAttCount(int attCount) {
        this.attCount = attCount;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public int getAddFriendStatus() {
        return addFriendStatus;
    }

    public void setAddFriendStatus(int addFriendStatus) {
        this.addFriendStatus = addFriendStatus;
    }

    public long getShowLastLoginTime() {
        return showLastLoginTime;
    }

    public void setShowLastLoginTime(long showLastLoginTime) {
        this.showLastLoginTime = showLastLoginTime;
    }

    public int getIsQQBand() {
        return isQQBand;
    }

    public void setIsQQBand(int isQQBand) {
        this.isQQBand = isQQBand;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public void setQqNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public int getIsWXBand() {
        return isWXBand;
    }

    public void setIsWXBand(int isWXBand) {
        this.isWXBand = isWXBand;
    }

    public String getWxNikeName() {
        return wxNikeName;
    }

    public void setWxNikeName(String wxNikeName) {
        this.wxNikeName = wxNikeName;
    }

    /**
     * The accessors for the in-memory parts hand over the stored reference as is. A caller that
     * edits a returned list or object is editing this User.
     */
    public Loc getLoc() {
        return loc;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public AttentionUser getFriends() {
        return friends;
    }

    public void setFriends(AttentionUser friends) {
        this.friends = friends;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public ThirdUser getQqUser() {
        return qqUser;
    }

    public void setQqUser(ThirdUser qqUser) {
        this.qqUser = qqUser;
    }

    public ThirdUser getWxUser() {
        return wxUser;
    }

    public void setWxUser(ThirdUser wxUser) {
        this.wxUser = wxUser;
    }

    public List<QuestionDTOList> getUserQuestionDTOList() {
        return userQuestionDTOList;
    }

    public void setUserQuestionDTOList(List<QuestionDTOList> userQuestionDTOList) {
        this.userQuestionDTOList = userQuestionDTOList;
    }

    public List<QuestionDTOList> getUserQuestionDTOListClient() {
        return userQuestionDTOListClient;
    }

    public void setUserQuestionDTOListClient(List<QuestionDTOList> userQuestionDTOListClient) {
        this.userQuestionDTOListClient = userQuestionDTOListClient;
    }

    public List<QuestionDTOListByMe> getUserQuestionDTOListByMe() {
        return userQuestionDTOListByMe;
    }

    public void setUserQuestionDTOListByMe(List<QuestionDTOListByMe> userQuestionDTOListByMe) {
        this.userQuestionDTOListByMe = userQuestionDTOListByMe;
    }

    public List<QuestionByMeList> getUserQuestionDTOListByMeClient() {
        return userQuestionDTOListByMeClient;
    }

    public void setUserQuestionDTOListByMeClient(List<QuestionByMeList> userQuestionDTOListByMeClient) {
        this.userQuestionDTOListByMeClient = userQuestionDTOListByMeClient;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow_check() {
        return show_check;
    }

    public void setShow_check(boolean show_check) {
        this.show_check = show_check;
    }

    public boolean isShow_remove() {
        return show_remove;
    }

    public void setShow_remove(boolean show_remove) {
        this.show_remove = show_remove;
    }

    /**
     * 位置
     */
    public static class Loc {
        /**
         * Both coordinates default to 0.0, which is a valid point, so these fields alone cannot
         * tell an unset location from one at 0,0.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * 用户的隐私与通知设置
     */
    public static class Settings {
        /**
         * The first three settings are ints while the three notice switches are Strings, so the
         * notice values have to be compared as text, not as numbers.
         */
        private int showLastLoginTime;
        private int allowQueryLoc;
        private int onlyAllowAttentionSendMsg;
        private String isMsgCommentNotice;
        private String isMsgPraiseNotice;
        private String isCommentReplyOrPraiseNotice;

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

        public int getOnlyAllowAttentionSendMsg() {
            return onlyAllowAttentionSendMsg;
        }

        public void setOnlyAllowAttentionSendMsg(int onlyAllowAttentionSendMsg) {
            this.onlyAllowAttentionSendMsg = onlyAllowAttentionSendMsg;
        }

        public String getIsMsgCommentNotice() {
            return isMsgCommentNotice;
        }

        public void setIsMsgCommentNotice(String isMsgCommentNotice) {
            this.isMsgCommentNotice = isMsgCommentNotice;
        }

        public String getIsMsgPraiseNotice() {
            return isMsgPraiseNotice;
        }

        public void setIsMsgPraiseNotice(String isMsgPraiseNotice) {
            this.isMsgPraiseNotice = isMsgPraiseNotice;
        }

        public String getIsCommentReplyOrPraiseNotice() {
            return isCommentReplyOrPraiseNotice;
        }

        public void setIsCommentReplyOrPraiseNotice(String isCommentReplyOrPraiseNotice) {
            this.isCommentReplyOrPraiseNotice = isCommentReplyOrPraiseNotice;
        }
    }

    /**
     * 绑定的第三方账号
     */
    public static class ThirdUser {
        /**
         * Only the nickname of a linked account is kept.
         */
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * 自定义的问题和答案
     */
    public static class UserQuestionSonDTO {
        /**
         * A question paired with its answer. QuestionDTOList and QuestionDTOListByMe can each
         * carry one of these next to their own question text.
         */
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }

    /**
     * 加好友验证问题
     */
    public static class QuestionDTOList {
        /**
         * Unlike QuestionDTOListByMe, this carries its own answer as well as the nested
         * UserQuestionSonDTO, which holds a second question and answer pair.
         */
        private String question;
        private String answer;
        private int isLock;
        private UserQuestionSonDTO userQuestionSonDTO;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getIsLock() {
            return isLock;
        }

        public void setIsLock(int isLock) {
            this.isLock = isLock;
        }

        public UserQuestionSonDTO getUserQuestionSonDTO() {
            return userQuestionSonDTO;
        }

        public void setUserQuestionSonDTO(UserQuestionSonDTO userQuestionSonDTO) {
            this.userQuestionSonDTO = userQuestionSonDTO;
        }
    }

    /**
     * 自己设置的加好友问题
     */
    public static class QuestionDTOListByMe {
        /**
         * The same shape as QuestionDTOList, minus the answer field.
         */
        private String question;
        private int isLock;
        private UserQuestionSonDTO userQuestionSonDTO;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public int getIsLock() {
            return isLock;
        }

        public void setIsLock(int isLock) {
            this.isLock = isLock;
        }

        public UserQuestionSonDTO getUserQuestionSonDTO() {
            return userQuestionSonDTO;
        }

        public void setUserQuestionSonDTO(UserQuestionSonDTO userQuestionSonDTO) {
            this.userQuestionSonDTO = userQuestionSonDTO;
        }
    }

    /**
     * 自己设置的加好友问题及可选的问题
     */
    public static class QuestionByMeList {
        /**
         * Groups several QuestionDTOListByMe items under one question text; the list stays null
         * until it is set.
         */
        private String question;
        private List<QuestionDTOListByMe> userQuestionDTOS;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public List<QuestionDTOListByMe> getUserQuestionDTOS() {
            return userQuestionDTOS;
        }

        public void setUserQuestionDTOS(List<QuestionDTOListByMe> userQuestionDTOS) {
            this.userQuestionDTOS = userQuestionDTOS;
        }
    }

}
