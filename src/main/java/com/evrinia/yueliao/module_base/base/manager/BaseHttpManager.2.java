package com.evrinia.yueliao.module_base.base.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.bean.GroupCategroy;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.JsonCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.CheckCodeBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginAuto;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;

import de.greenrobot.event.EventBus;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Request helpers. Each static method reads its parameters, including the access token and the
 * current user, inside the lambda rather than when the method is called. Server result codes are
 * not checked here; callers inspect the returned result themselves.
 */
public class BaseHttpManager {

    /**
     * Held weakly so this manager does not keep a finished activity alive. The referent can be
     * cleared at any time, which is why the result handlers check it for null before dismissing
     * the dialog.
     */
    WeakReference<Activity> mActivityRef;

    /**
     * 退出登录
     */
    @SuppressLint("CheckResult")
    public void loginOut() {
        logout()
                .h(disposable -> DialogUtil.showMessageProgressDialog(((FragmentActivity) mActivityRef.get()).getSupportFragmentManager(), "正在退出..."))
                .b(result -> {
                    // The activity may be gone by the time the reply arrives. In that case the
                    // dialog is not dismissed here, but the logout steps below still run.
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    // Only result code 1 ends the session. Any other code, and the error path,
                    // just close the dialog and leave the user logged in.
                    if (result.getResultCode() == 1) {
                        // The XMPP release request is sent on a separate thread, so the local
                        // state reset and the navigation below do not wait for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                releaseXMPP();
                            }
                        }).start();
                        // Clears the stored login with empty strings but keeps the public account
                        // value.
                        LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", UserInfoUtil.getPublicAccount());
                        // 跳转到主页面
                        ARouter.getInstance()
                                .build("/main/MainActivity")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();

                        // Posted after navigation has been requested, so subscribers see the
                        // logout while the new task is being started.
                        EventBus.getDefault().post(new EventMessageObj.EventLoginOut());
                    }
                }, e -> {
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                });
    }

    /**
     * 退出登录
     */
    public z<ObjectResult<String>> logout() {
        return z.a((ac<ObjectResult<String>> emitter) -> {
            LogUtil.i("开始网络请求：logout()");
            HashMap<String, String> params = new HashMap<>();
            // The stored telephone may carry the area code as a prefix. For example, with areaCode
            // 86, "86123" is sent as the MD5 of "123", while "123" is hashed as is.
            final String uid = CoreManager.requireSelf(ModuleBase.getContext()).getTelephone();
            // Falls back to 86 when no "areCode" value is stored.
            final String areaCodeStr = String.valueOf(SPUtils.getInt(ModuleBase.getContext(), "areCode", 86));

            params.put("telephone", Md5Util.toMD5(uid.startsWith(areaCodeStr) ? uid.substring(areaCodeStr.length()) : uid));
            // The token is read when the request is built. Clearing the login before this runs
            // would send a stale or empty token.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

            // The area code sent is always 86, whatever value was used above to strip the prefix.
            params.put("areaCode", String.valueOf(86));
            params.put("deviceKey", "android");
            HttpUtil.get().url(CoreManager.getConfig().USER_LOGOUT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Unlike most helpers here, logout passes the original exception on,
                            // so subscribers can read its type and message.
                            emitter.a(e);
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Only receivers registered through LocalBroadcastManager in this process for the
     * "ReleaseXmpp" action get this. The broadcast carries no extras.
     */
    public static void releaseXMPP() {
        // 通知释放XMPP连接
        Intent intent = new Intent();
        intent.setAction("ReleaseXmpp");
        LocalBroadcastManager.getInstance(ModuleBase.getContext()).sendBroadcast(intent);
    }


    /**
     * 获取当前的登录信息
     */
    public static z<ObjectResult<LoginAuto>> getCurrentLoginInformation() {
        return z.a((ac<ObjectResult<LoginAuto>> emitter) -> {
            LogUtil.i("开始网络请求：getCurrentLoginInformation()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            double Laitude = ModuleBase.getBdLocationHelper().getLatitude();
            double Longitude = ModuleBase.getBdLocationHelper().getLongitude();
            // A coordinate of exactly 0 is treated as "no fix" and left out. Each axis is checked
            // on its own, so one can be sent without the other.
            if (Laitude != 0) {
                params.put("latitude", String.valueOf(Laitude));
            }
            if (Longitude != 0) {
                params.put("longitude", String.valueOf(Longitude));
            }
            HttpUtil.get().url(CoreManager.getConfig().USER_LOGIN_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<LoginAuto>(LoginAuto.class) {

                        @Override
                        public void onResponse(ObjectResult<LoginAuto> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // The failure is replaced with an empty Throwable, so subscribers
                            // cannot tell a network error from any other cause. The same holds
                            // wherever a bare Throwable is raised below.
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取版本更新信息
     */
    public static z<ObjectResult<VersionInfo>> getVersionInfo() {
        return z.a((ac<ObjectResult<VersionInfo>> emitter) -> {
            LogUtil.i("开始网络请求：getVersionInfo()");
            Map<String, String> params = new HashMap<>();
            // Type is fixed at "1", and the device id goes as "serial". No token is sent, so this
            // can run before login.
            params.put("type", String.valueOf(1));
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            HttpUtil.get().url(CoreManager.getConfig().UPDATE_VERSION).params(params).build()
                    .execute(new BaseCallback<VersionInfo>(VersionInfo.class) {

                        @Override
                        public void onResponse(ObjectResult<VersionInfo> objectResult) {
                            emitter.a(objectResult);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Keeps only the message of the original exception. The message may be
                            // null.
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 保存版本信息
     */
    public static z<Response> saveVersionInfo(String versionName, String versionCode) {
        // Uses a plain OkHttp Callback, so any HTTP reply is passed on, including non-2xx status
        // codes. The response body is not closed here; whoever receives the Response must close
        // it.
        return z.a((ac<Response> emitter) -> {
            LogUtil.i("开始网络请求：saveVersionInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("appVersion", versionName);
            // String.valueOf turns a null versionCode into the text "null" rather than failing.
            params.put("appVersionCode", String.valueOf(versionCode));// 将版本号/版本名称等信息返回服务器
            HttpUtil.get().url(CoreManager.getConfig().USER_SAVE_VERSION).params(params).build().execute(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.a(new Throwable());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    emitter.a(response);
                    emitter.E_();
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 发送短信验证码
     */
    public static z<ObjectResult<CodeBean>> getPhoneCode(String areaCodeStr, String telephone, String authCode, int isRegister) {
        return z.a((ac<ObjectResult<CodeBean>> emitter) -> {
            LogUtil.i("开始网络请求：getPhoneCode()");
            Map<String, String> params = new HashMap<>();
            // Sends the device locale's language code, such as "zh" or "en". It follows whatever
            // locale is active at subscription time.
            String languageType = Locale.getDefault().getLanguage();
            params.put("language", languageType);
            params.put("areaCode", areaCodeStr);
            params.put("telephone", telephone);
            params.put("imgCode", authCode);
            // Sent as a decimal string, so 1 becomes "1". No access token is sent, so this works
            // before login.
            params.put("isRegister", String.valueOf(isRegister));
            // The "version" parameter is always "1".
            params.put("version", "1");
            HttpUtil.get().url(CoreManager.getConfig().SEND_AUTH_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CodeBean>(CodeBean.class) {

                        @Override
                        public void onResponse(ObjectResult<CodeBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 短信验证码
     */
    public static z<ObjectResult<CheckCodeBean>> verifySetPswCode(String areaCodeStr, String telephone, String code) {
        // Checks a code against a number without sending a token, so this can run while logged
        // out.
        return z.a((ac<ObjectResult<CheckCodeBean>> emitter) -> {
            LogUtil.i("开始网络请求：verifySetPswCode()");
            Map<String, String> params = new HashMap<>();
            params.put("areaCode", areaCodeStr);
            params.put("telephone", telephone);
            params.put("verificationCode", code);
            HttpUtil.get().url(CoreManager.getConfig().CHECK_PSW_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CheckCodeBean>(CheckCodeBean.class) {

                        @Override
                        public void onResponse(ObjectResult<CheckCodeBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 短信验证码
     */
    public static z<ObjectResult<CheckCodeBean>> updatePhone(String areaCodeStr, String telephone, String code) {
        // Unlike verifySetPswCode, this one sends the access token, so it needs a logged-in
        // session.
        return z.a((ac<ObjectResult<CheckCodeBean>> emitter) -> {
            LogUtil.i("开始网络请求：updatePhone()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("areaCode", areaCodeStr);
            params.put("telephone", telephone);
            params.put("verificationCode", code);
            HttpUtil.get().url(CoreManager.getConfig().UPDATE_PHONE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CheckCodeBean>(CheckCodeBean.class) {

                        @Override
                        public void onResponse(ObjectResult<CheckCodeBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 验证手机号是否注册
     */
    public static z<ObjectResult<Void>> verifyPhoneNumber(String areaCode, String telephone) {
        // Only the area code and number are sent, with no token. The result payload is Void, so
        // only the result code matters to callers.
        return z.a((ac<ObjectResult<Void>> emitter) -> {
            LogUtil.i("开始网络请求：verifyPhoneNumber()");
            Map<String, String> params = new HashMap<>();
            params.put("telephone", telephone);
            params.put("areaCode", areaCode);

            HttpUtil.get().url(CoreManager.getConfig().VERIFY_TELEPHONE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> voidObjectResult) {
                            emitter.a(voidObjectResult);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 加载用户信息数据
     */
    public static z<ObjectResult<User>> loadLoginUserInfo() {
        // Sends only the token, so the server decides which user to return. getOtherUserInfo uses
        // the same URL with an extra userId.
        return z.a((ac<ObjectResult<User>> emitter) -> {
            LogUtil.i("开始网络请求：loadLoginUserInfo()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<User>(User.class) {

                        @Override
                        public void onResponse(ObjectResult<User> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 加载其他人的用户信息
     */
    public static z<ObjectResult<User>> getOtherUserInfo(String userId) {
        return z.a((ac<ObjectResult<User>> emitter) -> {
            // Logs the URL along with the method name, which other helpers here do not do.
            LogUtil.i("开始网络请求：getOtherUserInfo()" + "====url:" + CoreManager.getConfig().USER_GET_URL);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", userId);
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<User>(User.class) {

                        @Override
                        public void onResponse(ObjectResult<User> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取用户的账号绑定信息
     */
    public static z<String> getBindAccountInfo() {
        // Returns the raw JSON string unparsed. Callers must parse it themselves.
        return z.a((ac<String> emitter) -> {
            LogUtil.i("开始网络请求：getBindAccountInfo()");
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_BAND_ACCOUNT)
                    .params("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken)
                    .build().execute(new JsonCallback() {

                @Override
                public void onResponse(String json) {
                    emitter.a(json);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable(e.getMessage()));
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 解除用户的账号绑定
     */
    public static z<String> updateBindInfo() {
        return z.a((ac<String> emitter) -> {
            LogUtil.i("开始网络请求：getBindAccountInfo()");
            // The type is fixed at "2" for every unbind request. The log line above reuses the
            // getBindAccountInfo name.
            HttpUtil.get().url(CoreManager.getConfig().USER_UN_BAND_ACCOUNT)
                    .params("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken)
                    .params("type", "2")
                    .build().execute(new JsonCallback() {

                @Override
                public void onResponse(String json) {
                    emitter.a(json);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.a(new Throwable(e.getMessage()));
                }
            });

        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 通讯录过滤手机号，根据手机号返回注册用户信息
     */
    public static z<ArrayResult<Contact>> downloadUserAddressBook() {
        return z.a((ac<ArrayResult<Contact>> emitter) -> {
            LogUtil.i("开始网络请求：downloadUserAddressBook()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // Sends the stored telephone as it is, with no area-code stripping or hashing, unlike
            // logout.
            params.put("telephone", CoreManager.requireSelf(ModuleBase.getContext()).getTelephone());
            HttpUtil.get().url(CoreManager.getConfig().ADDRESSBOOK_GETALL)
                    .params(params)
                    .build()
                    .execute(new ListCallback<Contact>(Contact.class) {

                        @Override
                        public void onResponse(ArrayResult<Contact> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 好友列表
     */

    public static z<ArrayResult<User>> loadUserFriendList(int pageIndex, int pageSize, int status) {
        return z.a((ac<ArrayResult<User>> emitter) -> {
            LogUtil.i("开始网络请求：loadUserFriendList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // Page index and size are passed through as given, with no range check.
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            // Status 2 is sent as "statusFriend=2,3", so it asks for both values under a different
            // key. Any other status goes as a single "status" value. Only one of the two keys is
            // ever present.
            if (status == 2) {
                params.put("statusFriend", "2,3");
            } else {
                params.put("status", String.valueOf(status));
            }
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<User>(User.class) {
                        @Override
                        public void onResponse(ArrayResult<User> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 频道分类列表
     */
    public static z<ArrayResult<GroupCategroy>> GroupCategoryList() {
        return z.a((ac<ArrayResult<GroupCategroy>> emitter) -> {
            LogUtil.i("开始网络请求：GroupCategoryList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_GET_CATEGROY)
                    .params(params)
                    .build()
                    .execute(new ListCallback<GroupCategroy>(GroupCategroy.class) {
                        @Override
                        public void onResponse(ArrayResult<GroupCategroy> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 好友分组标签列表
     */
    public static z<ArrayResult<Label>> loadUserLabelList() {
        return z.a((ac<ArrayResult<Label>> emitter) -> {
            LogUtil.i("开始网络请求：loadUserLabelList()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ArrayResult<Label> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /*
     * 历史群列表
     */
    public static z<ArrayResult<MucRoomBean>> loadRoomList(int page, int size) {
        return z.a((ac<ArrayResult<MucRoomBean>> emitter) -> {
            LogUtil.i("开始网络请求：loadRoomList()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // The room type is always "0". Page and size are passed through unchecked.
            params.put("type", String.valueOf(0));
            params.put("pageIndex", String.valueOf(page));
            params.put("pageSize", String.valueOf(size));
            HttpUtil.get().url(CoreManager.getConfig().ROOM_LIST_HIS)
                    .params(params)
                    .build()
                    .execute(new ListCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ArrayResult<MucRoomBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b()).a(b_2.b());
    }
}
