/*
 * Tracks the logged-in user's status and announces changes by broadcast. prepareUser works out a
 * status code from stored preferences and the cached or database user. Either setLoginUser
 * overload writes a login response into the user object, the database, UserSP and the static
 * CoreManager state. checkStatusForUpdate then settles the status once per status object, asking
 * the server when needed and sending the matching broadcast. The status code lives in two places,
 * CoreManager's static self status and UserSP, and checkStatusForUpdate expects a status to be
 * stored beforehand.
 */
package com.evrinia.yueliao.module_base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.volley.Result;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginAuto;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserStatusBean;


/**
 * （登陆）帮助类
 */
public class LoginHelper {

    /**
     * Status codes kept in UserStatusBean and in UserSP. prepareUser, setLoginUser and
     * checkStatusForUpdate move a user between them.
     */
    public static final int STATUS_NO_USER = 0;//完全没有注册、登录过App

    public static final int STATUS_USER_SIMPLE_TELPHONE = 1;//只有登录信息，还没有进行登录
    /**
     * Set by prepareUser when the access token is empty, or by the server check when a FULL user's
     * token no longer exists.
     */
    public static final int STATUS_USER_TOKEN_OVERDUE = 2;
    /**
     * Set when UserSP.isUpdate is false. The server check turns it into a need-update broadcast.
     */
    public static final int STATUS_USER_NO_UPDATE = 3;
    public static final int STATUS_USER_TOKEN_CHANGE = 4;//我的令牌被别人使用

    /**
     * Set for a valid stored user with a non-empty token and the update flag on. The server check
     * turns it into VALIDATION or TOKEN_OVERDUE.
     */
    public static final int STATUS_USER_FULL = 5;


    /**
     * Set after a successful setLoginUser. checkStatusForUpdate then broadcasts login without a
     * server call.
     */
    public static final int STATUS_USER_VALIDATION = 6;//用户已验证

    private static final String TAG = "LoginHelper";

    /************************************************************************************************/
    /********************************************* 登录状态广播 *********************************************/
    /************************************************************************************************/

    public static final String ACTION_LOGIN = "com.evrinia.yueliao.module_base.action.login";
    public static final String ACTION_LOGOUT = "com.evrinia.yueliao.module_base.action.logout";
    public static final String ACTION_CONFLICT = "com.evrinia.yueliao.module_base.action.conflict";
    public static final String ACTION_NEED_UPDATE = "com.evrinia.yueliao.module_base.action.need_update";
    public static final String ACTION_LOGIN_GIVE_UP = "com.evrinia.yueliao.module_base.action.login_give_up";

    /**
     * One filter matches all five login-state actions, so a receiver registered with it gets every
     * one of these broadcasts.
     */
    public static IntentFilter getLogInOutActionFilter() {
        LogUtil.d(TAG + "==========getLogInOutActionFilter() called");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        filter.addAction(ACTION_CONFLICT);
        filter.addAction(ACTION_NEED_UPDATE);
        filter.addAction(ACTION_LOGIN_GIVE_UP);

        return filter;
    }

    /**
     * Each broadcast method falls back to ModuleBase's context when given null. Each sends an
     * intent that carries only its action.
     */
    public static void broadcastLogin(Context context) {
        LogUtil.d(TAG + "==========broadcastLogin() called with: context = [" + context + "]");
        if (context == null) {
            context = ModuleBase.getContext();
        }

        context.sendBroadcast(new Intent(ACTION_LOGIN));
    }

    public static void broadcastLogout(Context context) {
        LogUtil.d(TAG + "======broadcastLogout() called with: context = [" + context + "]");
        if (context == null) {
            context = ModuleBase.getContext();
        }
        context.sendBroadcast(new Intent(ACTION_LOGOUT));
    }

    public static void broadcastLoginGiveUp(Context context) {
        LogUtil.d(TAG + "===========broadcastLoginGiveUp() called with: context = [" + context + "]");
        if (context == null) {
            context = ModuleBase.getContext();
        }
        context.sendBroadcast(new Intent(ACTION_LOGIN_GIVE_UP));
    }

    public static void broadcastConflict(Context context) {
        LogUtil.d(TAG + "=========broadcastConflict() called with: context = [" + context + "]");
        if (context == null) {
            context = ModuleBase.getContext();
        }
        context.sendBroadcast(new Intent(ACTION_CONFLICT));
    }

    public static void broadcastNeedUpdate(Context context) {
        LogUtil.d(TAG + "=========broadcastNeedUpdate() called with: context = [" + context + "]");
        if (context == null) {
            context = ModuleBase.getContext();
        }
        context.sendBroadcast(new Intent(ACTION_NEED_UPDATE));
    }


    //是否当前token令牌是否合法
    public static boolean isTokenValidation() {
        LogUtil.d("isTokenValidation() called");
        // A token counts as valid when it is non-empty. The expiry stored by setLoginUser is not
        // compared here.
        return !TextUtils.isEmpty(CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
    }

    /**
     * Example: userId and telephone both stored, a user with all four required fields, a non-empty
     * token and isUpdate true gives STATUS_USER_FULL. If the userId is empty but the telephone is
     * stored, the result is STATUS_USER_SIMPLE_TELPHONE.
     */
    public static int prepareUser(Context context) {
        LogUtil.d(TAG + "========prepareUser() called with: context = [" + context + "]");
        boolean isBaseEmpty = TextUtils.isEmpty(UserSP.getInstance(context).getUserId(""));
        boolean isTelphoneEmpty = TextUtils.isEmpty(UserSP.getInstance(context).getTelephone(null));

        //准备用户（全局静态）
        UserStatusBean mStatus;
        //之前没有被赋值过
        if ((mStatus = CoreManager.getSelfStatus(context)) == null) {
            // With no status cached yet, a fresh bean starts as NO_USER and takes its token from
            // UserSP.
            mStatus = new UserStatusBean();
            mStatus.accessToken = UserSP.getInstance(context).getAccessToken(null);
            mStatus.setUserStatus(STATUS_NO_USER);
        }

        //用户ID或手机号缺失
        if (isBaseEmpty || isTelphoneEmpty) {
            //手机号存在
            if (!isTelphoneEmpty) {
                mStatus.setUserStatus(STATUS_USER_SIMPLE_TELPHONE);//只有登录信息，还没有进行登录
            } else {
                mStatus.setUserStatus(STATUS_NO_USER);//完全没有注册、登录过App
            }
        } else {
            // Prefers the in-memory user and falls back to a database lookup by the stored userId.
            User mUser = CoreManager.requireSelf(ModuleBase.getContext());
            if (mUser == null) {
                String userId = UserSP.getInstance(context).getUserId("");
                mUser = UserDao.getInstance().getUserByUserId(userId);
            }
            //如果为空代表是第一次登录
            if (!isUserValidation(mUser)) {
                mStatus.setUserStatus(STATUS_NO_USER);
            } else {
                //之前已经进行过登录。可以直接进行
                CoreManager.setStaticSelf(mUser);//将其设置为静态
                if (isTokenValidation()) {//当前令牌可用
                    // isUpdate defaults to true when nothing is stored, which gives FULL.
                    if (UserSP.getInstance(context).isUpdate(true)) {
                        mStatus.setUserStatus(STATUS_USER_FULL);
                    } else {
                        mStatus.setUserStatus(STATUS_USER_NO_UPDATE);
                    }
                } else {
                    mStatus.setUserStatus(STATUS_USER_TOKEN_OVERDUE);
                }
            }
        }

        // The same status code is written both statically and to UserSP, so both stores agree
        // after this call.
        CoreManager.setStaticSelfStatus(mStatus);//保存全局静态
        UserSP.getInstance(context).setUserStatus(mStatus.getUserStatus());
        return mStatus.getUserStatus();
    }

    /**
     * 登录后初始化用户信息
     */
    public static boolean setLoginUser(Context context, String currentTelephone, String currentPwd, ObjectResult<LoginRegisterResult> result) {
        // The password is logged only as *** or null.
        LogUtil.d(TAG + "============setLoginUser() called with: context = [" + context + "], telephone = [" + currentTelephone + "], password = [" + (currentPwd == null ? null : "***") + "], result = [" + result + "]");
        // Defaults to "0" for the prefix strip below when the area code lookup throws.
        String regionCode = "0";
        if (result == null) {
            return false;
        }

        if (result.getResultCode() != Result.CODE_SUCCESS) {
            return false;
        }

        if (result.getData() == null) {
            return false;
        } else {
            // regionCode takes the raw area code before it is parsed to an int. A non-numeric or
            // null code throws, is logged, and skips only the areCode preference.
            try {
                regionCode = result.getData().getAreaCode();
                SPUtils.putInt(context, "areCode", Integer.valueOf(result.getData().getAreaCode()));
            } catch (Exception e) {
                LogUtil.e(TAG + "========没有areaCode");
            }
            try {
                //手机号去掉区号前缀
                if (!TextUtils.isEmpty(result.getData().getTelephone())) {
                    // Example: area code "86" and telephone "8612345" give "12345". A telephone
                    // without that prefix is kept whole.
                    if (!TextUtils.isEmpty(regionCode) && result.getData().getTelephone().startsWith(regionCode)){
                        currentTelephone = result.getData().getTelephone().substring(regionCode.length());
                    }else {
                        currentTelephone = result.getData().getTelephone();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG + "=========没有telephone");
            }
        }
        User mUser;
        // Reuses the in-memory user, so fields not set below keep their earlier values.
        if ((mUser = CoreManager.requireSelf(ModuleBase.getContext())) == null) {
            mUser = new User();
        }
        //以用户ID为键保存手机号的MD5
        SPUtils.putString(context, result.getData().getUserId(), Md5Util.toMD5(currentTelephone));

        mUser.setPhone(currentTelephone);
        mUser.setTelephone(currentTelephone);
        // The password field holds the access token, which also meets isUserValidation's password
        // check.
        mUser.setPassword(result.getData().getAccess_token());

        mUser.setHeadImgUrl(result.getData().getHeadImgUrl());
        mUser.setHavePassword(result.getData().getHavePassword());
        mUser.setUserId(result.getData().getUserId());
        mUser.setNickName(result.getData().getNickName());
        mUser.setRole(result.getData().getRole());
        mUser.setAccount(result.getData().getAccount());
        mUser.setSetAccountCount(result.getData().getSetAccountCount());
        mUser.setMyInviteCode(result.getData().getMyInviteCode());

        // Returning here leaves the database, UserSP and static state unchanged. Only the areCode
        // and MD5 preferences have been written.
        if (!isUserValidation(mUser)) {
            return false;
        }


        UserStatusBean mStatus = new UserStatusBean();
        mStatus.accessToken = result.getData().getAccess_token();

        // expires_in is in seconds; for example, 7200 adds 7,200,000 ms to the current time. The
        // long cast comes before the multiply so large values do not overflow int.
        long timestamp = (long) result.getData().getExpires_in() * 1000 + System.currentTimeMillis();

        // When the response includes login data, the server's offline time is saved per userId and
        // the flag records that it came from the server.
        if (result.getData().getLogin() != null) {
            AppConstant.OFFLINE_TIME_IS_FROM_SERVICE = true;
            CoreManager.saveOfflineTime(context, result.getData().getUserId(), result.getData().getLogin().getOfflineTime());
        }

        // The database save must succeed first. On failure, UserSP and the static state keep their
        // previous values.
        if (!UserDao.getInstance().saveUserLogin(mUser)) {
            return false;
        }
        //保存成功后更新当前静态
        UserSP.getInstance(ModuleBase.getContext()).setUserId(result.getData().getUserId());
        UserSP.getInstance(ModuleBase.getContext()).setTelephone(currentTelephone);
        // Both the password and the access token preferences receive the access token.
        UserSP.getInstance(ModuleBase.getContext()).setPassword(result.getData().getAccess_token());

        UserSP.getInstance(ModuleBase.getContext()).setAccessToken(result.getData().getAccess_token());
        UserSP.getInstance(ModuleBase.getContext()).setExpiresIn(timestamp);

        // Marked as checked with VALIDATION, so a later checkStatusForUpdate returns at its first
        // test.
        mStatus.setUserStatusChecked(true);
        mStatus.setUserStatus(STATUS_USER_VALIDATION);

        CoreManager.setStaticSelf(mUser);
        CoreManager.setStaticSelfStatus(mStatus);
        return true;

    }

    /**
     * 当前用户信息是否有效
     */
    public static boolean isUserValidation(User user) {
        // A user is valid only when all four of userId, telephone, password and nickname are
        // non-empty.
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(user.getUserId())) {
            return false;
        }
        if (TextUtils.isEmpty(user.getTelephone())) {
            return false;
        }
        if (TextUtils.isEmpty(user.getPassword())) {
            return false;
        }
        if (TextUtils.isEmpty(user.getNickName())) {
            return false;
        }
        return true;
    }

    /**
     * 登录后初始化用户信息
     */
    public static boolean setLoginUser(Context context, String currentTelephone, String currentPwd, LoginRegisterResult result) {
        LogUtil.d(TAG + "==========setLoginUser() called with: context = [" + context + "], telephone = [" + currentTelephone + "], password = [" + (currentPwd == null ? null : "***") + "], result = [" + result + "]");
        if (result == null) {
            return false;
        }

        // The area code is used as is; a null value makes the prefix check below keep the
        // telephone whole.
        String regionCode = result.getAreaCode();
        try {
            SPUtils.putInt(context, "areCode", Integer.valueOf(result.getAreaCode()));
        } catch (Exception e) {
            LogUtil.e(TAG + "=========没有areaCode");
        }
        try {
            TextUtils.isEmpty(result.getPassword());
        } catch (Exception e) {
            LogUtil.e(TAG + "=========没有password");
        }
        try {
            //手机号去掉区号前缀
            if (!TextUtils.isEmpty(result.getTelephone())) {
                if (!TextUtils.isEmpty(regionCode) && result.getTelephone().startsWith(regionCode)){
                    currentTelephone = result.getTelephone().substring(regionCode.length());
                }else {
                    currentTelephone = result.getTelephone();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG + "=========没有telephone");
        }
        User mUser;
        if ((mUser = CoreManager.requireSelf(ModuleBase.getContext())) == null) {
            mUser = new User();
        }
        //以用户ID为键保存手机号的MD5
        SPUtils.putString(context, result.getUserId(), Md5Util.toMD5(currentTelephone));

        mUser.setPhone(currentTelephone);
        mUser.setTelephone(currentTelephone);
        mUser.setPassword(result.getAccess_token());

        mUser.setHeadImgUrl(result.getHeadImgUrl());
        mUser.setHavePassword(result.getHavePassword());
        mUser.setUserId(result.getUserId());
        mUser.setNickName(result.getNickName());
        mUser.setRole(result.getRole());
        mUser.setAccount(result.getAccount());
        mUser.setSetAccountCount(result.getSetAccountCount());
        mUser.setMyInviteCode(result.getMyInviteCode());
        mUser.setUserType(result.getUserType());

        // 用户类型 4、5 不校验用户信息
        if (!(4 == result.getUserType() || 5 == result.getUserType())) {
            if (!isUserValidation(mUser)) {
                return false;
            }
        }
        UserStatusBean mStatus = new UserStatusBean();
        mStatus.accessToken = result.getAccess_token();
        long timestamp = (long) result.getExpires_in() * 1000 + System.currentTimeMillis();
        if (result.getLogin() != null) {
            AppConstant.OFFLINE_TIME_IS_FROM_SERVICE = true;
            CoreManager.saveOfflineTime(context, result.getUserId(), result.getLogin().getOfflineTime());
        }
        if (!UserDao.getInstance().saveUserLogin(mUser)) {
            return false;
        }
        //保存成功后更新当前静态
        UserSP.getInstance(ModuleBase.getContext()).setUserId(result.getUserId());
        UserSP.getInstance(ModuleBase.getContext()).setTelephone(currentTelephone);
        // Unlike the other overload, this stores the response's password field rather than the
        // access token.
        UserSP.getInstance(ModuleBase.getContext()).setPassword(result.getPassword());
        UserSP.getInstance(ModuleBase.getContext()).setAccessToken(result.getAccess_token());
        UserSP.getInstance(ModuleBase.getContext()).setExpiresIn(timestamp);
        mStatus.setUserStatusChecked(true);
        mStatus.setUserStatus(STATUS_USER_VALIDATION);
        CoreManager.setStaticSelf(mUser);
        CoreManager.setStaticSelfStatus(mStatus);

        return true;
    }

    /**
     * 检查当前用户状态，必要时向服务器查询登录状态，并发出对应广播
     */
    @SuppressLint("CheckResult")
    public static void checkStatusForUpdate(Context context, final OnCheckedFailedListener listener) {
        LogUtil.d(TAG + "========checkStatusForUpdate() called with: activity = [" + context + "], listener = [" + listener + "]");
        // Runs at most once per status object: anything that set the checked flag makes later
        // calls return here.
        if (CoreManager.getSelfStatus(ModuleBase.getContext()).isUserStatusChecked()) {
            return;
        }
        final int uStatus = CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus();

        // Users who have never fully logged in are marked as checked without a network call.
        if (uStatus == LoginHelper.STATUS_NO_USER || uStatus == LoginHelper.STATUS_USER_SIMPLE_TELPHONE) {
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatusChecked(true);
            return;
        }

        //不依赖 token 令牌的用户信息
        final User mUser = CoreManager.requireSelf(ModuleBase.getContext());
        // For an invalid user the status is downgraded but not marked as checked, so a later call
        // returns at the test above and marks it then.
        if (!isUserValidation(mUser)) {
            String ff = UserSP.getInstance(context).getTelephone(null);
            if (TextUtils.isEmpty(ff)) {
                CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_NO_USER);
            } else {
                CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_USER_SIMPLE_TELPHONE);
            }
            return;
        }

        // A status from a fresh login is trusted: login is broadcast without asking the server.
        if (uStatus == LoginHelper.STATUS_USER_VALIDATION) {
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatusChecked(true);
            broadcastLogin(context);
            return;
        }

        if (uStatus == LoginHelper.STATUS_USER_TOKEN_CHANGE) {
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatusChecked(true);
            return;
        }
        // FULL, NO_UPDATE and TOKEN_OVERDUE reach here and ask the server for the login state.
        BaseHttpManager.checkLoginStatus()
                .subscribe(result -> {
                    // Role, invite code and pay password are refreshed from the reply before the
                    // status is decided.
                    if (Result.defaultParser(context, result, false) && result.getData() != null) {
                        mUser.setRole(result.getData().getRole());
                        mUser.setMyInviteCode(result.getData().getMyInviteCode());

                        UserDao.getInstance().saveUserLogin(mUser);// 更新最新用户信息

                        String payPassword = result.getData().getPayPassword();
                        ModuleBase.initPayPassword(mUser.getUserId(), payPassword);

                        // Marked as checked before the serial status is applied, so the broadcasts
                        // below happen once.
                        CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatusChecked(true);//用户状态检测完毕

                        int tokenExists = result.getData().getTokenExists();
                        int serialStatus = result.getData().getSerialStatus();
                        // Only a FULL status changes on serialStatus 2, becoming VALIDATION when
                        // tokenExists is 1 and TOKEN_OVERDUE otherwise. serialStatus 3 sets
                        // TOKEN_CHANGE whatever the prior status. Example: NO_UPDATE with
                        // serialStatus 2 and tokenExists 1 stays NO_UPDATE and sends the
                        // need-update broadcast.
                        if (serialStatus == 2) {
                            if (tokenExists == 1) {//token 令牌存在
                                if (uStatus == LoginHelper.STATUS_USER_FULL) {
                                    CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_USER_VALIDATION);
                                }
                            } else {
                                //token 令牌不存在 - 需要重新登录
                                if (uStatus == LoginHelper.STATUS_USER_FULL) {
                                    CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_USER_TOKEN_OVERDUE);
                                }
                            }
                        } else if (serialStatus == 3) {
                            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(LoginHelper.STATUS_USER_TOKEN_CHANGE);
                        }
                        //最终状态
                        if (CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus() == LoginHelper.STATUS_USER_VALIDATION) {
                            LogUtil.i("LoginAuto=======STATUS_USER_VALIDATION");
                            broadcastLogin(context);
                        } else if (CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus() == LoginHelper.STATUS_USER_TOKEN_CHANGE) {
                            LogUtil.i("LoginAuto======STATUS_USER_TOKEN_CHANGE");
                            broadcastLogin(context);
                        } else if (CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus() == LoginHelper.STATUS_USER_NO_UPDATE) {
                            LogUtil.i("LoginAuto========STATUS_USER_NO_UPDATE");
                            broadcastNeedUpdate(context);
                        } else {
                            LogUtil.i("LoginAuto=====" + CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus());
                        }

                        // The version is reported only after a successful check.
                        saveVersionInfo(AppUtil.getAppVersion(context), AppUtil.getLocalVersionCode(context));
                    } else {
                        // The listener hears only about a rejected or empty reply. Stream errors
                        // go to the empty handler and the status stays unchecked.
                        if (listener != null) {
                            listener.onCheckFailed();
                        }
                    }
                }, throwable -> {
                });
    }

    public interface OnCheckedFailedListener {
        void onCheckFailed();
    }

    @SuppressLint("CheckResult")
    public static void saveVersionInfo(String appVersion, int appCode) {
        BaseHttpManager.saveVersionInfo(appVersion, String.valueOf(appCode))
                .subscribe(response -> {
                    if (response.code() == 200) {
                        // Reading the body as a string consumes it, so only the non-200 branch
                        // closes the response itself.
                        String s = response.body().string();
                        LogUtil.i(HttpUtil.TAG + "服务器数据包：" + s);
                        JSONObject datasBean = JSON.parseObject(s);
                        Integer resultCode = datasBean.getIntValue("resultCode");
                        String msg = datasBean.getString("resultMsg");
                        LogUtil.d(TAG + "resultCode:" + resultCode + "resultMsg:" + msg);
                    } else {
                        response.close();
                    }
                }, throwable -> {

                });
    }

}
