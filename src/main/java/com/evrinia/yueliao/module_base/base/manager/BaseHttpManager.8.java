package com.evrinia.yueliao.module_base.base.manager;
import android.text.TextUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.ContentListBean;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.JsonCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import io.reactivex.ac;
import io.reactivex.ad;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Static request helpers. Each method builds a fresh parameter map, sends one request through
 * HttpUtil and forwards the callback outcome to the emitter: a response through emitter.a followed
 * by E_, a failure through emitter.a with a Throwable. Nothing is cached or retried here.
 */
public class BaseHttpManager {

    public static void loadAppConfig(){}

    public static void deleteAccount(User user){}

    /**
     * Callbacks for one load, reporting progress as a percent and finishing with either a file
     * path plus its md5 or a throwable.
     */
    public interface LoadGameListener {

        /**
         * 开始请求
         */
        void onLoadStart();

        /**
         * 请求进度
         *
         * @param percent 进度
         */
        void onLoadProgress(int percent);

        void onLoadEnd();

        /**
         * 请求成功
         */
        void onLoadCompleted(String filePath, String md5);

        /**
         * 请求异常
         */
        void onLoadError(Throwable throwable);
    }

    public static void switchLoginByPassword(String phone, String password){
    }


    /**
     * Oppo push
     * 上传 PushRegId
     */
    public static z<ObjectResult<Void>> uploadOppoPushRegId(final String pushId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：uploadOppoPushRegId()");
                Map<String, String> params = new HashMap<>();
                // The key for the push id differs per channel: pushId for Oppo and Meizu, regId
                // for JPush, token for FCM. Renaming one changes the request that is sent.
                params.put("pushId", pushId);
                // The push uploads read the token through requireSelfStatus, while the friend and
                // game calls read it through getSelfStatus.
                params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
                // deviceId is a fixed string per method, "6" here and "4" in the Meizu and JPush
                // uploads; it is not read from the device. The FCM upload sends no deviceId at
                // all.
                params.put("deviceId", "6");
                HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configOp)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                // The result goes to emitter.a as received, without checking any
                                // status field inside ObjectResult, so callers decide whether the
                                // server accepted the request. In every onResponse here, emitter.a
                                // is called before E_.
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // Only e.getMessage() is carried into a new Throwable, so the
                                // original exception type, cause and stack trace are lost
                                // downstream, and the message may be null. Every onError in this
                                // class builds its error the same way.
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * Meizu push
     * 上传 PushRegId
     */
    public static z<ObjectResult<Void>> uploadMeizuPushRegId(final String pushId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：uploadMeizuPushRegId()");
                Map<String, String> params = new HashMap<>();
                params.put("pushId", pushId);
                params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("deviceId", "4");
                HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configMz)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 上传 regId 给后台
     */
    public static z<ObjectResult<Void>> uploadJPushRegId(final String regId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：uploadJPushRegId()");
                Map<String, String> params = new HashMap<>();
                params.put("regId", regId);
                params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("deviceId", "4");
                HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configJg)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 上传 FCM token 给后台
     */
    public static z<ObjectResult<Void>> uploadFCMPushRegId(final String token) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：uploadJPushRegId()");
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
                HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configFcm)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 移出黑名单
     */
    public static z<ObjectResult<Void>> removeBlacklist(final String toUserId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：removeBlacklist()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                // Blacklist removal is sent as GET, with only the token and the target user id.
                HttpUtil.get().url(CoreManager.getConfig().FRIENDS_BLACKLIST_DELETE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        })
                .c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 添加好友
     *
     * @param toUserId       用户ID
     * @param fromAddType    添加来源
     * @param roomId         房间Id
     * @param roomName       房间名字
     * @param fromAddTypeNew 新添加来源
     * @param messageId      消息id
     */
    public static z<ObjectResult<Void>> addFriend(final String toUserId, final String fromAddType, final String roomId
            , final String roomName, final String fromAddTypeNew, final String messageId, final int addFriendStatus
            , final int isAgree, final Long sendTime) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：addFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                params.put("fromAddType", fromAddType);
                // sendTime is a boxed Long. When it is null the key is left out entirely;
                // otherwise it is sent as its decimal string, e.g. 12345L becomes "12345".
                if (sendTime != null) {
                    params.put("sendTime", sendTime + "");
                }
                // A null or empty roomId is replaced by "", so the roomId key is always present.
                // The same holds for roomName below.
                if (TextUtils.isEmpty(roomId)) {
                    params.put("roomId", "");
                } else {
                    params.put("roomId", roomId);
                }
                if (TextUtils.isEmpty(roomName)) {
                    params.put("roomName", "");
                } else {
                    params.put("roomName", roomName);
                }
                // fromAddTypeNew and messageId, like toUserId and fromAddType above, are put in
                // unchecked and may be null.
                params.put("fromAddTypeNew", fromAddTypeNew);
                params.put("messageId", messageId);
                // The two int flags are sent as decimal strings, e.g. 1 becomes "1".
                params.put("addFriendStatus", String.valueOf(addFriendStatus));
                params.put("isAgree", String.valueOf(isAgree));
                HttpUtil.get().url(CoreManager.getConfig().FRIENDS_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 拒绝好友
     */
    public static z<ObjectResult<Void>> denyFriend(final String toUserId, final int addFriendStatus) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：denyFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                params.put("addFriendStatus", String.valueOf(addFriendStatus));
                // sendTime is read from the clock when this body runs, in milliseconds since the
                // epoch, rather than passed in by the caller as in addFriend and battleMatching.
                // This call uses POST, while addFriend and deleteFriend use GET.
                params.put("sendTime", String.valueOf(System.currentTimeMillis()));
                HttpUtil.post().url(CoreManager.getConfig().FRIENDS_DENY)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 删除好友
     */
    public static z<ObjectResult<Void>> deleteFriend(final String toUserId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                // The URL is logged before the request is made. Most other calls log only their
                // method name.
                LogUtil.i("开始网络请求：deleteFriend()====url:" + CoreManager.getConfig().FRIENDS_DELETE);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                HttpUtil.get().url(CoreManager.getConfig().FRIENDS_DELETE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 开始匹配
     */
    public static z<ObjectResult<Void>> battleMatching(final String gameId, final long sendTime) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：battleMatching====url:" + CoreManager.getConfig().GAME_BATTLE_MATCHING);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("gameId", gameId);
                // sendTime is a primitive long here, so the key is always sent. In addFriend, a
                // null Long leaves it out.
                params.put("sendTime", sendTime + "");
                HttpUtil.post().url(CoreManager.getConfig().GAME_BATTLE_MATCHING)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 取消匹配
     */
    public static z<ObjectResult<Void>> cancelBattleMatching(final String gameId) {
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：cancelBattleMatching====url:" + CoreManager.getConfig().GAME_CANCEL_BATTLE_MATCHING);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("gameId", gameId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_CANCEL_BATTLE_MATCHING)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 游戏拒绝加入
     */
    public static z<ObjectResult<Void>> gameRefuse(final String gameId, final String messageId, final String toUserId) {
        // gameRefuse and gameRefuseJoin post the same five keys to the same
        // GAME_INVITE_REFUSE_JOIN URL. This one parses the reply into ObjectResult<Void> through
        // BaseCallback, while gameRefuseJoin hands back the raw response string through
        // JsonCallback, so pick by the reply shape the caller needs.
        return z.a(new ac<ObjectResult<Void>>() {
            @Override
            public void a(ad<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameRefuseJoin()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                // The game calls send userId from CoreManager.getUserID alongside access_token,
                // whereas the friend calls send only the token.
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("messageId", messageId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_REFUSE_JOIN)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }
    /**
     * 游戏同意加入
     */
    public static z<ObjectResult<ChatMessage>> gameAgreeJoin(final String gameId, final String messageId, final String toUserId) {
        // Unlike gameJoin, this posts to GAME_AGREE_JOIN rather than GAME_INVITE_AGREE_JOIN and
        // parses the reply into ObjectResult<ChatMessage>. The two carry the same keys but are not
        // interchangeable.
        return z.a(new ac<ObjectResult<ChatMessage>>() {
            @Override
            public void a(ad<ObjectResult<ChatMessage>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameAgreeJoin()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("messageId", messageId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_AGREE_JOIN)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<ChatMessage>(ChatMessage.class) {


                            @Override
                            public void onResponse(ObjectResult<ChatMessage> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }
    /**
     * 游戏邀请
     */
    public static z<String> gameInvite(final String gameId, final String toUserId) {
        return z.a(new ac<String>() {
            @Override
            public void a(ad<String> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameInvite()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("toUserId", toUserId);
                // The reply is delivered as the raw response string through JsonCallback, with no
                // ObjectResult parsing, so callers parse it themselves. gameJoin, gameRefuseJoin
                // and gameCancel do the same.
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_JOIN)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {

                            @Override
                            public void onResponse(String response) {
                                emitter.a(response);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }
    /**
     * 游戏同意加入
     */
    public static z<String> gameJoin(final String gameId, final String messageId, final String toUserId) {
        return z.a(new ac<String>() {
            @Override
            public void a(ad<String> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameJoin()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("messageId", messageId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_AGREE_JOIN)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(String response) {
                                emitter.a(response);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 游戏拒绝加入
     */
    public static z<String> gameRefuseJoin(final String gameId, final String messageId, final String toUserId) {
        return z.a(new ac<String>() {
            @Override
            public void a(ad<String> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameRefuseJoin()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("messageId", messageId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_REFUSE_JOIN)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(String response) {
                                emitter.a(response);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 游戏取消
     */
    public static z<String> gameCancel(final String gameId, final String messageId, final String toUserId) {
        return z.a(new ac<String>() {
            @Override
            public void a(ad<String> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameCancel()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("messageId", messageId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_CANCEL)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onResponse(String response) {
                                emitter.a(response);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 游戏聊天内容列表
     */
    public static z<ArrayResult<ContentListBean>> gameContentList() {
        return z.a(new ac<ArrayResult<ContentListBean>>() {
            @Override
            public void a(ad<ArrayResult<ContentListBean>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameCancel()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                // Only page 1 with limit 200 is requested, and nothing here fetches later pages.
                // The list the caller gets is whatever that one page holds.
                params.put("page", "1");
                params.put("limit", "200");
                HttpUtil.post().url(CoreManager.getConfig().GAME_CHAT_CONTENT_LIST)
                        .params(params)
                        .build()
                        .execute(new ListCallback<ContentListBean>(ContentListBean.class) {
                            @Override
                            public void onResponse(ArrayResult<ContentListBean> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        })
                .c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 注册一个游客
     *
     */
    public static z<ObjectResult<LoginRegisterResult>> userRegisterTourist() {
        return z.a(new ac<ObjectResult<LoginRegisterResult>>() {
            @Override
            public void a(ad<ObjectResult<LoginRegisterResult>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameCancel()");
                Map<String, String> params = new HashMap<>();
                // This request reads no self status from CoreManager and sends no userId. The
                // token is a fixed app-level value set right here, alongside the device fields
                // below.
                String APP_AUTH1 = "YOUR_APP_ACCESS_TOKEN";
                params.put("access_token", APP_AUTH1);
                // The version code is sent as a decimal string, e.g. 42 becomes "42".
                params.put("apiVersion", DeviceInfoUtil.getVersionCode(ModuleBase.getContext()) + "");
                params.put("model", DeviceInfoUtil.getModel());
                params.put("osVersion", DeviceInfoUtil.getOsVersion());
                params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
                // lat,lng
                double latitude = ModuleBase.getBdLocationHelper().getLatitude();
                double longitude = ModuleBase.getBdLocationHelper().getLongitude();
                String address = ModuleBase.getBdLocationHelper().getAddress();
                // Exactly 0 is treated as no location and the key is left out. Latitude and
                // longitude are checked separately, so one can be sent without the other, and a
                // real coordinate of 0.0 is dropped as well.
                if (latitude != 0) {
                    params.put("latitude", String.valueOf(latitude));
                }
                if (longitude != 0) {
                    params.put("longitude", String.valueOf(longitude));
                }
                // The location key is sent only for a non-empty address; both null and "" skip it.
                if (!TextUtils.isEmpty(address)) {
                    params.put("location", address);
                }
                HttpUtil.post().url(CoreManager.getConfig().USER_REGISTER_TOURIST)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                            @Override
                            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                                emitter.a(result);
                                emitter.E_();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.a(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).c(b_2.b())
                .a(a_2.a());
    }

}
