/*
 * Static facade that forwards app calls to one SDKManager held in a static field. Each call first
 * asks that manager for a feature object by getter name, then calls a same-named method on it by
 * name through ReflectUtils.call. init(Context) must run first: every method that reads the
 * manager throws RuntimeException while it is still null. The getters used are getNetworkManager,
 * getAboutPayManager, getDataBaseManager, getXmppChatMessageManager, getXmppMulChatMessageManager
 * and getChatManager. Most methods return the target's z result under an unchecked cast, while the
 * message-receive helpers return a boolean or a ChatMessage. getDBDao and getChatManager instead
 * call a static getInstance by reflection, and they return null when one of the three caught
 * reflection exceptions is thrown.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;

import com.sk.thridsdk.net.http.api.bean.ApiResponse;
import com.sk.thridsdk.net.http.api.bean.ApiResult;
import com.sk.weichat.adapter.RecentSessionItem;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.ApplyInfoBean;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.ChatBgBean;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.Contact;
import com.sk.weichat.bean.GameFightBean;
import com.sk.weichat.bean.InviteInfoBean;
import com.sk.weichat.bean.IsBindAlipayBean;
import com.sk.weichat.bean.JsBackDataBean;
import com.sk.weichat.bean.Label;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.NewContactsBean;
import com.sk.weichat.bean.OpenGroupInfoBean;
import com.sk.weichat.bean.OrderBean;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.Question;
import com.sk.weichat.bean.SMSCheckCodeBean;
import com.sk.weichat.bean.SearchUserAndRoomBean;
import com.sk.weichat.bean.SendRedPacketBean;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.TransferReceive;
import com.sk.weichat.bean.TransferRecord;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserOauthBean;
import com.sk.weichat.bean.VersionInfo;
import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.bean.WalletInfoBean;
import com.sk.weichat.bean.circle.DynamicCommentBean;
import com.sk.weichat.bean.collection.Collectiion;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.ChatRecord;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.bean.redpacket.ConsumeRecordItem;
import com.sk.weichat.bean.redpacket.OpenRedpacket;
import com.sk.weichat.bean.redpacket.RedListItemRecive;
import com.sk.weichat.bean.redpacket.RedListItemSend;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.ui.game.Game;
import com.sk.weichat.ui.game.GameDataResult;
import com.sk.weichat.ui.game.GameVerifyResult;
import com.sk.weichat.ui.me.redpacket.alipay.AuthInfoResult;
import com.sk.weichat.ui.mucfile.bean.MucFileBean;
import com.sk.weichat.util.reflect.ReflectUtils;

import io.reactivex.z;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Every member is static and no instance is created in this class, so all shared state lives in
 * the single mManager field that init fills.
 */
public class YuewanSDK {

    public static final String TAG_ALIPAY = "1";

    public static final String TAG_VXPAY = "2";

    public static final int TAG_PRIVATE = 0;

    public static final int TAG_GROUP = 1;

    //文件类型
    public static final int UPLOAD_FILE_IMAGE = 0;//图片
    /**
     * The three upload codes are the consecutive ints 0, 1 and 2. They match the int type of the
     * fileType parameter that uploadFile forwards unchanged.
     */
    public static final int UPLOAD_FILE_VOICE = 1;//语音
    public static final int UPLOAD_FILE_VIDEO = 2;//视频

    /**
     * Only init assigns this field. It is private and has no other assignment here, so a method
     * that reads it before init throws RuntimeException.
     */
    private static SDKManager mManager;


    /**
     * Must run before any delegating method. Calling it again stores whatever
     * SDKManager.getInstance returns for the new context and replaces the old reference. The
     * context is not checked here.
     */
    public static void init(Context context) {
        mManager = SDKManager.getInstance(context);
    }

    // 通过反射调用 getInstance() 获取单例
    public static <T> T getDBDao(Class<T> daoClass) {
        // getMethod finds only public methods, so daoClass needs a public no-argument getInstance.
        // invoke with a null target works only on a static method; on an instance method it throws
        // NullPointerException, which none of the catches below handles. The cast to T is
        // unchecked because of erasure, so a wrong return type shows up as ClassCastException at
        // the caller's assignment, not here.
        try {
            return (T) daoClass.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            // Each of the three caught exceptions is printed and then swallowed, falling through
            // to the null return, so callers have to test for null. An exception thrown inside
            // getInstance itself arrives wrapped as InvocationTargetException.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure. For example, a class with no public getInstance
        // gives NoSuchMethodException, a printed trace and then null.
        return null;
    }

    /**
     * Same reflective lookup as getDBDao, but fixed to ChatManager. It never reads mManager, so it
     * does not need init. compressPhoto takes a different route: it asks mManager for its own
     * getChatManager.
     */
    public static ChatManager getChatManager() {
        try {
            // This cast is checked against the ChatManager class at runtime, so a result of
            // another type throws ClassCastException here. That exception is not among the caught
            // ones.
            return (ChatManager) ChatManager.class.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // A null return means one of the three caught reflection failures happened. The printed
        // stack trace is the only other trace of it.
        return null;
    }

    /**
     * Pattern shared by the methods below: check mManager, ask it by name for a feature manager,
     * then call a method of the given name on that result with the listed parameter types and
     * argument values. Here both arrays are empty. Other no-argument methods below use the shorter
     * two-argument form of ReflectUtils.call instead.
     */
    public static z<ApiResponse<ConfigBean>> getConfig() {
        // The guard runs before any reflection, so an uninitialised facade fails with
        // RuntimeException before any manager lookup happens.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        // The cast is unchecked. Generics are erased, so only the raw z type is enforced at
        // runtime, and a wrong payload type surfaces later as ClassCastException where the item is
        // read.
        return (z<ApiResponse<ConfigBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getConfig", new Class[0], new Object[0]);
    }

    /**
     * Ints are boxed into the Object array while the Class array keeps int.class. For example,
     * loadGameData(2, 20, "x") sends types {int, int, String} and values {2, 20, "x"} to the
     * network manager's loadGameData.
     */
    public static z<ApiResponse<GameDataResult>> loadGameData(int page, int pageSize, String keyword) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<GameDataResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadGameData", new Class[]{int.class, int.class, String.class}, new Object[]{page, pageSize, keyword});
    }

    /**
     * No-argument target reached through the two-argument ReflectUtils.call. The payload is
     * wrapped in ApiResult rather than the ApiResponse that getConfig uses.
     */
    public static z<ApiResult<Game>> loadChatGameList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<Game>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadChatGameList");
    }

    /**
     * The result is a bare String inside z with no ApiResponse wrapper, so the caller reads
     * whatever raw text the target emits.
     */
    public static z<String> loadGameRoom(String gameId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<String>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadGameRoom", new Class[]{String.class}, new Object[]{gameId});
    }

    /**
     * gameId, roomId and info are forwarded in that order as three String parameters. Because all
     * three share one type, swapping any two still compiles.
     */
    public static z<ApiResponse<Void>> uploadGameInfo(String gameId, String roomId, String info) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadGameInfo", new Class[]{String.class, String.class, String.class}, new Object[]{gameId, roomId, info});
    }

    /**
     * gameId goes first and userId second in the Object array, matching the {String, String} type
     * list. Both values pass through unchanged, including null.
     */
    public static z<ApiResponse<GameVerifyResult>> getGameVerify(String gameId, String userId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<GameVerifyResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getGameVerify", new Class[]{String.class, String.class}, new Object[]{gameId, userId});
    }

    /**
     * Forwards gameId and url to the network manager's verifyGameUrlAuth. This method does no
     * encoding or validation of the url.
     */
    public static z<ApiResponse<String>> verifyGameUrlAuth(String gameId, String url) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "verifyGameUrlAuth", new Class[]{String.class, String.class}, new Object[]{gameId, url});
    }

    /**
     * Uses explicit empty Class and Object arrays, as getConfig does, for a target that takes no
     * parameters.
     */
    public static z<ApiResponse<GameFightBean>> getNewGameFightRecord() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<GameFightBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getNewGameFightRecord", new Class[0], new Object[0]);
    }

    /**
     * Paged by an int page number plus a gameId. The page is boxed into the Object array but
     * declared as int.class in the type list, so page 3 travels as an Integer holding 3.
     */
    public static z<ApiResult<GameFightBean>> getGameFightRecord(int page, String gameId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<GameFightBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getGameFightRecord", new Class[]{int.class, String.class}, new Object[]{page, gameId});
    }

    //-----------------------------------用户模块-----------------------

    public static void switchLoginByPassword(String account, String password) {

    }

    public static void deleteAccount(User user) {
    }


    //-----------------------------------登录注册模块-----------------------
    public static z<ApiResponse<LoginAuto>> checkLoginStatus() {
        // No-argument network call. Its LoginAuto payload type is shared with
        // getCurrentLoginInformation, but each one invokes its own target method name.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (z<ApiResponse<LoginAuto>>) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "checkLoginStatus");
    }

    /**
     * No user id is passed, unlike getOtherUserInfo, so the network manager's loadLoginUserInfo
     * alone decides which record comes back.
     */
    public static z<ApiResponse<User>> loadLoginUserInfo() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<User>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadLoginUserInfo");
    }

    /**
     * Returns the same ApiResponse<LoginAuto> type as checkLoginStatus. The two differ only in the
     * target method name they invoke.
     */
    public static z<ApiResponse<LoginAuto>> getCurrentLoginInformation() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginAuto>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getCurrentLoginInformation");
    }

    /**
     * The payload is a raw okhttp3 Response inside z, not a parsed envelope, so reading and
     * closing its body falls to the caller. version and platform go through as two Strings in that
     * order.
     */
    public static z<Response> saveVersionInfo(String version, String platform) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Response>)
                ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "saveVersionInfo", new Class[]{String.class, String.class}, new Object[]{version, platform});
    }

    //获取验证码
    public static z<ApiResponse<Code>> getPhoneCode(String phone, String areaCode, String imei, int type) {
        // Mixed type list: three Strings, then int.class for type. For example, (phone, "44",
        // imei, 1) travels as types {String, String, String, int}, with the 1 boxed to Integer.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Code>>) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getPhoneCode", new Class[]{String.class, String.class, String.class, int.class}, new Object[]{phone, areaCode, imei, type});
    }

    //效验验证码
    public static z<ApiResponse<SMSCheckCodeBean>> verifySetPswCode(String phone, String code, String areaCode) {
        // Argument order is phone, code, areaCode. In getPhoneCode the areaCode comes second, and
        // since all three are Strings the compiler will not catch a misordering.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<SMSCheckCodeBean>>) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "verifySetPswCode", new Class[]{String.class, String.class, String.class}, new Object[]{phone, code, areaCode});
    }

    //更改手机号
    public static z<ApiResponse<SMSCheckCodeBean>> updatePhone(String phone, String code, String areaCode) {
        // Same parameter list and result type as verifySetPswCode. Only the target method name
        // differs, so the two are easy to confuse at a call site.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<SMSCheckCodeBean>>
                )ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updatePhone", new Class[]{String.class, String.class, String.class}, new Object[]{phone, code, areaCode});
    }

    //效验手机号
    public static z<ApiResponse<Void>> verifyPhoneNumber(String phone, String areaCode) {
        // The Void type parameter means there is no payload, so only the response envelope carries
        // information back to the caller.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "verifyPhoneNumber", new Class[]{String.class, String.class}, new Object[]{phone, areaCode});
    }

    //获取其他用户信息（根据用户ID）
    public static z<ApiResponse<User>> getOtherUserInfo(String userId) {
        // The user id is placed in the Object array as given. A null id is forwarded too, and the
        // target alone decides how that turns out.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<User>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getOtherUserInfo", new Class[]{String.class}, new Object[]{userId});
    }

    /**
     * Takes no arguments, so the two-argument ReflectUtils.call is used. Any comparison with the
     * installed version is left to the caller.
     */
    public static z<ApiResponse<VersionInfo>> getVersionInfo() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<VersionInfo>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getVersionInfo");
    }

    /**
     * 手机号码+密码  登录接口
     */

    public static z<ApiResponse<LoginRegisterResult>> loginByPassword(String phoneNumber, String password) {
        // Phone number and password are forwarded as plain Strings in that order. No trimming or
        // transformation happens in this method.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginRegisterResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loginByPassword", new Class[]{String.class, String.class}, new Object[]{phoneNumber, password});
    }

    /**
     * 手机号码+验证码  登录接口
     */
    public static z<ApiResponse<LoginRegisterResult>> loginByCode(String phoneNumber, String code, String areaCode,
                                                                  String imei, String channel) {
        // Five String parameters in a fixed order: phoneNumber, code, areaCode, imei, channel. The
        // Class array is five String.class entries, so a misordered call compiles and only the
        // argument positions tell them apart.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginRegisterResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loginByCode", new Class[]{String.class, String.class, String.class, String.class, String.class}, new Object[]{phoneNumber, code, areaCode, imei, channel});
    }

    /**
     * QQ  登录接口
     */
    public static z<ApiResponse<LoginRegisterResult>> loginByQQ(String openid, Map<String, String> params) {
        // The type list names the interface Map.class, not the runtime class of params. openid
        // goes first and the map second.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginRegisterResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loginByQQ", new Class[]{String.class, Map.class}, new Object[]{openid, params});
    }

    /**
     * WX   登录接口
     */
    public static z<ApiResponse<LoginRegisterResult>> loginByWX(String code) {
        // Forwards a single code String. The result type, LoginRegisterResult, is the same as the
        // other login entry points return.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginRegisterResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loginByWX", new Class[]{String.class}, new Object[]{code});
    }

    //扫一扫登录
    public static z<ApiResponse<String>> userScanLogin(String uuid, String qrcode) {
        // uuid and then qrcode, both Strings, go to userScanLogin. A String payload comes back
        // inside ApiResponse.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "userScanLogin", new Class[]{String.class, String.class}, new Object[]{uuid, qrcode});
    }

    //第三方联合登录验证
    public static z<ApiResponse<String>> verifyAuthShareLogin(String appId, String openId, String token, String timeStamp) {
        // Four Strings in the order appId, openId, token, timeStamp. The timestamp is a String
        // here, so the caller does any numeric formatting.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "verifyAuthShareLogin", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{appId, openId, token, timeStamp});
    }

    /**
     * 网页版登录
     */
    public static z<String> authWebViewLogin(String appId, String openId, String token) {
        // First of two overloads that pass the same target name, authWebViewLogin. The
        // three-String type list is what tells this call apart from the one-String one below. Like
        // that one, it returns a bare String with no envelope.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<String>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "authWebViewLogin", new Class[]{String.class, String.class, String.class}, new Object[]{appId, openId, token});
    }

    /**
     * One-String overload. Its type list {String} distinguishes it from the three-String call
     * above, even though the method name passed is identical.
     */
    public static z<String> authWebViewLogin(String qrcode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<String>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "authWebViewLogin", new Class[]{String.class}, new Object[]{qrcode});
    }

    /**
     * Forwards the url for a check on the network side and gets a String payload back. This method
     * does not inspect or alter the url.
     */
    public static z<ApiResponse<String>> checkWebUrlSafety(String url) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "checkWebUrlSafety", new Class[]{String.class}, new Object[]{url});
    }

    /**
     * One appId String in, and a UserOauthBean payload out inside ApiResponse.
     */
    public static z<ApiResponse<UserOauthBean>> checkUseAuthOpen(String appId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<UserOauthBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "checkUseAuthOpen", new Class[]{String.class}, new Object[]{appId});
    }

    /**
     * Forwards the event String unchanged after a scan. A String payload comes back.
     */
    public static z<ApiResponse<String>> scanSuccessToService(String event) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "scanSuccessToService", new Class[]{String.class}, new Object[]{event});
    }

    /**
     * The payload type is Void, so only the response envelope carries anything back to the caller.
     */
    public static z<ApiResponse<Void>> getServiceTime() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getServiceTime");
    }

    /**
     * Four Strings, including appSecret, are forwarded in the order phone, appId, appSecret,
     * timeStamp. The type list has four String.class entries to match.
     */
    public static z<ApiResponse<Code>> requestAuthCode(String phone, String appId, String appSecret, String timeStamp) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Code>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "requestAuthCode", new Class[]{String.class, String.class, String.class,String.class}, new Object[]{phone, appId, appSecret, timeStamp});
    }

    /**
     * Takes only an account String and returns the same LoginRegisterResult type as the password
     * and code logins.
     */
    public static z<ApiResponse<LoginRegisterResult>> switchLoginByToken(String account) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<LoginRegisterResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "switchLoginByToken", new Class[]{String.class}, new Object[]{account});
    }

    /**
     * Takes no arguments. mManager is left set afterwards, so later calls still pass the init
     * guard.
     */
    public static z<ApiResponse<String>> logout() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "logout");
    }

    /**
     * Six parameters with mixed types: four Strings, a User and a File, each with its own entry in
     * the type list. The result is typed z<Object>, so callers cast each emitted item themselves.
     */
    public static z<Object> registerUserInfo(String phone, String code, String phoneCode, String loginPwd, User user, File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "registerUserInfo", new Class[]{String.class, String.class, String.class, String.class, User.class, File.class}, new Object[]{phone, code, phoneCode, loginPwd, user, avatarImg});
    }

    /**
     * Four-String overload of updateLoginPassword. The other overload takes a single loginSecret,
     * and the length of the type list is what tells the two targets apart.
     */
    public static z<ApiResponse<Void>> updateLoginPassword(String password, String newPassword, String phone, String areaCode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateLoginPassword", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{password, newPassword, phone, areaCode});
    }

    /**
     * The order here is password, phone, code, areaCode. The four-String updateLoginPassword uses
     * password, newPassword, phone, areaCode, though both declare four String.class entries.
     */
    public static z<ApiResponse<Void>> setLoginPassword(String password,String phone, String code, String areaCode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setLoginPassword", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{password, phone, code, areaCode});
    }

    /**
     * Single-String overload that shares its target name with the four-String updateLoginPassword
     * above.
     */
    public static z<ApiResponse<Void>> updateLoginPassword(String loginSecret) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateLoginPassword", new Class[]{String.class}, new Object[]{loginSecret});
    }


    //--------------------------------用户信息模块-------------------------------------------

    public static z<String> getBindAccountInfo() {
        // Returns a bare String inside z rather than an ApiResponse, so the caller interprets the
        // raw text itself.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<String>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getBindAccountInfo");
    }


    /**
     * No arguments and a bare String result, the same shape as getBindAccountInfo.
     */
    public static z<String> updateBindInfo() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<String>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateBindInfo");
    }

    /**
     * 获取通讯录列表
     */
    public static z<ApiResult<Contact>> downloadUserAddressBook() {
        // Takes no arguments. The contacts come back wrapped in ApiResult<Contact> rather than
        // ApiResponse.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<Contact>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "downloadUserAddressBook");
    }


    /**
     * Three ints in the order page, pageSize, type. For example, (1, 50, 0) becomes types {int,
     * int, int} and boxed values {1, 50, 0}.
     */
    public static z<ApiResult<User>> loadUserFriendList(int page, int pageSize, int type) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<User>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadUserFriendList", new Class[]{int.class, int.class, int.class}, new Object[]{page, pageSize, type});
    }

    /**
     * Takes no arguments. The result holds the same Label type that addLabel and the other label
     * calls return one at a time.
     */
    public static z<ApiResult<Label>> loadUserLabelList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadUserLabelList");
    }


    /**
     * 获取用户所在的群组列表
     */
    public static z<ApiResult<MucRoom>> loadRoomList() {
        // Unpaged overload. The paged overload below passes the same target name with two int
        // parameters.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<MucRoom>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadRoomList");
    }

    /**
     * Paged overload with page and pageSize declared as int.class. For example, (0, 20) forwards
     * {0, 20}; whether paging starts at 0 or 1 is decided by the target.
     */
    public static z<ApiResult<MucRoom>> loadRoomList(int page, int pageSize) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<MucRoom>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadRoomList", new Class[]{int.class, int.class}, new Object[]{page, pageSize});
    }

    /**
     * The payload type is the room type MucRoom, not the MucRoomMember that getRoomMemberList
     * returns.
     */
    public static z<ApiResponse<MucRoom>> loadRoomMembers(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<MucRoom>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadRoomMembers", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * Takes the same single roomId as loadRoomMembers but calls a different target with the
     * payload type OpenGroupInfoBean.
     */
    public static z<ApiResponse<OpenGroupInfoBean>> getOpenRoomMembers(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<OpenGroupInfoBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getOpenRoomMembers", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * Four Strings in the order roomId, userId, inviterId, inviterUserName. All share one type, so
     * argument position alone keeps them apart.
     */
    public static z<ApiResponse<Void>> agreeInviteRoom(String roomId, String userId, String inviterId, String inviterUserName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "agreeInviteRoom", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{roomId, userId, inviterId, inviterUserName});
    }

    /**
     * Forwards one id String untouched and returns a DynamicCommentBean.
     */
    public static z<ApiResponse<DynamicCommentBean>> getDynamicComment(String id) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<DynamicCommentBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getDynamicComment", new Class[]{String.class}, new Object[]{id});
    }

    /**
     * roomId, userId and nickName, all Strings, reach the target in this order.
     */
    public static z<ApiResponse<Void>> updateRoomNickName(String roomId, String userId, String nickName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateRoomNickName", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, nickName});
    }

    /**
     * talkTime is passed as a String, not a number, so the caller formats the duration before
     * calling.
     */
    public static z<ApiResponse<Void>> updateRoomBannedVoice(String roomId, String userId, String talkTime) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateRoomBannedVoice", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, talkTime});
    }

    /**
     * Sends nickName alongside roomId, and both go through unchanged, including null. Results come
     * as MucRoomMember items in ApiResult.
     */
    public static z<ApiResult<MucRoomMember>> getRoomMemberList(String roomId, String nickName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<MucRoomMember>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getRoomMemberList", new Class[]{String.class, String.class}, new Object[]{roomId, nickName});
    }

    /**
     * roomId first and userId second. The Void payload means the outcome is read from the envelope
     * only.
     */
    public static z<ApiResponse<Void>> joinRoom(String roomId, String userId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "joinRoom", new Class[]{String.class, String.class}, new Object[]{roomId, userId});
    }


    /**
     * One attentionId String in, and an AddAttentionResult payload out.
     */
    public static z<ApiResponse<AddAttentionResult>> doAddAttention(String attentionId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<AddAttentionResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "doAddAttention", new Class[]{String.class}, new Object[]{attentionId});
    }

    /**
     * Takes the same String id as doAddAttention but returns only a Void envelope.
     */
    public static z<ApiResponse<Void>> cancelAttention(String attentionId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "cancelAttention", new Class[]{String.class}, new Object[]{attentionId});
    }

    /**
     * Takes the same attentionId type as the attention calls but routes to the target
     * addBlacklist.
     */
    public static z<ApiResponse<Void>> addBlacklist(String attentionId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "addBlacklist", new Class[]{String.class}, new Object[]{attentionId});
    }

    /**
     * Takes no arguments. Blacklisted entries come back as AttentionUser items in ApiResult.
     */
    public static z<ApiResult<AttentionUser>> getBlackList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<AttentionUser>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getBlackList");
    }

    /**
     * Keyed by blackListId, a different parameter name from addBlacklist's attentionId. Both are
     * plain Strings forwarded unchanged.
     */
    public static z<ApiResponse<Void>> removeBlacklist(String blackListId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "removeBlacklist", new Class[]{String.class}, new Object[]{blackListId});
    }

    /**
     * One attentionId String forwarded to removeFans, with a Void payload.
     */
    public static z<ApiResponse<Void>> removeFans(String attentionId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "removeFans", new Class[]{String.class}, new Object[]{attentionId});
    }

    /**
     * userId, friendId and remarkName go in that order, all three as Strings.
     */
    public static z<ApiResponse<Void>> remarkFriend(String userId, String friendId, String remarkName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "remarkFriend", new Class[]{String.class, String.class, String.class}, new Object[]{userId, friendId, remarkName});
    }


    /**
     * 更改用户信息
     */
    public static z<ApiResponse<Void>> updateUserInfo(User loginUser,User user) {
        // Passes both the current loginUser and the edited user as two User.class parameters,
        // first and second in that order.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateUserInfo", new Class[]{User.class,User.class}, new Object[]{loginUser,user});
    }

    //上传用户主页背景图片
    public static z<ApiResponse<Void>> updateBackgroundImage(String imgUrl) {
        // Takes an image URL String, not a File as the avatar upload methods below do.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateBackgroundImage", new Class[]{String.class}, new Object[]{imgUrl});
    }


    /**
     * userIds is a single String, so any joining of several ids into it is done by the caller. The
     * payload is a User[] array inside ApiResponse.
     */
    public static z<ApiResponse<User[]>> getUserList(String userIds) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<User[]>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getUserList", new Class[]{String.class}, new Object[]{userIds});
    }

    /**
     * 获取陌生人信息
     */
    public static z<ApiResponse<User[]>> getUnKnowUserList() {
        // Takes no arguments and returns a User[] array, like getUserList.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<User[]>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getUnKnowUserList");
    }


    /**
     * Seven parameters: a keyword, then six ints (page, pageSize, sex, isInChina, searchType,
     * provinceId). The Class array lists String.class followed by six int.class entries in exactly
     * that order, so adding a filter means editing both arrays in step.
     */
    public static z<ApiResult<User>> searchUserList(String keyword, int page, int pageSize, int sex, int isInChina, int searchType, int provinceId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<User>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "searchUserList", new Class[]{String.class, int.class, int.class, int.class, int.class, int.class, int.class}, new Object[]{keyword, page, pageSize, sex, isInChina, searchType, provinceId});
    }

    /**
     * keyword plus page and pageSize. Results are typed as the nested
     * SearchUserAndRoomBean.RoomsBean.
     */
    public static z<ApiResult<SearchUserAndRoomBean.RoomsBean>> searchRoom(String keyword, int page, int pageSize) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<SearchUserAndRoomBean.RoomsBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "searchRoom", new Class[]{String.class, int.class, int.class}, new Object[]{keyword, page, pageSize});
    }

    /**
     * One keyword and one combined SearchUserAndRoomBean result, where searchUserList and
     * searchRoom page each kind separately.
     */
    public static z<ApiResponse<SearchUserAndRoomBean>> searchUserAndRoom(String keyword) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<SearchUserAndRoomBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "searchUserAndRoom", new Class[]{String.class}, new Object[]{keyword});
    }


    //----------------------------------消息模块-----------------------------------------------

    public static z<List<ChatMessage>> loadOfflineMessage(String userId, String stampTime, int offlineDay) {
        // Returns a plain List<ChatMessage> inside z with no envelope. stampTime is a String and
        // offlineDay an int, declared as int.class.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<List<ChatMessage>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadOfflineMessage", new Class[]{String.class, String.class, int.class}, new Object[]{userId, stampTime, offlineDay});
    }

    /**
     * Same three parameters and result type as loadOfflineMessage, but it invokes
     * loadOfflineMulMessage.
     */
    public static z<List<ChatMessage>> loadOfflineMulMessage(String userId, String stampTime, int offlineDay) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<List<ChatMessage>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadOfflineMulMessage", new Class[]{String.class, String.class, int.class}, new Object[]{userId, stampTime, offlineDay});
    }


    /**
     * 创建群聊
     */
    public static z<ApiResponse<MucRoom>> createGroupChat(String roomName, String members, int talkTime, int joinSee, int joinNeedVerify, int isAvatarNeedVerify, int isAvatarOpenVerify) {
        // roomName and members are Strings, followed by five int flags in the order talkTime,
        // joinSee, joinNeedVerify, isAvatarNeedVerify, isAvatarOpenVerify. The Class array holds
        // two String.class and then five int.class entries, so the flags are told apart only by
        // position.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<MucRoom>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "createGroupChat", new Class[]{String.class, String.class, int.class, int.class, int.class, int.class, int.class}, new Object[]{roomName, members, talkTime, joinSee, joinNeedVerify, isAvatarNeedVerify, isAvatarOpenVerify});
    }

    /**
     * Keyed by roomId alone, with a Void payload.
     */
    public static z<ApiResponse<Void>> deleteRoom(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteRoom", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * Sends roomId, userId and nickName, so the nickName travels along with the removal.
     */
    public static z<ApiResponse<Void>> deleteRoomMember(String roomId, String userId, String nickName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteRoomMember", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, nickName});
    }

    /**
     * Takes a single roomId and returns a String payload.
     */
    public static z<ApiResponse<String>> roomAutoJoin(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "roomAutoJoin", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * roomId and remarkName, both Strings, are forwarded in that order.
     */
    public static z<ApiResponse<String>> applyJoinRoom(String roomId, String remarkName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "applyJoinRoom", new Class[]{String.class, String.class}, new Object[]{roomId, remarkName});
    }

    /**
     * roomId and invitationId, both Strings.
     */
    public static z<ApiResponse<String>> inviteJoinRoom(String roomId, String invitationId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "inviteJoinRoom", new Class[]{String.class, String.class}, new Object[]{roomId, invitationId});
    }

    /**
     * Adds remarkName to the inviteJoinRoom arguments, making three Strings.
     */
    public static z<ApiResponse<String>> inviteJoinRoomNeedVerify(String roomId, String invitationId, String remarkName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "inviteJoinRoomNeedVerify", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, invitationId, remarkName});
    }

    /**
     * One-String overload of getRoomInviteInfo. The overload below adds an id and an int state.
     */
    public static z<ApiResponse<InviteInfoBean>> getRoomInviteInfo(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<InviteInfoBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getRoomInviteInfo", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * The type list {String, String, int} separates this call from the single-String overload. For
     * example, a state of 1 is boxed into the Object array but declared as int.class.
     */
    public static z<ApiResponse<InviteInfoBean>> getRoomInviteInfo(String roomId, String id, int state) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<InviteInfoBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getRoomInviteInfo", new Class[]{String.class, String.class, int.class}, new Object[]{roomId, id, state});
    }

    /**
     * Takes roomJid rather than a roomId and forwards it with invitationId.
     */
    public static z<ApiResponse<String>> userAgreeRoomInvite(String roomJid, String invitationId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "userAgreeRoomInvite", new Class[]{String.class, String.class}, new Object[]{roomJid, invitationId});
    }

    /**
     * Takes a single id String and returns a String payload.
     */
    public static z<ApiResponse<String>> agreeRoomInvite(String id) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "agreeRoomInvite", new Class[]{String.class}, new Object[]{id});
    }

    /**
     * roomId and id, both Strings, in that order.
     */
    public static z<ApiResponse<String>> refuseRoomInvite(String roomId, String id) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "refuseRoomInvite", new Class[]{String.class, String.class}, new Object[]{roomId, id});
    }

    /**
     * roomId in, and an ApplyInfoBean payload out.
     */
    public static z<ApiResponse<ApplyInfoBean>> getRoomApplyInfo(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<ApplyInfoBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getRoomApplyInfo", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * roomId, messageId and remark are sent as three Strings.
     */
    public static z<ApiResponse<String>> refuseRoomInviteFromPersonal(String roomId, String messageId,
                                                                      String remark) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "refuseRoomInviteFromPersonal", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, messageId, remark});
    }

    /**
     * path is a List of path Strings, declared with the raw List.class. fileType is an int, the
     * same type as the UPLOAD_FILE_ constants. The result is z<Object>, so the caller casts what
     * it emits.
     */
    public static z<Object> uploadFile(List<String> path, int fileType) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadFile", new Class[]{List.class, int.class}, new Object[]{path, fileType});
    }


    /**
     * Five parameters: userId, roomId, a String step, the MucRoom and the File, with a type list
     * to match.
     */
    public static z<Object> uploadRoomHead(String userId, String roomId, String step, MucRoom room, File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadRoomHead", new Class[]{String.class, String.class, String.class, MucRoom.class, File.class}, new Object[]{userId, roomId, step, room, avatarImg});
    }

    /**
     * Shorter variant that takes only the MucRoom and the image File.
     */
    public static z<Object> uploadRoomHeadImage(MucRoom room, File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadRoomHeadImage", new Class[]{MucRoom.class, File.class}, new Object[]{room, avatarImg});
    }

    /**
     * Takes one File and returns z<Object>, leaving the item type to the caller.
     */
    public static z<Object> uploadAvatar(File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadAvatar", new Class[]{File.class}, new Object[]{avatarImg});
    }

    /**
     * Same File-only signature as uploadAvatar, but it calls a different target name.
     */
    public static z<Object> uploadUserAvatar(File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadUserAvatar", new Class[]{File.class}, new Object[]{avatarImg});
    }

    /**
     * userId, step, roomId and a File. Here step comes before roomId, whereas uploadRoomHead
     * passes roomId before step.
     */
    public static z<Object> uploadGroupFile(String userId, String step, String roomId, File avatarImg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Object>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadGroupFile", new Class[]{String.class, String.class, String.class, File.class}, new Object[]{userId, step, roomId, avatarImg});
    }

    //获取群文件列表
    public static z<ApiResult<MucFileBean>> getMucAllFile(String roomId, int currentPage, int pageSize) {
        // roomId, then currentPage and pageSize as ints. MucFileBean items come back in ApiResult.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<MucFileBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getMucAllFile", new Class[]{String.class, int.class, int.class}, new Object[]{roomId, currentPage, pageSize});
    }

    //删除群文件
    public static z<ApiResponse<String>> deleteMucFile(String userId, String messageId, String fileName) {
        // userId, messageId and fileName are sent, and no roomId is passed.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteMucFile", new Class[]{String.class, String.class, String.class}, new Object[]{userId, messageId, fileName});
    }

    /**
     * Takes no arguments. The count comes back as a String payload, so any numeric parsing is left
     * to the caller.
     */
    public static z<ApiResponse<String>> queryOutwardRoomCount() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "queryOutwardRoomCount");
    }

    /**
     * roomId and the announcement text, both forwarded unchanged.
     */
    public static z<ApiResponse<Void>> updateRoomNotice(String roomId, String announcement) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateRoomNotice", new Class[]{String.class, String.class}, new Object[]{roomId, announcement});
    }

    /**
     * The order is roomName, roomId, roomDesc, so the name comes before the id. All three are
     * Strings, so a swap compiles.
     */
    public static z<ApiResponse<Void>> updateRoomInfo(String roomName, String roomId, String roomDesc) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateRoomInfo", new Class[]{String.class, String.class, String.class}, new Object[]{roomName, roomId, roomDesc});
    }

    /**
     * isNeedVerify and isLook are Strings rather than booleans or ints, so callers pass their text
     * form.
     */
    public static z<ApiResponse<Void>> updateRoomSet(String roomId, String isNeedVerify, String isLook) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateRoomSet", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, isNeedVerify, isLook});
    }

    /**
     * affiliation is a String role value forwarded as given, after roomId and userId.
     */
    public static z<ApiResponse<Void>> setRoomRole(String roomId, String userId, String affiliation) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setRoomRole", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, affiliation});
    }

    /**
     * isStatus is passed as a String after roomId and userId.
     */
    public static z<ApiResponse<Void>> setRoomManager(String roomId, String userId, String isStatus) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setRoomManager", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, isStatus});
    }

    /**
     * IsnoDisturb is a String that follows roomId and userId.
     */
    public static z<ApiResponse<Void>> setRoomDisturb(String roomId, String userId, String IsnoDisturb) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setRoomDisturb", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, userId, IsnoDisturb});
    }

    /**
     * roomId and the userId that takes over the group, in that order.
     */
    public static z<ApiResponse<Void>> transferGroup(String roomId, String userId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "transferGroup", new Class[]{String.class, String.class}, new Object[]{roomId, userId});
    }

    /**
     * roomId and userId in, and a MucRoom payload out.
     */
    public static z<ApiResponse<MucRoom>> querySignalGroup(String roomId, String userId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<MucRoom>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "querySignalGroup", new Class[]{String.class, String.class}, new Object[]{roomId, userId});
    }

    /**
     * Takes a single roomId, with a Void payload.
     */
    public static z<ApiResponse<Void>> exitRoomByFace(String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "exitRoomByFace", new Class[]{String.class}, new Object[]{roomId});
    }

    /**
     * roomId and announcementId, both Strings.
     */
    public static z<ApiResponse<Void>> deleteRoomNotice(String roomId, String announcementId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteRoomNotice", new Class[]{String.class, String.class}, new Object[]{roomId, announcementId});
    }

    /**
     * isShieldMsg is a String flag placed after roomId.
     */
    public static z<ApiResponse<Void>> setRoomShieldMessage(String roomId, String isShieldMsg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setRoomShieldMessage", new Class[]{String.class, String.class}, new Object[]{roomId, isShieldMsg});
    }

    /**
     * A String serverTime, two long time values and an int page. For example, (t, 1000L, 2000L, 1)
     * uses types {String, long, long, int}, with the longs boxed to Long in the Object array.
     */
    public static z<ApiResult<ChatRecord>> getChatMessage(String serverTime, long timeSend, long timeSend1, int page) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<ChatRecord>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getChatMessage", new Class[]{String.class, long.class, long.class, int.class}, new Object[]{serverTime, timeSend, timeSend1, page});
    }

    /**
     * Identical parameter list and result type to getChatMessage. Only the target name differs.
     */
    public static z<ApiResult<ChatRecord>> getMucChatMessage(String serverTime, long timeSend, long timeSend1, int page) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<ChatRecord>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getMucChatMessage", new Class[]{String.class, long.class, long.class, int.class}, new Object[]{serverTime, timeSend, timeSend1, page});
    }

    /**
     * step, userId, messageId and roomId, all Strings, in that order.
     */
    public static z<ApiResponse<Void>> deleteChatMessage(String step, String userId, String messageId, String roomId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteChatMessage", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{step, userId, messageId, roomId});
    }

    /**
     * Takes no arguments. ChatBgBean items come back in ApiResult.
     */
    public static z<ApiResult<ChatBgBean>> getChatBackGroundList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<ChatBgBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getChatBackGroundList");
    }

    /**
     * Forwards a single bgId String, with a Void payload.
     */
    public static z<ApiResponse<Void>> loadBackgroupCallBack(String bgId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "loadBackgroupCallBack", new Class[]{String.class}, new Object[]{bgId});
    }

    /**
     * fromId, toId and messageId, all Strings, in that order.
     */
    public static z<ApiResponse<String>> setReadFire(String fromId, String toId, String messageId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setReadFire", new Class[]{String.class, String.class, String.class}, new Object[]{fromId, toId, messageId});
    }

    /**
     * A String privacyParams, then an int privacySpare. submitPrivacySetting below takes the int
     * first, so the two orders differ.
     */
    public static z<ApiResponse<Void>> setPrivacySetting(String privacyParams, int privacySpare) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setPrivacySetting", new Class[]{String.class, int.class}, new Object[]{privacyParams, privacySpare});
    }

    /**
     * The int privacyType comes before the String privacyParams, the reverse of setPrivacySetting.
     * The type list {int, String} follows that order.
     */
    public static z<ApiResponse<Void>> submitPrivacySetting(int privacyType, String privacyParams) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "submitPrivacySetting", new Class[]{int.class, String.class}, new Object[]{privacyType, privacyParams});
    }

    /**
     * Takes no arguments and returns a PrivacySetting payload.
     */
    public static z<ApiResponse<PrivacySetting>> getPrivacySetting() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<PrivacySetting>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getPrivacySetting");
    }

    /**
     * toUserId and type, both Strings.
     */
    public static z<ApiResponse<Void>> switchScreenShotNotice(String toUserId, String type) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "switchScreenShotNotice", new Class[]{String.class, String.class}, new Object[]{toUserId, type});
    }

    /**
     * timeLen is a String, so the caller formats the duration.
     */
    public static z<ApiResponse<Void>> setChatRecordTimeOut(String userId, String timeLen) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setChatRecordTimeOut", new Class[]{String.class, String.class}, new Object[]{userId, timeLen});
    }

    /**
     * offlineNoPushMsg is passed as a String flag after userId.
     */
    public static z<ApiResponse<Void>> setDisturbStatus(String userId, String offlineNoPushMsg) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setDisturbStatus", new Class[]{String.class, String.class}, new Object[]{userId, offlineNoPushMsg});
    }

    /**
     * The only method in this class with a double parameter. It is declared double.class and boxed
     * to Double, so 0.5 is forwarded as is.
     */
    public static z<ApiResponse<Void>> setMsgSyncTimeLen(double type) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setMsgSyncTimeLen", new Class[]{double.class}, new Object[]{type});
    }

    /**
     * Forwards a single userId String, with a Void payload.
     */
    public static z<ApiResponse<Void>> setOnlyAllowAttentionSendMsg(String userId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "setOnlyAllowAttentionSendMsg", new Class[]{String.class}, new Object[]{userId});
    }

    /**
     * roomId, descr and image are all Strings, so the image is a reference rather than a File.
     */
    public static z<ApiResponse<String>> submitFeedBack(String roomId, String descr, String image) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "submitFeedBack", new Class[]{String.class, String.class, String.class}, new Object[]{roomId, descr, image});
    }

    /**
     * type and descr, both Strings, in that order.
     */
    public static z<ApiResponse<Void>> reportUser(String type, String descr) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "reportUser", new Class[]{String.class, String.class}, new Object[]{type, descr});
    }

    /**
     * content and reportType Strings plus a JsBackDataBean, which has its own JsBackDataBean.class
     * entry in the type list.
     */
    public static z<ApiResponse<Void>> submitReportUser(String content, String reportType, JsBackDataBean jsBackData) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "submitReportUser", new Class[]{String.class, String.class, JsBackDataBean.class}, new Object[]{content, reportType, jsBackData});
    }

    /**
     * number is one String, and a NewContactsBean array comes back.
     */
    public static z<ApiResponse<NewContactsBean[]>> verifyContacts(String number) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<NewContactsBean[]>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "verifyContacts", new Class[]{String.class}, new Object[]{number});
    }


    //-----------------------------------收藏夹模块------------------------------------------------------------------------------
    public static z<ApiResult<CollectionEvery>> getMyCollectionList(int page, int pageSize) {
        // The Class array names Integer.class twice, where the other paged calls here name
        // int.class. The int arguments are boxed to Integer either way, so only the declared types
        // differ, and this line and the target's signature have to change together.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<CollectionEvery>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getMyCollectionList", new Class[]{Integer.class, Integer.class}, new Object[]{page, pageSize});
    }

    /**
     * Takes no arguments and returns Collectiion items in ApiResult.
     */
    public static z<ApiResult<Collectiion>> getEmojiList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<Collectiion>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getEmojiList");
    }

    /**
     * Forwards a content String, with a Void payload.
     */
    public static z<ApiResponse<Void>> addCollection(String content) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "addCollection", new Class[]{String.class}, new Object[]{content});
    }

    /**
     * Cancels by an id String, with a Void payload.
     */
    public static z<ApiResponse<Void>> cancelCollection(String id) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "cancelCollection", new Class[]{String.class}, new Object[]{id});
    }

    /**
     * Takes a content String and returns a single Collectiion in ApiResponse.
     */
    public static z<ApiResponse<Collectiion>> removeCollectiion(String content) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Collectiion>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "removeCollectiion", new Class[]{String.class}, new Object[]{content});
    }

    //----------------------------------------------好友标签接口----------------------------------------------
    public static z<ApiResponse<Label>> addLabel(String label) {
        // Sends the label name as a String, and a Label comes back in ApiResponse.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "addLabel", new Class[]{String.class}, new Object[]{label});
    }

    /**
     * Forwards a labelId String and returns a Label.
     */
    public static z<ApiResponse<Label>> deleteLabel(String labelId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "deleteLabel", new Class[]{String.class}, new Object[]{labelId});
    }

    /**
     * labelId first, then labelName.
     */
    public static z<ApiResponse<Label>> updateLabelName(String labelId, String labelName) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateLabelName", new Class[]{String.class, String.class}, new Object[]{labelId, labelName});
    }

    /**
     * labelId and then userIds, given as a single String.
     */
    public static z<ApiResponse<Label>> updateUserListToLabel(String labelId, String userIds) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateUserListToLabel", new Class[]{String.class, String.class}, new Object[]{labelId, userIds});
    }

    /**
     * userId and then labelIds. It works from the user's side, whereas updateUserListToLabel works
     * from the label's side.
     */
    public static z<ApiResponse<Label>> updateAllLabelfromUserId(String userId, String labelIds) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Label>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "updateAllLabelfromUserId", new Class[]{String.class, String.class}, new Object[]{userId, labelIds});
    }

    //----------------------------------------------离线推送----------------------------------------------

    public static z<ApiResponse<Void>> uploadVivoPushRegId(String regId) {
        // Each push-registration uploader here forwards its regId String to a same-named network
        // target with a Void payload. Only the one that also takes packname has two parameters.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadVivoPushRegId", new Class[]{String.class}, new Object[]{regId});
    }

    /**
     * Same shape as the uploader above: one regId String.
     */
    public static z<ApiResponse<Void>> uploadMiPushRegId(String regId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadMiPushRegId", new Class[]{String.class}, new Object[]{regId});
    }

    /**
     * regId plus packname, declared as two String.class entries.
     */
    public static z<ApiResponse<Void>> uploadHuaweiPushRegId(String regId, String packname) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadHuaweiPushRegId", new Class[]{String.class, String.class}, new Object[]{regId, packname});
    }

    /**
     * One regId String, forwarded unchanged.
     */
    public static z<ApiResponse<Void>> uploadOppoPushRegId(String regId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadOppoPushRegId", new Class[]{String.class}, new Object[]{regId});
    }

    /**
     * One regId String, forwarded unchanged.
     */
    public static z<ApiResponse<Void>> uploadMeizuPushRegId(String regId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadMeizuPushRegId", new Class[]{String.class}, new Object[]{regId});
    }

    /**
     * One regId String, forwarded unchanged.
     */
    public static z<ApiResponse<Void>> uploadJPushRegId(String regId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadJPushRegId", new Class[]{String.class}, new Object[]{regId});
    }
    //FCM
      public static z<ApiResponse<Void>> uploadFCMPushRegId(String regId) {
        // One regId String, forwarded unchanged.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "uploadFCMPushRegId", new Class[]{String.class}, new Object[]{regId});
    }
    //-------------------------------------------------------------

    public static z<ApiResponse<String>> getAgoraToken(String channelName) {
        // Takes a channelName String, and the token comes back as a String payload.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getNetworkManager"), "getAgoraToken", new Class[]{String.class}, new Object[]{channelName});
    }


    // ----------------------------------------------支付模块----------------------------------------------
    public static z<ApiResponse<SendRedPacketBean>> sendRedPacket(String payPwd,String serialNo, String money, String payType,
                                                                  String userId,int packetsCount) {
        // The first pay call, which goes through getAboutPayManager rather than getNetworkManager.
        // It takes five Strings (payPwd, serialNo, money, payType, userId) and then an int
        // packetsCount. money is a String, so no rounding or parsing happens here.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<SendRedPacketBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "sendRedPacket", new Class[]{String.class, String.class, String.class, String.class, String.class,int.class}, new Object[]{payPwd, serialNo, money, payType, userId,packetsCount});
    }


    /**
     * Takes the whole ChatMessage, declared as ChatMessage.class.
     */
    public static z<ApiResponse<RedpacketDetailBean>> checkRedPacketState(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<RedpacketDetailBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "checkRedPacketState", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * Looks up by a redId String and returns the same RedpacketDetailBean type as
     * checkRedPacketState.
     */
    public static z<ApiResponse<RedpacketDetailBean>> getRedPacketInfo(String redId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<RedpacketDetailBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getRedPacketInfo", new Class[]{String.class}, new Object[]{redId});
    }

    /**
     * ChatMessage overload of openRedPacket, which returns OpenRedpacket. The String overload
     * below returns RedpacketDetailBean instead, so the two results are not interchangeable.
     */
    public static z<ApiResponse<OpenRedpacket>> openRedPacket(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<OpenRedpacket>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "openRedPacket", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * String overload whose type list {String} tells it apart from the ChatMessage overload.
     */
    public static z<ApiResponse<RedpacketDetailBean>> openRedPacket(String oid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<RedpacketDetailBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "openRedPacket", new Class[]{String.class}, new Object[]{oid});
    }

    /**
     * An int page declared as int.class. RedListItemSend items come back in ApiResult.
     */
    public static z<ApiResult<RedListItemSend>> getSendRedPacketList(int page) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<RedListItemSend>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getSendRedPacketList", new Class[]{int.class}, new Object[]{page});
    }

    /**
     * An int page. RedListItemRecive items come back in ApiResult.
     */
    public static z<ApiResult<RedListItemRecive>> getReceiveRedPacketList(int page) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<RedListItemRecive>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getReceiveRedPacketList", new Class[]{int.class}, new Object[]{page});
    }


    //----------------------转账------------------------------------------


    public static z<ApiResponse<Balance>> getMyBalance() {
        // Takes no arguments and returns a Balance payload from the pay manager.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Balance>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getMyBalance");
    }

    /**
     * userId, toUserId, money and pwd, all Strings, in that order. The amount is not checked here.
     */
    public static z<ApiResponse<Transfer>> transferAccounts(String userId, String toUserId, String money, String pwd) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Transfer>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "transferAccounts", new Class[]{String.class, String.class, String.class, String.class}, new Object[]{userId, toUserId, money, pwd});
    }

    /**
     * Takes toUserId only and returns a Transfer payload.
     */
    public static z<ApiResponse<Transfer>> getTransferInfo(String toUserId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Transfer>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getTransferInfo", new Class[]{String.class}, new Object[]{toUserId});
    }

    /**
     * A transferId String in, and a TransferReceive payload out.
     */
    public static z<ApiResponse<TransferReceive>> acceptTransfer(String transferId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<TransferReceive>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "acceptTransfer", new Class[]{String.class}, new Object[]{transferId});
    }

    /**
     * payType and serial, both Strings, with a Void payload.
     */
    public static z<ApiResponse<Void>> handlerScanPaymentCode(String payType, String serial) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "handlerScanPaymentCode", new Class[]{String.class, String.class}, new Object[]{payType, serial});
    }

    /**
     * Adds money as a third String to the two arguments of handlerScanPaymentCode.
     */
    public static z<ApiResponse<Void>> handlerScanReceiptCode(String payType, String serial,String money) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "handlerScanReceiptCode", new Class[]{String.class, String.class, String.class}, new Object[]{payType, serial, money});
    }


    /**
     * Takes a tid String. The payload is the nested TransferRecord.DataBean.
     */
    public static z<ApiResponse<TransferRecord.DataBean>> getTransactionRecord(String tid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<TransferRecord.DataBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getTransactionRecord", new Class[]{String.class}, new Object[]{tid});
    }

    /**
     * An int page. ConsumeRecordItem comes back in ApiResponse rather than ApiResult.
     */
    public static z<ApiResponse<ConsumeRecordItem>> getConsumeRecord(int page) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<ConsumeRecordItem>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getConsumeRecord", new Class[]{int.class}, new Object[]{page});
    }

    //-----------------------------------------------充值-----------------------------------------------------------------------
    public static z<ApiResponse<Balance>> rechargeMoney(String money, String count) {
        // money and count are both Strings, and the payload is a Balance.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Balance>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "rechargeMoney", new Class[]{String.class, String.class}, new Object[]{money, count});
    }

    /**
     * Forwards a code String to the pay manager and returns WXUploadResult.
     */
    public static z<ApiResponse<WXUploadResult>> uploadVXCodeToService(String code) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<WXUploadResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "uploadVXCodeToService", new Class[]{String.class}, new Object[]{code});
    }

    /**
     * openId, unionID and a Map declared as Map.class, in that order.
     */
    public static z<ApiResponse<WXUploadResult>> bandThirdAccount(String openId, String unionID, Map<String, String> json) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<WXUploadResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "bandThirdAccount", new Class[]{String.class, String.class, Map.class}, new Object[]{openId, unionID, json});

    }

    /**
     * Takes an int type declared as int.class and returns a String payload.
     */
    public static z<ApiResponse<String>> unBandThirdAccount(int type) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "unBandThirdAccount", new Class[]{int.class}, new Object[]{type});

    }

    /**
     * salt, orderId and units, all Strings, in that order.
     */
    public static z<ApiResponse<WXUploadResult>> withDrawVX(String salt, String orderId, String units) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<WXUploadResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "withDrawVX", new Class[]{String.class, String.class, String.class}, new Object[]{salt, orderId, units});
    }

    /**
     * Takes no arguments and returns a WalletInfoBean payload.
     */
    public static z<ApiResponse<WalletInfoBean>> getWalletInfo() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<WalletInfoBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getWalletInfo");
    }

    /**
     * Takes no arguments and returns an AuthInfoResult payload.
     */
    public static z<ApiResponse<AuthInfoResult>> authAlipay() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<AuthInfoResult>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "authAlipay");
    }

    /**
     * Takes no arguments and returns a String payload.
     */
    public static z<ApiResponse<String>> getAlipayAutoInfo() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getAlipayAutoInfo");
    }

    /**
     * Forwards an authCode String unchanged.
     */
    public static z<ApiResponse<String>> uploadAlipayAutoCode(String authCode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "uploadAlipayAutoCode", new Class[]{String.class}, new Object[]{authCode});
    }

    /**
     * Takes no arguments and returns a String payload.
     */
    public static z<ApiResponse<String>> unBindAlipay() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "unBindAlipay");
    }

    /**
     * Takes no arguments and returns a String payload from the pay manager.
     */
    public static z<ApiResponse<String>> getAliyunToken() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getAliyunToken");
    }

    /**
     * Forwards a verifyID String to the target AuthAiyunBack.
     */
    public static z<ApiResponse<String>> AuthAiyunBack(String verifyID) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "AuthAiyunBack", new Class[]{String.class}, new Object[]{verifyID});
    }

    /**
     * realName and idCard, both Strings, in that order.
     */
    public static z<ApiResponse<String>> verifyRealNameAndIDCard(String realName, String idCard) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "verifyRealNameAndIDCard", new Class[]{String.class, String.class}, new Object[]{realName, idCard});
    }

    /**
     * Forwards an aliUserId String, with a Void payload.
     */
    public static z<ApiResponse<Void>> bindAlipayforUserId(String aliUserId) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "bindAlipayforUserId", new Class[]{String.class}, new Object[]{aliUserId});
    }

    /**
     * amount, userId and payPwd, all Strings, in that order.
     */
    public static z<ApiResponse<WXUploadResult>> withDrawAlipay(String amount, String userId, String payPwd) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<WXUploadResult>>
                )ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "withDrawAlipay", new Class[]{String.class, String.class, String.class}, new Object[]{amount, userId, payPwd});
    }

    /**
     * Forwards an amount String and returns an OrderBean.
     */
    public static z<ApiResponse<OrderBean>> rechargeAlipayOrder(String amount) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<OrderBean>>)
                ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "rechargeAlipayOrder", new Class[]{String.class}, new Object[]{amount});
    }

    /**
     * Takes no arguments and returns an IsBindAlipayBean payload.
     */
    public static z<ApiResponse<IsBindAlipayBean>> checkAlipayBind() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<IsBindAlipayBean>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "checkAlipayBind");
    }

    /**
     * Forwards an account String and returns a String payload.
     */
    public static z<ApiResponse<String>> verifySameAlipay(String account) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "verifySameAlipay", new Class[]{String.class}, new Object[]{account});
    }

    /**
     * type, psw and smsCode, all Strings, in that order.
     */
    public static z<ApiResponse<String>> setPayPassWord(String type, String psw, String smsCode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "setPayPassWord", new Class[]{String.class, String.class, String.class}, new Object[]{type, psw, smsCode});
    }

    /**
     * type and psw, both Strings, with no SMS code, unlike setPayPassWord.
     */
    public static z<ApiResponse<Void>> updatePayPassWord(String type, String psw) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "updatePayPassWord", new Class[]{String.class, String.class}, new Object[]{type, psw});
    }

    /**
     * Forwards a single psw String, with a Void payload.
     */
    public static z<ApiResponse<Void>> checkOldPassword(String psw) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "checkOldPassword", new Class[]{String.class}, new Object[]{psw});
    }

    /**
     * smsCode first, then payPassword.
     */
    public static z<ApiResponse<Void>> resetPayPassword(String smsCode, String payPassword) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "resetPayPassword", new Class[]{String.class, String.class}, new Object[]{smsCode, payPassword});
    }

    /**
     * Takes no arguments. Question items come back in ApiResult.
     */
    public static z<ApiResult<Question>> getIdentifyQuestionList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResult<Question>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getIdentifyQuestionList");
    }

    /**
     * questionId and then answer, both Strings.
     */
    public static z<ApiResponse<Void>> setIdentifyQuestion(String questionId, String answer) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "setIdentifyQuestion", new Class[]{String.class, String.class}, new Object[]{questionId, answer});
    }

    /**
     * Takes no arguments and returns a single Question.
     */
    public static z<ApiResponse<Question>> getIdentifyQuestion() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Question>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getIdentifyQuestion");
    }

    /**
     * Same parameters as setIdentifyQuestion, but it calls verifyIdentifyQuestion.
     */
    public static z<ApiResponse<Void>> verifyIdentifyQuestion(String questionId, String answer) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "verifyIdentifyQuestion", new Class[]{String.class, String.class}, new Object[]{questionId, answer});
    }

    /**
     * realname and id, both Strings.
     */
    public static z<ApiResponse<Void>> verifyIdentifyInfo(String realname, String id) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Void>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "verifyIdentifyInfo", new Class[]{String.class, String.class}, new Object[]{realname, id});
    }

    /**
     * Takes no arguments and returns a String payload.
     */
    public static z<ApiResponse<String>> getSetPasswordType() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "getSetPasswordType");
    }

    /**
     * Takes no arguments and returns a Code payload.
     */
    public static z<ApiResponse<Code>> sendPayPasswordSMSCode() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<ApiResponse<Code>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "sendPayPasswordSMSCode");
    }

    /**
     * Forwards a smsCode String and returns a String payload, which ends the pay-manager section.
     */
    public static z<ApiResponse<String>> verifyPayPasswordSMSCode(String smsCode) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (z<ApiResponse<String>>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getAboutPayManager"), "verifyPayPasswordSMSCode", new Class[]{String.class}, new Object[]{smsCode});
    }
/*------------------------------------------------------数据库模块--------------------------------------------------*/

    public static z<Boolean> disposeMessageList(List<ChatMessage> messages) {
        // The database calls go through getDataBaseManager. messages is declared with the raw
        // List.class, and the result is typed z<Boolean>.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Boolean>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getDataBaseManager"), "disposeMessageList", new Class[]{List.class}, new Object[]{messages});

    }

    /**
     * Takes no arguments. The result is z<Integer>, so the count arrives as a boxed Integer.
     */
    public static z<Integer> getAllUnreadMessageNum() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<Integer>
                ) ReflectUtils.call(ReflectUtils.call(mManager, "getDataBaseManager"), "getAllUnreadMessageNum");

    }

    /**
     * Unlike the other database calls here, this one returns the List directly instead of a z. The
     * reflective call therefore runs on the calling thread before this method returns.
     */
    public static List<RecentSessionItem> getFirstRecentSessionList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (List<RecentSessionItem>)
                ReflectUtils.call(ReflectUtils.call(mManager, "getDataBaseManager"), "getFirstRecentSessionList");
    }

    /**
     * The z-returning counterpart of getFirstRecentSessionList.
     */
    public static z<List<RecentSessionItem>> getRecentSessionList() {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<List<RecentSessionItem>>
                )ReflectUtils.call(ReflectUtils.call(mManager, "getDataBaseManager"), "getRecentSessionList");
    }

    /*-------------------------------------------------------私聊及群聊信息  接收-----------------------------------------------------------------------*/

    public static boolean receiveRedResult(ChatMessage message) {
        // The private-chat handlers from here on go through getXmppChatMessageManager and return a
        // primitive boolean. The (boolean) cast unboxes the reflective result, so a null result
        // throws NullPointerException.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveRedResult", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * Takes a ChatMessage and returns the target's boolean, unboxed by the cast.
     */
    public static boolean receiveHelloReplay(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveHelloReplay", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //群聊被禁
    public static boolean receiveGroupDisable(ChatMessage message) {
        // Forwards the ChatMessage and unboxes the boolean result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupDisable", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * 群聊消息已读
     */
    public static boolean receiveGroupMessageRead(ChatMessage chatMessage, ChatMessage message) {
        // Takes two ChatMessages, and their order in both arrays is chatMessage then message.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }


        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupMessageRead", new Class[]{ChatMessage.class, ChatMessage.class}, new Object[]{chatMessage, message});

    }

    //私聊 消息已读
    public static boolean receivePrivateMessageRead(ChatMessage message) {
        // Forwards one ChatMessage and unboxes the boolean result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receivePrivateMessageRead", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * 对方撤回私聊消息
     */
    public static boolean receiveRecallPivateMessage(ChatMessage message) {
        // Forwards the ChatMessage to receiveRecallPivateMessage and unboxes the result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveRecallPivateMessage", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    //红包被抢完
    public static boolean receiveRedpacketGet(ChatMessage message) {
        // Forwards the ChatMessage and unboxes the boolean result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveRedpacketGet", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //红包被撤回

    public static boolean receiveRedBack(ChatMessage message) {
        // Forwards the ChatMessage to receiveRedBack.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveRedBack", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * Forwards the ChatMessage and unboxes the boolean result.
     */
    public static boolean receiveDynamicNotice(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveDynamicNotice", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * Forwards the ChatMessage and unboxes the boolean result.
     */
    public static boolean receiveAttentionNotice(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveAttentionNotice", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * Takes the message plus a roomJid String, declared as {ChatMessage, String}.
     */
    public static boolean deleteGroupMember(ChatMessage message, String roomJid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "deleteGroupMember", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    /**
     * Same {ChatMessage, String} signature as deleteGroupMember.
     */
    public static boolean verifyGroupMember(ChatMessage message, String roomJid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "verifyGroupMember", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    /**
     * Same {ChatMessage, String} signature, targeting receiveVerifyGroup.
     */
    public static boolean receiveVerifyGroup(ChatMessage message, String roomJid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveVerifyGroup", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    //转让群
    public static boolean receiveTransferGroup(ChatMessage message) {
        // Forwards one ChatMessage to receiveTransferGroup.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveTransferGroup", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //群禁言
    public static boolean receiveGroupShatUp(ChatMessage message) {
        // Forwards one ChatMessage to receiveGroupShatUp.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupShatUp", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //群设置
    public static boolean receiveGroupSet(ChatMessage message) {
        // Forwards one ChatMessage to receiveGroupSet.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupSet", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //上传文件更新群文件
    public static boolean receiveFileGroup(ChatMessage message) {
        // Forwards one ChatMessage to receiveFileGroup.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveFileGroup", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //群被删除
    public static boolean receiveGroupDelete(ChatMessage message) {
        // Forwards one ChatMessage to receiveGroupDelete.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupDelete", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * message and roomJid, in that order.
     */
    public static boolean receiveGroupNicknameChange(ChatMessage message, String roomJid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupNicknameChange", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    //群名称
    public static boolean receiveRoomNameChange(ChatMessage message) {
        // Forwards one ChatMessage to receiveRoomNameChange.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveRoomNameChange", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //成员删除
    public static boolean receiveGroupDeleteMember(ChatMessage message, String roomJid) {
        // message and roomJid, declared as {ChatMessage, String}.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupDeleteMember", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    //新成员加入
    public static boolean receiveGroupNewMember(ChatMessage message, String roomJid) {
        // message and roomJid, declared as {ChatMessage, String}.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupNewMember", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    /**
     * Forwards one ChatMessage and unboxes the boolean result.
     */
    public static boolean receiveGroupNewNotice(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupNewNotice", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //设置群成员禁言
    public static boolean receiveGroupGag(ChatMessage message, String roomJid) {
        // message and roomJid, declared as {ChatMessage, String}.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupGag" , new Class[]{ChatMessage.class,String.class},new Object[]{message, roomJid});

    }

    /**
     * message and roomJid, declared as {ChatMessage, String}.
     */
    public static boolean receiveManagerSet(ChatMessage message, String roomJid) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveManagerSet", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    /**
     * Forwards one ChatMessage to receiveGroupRoleUpdate.
     */
    public static boolean receiveGroupRoleUpdate(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveGroupRoleUpdate", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //添加好友通知
    public static boolean receiveChatFriendForMe(ChatMessage message, String roomJid) {
        // message and roomJid, declared as {ChatMessage, String}.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveChatFriendForMe", new Class[]{ChatMessage.class,String.class}, new Object[]{message,roomJid});

    }

    /**
     * Returns a ChatMessage rather than a boolean. A reference cast lets a null result through
     * unchanged, so callers must allow for null.
     */
    public static ChatMessage receiveNormalMessage(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return (ChatMessage) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveNormalMessage", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    //语音聊天接收信息
    public static boolean receiveChatVoiceMessage(ChatMessage message) {
        // Forwards one ChatMessage and unboxes the boolean result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppChatMessageManager"), "receiveChatVoiceMessage", new Class[]{ChatMessage.class}, new Object[]{message});
    }


    //--------------------------------------------私聊 end----------------------------------------------------------------------

    //全员警告
    public static boolean receiveGroupWarn(ChatMessage message, String friendUserId, String from) {
        // The group handlers from here on go through getXmppMulChatMessageManager instead. This
        // one sends the message plus friendUserId and from, three entries in each array.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupWarn", new Class[]{ChatMessage.class,String.class,String.class}, new Object[]{message,friendUserId,from});
    }

    /**
     * Same three-part signature as receiveGroupWarn.
     */
    public static boolean receiveGroupMessageBack(ChatMessage message, String friendUserId, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }

        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMessageBack", new Class[]{ChatMessage.class,String.class,String.class}, new Object[]{message,friendUserId,from});
    }

    /**
     * message and from, declared as {ChatMessage, String}.
     */
    public static boolean receiveGroupState(ChatMessage message, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupState", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});

    }

    /**
     * Forwards one ChatMessage to receiveFileState.
     */
    public static boolean receiveFileState(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveFileState", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    //消息是否同意通过
    public static boolean receiveGroupVerify(ChatMessage message) {
        // Forwards one ChatMessage and unboxes the boolean result.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupVerify", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * message and from, declared as {ChatMessage, String}.
     */
    public static boolean receiveGroupTransfer(ChatMessage message, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupTransfer", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});
    }

    //禁言
    public static boolean receiveGroupAllShatUp(ChatMessage message) {
        // Forwards one ChatMessage to receiveGroupAllShatUp.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupAllShatUp", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * Forwards one ChatMessage to receiveGroupMulSet.
     */
    public static boolean receiveGroupMulSet(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulSet", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * 我在群里的名字改变了
     */
    public static boolean receiveGroupNickname(ChatMessage message, String from) {
        // message and from, declared as {ChatMessage, String}.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupNickname", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});
    }

    //群名称
    public static boolean receiveGroupRoomName(ChatMessage message) {
        // Forwards one ChatMessage to receiveGroupRoomName.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupRoomName", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * Forwards one ChatMessage to receiveGroupMulDelete.
     */
    public static boolean receiveGroupMulDelete(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulDelete", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * message and from, declared as {ChatMessage, String}.
     */
    public static boolean receiveGroupMemberDelete(ChatMessage message, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMemberDelete", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});
    }

    /**
     * Forwards one ChatMessage to receiveGroupMulNewNotice.
     */
    public static boolean receiveGroupMulNewNotice(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulNewNotice", new Class[]{ChatMessage.class}, new Object[]{message});
    }

    /**
     * Forwards one ChatMessage to receiveGroupMulGag.
     */
    public static boolean receiveGroupMulGag(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulGag", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * message and from, declared as {ChatMessage, String}.
     */
    public static boolean receiveGroupMulNewMember(ChatMessage message, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulNewMember", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});

    }

    /**
     * Forwards one ChatMessage to receiveGroupMulRoleUpdate.
     */
    public static boolean receiveGroupMulRoleUpdate(ChatMessage message) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupMulRoleUpdate", new Class[]{ChatMessage.class}, new Object[]{message});

    }

    /**
     * message and from, declared as {ChatMessage, String}.
     */
    public static boolean receiveGroupManagerSet(ChatMessage message, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return  (boolean) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupManagerSet", new Class[]{ChatMessage.class,String.class}, new Object[]{message,from});
    }

    /**
     * The group counterpart of receiveNormalMessage. It returns a ChatMessage, so a null result
     * passes through the reference cast.
     */
    public static ChatMessage receiveGroupNormalMessage(ChatMessage message, String friendUserId, String from) {
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (ChatMessage) ReflectUtils.call(ReflectUtils.call(mManager, "getXmppMulChatMessageManager"), "receiveGroupNormalMessage", new Class[]{ChatMessage.class,String.class,String.class}, new Object[]{message,friendUserId,from});

    }

    /*--------------------------------------------------im模块--------------------------------------------------*/

    /**
     * 压缩图片
     */
    public static z<File> compressPhoto(File sourceFile) {
        // Goes through mManager's own getChatManager getter, not the static getChatManager of this
        // class. The source File is declared as File.class.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<File>) ReflectUtils.call(ReflectUtils.call(mManager, "getChatManager"), "compressPhoto" , new Class[]{File.class}, new Object[]{sourceFile});
    }

    /**
     * 压缩多张图片
     */
    public static z<File> compressMulPhoto(List<String> imagePathList) {
        // Takes path Strings through the raw List.class. The result is typed z<File>, the same as
        // compressPhoto.
        if (null == mManager) {
            throw new RuntimeException("Please login()" + " before the call init(Application application) ...");
        }
        return (z<File>) ReflectUtils.call(ReflectUtils.call(mManager, "getChatManager"), "compressMulPhoto", new Class[]{List.class}, new Object[]{imagePathList});

    }
}
