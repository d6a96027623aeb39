package com.evrinia.yueliao.module_base.base.manager;
import android.text.TextUtils;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.collection.CollectiionBean;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatBgBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.JsBackDataBean;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Static request helpers. Each method builds its parameter map and issues the HttpUtil call inside
 * a lambda, so no request is sent until that lambda runs. Each HttpUtil callback result is then
 * passed back through the emitter.
 */
public class BaseHttpManager {

    /**
     * These callbacks are handed unchanged to loadGame by LoadGame, LoadShareGame and
     * LoadChatGame.
     */
    public interface LoadGameListener {
        void onLoadCompleted(String p0, String p1);

        void onLoadEnd();

        void onLoadError(Throwable p0);

        void onLoadProgress(int p0);

        void onLoadStart();
    }

    /**
     * 获取 IM 聊天记录
     *
     * @param receiver  对方id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageSize  每页数量
     */
   public static z<ArrayResult<ChatRecordBean>> getChatMessage(final String receiver, final long startTime, final long endTime,
                                                                 final int pageSize) {
       // The lambda body, not getChatMessage itself, builds the map and sends the request. The
       // access token is therefore read when the lambda runs, not when this method is called.
       return z.a((ac<ArrayResult<ChatRecordBean>>) emitter -> {
            LogUtil.i("开始网络请求：getChatMessage()");
            Map<String, String> params = new HashMap<>();
            // Every request in this class carries access_token from the current self status.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("receiver", receiver);
            // Times and page size go out as decimal strings. For example, startTime 1700000000000
            // becomes "1700000000000" and pageSize 20 becomes "20".
            params.put("startTime", String.valueOf(startTime));
            params.put("endTime", String.valueOf(endTime));
            params.put("pageSize", String.valueOf(pageSize));

            HttpUtil.get().url(CoreManager.getConfig().GET_CHAT_MSG)
                    .params(params)
                    .build()
                    .execute(new ListCallback<ChatRecordBean>(ChatRecordBean.class) {
                        @Override
                        public void onResponse(ArrayResult<ChatRecordBean> result) {
                            // The result is handed to the emitter before E_ is called. E_ is
                            // reached only on this success path.
                            emitter.a(result);
                            emitter.E_();
                        }

                        // A failure never reaches E_. The Exception itself is never handed to the
                        // emitter; every onError in this class wraps it in a new Throwable.
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 获取 IM 群聊天记录
     *
     * @param roomId    群组Id
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param pageSize  每页数量
     */
    public static z<ArrayResult<ChatRecordBean>> getMucChatMessage(final String roomId, final long startTime, final long endTime,
                                                                    final int pageSize) {
        // Same flow as getChatMessage, but keyed by roomId instead of receiver and sent to
        // GET_CHAT_MSG_MUC.
        return z.a((ac<ArrayResult<ChatRecordBean>>) emitter -> {
            LogUtil.i("开始网络请求：getMucChatMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("startTime", String.valueOf(startTime));
            params.put("endTime", String.valueOf(endTime));
            params.put("pageSize", String.valueOf(pageSize));
            HttpUtil.get().url(CoreManager.getConfig().GET_CHAT_MSG_MUC)
                    .params(params)
                    .build()
                    .execute(new ListCallback<ChatRecordBean>(ChatRecordBean.class) {
                        @Override
                        public void onResponse(ArrayResult<ChatRecordBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable());
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 删除聊天记录
     *
     * @param messageId  消息id
     * @param roomJid    群组jid，可为空
     * @param type       类型
     * @param deleteFlag 删除标记
     */
    public static z<ObjectResult<Void>> deleteChatMessage(final String messageId, final String roomJid, final String type,
                                                           final String deleteFlag) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteChatMessage()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("messageId", messageId);
            // When roomJid is null or empty it is left out of the map entirely rather than sent as
            // an empty value. A non-empty roomJid adds the group id to the request.
            if (!TextUtils.isEmpty(roomJid)) {
                params.put("roomJid", roomJid);
            }
            params.put("type", type);
            params.put("delete", deleteFlag);
            HttpUtil.get().url(CoreManager.getConfig().USER_DEL_CHATMESSAGE)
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
                            // Only e.getMessage() survives into the new Throwable, so its type and
                            // stack trace are lost. A null message produces a Throwable whose
                            // message is null.
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 获取聊天背景列表
     */
    public static z<ArrayResult<ChatBgBean>> getChatBackGroundList() {
        return z.a((ac<ArrayResult<ChatBgBean>>) emitter -> {
            LogUtil.i("开始网络请求：getChatBackGroundList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().CHAT_BACKGROUND_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<ChatBgBean>(ChatBgBean.class) {
                        @Override
                        public void onResponse(ArrayResult<ChatBgBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 聊天背景下载/使用 回调
     */
    public static z<ObjectResult<Void>> loadBackgroupCallBack(final String id) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：loadBackgroupCallBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("id", id);
            // numbserUsers is always sent as "1", whatever id is passed.
            params.put("numbserUsers", "1");
            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).CHAT_BACKGROUND_LIST_DOWNLOAD_CALLBACK)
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
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 设置阅后即焚状态
     *
     * @param friendId            好友id
     * @param isReadDestroy       阅后即焚状态
     * @param readDestroyInterval 阅后即焚的时间间隔
     */
    public static z<ObjectResult<Void>> setReadFire(final String friendId, final String isReadDestroy, final String readDestroyInterval) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setReadFire()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // friendId goes out under the key toUserId. isReadDestroy and readDestroyInterval are
            // forwarded as the given strings, with no range or format check.
            params.put("toUserId", friendId);
            params.put("isReadDestroy", isReadDestroy);
            params.put("readDestroyInterval", readDestroyInterval);
            HttpUtil.get().url(CoreManager.getConfig().SETING_READ_FIRE)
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
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 设置截屏通知开启关闭
     *
     * @param friendId         好友id
     * @param screenShotNotice 截屏通知状态
     */
    public static z<ObjectResult<Void>> switchScreenShotNotice(final String friendId, final String screenShotNotice) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：switchScreenShotNotice()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("screenShotNotice", screenShotNotice);
            HttpUtil.get().url(CoreManager.getConfig().SCREEN_SHOT_NOTICE)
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
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * 设置聊天记录保留时间
     *
     * @param friendId          好友id
     * @param chatRecordTimeOut 保留时间
     */
    public static z<ObjectResult<Void>> setChatRecordTimeOut(final String friendId, final String chatRecordTimeOut) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setChatRecordTimeOut()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("chatRecordTimeOut", chatRecordTimeOut);
            // The retention time is sent to FRIENDS_UPDATE, with only toUserId and
            // chatRecordTimeOut besides the token.
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_UPDATE)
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
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 设置离线免打扰
     *
     * @param friendId         好友id
     * @param offlineNoPushMsg 免打扰状态
     */
    public static z<ObjectResult<Void>> setDisturbStatus(final String friendId, final String offlineNoPushMsg) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setDisturbStatus()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // Besides toUserId, this request also names the current user under userId. That value
            // is read from CoreManager.getSelf when the lambda runs.
            params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
            params.put("toUserId", friendId);
            params.put("offlineNoPushMsg", offlineNoPushMsg);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_NOPULL_MSG)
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
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 用户举报
     *
     * @param friendId 被举报用户id
     * @param reason   举报原因
     */
    public static z<ObjectResult<Void>> reportUser(final String friendId, final String reason) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：reportUser()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("reason", reason);
            // This uses the same USER_REPORT URL as submitReportUser, but carries only toUserId
            // and reason.
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).USER_REPORT)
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
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 提交举报，"null" 字符串的字段不上传
     */
    public static z<ObjectResult<Void>> submitReportUser(final String reportValue, final String imgs, final JsBackDataBean jsBackDataBean) {
        // jsBackDataBean must not be null, because its getters are called without a check.
        // reportValue goes out under the key reportval, and imgs is added only when it is
        // non-empty.
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：reportUser()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("reportval", reportValue);
            if(!TextUtils.isEmpty(imgs)){
                params.put("imgs",imgs);
            }
            // reason and reasons follow a stricter rule than the fields below: they are sent only
            // when non-empty and not the literal text "null".
            if(!TextUtils.isEmpty(jsBackDataBean.getReason())&&!TextUtils.equals(jsBackDataBean.getReason(),"null")){
                params.put("reason",TextUtils.isEmpty(jsBackDataBean.getReason())?"":jsBackDataBean.getReason());
            }

            if(!TextUtils.isEmpty(jsBackDataBean.getReasons())&&!TextUtils.equals(jsBackDataBean.getReasons(),"null")){
                params.put("reasons",TextUtils.isEmpty(jsBackDataBean.getReasons())?"":jsBackDataBean.getReasons());
            }
            // The remaining fields are dropped only when they hold the literal text "null"; a null
            // or empty value is still sent, as "". For example, a getRoomId() of null sends
            // roomId="", while "null" leaves roomId out of the request.
            if(!TextUtils.equals(jsBackDataBean.getToUserId(),"null")){
                params.put("toUserId",TextUtils.isEmpty(jsBackDataBean.getToUserId())?"":jsBackDataBean.getToUserId());
            }
            if(!TextUtils.equals(jsBackDataBean.getWhoUserId(),"null")){
                params.put("whoUserId",TextUtils.isEmpty(jsBackDataBean.getWhoUserId())?"":jsBackDataBean.getWhoUserId());
            }
            if(!TextUtils.equals(jsBackDataBean.getWebUrl(),"null")){
                params.put("webUrl",TextUtils.isEmpty(jsBackDataBean.getWebUrl())?"":jsBackDataBean.getWebUrl());
            }
            if(!TextUtils.equals(jsBackDataBean.getRoomId(),"null")){
                params.put("roomId",TextUtils.isEmpty(jsBackDataBean.getRoomId())?"":jsBackDataBean.getRoomId());
            }
            if(!TextUtils.equals(jsBackDataBean.getMsgId(),"null")){
                params.put("msgId",TextUtils.isEmpty(jsBackDataBean.getMsgId())?"":jsBackDataBean.getMsgId());
            }
            if(!TextUtils.equals(jsBackDataBean.getReportType(),"null")){
                params.put("reportType",TextUtils.isEmpty(jsBackDataBean.getReportType())?"":jsBackDataBean.getReportType());
            }


            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).USER_REPORT)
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
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * Requests one page of the current user's collection list. pageIndex and pageSize are Integer,
     * so String.valueOf uses its Object overload: a null page index is sent as the text "null"
     * rather than throwing, and 2 is sent as "2".
     */
    public static z<ArrayResult<CollectionEveryBean>> getMyCollectionList(final Integer pageIndex, final Integer pageSize) {
        return z.a((ac<ArrayResult<CollectionEveryBean>>) emitter -> {
            LogUtil.i("开始网络请求：getMyCollectionList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            params.put("pageSize", String.valueOf(pageSize));
            params.put("pageIndex", String.valueOf(pageIndex));
            HttpUtil.get().url(CoreManager.getConfig().Collection_LIST_OTHER)
                    .params(params)
                    .build()
                    .execute(new ListCallback<CollectionEveryBean>(CollectionEveryBean.class) {
                        @Override
                        public void onResponse(ArrayResult<CollectionEveryBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }

    /**
     * Requests the current user's collection list from Collection_LIST. No paging parameters are
     * sent, unlike getMyCollectionList.
     */
    public static z<ArrayResult<CollectiionBean>> getEmojiList() {
        return z.a((ac<ArrayResult<CollectiionBean>>) emitter -> {
            LogUtil.i("开始网络请求：getEmojiList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).Collection_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<CollectiionBean>(CollectiionBean.class) {
                        @Override
                        public void onResponse(ArrayResult<CollectiionBean> result) {
                            emitter.a(result);
                            emitter.E_();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.a(new Throwable(e.getMessage()));
                        }
                    });
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * data is sent under the key emoji to Collection_ADD.
     */
    public static z<ObjectResult<Void>> addCollection(final String data) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：addCollection()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("emoji", data);
            HttpUtil.get().url(CoreManager.getConfig().Collection_ADD)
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
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * Removes a collected message, identified only by messageId, through MSG_COLLECT_DELETE.
     */
    public static z<ObjectResult<Void>> cancelCollection(final String messageId) {
        return z.a((ac<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：cancelCollection()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("messageId", messageId);
            HttpUtil.get().url(CoreManager.getConfig().MSG_COLLECT_DELETE)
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
        }).c(b_2.b())
                .a(a_2.a());
    }


    /**
     * 加载游戏，不带分享链接
     */
    public static void LoadGame(String gameId, String gameName, String gameTitle, String gameDesc, String gameImage, LoadGameListener listener) {
        // Passes an empty share URL and true for the flag. LoadShareGame differs only in passing
        // its own shareUrl.
        loadGame(gameId, gameName, "", gameTitle, gameDesc, gameImage, true, listener);
    }

    /**
     * 加载游戏，带分享链接
     */
    public static void LoadShareGame(String gameId, String gameName, String shareUrl, String gameTitle, String gameDesc, String gameImage,
            LoadGameListener listener) {
        // Uses the same flag as LoadGame; only the share URL changes.
        loadGame(gameId, gameName, shareUrl, gameTitle, gameDesc, gameImage, true, listener);
    }

    /**
     * 从聊天中加载游戏
     */
    public static void LoadChatGame(String gameId, String gameName, String gameTitle, String gameDesc, String gameImage, LoadGameListener listener) {
        // The only entry point that passes false. Everything else matches LoadGame.
        loadGame(gameId, gameName, "", gameTitle, gameDesc, gameImage, false, listener);
    }
}
