/*
 * Carries one login or sign-up answer as plain fields, each with a getter and setter and no logic,
 * plus four nested holders. Settings takes every privacy field of PrivacySettingBean by extending
 * it and adds none. WxUser and QqUser hold the same three profile fields. Login holds the last
 * device serial and offline time. Unset nested holders are null, so a chain such as
 * getWxUser().getNickName() needs the holder checked first.
 */
package com.evrinia.yueliao.module_base.funtion.user.bean;

/**
 * Answer of a login or sign-up: the account (userId, token and its lifetime in seconds, phone with
 * area code, profile), userType (4 and 5 are tourists), isRegister (0 asks for the sign-up form),
 * status of a third-party login (-1 banned, 0 needs a phone, 1 ok, 2 needs a profile), the
 * third-party profile, the privacy settings and the last login.
 */
public class LoginRegisterResult {

    private String userId;
    /**
     * access_token and expires_in keep underscores in their names, and so do their getters and
     * setters. expires_in is an int of seconds, so 7200 means two hours, and the largest value it
     * can hold is about 68 years.
     */
    private String access_token;
    private int expires_in;
    private String telephone;
    /**
     * areaCode is a String here while PrefixBean keeps the prefix as an int, so a code such as 86
     * must be turned into text before it is compared with this field.
     */
    private String areaCode;
    private String password;
    private String headImgUrl;
    /**
     * havePassword and payPassword are ints here, while LoginAuto keeps payPassword as a String,
     * so the two answers cannot be copied into each other field by field.
     */
    private int havePassword;
    private String nickName;
    private int role;
    private String account;
    private int setAccountCount;
    private String myInviteCode;
    /**
     * Only 4 and 5 mark tourists; any other value, including the default 0, does not.
     */
    private int userType;
    /**
     * An answer that omits isRegister reads 0, the same value that asks for the sign-up form, so
     * the two cases cannot be told apart.
     */
    private int isRegister;
    /**
     * Holds -1 to 2 for third-party logins and must stay a signed int. Because 0 is also the unset
     * value, an answer that omits status reads as needing a phone.
     */
    private int status;
    private String openId;
    private int sex;
    private int payPassword;
    private WxUser wxUser;
    private QqUser qqUser;
    /**
     * Typed as the nested Settings, which adds nothing to PrivacySettingBean, so any code that
     * takes a PrivacySettingBean also accepts this value.
     */
    private Settings settings;
    private Login login;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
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

    public int getHavePassword() {
        return havePassword;
    }

    public void setHavePassword(int havePassword) {
        this.havePassword = havePassword;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public WxUser getWxUser() {
        return wxUser;
    }

    public void setWxUser(WxUser wxUser) {
        this.wxUser = wxUser;
    }

    public QqUser getQqUser() {
        return qqUser;
    }

    public void setQqUser(QqUser qqUser) {
        this.qqUser = qqUser;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    /**
     * The privacy settings sent along with a login.
     */
    public static class Settings extends PrivacySettingBean {
    }

    /**
     * The WeChat profile of a third-party login.
     */
    public static class WxUser {

        /**
         * WxUser and QqUser have the same three fields but share no type, so code that handles
         * both must read each one separately.
         */
        private String nickName;
        private int sex;
        private String imgurl;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

    }
    /**
     * The QQ profile of a third-party login.
     */
    public static class QqUser {

        /**
         * imgurl keeps its lowercase spelling, unlike headImgUrl on the outer class, so the two
         * names do not match when profile fields are copied across.
         */
        private String nickName;
        private int sex;
        private String imgurl;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getImgurl() {
            return imgurl;
        }

        public void setImgurl(String imgurl) {
            this.imgurl = imgurl;
        }

    }
    /**
     * The last login: the device serial and when the user went offline.
     */
    public static class Login {

        /**
         * When the answer has no last login, serial stays null and offlineTime stays 0. The whole
         * Login holder stays null when that part is missing.
         */
        private String serial;
        private long offlineTime;

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public long getOfflineTime() {
            return offlineTime;
        }

        public void setOfflineTime(long offlineTime) {
            this.offlineTime = offlineTime;
        }

    }
}
