/*
 * Lazily created singleton over the "login_user_info" preferences file that stores login state:
 * token, expiry, user id, password, phone numbers and flags. setTelephone keeps the previous
 * number under a separate key, and clearUserInfo resets the session fields through the same
 * setters.
 */
package com.evrinia.yueliao.module_base.base.util.sp;

import android.content.Context;

/**
 * 用户数据
 */

public class UserSP extends BaseCommonSP {
    private static final String SP_NAME = "login_user_info";

    // 用户id
    private static final String KEY_USER_ID = "user_id";


    // 保存更新状态
    private static final String KEY_UPDATE = "update";

    // 保存点击的性别
    private static final String CLICK_SEX  = "clickSex";


    private static final String KEY_EXPIRES_IN  = "expires_in";
    private static final String KEY_ACCESS_TOKEN  = "access_token";

    private static final String KEY_USERSTATUS = "user_status";
    private static final String KEY_TELEPHONE = "telephone";
    //保存密码
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_HUAWEI_TOKEN = "huawei_token";

    //用来保存上一次登录所用的号码
    private static final String SAVE_KEY_TELEPHONE = "save_telephone";

    private static UserSP instance;
    /**
     * Double-checked creation. Only the first caller's context opens the file, and later contexts
     * are ignored.
     */
    public static final UserSP getInstance(Context context){
        if (instance == null){
            synchronized (UserSP.class){
                if (instance == null){
                    instance = new UserSP(context);
                }
            }
        }
        return instance;
    }

    private UserSP(Context context) {
        super(context, SP_NAME);
    }

    @SuppressWarnings("SameParameterValue")
    public String getAccessToken(String defaultValue) {
        return getValue(KEY_ACCESS_TOKEN,defaultValue);
    }

    public void setAccessToken(String token){
        setValue(KEY_ACCESS_TOKEN,token);
    }


    public void setUserStatus(int identityStatus){
        setValue(KEY_USERSTATUS,identityStatus);
    }

    public int getUserStatus(){
        // Defaults to 0 when no status was saved.
        return getValue(KEY_USERSTATUS,0);
    }

    @SuppressWarnings("SameParameterValue")
    public long getExpiresIn(long defaultValue){
        return getValue(KEY_EXPIRES_IN,defaultValue);
    }

    public void setExpiresIn(long expiresIn){
        setValue(KEY_EXPIRES_IN,expiresIn);
    }

    public String getUserId(String defaultValue) {
        return getValue(KEY_USER_ID,defaultValue);
    }

    public void setUserId(String userId){
        setValue(KEY_USER_ID,userId);
    }

    public void setPassword(String password){ setValue(KEY_PASSWORD,password); }

    public String getPassWord(String defaultValue){
        return getValue(KEY_PASSWORD,defaultValue);
    }

    public String getTelephone(String defaultValue) {
        return getValue(KEY_TELEPHONE,defaultValue);
    }

    public String getSavePhone(String defaultValue){
        return getValue(SAVE_KEY_TELEPHONE,defaultValue);
    }

    //保存登录所用手机号
    public void setTelephone(String telephone){
        // The current number is copied to the save slot before it is overwritten, so getSavePhone
        // returns the previous one. For example, setting "A" and then "B" leaves save_telephone as
        // "A".
        setValue(SAVE_KEY_TELEPHONE, getTelephone(""));
        setValue(KEY_TELEPHONE,telephone);
    }

    public void setKeyHuaweiToken(String token){
        setValue(KEY_HUAWEI_TOKEN,token);
    }

    public String getKeyHuaweiToken(String defaultValue){
        return getValue(KEY_HUAWEI_TOKEN,defaultValue);
    }

    public boolean isUpdate(boolean defaultValue){
        return getValue(KEY_UPDATE,defaultValue);
    }

    public void setUpdate(boolean update){
        setValue(KEY_UPDATE,update);
    }

    public boolean isClickSex(boolean defaultValue) {
        return getValue(CLICK_SEX, defaultValue);
    }

    public void setClickSex(boolean clickSex) {
        setValue(CLICK_SEX, clickSex);
    }

    public void clearUserInfo(){
        // Because this goes through setTelephone, the last real number moves into save_telephone.
        // User id, user status, the Huawei token and the click-sex flag are left unchanged.
        setTelephone("");
        setPassword("");
        setAccessToken("");
        setExpiresIn(0);
        // Setting update to true is part of every clear.
        setUpdate(true);
    }
}
