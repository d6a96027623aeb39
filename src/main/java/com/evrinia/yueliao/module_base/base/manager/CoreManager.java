/*
 * Holds the session's process-wide state in static fields: the server configuration, the current
 * user, that user's login status with its access token, and the last fetched balance. The
 * configuration is built lazily from JSON saved in SharedPreferences, otherwise from defaults
 * derived from the config URL, and is replaced whenever a new server config is saved. The user and
 * status are set from outside through the setters, though requireSelfStatus can rebuild the status
 * from UserSP. updateMyBalance needs both config and status and fills the balance asynchronously.
 */
package com.evrinia.yueliao.module_base.base.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppConfig;
import com.evrinia.yueliao.module_base.base.config.ConfigBean;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.funtion.redpacket.BalanceBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserStatusBean;

import okhttp3.Call;

/**
 * 全局的服务端配置、当前登录用户及其登录状态（令牌）。
 * 配置保存在 SharedPreferences（config），接口地址由 AppConfig 根据配置组合；
 * 当前用户与状态由 LoginHelper 登录、准备用户时设置。
 */
public class CoreManager {
    private static final String SP_CONFIG = "config_bean";
    private static final String SP_OFFLINE_TIME = "offline_time";
    // XMPP 默认端口与心跳（秒），只用于默认配置
    private static final int DEFAULT_XMPP_PORT = 5222;
    private static final int DEFAULT_XMPP_PING_TIME = 30;

    /**
     * Stays null while neither a saved nor a default config exists, so getConfig tries again on
     * later calls.
     */
    private static AppConfig sConfig;
    private static User sSelf;
    private static UserStatusBean sSelfStatus;
    private static BalanceBean sBalance;

    private CoreManager() {
    }

    /********************************************* 配置 *********************************************/

    /**
     * 当前的接口配置：没有时由保存的配置生成，没有保存的配置时用默认配置
     */
    public static synchronized AppConfig getConfig() {
        if (sConfig == null) {
            ConfigBean bean = readConfigBean();
            if (bean == null) {
                bean = getDefaultConfig(ModuleBase.getContext());
            }
            if (bean != null) {
                // The bean is converted once and cached here until saveConfigBean replaces it.
                sConfig = AppConfig.initConfig(bean);
            }
        }
        return sConfig;
    }

    public static AppConfig getConfig(Context context) {
        return getConfig();
    }

    public static AppConfig requireConfig(Context context) {
        return getConfig();
    }

    /**
     * 保存服务端配置，并按它更新全部接口地址
     */
    public static synchronized void saveConfigBean(ConfigBean configBean) {
        if (configBean == null) {
            return;
        }
        // The JSON is saved before the cache is rebuilt, so after a restart readConfigBean finds
        // the same config.
        SPUtils.putString(ModuleBase.getContext(), SP_CONFIG, JSON.toJSONString(configBean));
        sConfig = AppConfig.initConfig(configBean);
    }

    /**
     * 读取上次保存的服务端配置，没有时为 null
     */
    public static ConfigBean readConfigBean() {
        String json = SPUtils.getString(ModuleBase.getContext(), SP_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure, such as JSON that no longer fits ConfigBean, is logged and
            // treated as no saved config.
            return JSON.parseObject(json, ConfigBean.class);
        } catch (Exception e) {
            LogUtil.e("读取保存的配置失败:" + e.getMessage());
            return null;
        }
    }

    /**
     * 内置的默认配置：接口、上传、头像地址取配置地址（AppConfig.readConfigUrl）所在的服务器，
     * XMPP 服务器同主机；配置地址未设置或无效时为 null
     */
    public static ConfigBean getDefaultConfig(Context context) {
        String configUrl = AppConfig.readConfigUrl(context);
        if (TextUtils.isEmpty(configUrl)) {
            return null;
        }
        Uri uri = Uri.parse(configUrl);
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        String base = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
        ConfigBean bean = new ConfigBean();
        bean.setApiUrl(base);
        bean.setUploadUrl(base);
        bean.setDownloadAvatarUrl(base);
        bean.setWebsite(base);
        bean.setXMPPHost(uri.getHost());
        bean.setXMPPDomain(uri.getHost());
        // XMPP always gets port 5222 and a 30-second ping, whatever port the config URL carries.
        bean.setXmppPort(DEFAULT_XMPP_PORT);
        bean.setXmppPingTime(DEFAULT_XMPP_PING_TIME);
        return bean;
    }

    /********************************************* 当前用户 *********************************************/

    /**
     * 当前登录的用户，未设置时为 null
     */
    public static User getSelf(Context context) {
        return sSelf;
    }

    public static User requireSelf(Context context) {
        return sSelf;
    }

    public static void setStaticSelf(User user) {
        sSelf = user;
    }

    /**
     * 当前用户的 userId，没有当前用户时取保存的 userId（都没有时为空串）
     */
    public static String getUserID(Context context) {
        // A user object without a userId counts as missing, so the saved id is used instead.
        if (sSelf != null && sSelf.getUserId() != null) {
            return sSelf.getUserId();
        }
        // A null context falls back to the module context.
        return UserSP.getInstance(context != null ? context : ModuleBase.getContext()).getUserId("");
    }

    /**
     * 当前的登录状态（含令牌），未设置时为 null
     */
    public static UserStatusBean getSelfStatus(Context context) {
        return sSelfStatus;
    }

    /**
     * 当前的登录状态，未设置时由保存的令牌与状态恢复
     */
    public static synchronized UserStatusBean requireSelfStatus(Context context) {
        // Built once from the saved token and status and cached after that; setStaticSelfStatus
        // can still override it. The token is null when none was saved.
        if (sSelfStatus == null) {
            UserSP sp = UserSP.getInstance(context != null ? context : ModuleBase.getContext());
            UserStatusBean status = new UserStatusBean();
            status.accessToken = sp.getAccessToken(null);
            status.setUserStatus(sp.getUserStatus());
            sSelfStatus = status;
        }
        return sSelfStatus;
    }

    public static void setStaticSelfStatus(UserStatusBean status) {
        sSelfStatus = status;
    }

    /**
     * 保存用户的离线时间（服务器登录结果给出），当前用户是该用户时同时更新当前用户
     */
    public static void saveOfflineTime(Context context, String userId, long offlineTime) {
        SPUtils.putLong(context, SP_OFFLINE_TIME + userId, offlineTime);
        // The preference is written for any userId, but the in-memory user changes only when it is
        // that same user; saving for another account leaves sSelf as it was.
        if (sSelf != null && TextUtils.equals(sSelf.getUserId(), userId)) {
            sSelf.setOfflineTime(offlineTime);
        }
    }

    /**
     * 重新获取我的余额（RECHARGE_GET），结果保存在 getMyBalance
     */
    public static void updateMyBalance() {
        AppConfig config = getConfig();
        UserStatusBean status = sSelfStatus;
        // Without a config or a status there is no URL or token, so no request is sent and the old
        // balance stays.
        if (config == null || status == null) {
            return;
        }
        HttpUtil.get().url(config.RECHARGE_GET)
                .params("access_token", status.accessToken)
                .build()
                .execute(new BaseCallback<BalanceBean>(BalanceBean.class) {
                    @Override
                    public void onResponse(ObjectResult<BalanceBean> result) {
                        // Only a success code that comes with data replaces sBalance; a failed or
                        // empty response keeps the previous value.
                        if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                            sBalance = result.getData();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtil.e("获取余额失败:" + e.getMessage());
                    }
                });
    }

    /**
     * 最近一次获取到的余额，未获取过时为 null
     */
    public static BalanceBean getMyBalance() {
        return sBalance;
    }
}
