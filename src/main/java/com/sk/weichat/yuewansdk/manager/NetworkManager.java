/*
 * Wraps the app's HTTP API: each method packs its arguments, the stored access token and any
 * device or location data into parameters, sends one GET, POST or multipart request, and hands the
 * result back through the z it returns. The request is built inside a lambda that is given an
 * emitter, so tokens, the login user and endpoint URLs are read when that lambda runs, not when
 * the method is called. Success callbacks pass the parsed response to emitter.onNext, in some
 * methods only when the body or data is non-empty. Failure callbacks pass the error's throwable to
 * emitter.onError, and no callback here calls onComplete. Endpoints come from the LoginUserHelper
 * URL sets, or from ServerConfig for the configuration call.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sk.thridsdk.http.client.request.ApiRequest;
import com.sk.thridsdk.http.client.request.result.ApiResponse;
import com.sk.thridsdk.http.client.request.result.ApiResult;
import com.sk.weichat.ErrorLogger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.ServerConfig;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.ApplyInfoBean;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.ChatBgBean;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.Contact;
import com.sk.weichat.bean.GameFightBean;
import com.sk.weichat.bean.InviteInfoBean;
import com.sk.weichat.bean.JsBackDataBean;
import com.sk.weichat.bean.Label;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.NewContactsBean;
import com.sk.weichat.bean.OpenGroupInfoBean;
import com.sk.weichat.bean.PrivacySetting;
import com.sk.weichat.bean.SMSCheckCodeBean;
import com.sk.weichat.bean.SearchUserAndRoomBean;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserOauthBean;
import com.sk.weichat.bean.VersionInfo;
import com.sk.weichat.bean.circle.DynamicCommentBean;
import com.sk.weichat.bean.collection.Collectiion;
import com.sk.weichat.bean.collection.CollectionEvery;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.ChatRecord;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.bean.message.MucRoomMember;
import com.sk.weichat.okhttp.HttpClient;
import com.sk.weichat.okhttp.request.RequestParams;
import com.sk.weichat.ui.account.RegisterActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.game.Game;
import com.sk.weichat.ui.game.GameDataResult;
import com.sk.weichat.ui.game.GameVerifyResult;
import com.sk.weichat.ui.mucfile.bean.MucFileBean;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.Constants;
import com.sk.weichat.util.EncryptUtils;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.NetworkUtils;
import com.sk.weichat.util.PreferenceHelper;

import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * Holds only a log tag and a context, and no method reads state that another method writes, so
 * calls need no set order. Methods that read the access token, the login user or the current user
 * rely on LoginUserHelper already holding that data when their lambda runs. Every request method
 * is private, and each builds its own parameter map, so two calls never share parameters.
 */
public class NetworkManager {

    /**
     * Tag passed to LogUtils.info as the first line of each request lambda. The text after the
     * colon in each log call is written by hand for that method, so log lines are searched by that
     * text, not by this tag alone.
     */
    private final String TAG = "NetworkManager";
    /**
     * Context used for LoginUserHelper, NetworkUtils and AppUtils lookups. Several methods pass
     * MyApplication.getContext() or MyApplication.getInstance() to those helpers instead, so their
     * lookups do not go through this field.
     */
    private Context mContext;

    /**
     * Stores the context as given. Nothing else is set up, so a NetworkManager can be used as soon
     * as it is built.
     */
    public NetworkManager(Context context) {
        this.mContext = context;
    }


    /**
     * 获取所有的配置
     */
    private z<ApiResponse<ConfigBean>> getConfig() {
        // Takes its URL from ServerConfig rather than from the LoginUserHelper URL sets, and the
        // parameter map stays empty. This call therefore sends no access token and does not depend
        // on a logged-in user, unlike almost every other request in this class.
        return z.a((ac<ApiResponse<ConfigBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadGameData()");
            final String path = ServerConfig.getConfigUrl(mContext);
            HashMap<String, String> params = new HashMap<>();
            // The address is handed to ErrorLogger under the key configUrl before the request is
            // queued, so it is recorded whether the request then succeeds or fails.
            ErrorLogger.record("configUrl", path);
            ApiRequest.get()
                    .url(path)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<ConfigBean>(ConfigBean.class) {
                        // A response whose data field is null reaches neither onNext nor onError.
                        // A subscriber waiting on this z gets no signal at all for that case, so
                        // any timeout or fallback has to live on the caller's side.
                        @Override
                        public void onSuccess(ApiResponse<ConfigBean> response) {
                            if (response.data != null) {
                                emitter.onNext(response);
                            }
                        }

                        // Only the throwable inside the ApiError is forwarded. Any other detail
                        // the ApiError carries is dropped at this point, so the subscriber sees a
                        // plain Throwable.
                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 游戏接口
     */
    private z<ApiResponse<GameDataResult>> loadGameData(int p, int pageSize, String gameId) {
        // Page index and size are converted with String.valueOf before they go into the map. For
        // example, p = 2 with pageSize = 20 goes out as pageIndex=2 and pageSize=20. gameId is put
        // exactly as given and is not checked for empty or null.
        return z.a((ac<ApiResponse<GameDataResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadGameData()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("pageIndex", String.valueOf(p));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("gameId", gameId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().gameDataUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<GameDataResult>(GameDataResult.class) {
                        // As in getConfig, a null data field is swallowed: the request then ends
                        // with no value and no error reaching the subscriber.
                        @Override
                        public void onSuccess(ApiResponse<GameDataResult> response) {
                            if (response.data != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Fetches the list of games offered inside chat, sending only the access token. A list handler
     * is used here, so the result is an ApiResult of Game rather than the single-object
     * ApiResponse returned by loadGameData.
     */
    private z<ApiResult<Game>> loadChatGameList() {
        return z.a((ac<ApiResult<Game>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadChatGameList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().chatGameListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<Game>(Game.class) {
                        // An ApiResult whose data is null is dropped without a signal. An empty
                        // but non-null list still reaches onNext.
                        @Override
                        public void onSuccess(ApiResult<Game> response) {
                            if (response.data != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Requests a URL supplied by the caller rather than a fixed endpoint, adding the stored access
     * token and the login user id. The raw response body is emitted as a String, so any parsing is
     * left to the subscriber.
     */
    private z<String> loadGameRoom(String url) {
        return z.a((ac<String>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadGameRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUserId(mContext));
            ApiRequest.get()
                    .url(url)
                    .params(params)
                    .build()
                    .enqueue(new StringResponseHandler() {
                        // TextUtils.isEmpty treats both null and "" as empty, so either case is
                        // dropped without reaching onNext or onError.
                        @Override
                        public void onSuccess(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    private z<ApiResponse<DynamicCommentBean>> getDynamicComment(String id) {
        // Posts the commentId parameter with the access token to dynamicCommentUrl. The result is
        // parsed into a DynamicCommentBean and emitted only when its data is non-null.
        return z.a((ac<ApiResponse<DynamicCommentBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadGameInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("commentId", id);
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().dynamicCommentUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<DynamicCommentBean>(DynamicCommentBean.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<DynamicCommentBean> response) {
                            if (response.data != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Reports the winner and loser of a game by user id. The response is typed Void and is emitted
     * without a data check, unlike the game queries above, so the subscriber always gets the
     * envelope on success.
     */
    private z<ApiResponse<Void>> uploadGameInfo(String gameId, String winUserId, String loserUserId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadGameInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("gameId", gameId);
            params.put("winUserId", winUserId);
            params.put("loserUserId", loserUserId);
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().uploadGameInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 验证游戏
     */
    private z<ApiResponse<GameVerifyResult>> getGameVerify(String gameId, String version) {
        // Sends the game id and version string with the access token. The verification result is
        // parsed into GameVerifyResult and, as with loadGameData, is emitted only when data is
        // non-null.
        return z.a((ac<ApiResponse<GameVerifyResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getGameVerify()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("gameId", gameId);
            params.put("version", version);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().gameVerifyUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<GameVerifyResult>(GameVerifyResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<GameVerifyResult> response) {
                            if (response.data != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * The argument uuId is sent under the key appId and uri under the key link, with the access
     * token. The response is passed on whether or not its data is present, so the subscriber must
     * check data itself.
     */
    private z<ApiResponse<String>> verifyGameUrlAuth(String uuId, String uri) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkWebUrlSafety()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("appId", uuId);
            params.put("link", uri);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().gameUrlAuthUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Sends only the access token. It checks getData() rather than reading the data field, and a
     * null result again produces no signal for the subscriber.
     */
    private z<ApiResponse<GameFightBean>> getNewGameFightRecord() {
        return z.a((ac<ApiResponse<GameFightBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getGameFightRecord()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().newGameFightRecordUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<GameFightBean>(GameFightBean.class) {
                        @Override
                        public void onSuccess(ApiResponse<GameFightBean> response) {
                            if (response.getData() != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Pages fight records with a list handler; pageSize is always sent but no page index is sent.
     */
    private z<ApiResult<GameFightBean>> getGameFightRecord(int pageSize, String roomId) {
        return z.a((ac<ApiResult<GameFightBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getGameFightRecord()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("pageSize", String.valueOf(pageSize));
            // roomId goes out under the key recordId, and only when non-empty. A first call with
            // roomId null sends just access_token and pageSize=N, while a later call with a record
            // id adds recordId so the server can continue from it.
            if (!TextUtils.isEmpty(roomId)) {
                params.put("recordId", roomId);
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().gameFightRecordUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<GameFightBean>(GameFightBean.class) {
                        @Override
                        public void onSuccess(ApiResult<GameFightBean> response) {
                            // Null data is swallowed; an empty list still reaches onNext.
                            if (response.getData() != null) {
                                emitter.onNext(response);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 登陆
     *
     * @param verificationCode 验证码
     * @param areaCode         验证码的区号
     */
    private z<ApiResponse<LoginRegisterResult>> loginByCode(String verificationCode, String areaCode, String type, String openId, String telephone) {
        // No access token is sent, because this request is the one that produces a session. Device
        // details and location are sent with every attempt.
        return z.a((ac<ApiResponse<LoginRegisterResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loginByCode()");

            Map<String, String> params = new HashMap<>();
            // The device's default locale language code is sent, for example "en" for an English
            // locale, so the server can choose the language of its reply text.
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", areaCode);
            params.put("type", type);
            // A null or empty openId is replaced by "", so the key is always present even for a
            // plain phone login.
            params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
            // All spaces are removed from the number, so "123 456 78" is sent as "12345678".
            // telephone must be non-null, because replace is called on it directly.
            params.put("telephone", telephone.replace(" ", ""));
            params.put("verificationCode", verificationCode);
            // The API version number is turned into text by concatenating it with an empty string,
            // for example 3 becomes "3".
            params.put("apiVersion", "" + NetworkUtils.getApiVersion(mContext));
            params.put("model", NetworkUtils.getModel());
            params.put("osVersion", NetworkUtils.getOsVersion());
            params.put("serial", NetworkUtils.getSerial(mContext));
            // Coordinates are sent even when they are 0, as "0.0". The password, token-switch and
            // registration requests instead omit a coordinate that is exactly 0.
            params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));


            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().loginByCodeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginRegisterResult>(LoginRegisterResult.class) {
                        // The login result is emitted without a data check. A refused login
                        // arrives here as a normal response, and the subscriber must read its
                        // contents to tell it apart from a success.
                        @Override
                        public void onSuccess(ApiResponse<LoginRegisterResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 通过账号密码登陆
     *
     * @param telephone 手机号
     * @param password  密码
     */
    private z<ApiResponse<LoginRegisterResult>> loginByPassword(String telephone, String password) {
        return z.a((ac<ApiResponse<LoginRegisterResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loginByPassword()");

            // Password and phone number both pass through EncryptUtils.encrypt before they enter
            // the map, so only the encrypted forms appear in the request.
            String passwordTep = EncryptUtils.encrypt(password);
            String telephoneTep = EncryptUtils.encrypt(telephone);

            Map<String, String> params = new HashMap<>();
            params.put("telephone", telephoneTep);
            params.put("password", passwordTep);
            // xmppVersion is fixed at "1", the same value the token-switch and registration
            // requests send.
            params.put("xmppVersion", "1");
            params.put("model", NetworkUtils.getModel());
            params.put("osVersion", NetworkUtils.getOsVersion());
            params.put("serial", NetworkUtils.getSerial(mContext));
            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            // A coordinate of exactly 0 is treated as unknown and left out. A device at latitude
            // 31.2 and longitude 0 therefore sends only latitude=31.2.
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }

            String url = LoginUserHelper.getApiUrls().loginByPasswordUrl;

            ApiRequest.get()
                    .url(url)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginRegisterResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * QQ登陆
     *
     * @param openID qq
     */
    private z<ApiResponse<LoginRegisterResult>> loginByQQ(String openID, Map<String, String> map) {
        return z.a((ac<ApiResponse<LoginRegisterResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loginByQQ()");
            Map<String, String> params = new HashMap<>();
            // The QQ open id is sent as loginInfo with type "3". loginByWX posts to the same
            // loginByThirdPartyUrl with type "2", so the type value is what separates the two.
            params.put("loginInfo", openID);
            params.put("type", "3");
            // Profile fields are read from the caller's map under the keys name, gender, iconurl,
            // province and city, and sent as nickname, sex, imgurl, province and city.
            params.put("nickname", map.get("name"));// "name" "nickname"
            // sex is "1" only when the gender entry equals 男 and "0" for any other value. The map
            // must contain a gender entry, because equals is called on whatever get returns.
            params.put("sex", map.get("gender").equals("男") ? "1" : "0");// "gender" "sex"
            params.put("imgurl", map.get("iconurl"));// "iconurl" "imgurl"
            params.put("province", map.get("province"));
            params.put("city", map.get("city"));
            params.put("serial", NetworkUtils.getSerial(mContext));
            params.put("model", NetworkUtils.getModel());
            // As in loginByCode, coordinates are sent even when 0.
            params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));
            final String url = LoginUserHelper.getApiUrls().loginByThirdPartyUrl;
            ApiRequest.get()
                    .url(url)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginRegisterResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 微信登陆
     *
     * @param openID wx
     */
    private z<ApiResponse<LoginRegisterResult>> loginByWX(String openID) {
        return z.a((ac<ApiResponse<LoginRegisterResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loginByWX()");

            Map<String, String> params = new HashMap<>();
            // Sends only the open id, type "2", serial, model and location to the same third-party
            // URL as loginByQQ. No nickname, avatar or region fields are included.
            params.put("loginInfo", openID);
            params.put("type", "2");
            params.put("serial", NetworkUtils.getSerial(mContext));
            params.put("model", NetworkUtils.getModel());
            params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));
            params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));

            final String url = LoginUserHelper.getApiUrls().loginByThirdPartyUrl;
            ApiRequest.get()
                    .url(url)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginRegisterResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询第三方分享登录
     */
    private z<ApiResponse<String>> verifyAuthShareLogin(String uuId, String appId, String sign, String timestamp) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyAuthShareLogin()");
            Map<String, String> params = new HashMap<>();
            // The token and login user id are read through MyApplication's context rather than
            // mContext. type is fixed to "1".
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("type", String.valueOf(1));
            // The caller's uuId, appId, sign and timestamp are sent under the keys appId,
            // appSecret, secret and time. The argument names do not match the keys, so callers
            // must pass values in the order of the signature, not by key name.
            params.put("appId", uuId);
            params.put("appSecret", appId);
            params.put("secret", sign);
            params.put("time", timestamp);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().verifyAuthShareLoginUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    private z<String> authWebViewLogin(String url) {
        return z.a((ac<String>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：authWebViewLogin()");
            // appId and callbackUrl are read from the query of the given url with
            // WebViewActivity.getParams, which is called once per key. A key missing from the url
            // gives null for that value.
            String appId = (String) WebViewActivity.getParams(url).get("appId");
            String redirect_url = (String) WebViewActivity.getParams(url).get("callbackUrl");
            // The stored access token is sent as the state parameter, not as access_token.
            String access_token = LoginUserHelper.getAccessInfo(mContext).accessToken;
            LogUtils.info("onResponse", "onAuthLogin");
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().authWebViewLoginUrl)
                    .param("appId", appId)
                    .param("state", access_token)
                    .param("callbackUrl", redirect_url)
                    .build()
                    .enqueue(new StringResponseHandler() {
                        @Override
                        public void onSuccess(String url2) {
                            // A null or empty body is dropped; a non-empty body is emitted as the
                            // response string itself.
                            if (!TextUtils.isEmpty(url2)) {
                                emitter.onNext(url2);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    private z<String> authWebViewLogin(String appId, String redirect_url, String access_token) {
        return z.a((ac<String>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：authWebViewLogin()");
            // Here the caller supplies appId and the callback URL directly instead of a url to
            // parse. state still carries the stored access token, while the argument named
            // access_token is sent separately under the key extra.
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().authWebViewLoginUrl)
                    .param("appId", appId)
                    .param("state", LoginUserHelper.getAccessInfo(mContext).accessToken)
                    .param("callbackUrl", redirect_url)
                    .param("extra", access_token)
                    .build()
                    .enqueue(new StringResponseHandler() {
                        @Override
                        public void onSuccess(String url) {
                            // Only a non-empty response string is emitted; anything else ends with
                            // no signal.
                            if (!TextUtils.isEmpty(url)) {
                                emitter.onNext(url);
                            }
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 检查URL安全性
     */
    private z<ApiResponse<String>> checkWebUrlSafety(String url) {
        // The URL to be checked is sent as webUrl with the access token. The verdict comes back in
        // the response, which is emitted whatever its data, so the subscriber must read the
        // verdict itself.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkWebUrlSafety()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("webUrl", url);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().checkWebUrlSafetyUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 查询用户是否使用第三方分享登录
     */
    private z<ApiResponse<UserOauthBean>> checkUseAuthOpen(String url) {
        // The argument named url is sent as appId, so callers pass the third-party app's id here,
        // not a web address.
        return z.a((ac<ApiResponse<UserOauthBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkUseAuthOpen()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("appId", url);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().checkUseAuthOpenUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<UserOauthBean>(UserOauthBean.class) {
                        @Override
                        public void onSuccess(ApiResponse<UserOauthBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取验证码
     *
     * @param areaCode  手机号的区号
     * @param telephone 手机号
     */
    private z<ApiResponse<Code>> requestAuthCode(String areaCode, String telephone, String openId, String type) {
        // Asks for a verification code without an access token.
        return z.a((ac<ApiResponse<Code>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：requestAuthCode()");

            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", areaCode);
            // Spaces in the number are stripped before sending, as in loginByCode, and telephone
            // must be non-null.
            params.put("telephone", telephone.replace(" ", ""));
            // Null or empty openId and type become "", so all five keys are always sent.
            params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
            params.put("type", TextUtils.isEmpty(type) ? "" : type);

            final String requestUrl = LoginUserHelper.getApiUrls().requestAuthCodeUrl;

            ApiRequest.get()
                    .url(requestUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Code>(Code.class) {
                        @Override
                        public void onSuccess(ApiResponse<Code> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 切换账号登录
     */
    private z<ApiResponse<LoginRegisterResult>> switchLoginByToken(String oldAccessToken) {
        // Logs in again with a token: the old token passed in is used instead of the stored one,
        // and the current login user's id goes out as oldUserId. deviceKey is fixed to "android".
        return z.a((ac<ApiResponse<LoginRegisterResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：switchLoginByToken()");


            Map<String, String> params = new HashMap<>();
            params.put("access_token", oldAccessToken);
            params.put("oldUserId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("deviceKey", "android");
            params.put("xmppVersion", "1");
            params.put("model", NetworkUtils.getModel());
            params.put("osVersion", NetworkUtils.getOsVersion());
            params.put("serial", NetworkUtils.getSerial(mContext));
            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            // Coordinates are added only when non-zero, as in loginByPassword.
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().switchLoginByTokenUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginRegisterResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 退出登录
     */
    private z<ApiResponse<String>> logout() {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：logout()");

            HashMap<String, String> params = new HashMap<>();
            // The number comes from the stored login user and the area code from the preference
            // key areCode, with 86 used when no value is stored.
            String phoneNum = LoginUserHelper.getLoginUser(MyApplication.getContext()).getTelephone();
            String areaCode = String.valueOf(PreferenceHelper.getInt(MyApplication.getContext(), "areCode", 86));
            // A leading area code is removed before encryption. With areCode 86 and a stored
            // number "86123456", the value encrypted and sent is "123456"; a number that does not
            // start with "86" is encrypted unchanged.
            if (phoneNum.startsWith(areaCode)) {
                phoneNum = phoneNum.substring(areaCode.length());
            }
            params.put("telephone", EncryptUtils.encrypt(phoneNum));
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // The areaCode sent is the one read above, which also decides which prefix is removed
            // from the number.
            params.put("areaCode", areaCode);
            // deviceKey is fixed to "android", matching switchLoginByToken.
            params.put("deviceKey", "android");

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().logoutUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 注册用户
     *
     * @param telephone 手机号
     * @param password  密码
     * @param user      个人信息
     */
    private z<Object> registerUserInfo(String telephone, String password, String inviteCode, String areaCode, User user, File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：registerUserInfo()");
            // Registration goes out as a multipart form through HttpClient.uploadForm rather than
            // ApiRequest, which lets the optional avatar file travel in the same request as the
            // fields.
            final RequestParams params = new RequestParams();
            params.put("userType", "1");
            // Spaces are stripped from the number, so telephone must be non-null. The password is
            // sent as given, not encrypted.
            params.put("telephone", telephone.replace(" ", ""));
            params.put("password", password);
            // inviteCode is sent only when non-empty, so a blank code leaves the key out entirely.
            if (!TextUtils.isEmpty(inviteCode)) {
                params.put("inviteCode", inviteCode);
            }
            params.put("areaCode", areaCode);
            // The nickname is sent only when non-empty, with every space removed, so "A B" becomes
            // "AB".
            if (!TextUtils.isEmpty(user.getNickName())) {
                params.put("nickname", user.getNickName().replace(" ", ""));
            }
            // Numeric profile fields are sent as text through String.valueOf, including zero
            // values, so an unset region id goes out as "0".
            params.put("sex", String.valueOf(user.getSex()));
            params.put("birthday", String.valueOf(user.getBirthday()));
            params.put("xmppVersion", "1");
            params.put("countryId", String.valueOf(user.getCountryId()));
            params.put("provinceId", String.valueOf(user.getProvinceId()));
            params.put("cityId", String.valueOf(user.getCityId()));
            params.put("areaId", String.valueOf(user.getAreaId()));
            // isSmsRegister is read from the static RegisterActivity.smsRegister rather than from
            // an argument, so it carries whatever value that field holds when this lambda runs.
            params.put("isSmsRegister", String.valueOf(RegisterActivity.smsRegister));// 是否验证短信

            params.put("apiVersion", "" + NetworkUtils.getApiVersion(mContext));
            params.put("model", NetworkUtils.getModel());
            params.put("osVersion", NetworkUtils.getOsVersion());
            params.put("serial", NetworkUtils.getSerial(mContext));

            // Latitude and longitude are added only when non-zero, and the address only when
            // non-empty.
            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            String location = MyApplication.getInstance().getLocationHelper().getAddress();
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }
            if (!TextUtils.isEmpty(location)) {
                params.put("location", location);
            }

            // The file is attached only if it is non-null and exists. A FileNotFoundException from
            // put is printed and the form is still sent, just without the file.
            if (file != null && file.exists()) {
                try {
                    params.put("file", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().registerUserUrl, params, new StringResponseHandler() {
                // The raw response string is emitted with no empty check. The z is typed as
                // Object, so subscribers cast or parse it themselves.
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 登陆修改密码
     *
     * @param telephone 手机号
     * @param password  密码
     */
    private z<ApiResponse<Void>> updateLoginPassword(String telephone, String password, String code, String type) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateLoginPassword()");
            // The number goes out as given and the code as randcode. The type argument is sent as
            // areaCode through String.valueOf, so a null type is sent as the text "null". Only the
            // new password is encrypted.
            Map<String, String> params = new HashMap<>();
            params.put("telephone", telephone);
            params.put("randcode", code);
            params.put("areaCode", String.valueOf(type));
            params.put("newPassword", EncryptUtils.encrypt(password));

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateLoginPasswordUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 登陆修改密码
     *
     * @param password 密码
     */
    private z<ApiResponse<Void>> updateLoginPassword(String password) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateLoginPassword()");
            Map<String, String> params = new HashMap<>();
            // This overload sends the key password rather than newPassword, and authenticates with
            // the stored access token instead of a phone code. It calls the same
            // updateLoginPasswordUrl as the four-argument form.
            params.put("password", EncryptUtils.encrypt(password));
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateLoginPasswordUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 忘記设置登陆密码
     *
     * @param telephone 手机号
     * @param password  密码
     * @param code      区号
     * @param sk        验证码
     */
    private z<ApiResponse<Void>> setLoginPassword(String telephone, String password, String code, String sk) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setLoginPassword()");
            // Used when the password is forgotten: number and area code go out as given, sk is
            // sent under its own name, and only newPassword is encrypted. No access token is sent.
            Map<String, String> params = new HashMap<>();
            params.put("telephone", telephone);
            params.put("areaCode", code);
            params.put("sk", sk);
            params.put("newPassword", EncryptUtils.encrypt(password));

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setLoginPasswordUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询账号是否登陆
     */
    private z<ApiResponse<LoginAuto>> checkLoginStatus() {
        return z.a((ac<ApiResponse<LoginAuto>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkLoginStatus()");

            Map<String, String> params = new HashMap<>();
            // Reads the token and user through MyApplication's context and getCurrentUser.
            // getCurrentLoginInformation uses mContext and getLoginUser instead. Both send the
            // serial and any non-zero coordinates and parse the reply into LoginAuto.
            params.put("access_token", LoginUserHelper.getAccessInfo(MyApplication.getContext()).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(MyApplication.getContext()).getUserId());
            params.put("serial", NetworkUtils.getSerial(mContext));
            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }

            String checkLoginStatusUrl = LoginUserHelper.getApiUrls().checkLoginStatusUrl;

            ApiRequest.get()
                    .url(checkLoginStatusUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginAuto>(LoginAuto.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginAuto> response) {
                            // Emitted with no data check, so a status that says the user is logged
                            // out still arrives through onNext.
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());

                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取当前用户的登陆基本信息
     */
    private z<ApiResponse<LoginAuto>> getCurrentLoginInformation() {
        return z.a((ac<ApiResponse<LoginAuto>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getCurrentLoginInformation()");
            // Sends the token, serial and login user id to currentLoginInfoUrl. Coordinates are
            // added below only when non-zero.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("serial", NetworkUtils.getSerial(mContext));
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().currentLoginInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<LoginAuto>(LoginAuto.class) {
                        @Override
                        public void onSuccess(ApiResponse<LoginAuto> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 保存版本信息
     */
    private z<Response> saveVersionInfo(String myApkPath, String versionCode) {
        return z.a((ac<Response>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：saveVersionInfo()");
            Map<String, String> params = new HashMap<>();

            // The argument named myApkPath is sent as appVersion and versionCode as
            // appVersionCode. The access token is read through MyApplication's context.
            params.put("access_token", LoginUserHelper.getAccessInfo(MyApplication.getContext()).accessToken);
            params.put("appVersion", myApkPath);
            params.put("appVersionCode", String.valueOf(versionCode));

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().saveVersionInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new ResponseHandler() {
                        // Uses the untyped ResponseHandler, so the subscriber receives the okhttp
                        // Response itself and does any reading of the body on its own.
                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }

                        @Override
                        public void onSuccess(Response response) {
                            // A null Response is dropped without a signal.
                            if (response != null) {
                                emitter.onNext(response);
                            }
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取验证码
     */
    private z<ApiResponse<Code>> getPhoneCode(String areaCode, String telephone, String imgCode, int isRegister) {
        return z.a((ac<ApiResponse<Code>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getPhoneCode()");
            // No access token is sent. isRegister is an int sent as text, so 1 becomes "1", and
            // version is fixed at "1". imgCode is sent as given.
            final Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", areaCode);
            params.put("telephone", telephone);
            params.put("imgCode", imgCode);
            params.put("isRegister", String.valueOf(isRegister));
            params.put("version", "1");
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().phoneCodeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Code>(Code.class) {
                        @Override
                        public void onSuccess(ApiResponse<Code> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 验证手机获取的短信
     */
    private z<ApiResponse<SMSCheckCodeBean>> verifySetPswCode(String areaCode, String telephone, String verificationCode) {
        return z.a((ac<ApiResponse<SMSCheckCodeBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifySetPswCode()");

            // Checks an SMS code using only area code, number and code, with no access token. The
            // result is parsed into SMSCheckCodeBean and emitted without a data check.
            final Map<String, String> params = new HashMap<>();
            params.put("areaCode", areaCode);
            params.put("telephone", telephone);
            params.put("verificationCode", verificationCode);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().verifySetPswCodeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<SMSCheckCodeBean>(SMSCheckCodeBean.class) {
                        @Override
                        public void onSuccess(ApiResponse<SMSCheckCodeBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 更新手机号码
     */
    private z<ApiResponse<SMSCheckCodeBean>> updatePhone(String areaCode, String telephone, String verificationCode) {
        return z.a((ac<ApiResponse<SMSCheckCodeBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updatePhone()");

            final Map<String, String> params = new HashMap<>();
            // Sends the same three fields as verifySetPswCode plus the access token, and parses
            // into the same bean, but calls updatePhoneUrl instead.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("areaCode", areaCode);
            params.put("telephone", telephone);
            params.put("verificationCode", verificationCode);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updatePhoneUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<SMSCheckCodeBean>(SMSCheckCodeBean.class) {
                        @Override
                        public void onSuccess(ApiResponse<SMSCheckCodeBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 验证手机号
     */
    private z<ApiResponse<Void>> verifyPhoneNumber(String areaCode, String telephone) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyPhoneNumber()");

            // Sends only number and area code with no token. The reply is typed Void, so the
            // outcome is carried by the response envelope alone.
            final Map<String, String> params = new HashMap<>();
            params.put("telephone", telephone);
            params.put("areaCode", areaCode);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().verifyPhoneNumberUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 用户信息接口
     */
    private z<ApiResponse<User>> loadLoginUserInfo() {
        return z.a((ac<ApiResponse<User>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadLoginUserInfo()");
            // Sends only the token to userInfoUrl. getOtherUserInfo calls the same URL with an
            // added userId, so leaving userId out is what selects the logged-in user here.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().userInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<User>(User.class) {
                        @Override
                        public void onSuccess(ApiResponse<User> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 其他用户信息接口
     */
    private z<ApiResponse<User>> getOtherUserInfo(String friendId) {
        return z.a((ac<ApiResponse<User>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getOtherUserInfo()");
            // friendId is sent as userId to the same userInfoUrl used by loadLoginUserInfo, which
            // returns another user's profile in the same User type.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", friendId);
            String userInfoUrl = LoginUserHelper.getApiUrls().userInfoUrl;
            ApiRequest.get()
                    .url(userInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<User>(User.class) {
                        @Override
                        public void onSuccess(ApiResponse<User> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取最新版本接口
     */
    private z<ApiResponse<VersionInfo>> getVersionInfo() {
        return z.a((ac<ApiResponse<VersionInfo>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getVersionInfo()");
            Map<String, String> params = new HashMap<>();

            // Checks for the latest version with type fixed at "1" and the device serial. No
            // access token is sent, so this works before login.
            params.put("type", String.valueOf(1));
            params.put("serial", NetworkUtils.getSerial(mContext));
            String versionInfoUrl = LoginUserHelper.getApiUrls().versionInfoUrl;
            ApiRequest.get()
                    .url(versionInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<VersionInfo>(VersionInfo.class) {
                        @Override
                        public void onSuccess(ApiResponse<VersionInfo> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 三方应用绑定接口
     */
    private z<String> getBindAccountInfo() {
        return z.a((ac<String>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getBindAccountInfo()");
            // Sends the token with a chained param call instead of a map. The reply is a raw
            // string, and an empty one is dropped at onSuccess.
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().bindAccountInfoUrl)
                    .param("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken)
                    .build()
                    .enqueue(new StringResponseHandler() {
                        @Override
                        public void onSuccess(String url) {
                            if (!TextUtils.isEmpty(url)) {
                                emitter.onNext(url);
                            }

                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 三方应用修改绑定接口
     */
    private z<String> updateBindInfo() {
        return z.a((ac<String>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getBindAccountInfo()");
            // Sends the token plus type "2" to updateBindInfoUrl. As in getBindAccountInfo, only a
            // non-empty string reaches onNext.
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateBindInfoUrl)
                    .param("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken)
                    .param("type", "2")
                    .build()
                    .enqueue(new StringResponseHandler() {
                        @Override
                        public void onSuccess(String url) {
                            if (!TextUtils.isEmpty(url)) {
                                emitter.onNext(url);
                            }

                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 批量获取用户
     */
    private z<ApiResponse<User[]>> getUserList(String ids) {
        return z.a((ac<ApiResponse<User[]>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadLoginUserInfo()");
            // ids is sent as a single userIds value, so any joining of several ids is left to the
            // caller. The reply is parsed into a User array.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userIds", ids);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().userListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<User[]>(User[].class) {
                        @Override
                        public void onSuccess(ApiResponse<User[]> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询不是好友关系的人
     */
    private z<ApiResponse<User[]>> getUnKnowUserList() {
        return z.a((ac<ApiResponse<User[]>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getUnKnowUserList()");
            Map<String, String> params = new HashMap<>();
            // Sends only the token. The result is an array of User rather than a paged ApiResult.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().unknownUserListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<User[]>(User[].class) {
                        @Override
                        public void onSuccess(ApiResponse<User[]> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 搜索用户
     */
    private z<ApiResult<User>> searchUserList(String nickName,
                                              int p,
                                              int pageSize,
                                              int age,
                                              int maxAge,
                                              int minAge,
                                              int location) {
        return z.a((ac<ApiResult<User>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getUnKnowUserList()");
            HashMap<String, String> params = new HashMap<>();
            // The token is read through MyApplication's context, not mContext.
            params.put("access_token", LoginUserHelper.getAccessInfo(MyApplication.getContext()).accessToken);

            params.put("pageIndex", String.valueOf(p));
            params.put("pageSize", String.valueOf(pageSize));
            // -1 marks a filter as unset: age, maxAge and minAge are added only when not -1, and
            // age is sent under the key sex. With age -1, minAge 18 and maxAge -1, only minAge=18
            // is added.
            if (age != -1)
                params.put("sex", String.valueOf(age));
            if (maxAge != -1)
                params.put("maxAge", String.valueOf(maxAge));
            if (minAge != -1)
                params.put("minAge", String.valueOf(minAge));
            // location is always sent, under the key attention, while nickname is added only when
            // non-empty.
            params.put("attention", String.valueOf(location));
            if (!TextUtils.isEmpty(nickName)) {
                params.put("nickname", nickName);
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().searchUserUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<User>(User.class) {
                        @Override
                        public void onSuccess(ApiResult<User> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 搜索房间
     */
    private z<ApiResult<SearchUserAndRoomBean.RoomsBean>> searchRoom(String keyword, int pageIndex, int pageSize) {
        return z.a((ac<ApiResult<SearchUserAndRoomBean.RoomsBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：searchRoom()");
            HashMap<String, String> params = new HashMap<>();
            // Posted rather than fetched with GET, with the keyword and paging values. The reply
            // is a paged list of RoomsBean.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("keyword", keyword);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().searchRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<SearchUserAndRoomBean.RoomsBean>(SearchUserAndRoomBean.RoomsBean.class) {
                        @Override
                        public void onSuccess(ApiResult<SearchUserAndRoomBean.RoomsBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 搜索用户和房间
     */
    private z<ApiResponse<SearchUserAndRoomBean>> searchUserAndRoom(String keyword) {
        return z.a((ac<ApiResponse<SearchUserAndRoomBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：searchUserAndRoom()");
            HashMap<String, String> params = new HashMap<>();
            // Posts one keyword to a single endpoint that returns users and rooms together in one
            // SearchUserAndRoomBean.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("keyword", keyword);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().searchUserAndRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<SearchUserAndRoomBean>(SearchUserAndRoomBean.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<SearchUserAndRoomBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * Fetches the address-book contacts for the login user, sending that user's stored telephone
     * with the access token. The reply is parsed as a list of Contact.
     */
    private z<ApiResult<Contact>> downloadUserAddressBook() {
        return z.a((ac<ApiResult<Contact>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：downloadUserAddressBook()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("telephone", LoginUserHelper.getLoginUser(MyApplication.getContext()).getTelephone());
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().addressBookUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<Contact>(Contact.class) {
                        @Override
                        public void onSuccess(ApiResult<Contact> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询好友列表
     *
     * @param p      pageIndex
     * @param record pageSize
     */
    private z<ApiResult<User>> loadUserFriendList(int p, int record, int age) {
        return z.a((ac<ApiResult<User>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadUserFriendList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // record is sent as pageSize and age as status, so the status filter is whatever int
            // the caller passes in that position.
            params.put("pageIndex", String.valueOf(p));
            params.put("pageSize", String.valueOf(record));
            params.put("status", String.valueOf(age));
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().userFriendListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<User>(User.class) {
                        @Override
                        public void onSuccess(ApiResult<User> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取好友分组
     */
    private z<ApiResult<Label>> loadUserLabelList() {
        return z.a((ac<ApiResult<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadUserLabelList()");
            // Sends only the token and gets the user's friend groups back as a list of Label.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().userLabelListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResult<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群组
     */
    private z<ApiResult<MucRoom>> loadRoomList() {
        // Delegates with page 0 and size 1000, so one call asks for the first 1000 rooms. Rooms
        // beyond that need the paged overload.
        return this.loadRoomList(0, 1000);
    }

    /**
     * 获取群组
     */
    private z<ApiResult<MucRoom>> loadRoomList(int pageIndex, int pageSize) {
        return z.a((ac<ApiResult<MucRoom>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadRoomList()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // type is fixed at "0" for every room-list request.
            params.put("type", "0");
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().roomListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<MucRoom>(MucRoom.class) {
                        @Override
                        public void onSuccess(ApiResult<MucRoom> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.e.b_2.b());
    }

    /**
     * 获取群成员
     */
    private z<ApiResponse<MucRoom>> loadRoomMembers(String roomId) {
        return z.a((ac<ApiResponse<MucRoom>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadRoomMembers()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            // Constants.pageSize is put into the map directly, so it is already a String.
            // getRoomMemberList and getOpenRoomMembers use the same value.
            params.put("pageSize", Constants.pageSize);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().roomMembersUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<MucRoom>(MucRoom.class) {
                        @Override
                        public void onSuccess(ApiResponse<MucRoom> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群成员
     */
    private z<ApiResponse<OpenGroupInfoBean>> getOpenRoomMembers(String roomId) {
        return z.a((ac<ApiResponse<OpenGroupInfoBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadRoomMembers()");
            // Same endpoint and parameters as loadRoomMembers. Only the parsed type differs:
            // OpenGroupInfoBean instead of MucRoom.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("pageSize", Constants.pageSize);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().roomMembersUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<OpenGroupInfoBean>(OpenGroupInfoBean.class) {
                        @Override
                        public void onSuccess(ApiResponse<OpenGroupInfoBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 同意受邀群组
     */
    private z<ApiResponse<Void>> agreeInviteRoom(String preId, String inviterUserId, String message, String roomId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：agreeInviteRoom()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // preId is sent as roomId and inviterUserId as text. message and roomId are added
            // below only when non-empty, as preMessageId and inviterUserId.
            params.put("roomId", preId);
            params.put("text", inviterUserId);
            if (!TextUtils.isEmpty(message)) {
                params.put("preMessageId", message);
            }
            if (!TextUtils.isEmpty(roomId)) {
                params.put("inviterUserId", roomId);
            }

            // Shares updateRoomUrl with updateRoomNickName and updateRoomBannedVoice. The set of
            // keys present is what tells the three updates apart.
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 更新群昵称
     */
    private z<ApiResponse<Void>> updateRoomNickName(String roomId, String nickName, String newName) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateRoomNickName()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);


            // The argument nickName is the member's userId and newName is sent as remarkName.
            params.put("roomId", roomId);
            params.put("userId", nickName);
            params.put("remarkName", newName);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 禁言用户
     */
    private z<ApiResponse<Void>> updateRoomBannedVoice(String roomId, String nickName, String newName) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateRoomNickName()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);


            // Sends the member under userId and the newName argument as talkTime, with no
            // remarkName, so updateRoomUrl receives a mute duration rather than a rename.
            params.put("roomId", roomId);
            params.put("userId", nickName);
            params.put("talkTime", newName);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 房间成员
     */
    private z<ApiResult<MucRoomMember>> getRoomMemberList(String preId, String newTime) {
        return z.a((ac<ApiResult<MucRoomMember>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getRoomMemberList()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // preId is the room id and newTime is sent as joinTime, together with the fixed
            // Constants.pageSize. This lets a caller page the member list by join time.
            params.put("roomId", preId);
            params.put("joinTime", newTime);
            params.put("pageSize", Constants.pageSize);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().roomMemberListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<MucRoomMember>(MucRoomMember.class) {
                        @Override
                        public void onSuccess(ApiResult<MucRoomMember> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 添加朋友
     */
    private z<ApiResponse<AddAttentionResult>> doAddAttention(String userId) {
        return z.a((ac<ApiResponse<AddAttentionResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：doAddAttention()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // The target user id is sent as toUserId. The reply is parsed into AddAttentionResult,
            // so the subscriber can read the outcome of the request from it.
            params.put("toUserId", userId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().addAttentionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<AddAttentionResult>(AddAttentionResult.class) {
                        @Override
                        public void onSuccess(ApiResponse<AddAttentionResult> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 取消关注
     */
    private z<ApiResponse<Void>> cancelAttention(String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：cancelAttention()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // Same toUserId shape as doAddAttention but a different URL, and the reply is typed
            // Void.
            params.put("toUserId", userId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().cancelAttentionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 添加黑名单
     */
    private z<ApiResponse<Void>> addBlacklist(String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：addBlacklist()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // Blocks the user given as toUserId. The reply is Void, so success is read from the
            // envelope.
            params.put("toUserId", userId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().addBlacklistUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 黑名单列表
     */
    private z<ApiResult<AttentionUser>> getBlackList() {
        return z.a((ac<ApiResult<AttentionUser>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getBlackList()");

            HashMap<String, String> params = new HashMap<>();
            // Sends only the token and gets the blocked users back as a list of AttentionUser.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().blackListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<AttentionUser>(AttentionUser.class) {
                        @Override
                        public void onSuccess(ApiResult<AttentionUser> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 移除黑名单
     */
    private z<ApiResponse<Void>> removeBlacklist(String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：removeBlacklist()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // Reverses addBlacklist using the same toUserId key on removeBlacklistUrl.
            params.put("toUserId", userId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().removeBlacklistUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 移除粉丝
     */
    private z<ApiResponse<Void>> removeFans(String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：removeFans()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // Sent as a POST, unlike the other relation changes above, with toUserId and the
            // token.
            params.put("toUserId", userId);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().removeFansUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 添加好友备注
     */
    private z<ApiResponse<Void>> remarkFriend(String toUserId, String newName, String newHead) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：remarkFriend()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // newName is sent as remarkName and newHead as describe, so the second string is a
            // description, not an image.
            params.put("toUserId", toUserId);
            params.put("remarkName", newName);
            params.put("describe", newHead);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().remarkFriendUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 更新个人信息
     */
    private z<ApiResponse<Void>> updateUserInfo(User oldInfo, User info) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateUserInfo()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // Only fields that differ between oldInfo and info are sent. If only sex changes from
            // 0 to 1, the request carries just access_token and sex=1. oldInfo's nickname must be
            // non-null, because equals is called on it.
            if (!(oldInfo.getNickName().equals(info.getNickName()))) {
                params.put("nickname", info.getNickName());
            }
            if (!(oldInfo.getSex() == (info.getSex()))) {
                params.put("sex", String.valueOf(info.getSex()));
            }
            if (!(oldInfo.getBirthday() == (info.getBirthday()))) {
                params.put("birthday", String.valueOf(info.getBirthday()));
            }
            if (!(oldInfo.getCountryId() == (info.getCountryId()))) {
                params.put("countryId", String.valueOf(info.getCountryId()));
            }
            if (!(oldInfo.getProvinceId() == (info.getProvinceId()))) {
                params.put("provinceId", String.valueOf(info.getProvinceId()));
            }
            if (!(oldInfo.getCityId() == (info.getCityId()))) {
                params.put("cityId", String.valueOf(info.getCityId()));
            }
            if (!(oldInfo.getAreaId() == (info.getAreaId()))) {
                params.put("areaId", String.valueOf(info.getAreaId()));
            }
            // The description is sent only when the new one is non-null and differs from the old
            // one, so setting it to null sends nothing for that field.
            if (info.getDescription() != null && !TextUtils.equals(oldInfo.getDescription(), info.getDescription())) {
                params.put("description", String.valueOf(info.getDescription()));
            }

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateUserInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 更新背景墙图片
     */
    private z<ApiResponse<Void>> updateBackgroundImage(String imageUrl) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateBackgroundImage()");

            // Reuses updateUserInfoUrl with only msgBackGroundUrl set, so no other profile key is
            // sent by this call.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("msgBackGroundUrl", imageUrl);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateUserInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 扫码登陆
     */
    private z<ApiResponse<String>> userScanLogin(String cId, String access) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：userScanLogin()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);


            // The scanned code id is sent as cId and the access argument as allow, posted with the
            // token.
            params.put("cId", cId);
            params.put("allow", access);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().userScanLoginUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 扫码登陆反馈给服务端
     */
    private z<ApiResponse<String>> scanSuccessToService(String cId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：scanSuccessToService()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);


            // Posts the scanned cId with the token to scanSuccessUrl, separately from the allow
            // decision sent by userScanLogin.
            params.put("cId", cId);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().scanSuccessUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取服务器的时间
     */
    private z<ApiResponse<Void>> getServiceTime() {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getServiceTime()");

            // Sends only the token. The reply is typed Void, so any time value is read from the
            // response envelope by the subscriber.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().serviceTimeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 意见反馈
     */
    private z<ApiResponse<String>> submitFeedBack(String reportVal, String toUserId, String imgs) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：submitFeedBack()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // reason is fixed at "400". toUserId is sent as isPhone, and the app version code and
            // Build.MODEL are added to every feedback.
            String reason = "400";
            params.put("reason", reason);
            params.put("userid", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("reportval", reportVal);
            params.put("isPhone", toUserId);
            params.put("imgs", imgs);
            params.put("versionCode", "" + AppUtils.getVersionCode(mContext));
            params.put("model", Build.MODEL);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().feedbackUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 举报用户
     */
    private z<ApiResponse<Void>> reportUser(String userId, String content) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：reportUser()");

            // The URL comes from getAppApiUrls(MyApplication.getInstance()) rather than
            // getApiUrls(), and content is sent as reason.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("toUserId", userId);
            params.put("reason", content);
            ApiRequest.get()
                    .url(LoginUserHelper.getAppApiUrls(MyApplication.getInstance()).reportUserUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 举报用户
     */
    private z<ApiResponse<Void>> submitReportUser(String reportVal, String imgs, JsBackDataBean dataInfo) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：reportUser()");

            Map<String, String> params = new HashMap<>();
            // Uses the same report URL as reportUser but builds the fields from a JsBackDataBean,
            // which must be non-null.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("reportval", reportVal);
            if (!TextUtils.isEmpty(imgs)) {
                params.put("imgs", imgs);
            }
            // reason and reasons are added only when non-empty and not the literal text "null", so
            // both an empty value and "null" leave the key out.
            if (!TextUtils.isEmpty(dataInfo.getReason()) && !TextUtils.equals(dataInfo.getReason(), "null")) {
                params.put("reason", TextUtils.isEmpty(dataInfo.getReason()) ? "" : dataInfo.getReason());
            }
            if (!TextUtils.isEmpty(dataInfo.getReasons()) && !TextUtils.equals(dataInfo.getReasons(), "null")) {
                params.put("reasons", TextUtils.isEmpty(dataInfo.getReasons()) ? "" : dataInfo.getReasons());
            }
            // The remaining fields skip only the literal "null". A real null or empty value is
            // sent as an empty string, so getToUserId() returning null puts toUserId="" in the
            // map, while the text "null" leaves the key out.
            if (!TextUtils.equals(dataInfo.getToUserId(), "null")) {
                params.put("toUserId", TextUtils.isEmpty(dataInfo.getToUserId()) ? "" : dataInfo.getToUserId());
            }
            if (!TextUtils.equals(dataInfo.getWhoUserId(), "null")) {
                params.put("whoUserId", TextUtils.isEmpty(dataInfo.getWhoUserId()) ? "" : dataInfo.getWhoUserId());
            }
            if (!TextUtils.equals(dataInfo.getWebUrl(), "null")) {
                params.put("webUrl", TextUtils.isEmpty(dataInfo.getWebUrl()) ? "" : dataInfo.getWebUrl());
            }
            if (!TextUtils.equals(dataInfo.getRoomId(), "null")) {
                params.put("roomId", TextUtils.isEmpty(dataInfo.getRoomId()) ? "" : dataInfo.getRoomId());
            }
            if (!TextUtils.equals(dataInfo.getMsgId(), "null")) {
                params.put("msgId", TextUtils.isEmpty(dataInfo.getMsgId()) ? "" : dataInfo.getMsgId());
            }
            if (!TextUtils.equals(dataInfo.getReportType(), "null")) {
                params.put("reportType", TextUtils.isEmpty(dataInfo.getReportType()) ? "" : dataInfo.getReportType());
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getAppApiUrls(MyApplication.getInstance()).reportUserUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 验证电话号码是否注册过
     */
    private z<ApiResponse<NewContactsBean[]>> verifyContacts(String number) {
        return z.a((ac<ApiResponse<NewContactsBean[]>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyContacts()");

            // Posts the numbers as one telephones value. The reply lists which of them are
            // registered, as NewContactsBean entries.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("telephones", number);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().verifyContactsUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<NewContactsBean[]>(NewContactsBean[].class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<NewContactsBean[]> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 查询我的收藏列表
     */
    private z<ApiResult<CollectionEvery>> getMyCollectionList(Integer p, Integer pSize) {
        return z.a((ac<ApiResult<CollectionEvery>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getMyCollectionList()");


            // p and pSize are Integer objects, so a null one is sent as the text "null" by
            // String.valueOf. The login user id is read through MyApplication's context.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("pageSize", String.valueOf(pSize));
            params.put("pageIndex", String.valueOf(p));

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().myCollectionListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<CollectionEvery>(CollectionEvery.class) {
                        @Override
                        public void onSuccess(ApiResult<CollectionEvery> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询表情列表
     */
    private z<ApiResult<Collectiion>> getEmojiList() {
        return z.a((ac<ApiResult<Collectiion>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getEmojiList()");


            // Uses getSecureAccessInfo and getAppApiUrls(mContext) rather than getAccessInfo and
            // getApiUrls. The login user is read through mContext.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUser(mContext).getUserId());

            ApiRequest.get()
                    .url(LoginUserHelper.getAppApiUrls(mContext).emojiListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<Collectiion>(Collectiion.class) {
                        @Override
                        public void onSuccess(ApiResult<Collectiion> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 收藏资源
     */
    private z<ApiResponse<Void>> addCollection(String emojiId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：addCollection()");
            // The argument emojiId is sent under the key emoji.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("emoji", emojiId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().addCollectionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 取消收藏
     */
    private z<ApiResponse<Void>> cancelCollection(String messageId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：cancelCollection()");
            // Removes a saved item by its messageId, using cancelCollectionUrl from getApiUrls().
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("messageId", messageId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().cancelCollectionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 移除收藏
     */
    private z<ApiResponse<Collectiion>> removeCollectiion(String emojiId) {
        return z.a((ac<ApiResponse<Collectiion>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：removeCollectiion()");
            // Removes by emojiId through the app URL set, and the reply is parsed into
            // Collectiion.
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("emojiId", emojiId);
            ApiRequest.get()
                    .url(LoginUserHelper.getAppApiUrls(MyApplication.getInstance()).removeCollectionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Collectiion>(Collectiion.class) {
                        @Override
                        public void onSuccess(ApiResponse<Collectiion> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 添加分组
     */
    private z<ApiResponse<Label>> addLabel(String groupName) {
        return z.a((ac<ApiResponse<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：addLabel()");

            // Creates a friend group from its name. The reply is parsed into Label, so the new
            // group comes back to the caller.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("groupName", groupName);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().addLabelUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResponse<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除好友分组
     */
    private z<ApiResponse<Label>> deleteLabel(String groupId) {
        return z.a((ac<ApiResponse<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteLabel()");


            // Deletes the friend group given by groupId. The reply is still parsed into Label.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("groupId", groupId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteLabelUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResponse<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 好友分组名字修改
     */
    private z<ApiResponse<Label>> updateLabelName(String groupId, String groupName) {
        return z.a((ac<ApiResponse<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateLabelName()");

            // Renames a group: groupId selects it and groupName is the new name.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("groupId", groupId);
            params.put("groupName", groupName);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateLabelNameUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResponse<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 邀请好友分组
     */
    private z<ApiResponse<Label>> updateUserListToLabel(String groupId, String groupName) {
        return z.a((ac<ApiResponse<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateUserListToLabel()");

            // The argument named groupName is sent as userIdListStr, so it carries the list of
            // user ids to put in the group, not a name.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("groupId", groupId);
            params.put("userIdListStr", groupName);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateUserListToLabelUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResponse<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 设置好友分组
     */
    private z<ApiResponse<Label>> updateAllLabelfromUserId(String userId, String groupId) {
        return z.a((ac<ApiResponse<Label>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateAllLabelfromUserId()");
            // Sets every group for one friend at once: userId is sent as toUserId and groupId as
            // groupIdStr.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("toUserId", userId);
            params.put("groupIdStr", groupId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateAllLabelUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Label>(Label.class) {
                        @Override
                        public void onSuccess(ApiResponse<Label> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 阅后即焚
     */
    private z<ApiResponse<Void>> setReadFire(String userId, String isDestroy, String mFlapTime) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setReadFire()");


            // isDestroy is sent as isReadDestroy and mFlapTime as readDestroyInterval, both as the
            // caller's strings.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("toUserId", userId);
            params.put("isReadDestroy", isDestroy);
            params.put("readDestroyInterval", mFlapTime);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setReadFireUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 隐私设置
     */
    private z<ApiResponse<Void>> setPrivacySetting(String type, int status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setPrivacySetting()");
            // The caller's type string becomes the key itself. A type of "access_token" or
            // "userId" would replace that entry, because a HashMap keeps one value per key.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(mContext).getUserId());
            params.put(type, String.valueOf(status));
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().privacySettingUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 隐私设置
     */
    private z<ApiResponse<Void>> submitPrivacySetting(int type, String status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：submitPrivacySetting()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(mContext).getUserId());
            // Maps type codes 1 to 11 to fixed keys: 1 is friendsVerify, 2 isEncrypt, 3
            // isVibration, 4 isTyping, 5 isUseGoogleMap, 6 multipleDevices, 7 isKeepalive, 8
            // phoneSearch, 9 nameSearch, 10 showLastLoginTime and 11 allowQueryLoc. Any other type
            // sends only the token and user id.
            if (type == 1) {
                params.put("friendsVerify", status);
            } else if (type == 2) {
                params.put("isEncrypt", status);
            } else if (type == 3) {
                params.put("isVibration", status);
            } else if (type == 4) {
                params.put("isTyping", status);
            } else if (type == 5) {
                params.put("isUseGoogleMap", status);
            } else if (type == 6) {
                params.put("multipleDevices", status);
            } else if (type == 7) {
                params.put("isKeepalive", status);
            } else if (type == 8) {
                params.put("phoneSearch", status);
            } else if (type == 9) {
                params.put("nameSearch", status);
            } else if (type == 10) {
                // For showLastLoginTime, "1" stays "1" and every other value becomes "-1", so "0"
                // is sent as "-1". status must be non-null, because equals is called on it.
                params.put("showLastLoginTime", status.equals("1") ? "1" : "-1");
            } else if (type == 11) {
                params.put("allowQueryLoc", status);
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().privacySettingUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取隐私设置
     */
    private z<ApiResponse<PrivacySetting>> getPrivacySetting() {
        return z.a((ac<ApiResponse<PrivacySetting>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setMsgSyncTimeLen()");

            // Sends token and current user id and parses the stored settings into PrivacySetting.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(mContext).getUserId());
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().getPrivacySettingUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<PrivacySetting>(PrivacySetting.class) {
                        @Override
                        public void onSuccess(ApiResponse<PrivacySetting> response) {
                            emitter.onNext(response);
                        }
                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 截屏提醒
     */
    private z<ApiResponse<Void>> switchScreenShotNotice(String userId, String status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：switchScreenShotNotice()");


            // status is sent as screenShotNotice for the user given as toUserId.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("toUserId", userId);
            params.put("screenShotNotice", status);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().screenShotNoticeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置聊天时长
     */
    private z<ApiResponse<Void>> setChatRecordTimeOut(String userId, String timeOut) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setChatRecordTimeOut()");


            // timeOut is sent as chatRecordTimeOut for the user given as toUserId.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("toUserId", userId);
            params.put("chatRecordTimeOut", timeOut);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().chatRecordTimeOutUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置免打扰
     */
    private z<ApiResponse<Void>> setDisturbStatus(String userId, String status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setDisturbStatus()");

            // Sends the current user id as userId and the other party as toUserId. status is sent
            // as offlineNoPushMsg.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(mContext).getUserId());
            params.put("toUserId", userId);
            params.put("offlineNoPushMsg", status);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().disturbStatusUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置消息同步时长
     */
    private z<ApiResponse<Void>> setMsgSyncTimeLen(double status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setMsgSyncTimeLen()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getCurrentUser(mContext).getUserId());
            // The double is sent through String.valueOf, so 7 goes out as "7.0" and 0.5 as "0.5".
            // It is posted to the same privacySettingUrl as setPrivacySetting.
            params.put("chatSyncTimeLen", String.valueOf(status));

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().privacySettingUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 只允许好友发送消息
     */
    private z<ApiResponse<Void>> setOnlyAllowAttentionSendMsg(String status) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setOnlyAllowAttentionSendMsg()");


            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // Sends only the token and the new onlyAllowAttentionSendMsg value.
            params.put("onlyAllowAttentionSendMsg", status);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().onlyAllowAttentionUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });

        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 加载漫游消息
     *
     * @param msgIds   列表
     * @param pageSize 每页大小
     */
    private z<List<ChatMessage>> loadOfflineMessage(String accessToken, String msgIds, int pageSize) {
        return z.a((ac<List<ChatMessage>>) emitter -> {
            // The id list is written into the log line as well as sent. It goes with a
            // caller-supplied token, not the stored one.
            LogUtils.info(TAG, "开始网络请求：loadOfflineMessage(),receivedMsgIds=" + msgIds);
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("receivedMsgIds", msgIds);
            params.put("pageSize", String.valueOf(pageSize));

            // Sent as a posted form through HttpClient.postForm. The array handler yields a List
            // of ChatMessage, which is emitted as is.
            HttpClient httpClient = new HttpClient();
            httpClient.postForm(LoginUserHelper.getApiUrls().offlineMessageUrl, params, new JsonArrayResponseHandler<ChatMessage>(ChatMessage.class) {
                @Override
                public void onSuccess(List<ChatMessage> response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.e.b_2.b());
    }

    /**
     * 加载多人聊天消息
     *
     * @param msgIds   列表
     * @param pageSize 每页大小
     */
    private z<List<ChatMessage>> loadOfflineMulMessage(String accessToken, String msgIds, int pageSize) {
        return z.a((ac<List<ChatMessage>>) emitter -> {
            // Same request shape as loadOfflineMessage, sent to offlineMulMessageUrl for group
            // messages.
            LogUtils.info(TAG, "开始网络请求：loadOfflineMulMessage(),receivedMsgIds=" + msgIds);
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("receivedMsgIds", msgIds);
            params.put("pageSize", String.valueOf(pageSize));

            HttpClient httpClient = new HttpClient();
            httpClient.postForm(LoginUserHelper.getApiUrls().offlineMulMessageUrl, params, new JsonArrayResponseHandler<ChatMessage>(ChatMessage.class) {
                @Override
                public void onSuccess(List<ChatMessage> response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(io.reactivex.e.b_2.b()).a(io.reactivex.e.b_2.b());
    }

    /**
     * 创建群组
     */
    private z<ApiResponse<MucRoom>> createGroupChat(String password, String name, int isLook, int allowSendCard, int showRead, int showMember, int isNeedVerify) {
        return z.a((ac<ApiResponse<MucRoom>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadOfflineMulMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // Arguments are sent under other names: password is sent as name and name as desc.
            // isLook, allowSendCard, showRead and isNeedVerify are sent as showRead, isLook,
            // isNeedVerify and allowSendCard, and only showMember keeps its own key.
            params.put("name", password);
            params.put("desc", name);
            // 默认国家和省市
            params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
            params.put("showRead", "" + isLook);
            params.put("isLook", "" + allowSendCard);
            params.put("isNeedVerify", "" + showRead);
            params.put("showMember", "" + showMember);
            params.put("allowSendCard", "" + isNeedVerify);
            // Invite, upload, conference and course permissions are always sent as "1". They
            // cannot be set through this method.
            params.put("allowInviteFriend", "" + 1);
            params.put("allowUploadFile", "" + 1);
            params.put("allowConference", "" + 1);
            params.put("allowSpeakCourse", "" + 1);
            // The province id is added only when a default province exists. The district is looked
            // up only after a default city is found, using that city's id.
            Area province = Area.getDefaultProvince();
            if (province != null) {
                params.put("provinceId", String.valueOf(province.getId()));
            }
            Area defaultCity = Area.getDefaultCity();
            if (defaultCity != null) {
                params.put("cityId", String.valueOf(defaultCity.getId()));
                Area area = Area.getDefaultDistrict(defaultCity.getId());
                if (area != null) {
                    params.put("areaId", String.valueOf(area.getId()));
                }
            }

            double lat = MyApplication.getInstance().getLocationHelper().getLatitude();
            double lng = MyApplication.getInstance().getLocationHelper().getLongitude();
            // Coordinates are added only when non-zero.
            if (lat != 0) {
                params.put("latitude", String.valueOf(lat));
            }
            if (lng != 0) {
                params.put("longitude", String.valueOf(lng));
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().createGroupUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<MucRoom>(MucRoom.class) {
                        @Override
                        public void onSuccess(ApiResponse<MucRoom> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群组
     */
    private z<ApiResponse<Void>> deleteRoom(String roomId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteRoom()");

            Map<String, String> params = new HashMap<>();
            // Sends only the token and roomId to deleteRoomUrl.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群成员
     */
    private z<ApiResponse<Void>> deleteRoomMember(String roomId, String userId, String applyAgain) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            // applyAgain is added only when non-empty, so leaving it blank sends just room and
            // user ids.
            if (!TextUtils.isEmpty(applyAgain)) {
                params.put("applyAgain", applyAgain);
            }
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteRoomMemberUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群组自助申请
     */
    private z<ApiResponse<String>> roomAutoJoin(String roomId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：roomAutoJoin()");


            // Posts a request to join the room by id, with no reason or type.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().roomAutoJoinUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 申请加群
     */
    private z<ApiResponse<String>> applyJoinRoom(String roomId, String reason) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：applyJoinRoom()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // Posts a join request with a reason and type fixed at "1".
            params.put("roomId", roomId);
            params.put("reason", reason);
            params.put("type", "1");
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().applyJoinRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 邀请加群
     */
    private z<ApiResponse<String>> inviteJoinRoom(String roomId, String userId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：inviteJoinRoom()");

            Map<String, String> params = new HashMap<>();
            // userId is sent as userIds with type "4" using GET. inviteJoinRoomNeedVerify posts
            // the same keys plus reason to a different URL.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("userIds", userId);
            params.put("type", "4");
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().inviteJoinRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 邀请群验证
     */
    private z<ApiResponse<String>> inviteJoinRoomNeedVerify(String roomId, String userId, String reason) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：inviteJoinRoomNeedVerify()");

            Map<String, String> params = new HashMap<>();
            // Posts with reason and type "4" to the URL for invites that need approval.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("userIds", userId);
            params.put("reason", reason);
            params.put("type", "4");
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().inviteJoinRoomNeedVerifyUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群组邀请的信息
     */
    private z<ApiResponse<InviteInfoBean>> getRoomInviteInfo(String roomId) {
        return z.a((ac<ApiResponse<InviteInfoBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            // The argument named roomId is sent as msgId, so callers pass the invite message id
            // here.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("msgId", roomId);
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().roomInviteInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<InviteInfoBean>(InviteInfoBean.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<InviteInfoBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群组邀请的信息
     */
    private z<ApiResponse<InviteInfoBean>> getRoomInviteInfo(String msgId, String beInvitedUserId, int type) {
        return z.a((ac<ApiResponse<InviteInfoBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            // Adds beInvitedUserId and a numeric type, sent as text, to the msgId lookup of the
            // one-argument overload.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("msgId", msgId);
            params.put("beInvitedUserId", beInvitedUserId);
            params.put("type", String.valueOf(type));
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().roomInviteInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<InviteInfoBean>(InviteInfoBean.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<InviteInfoBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 用户同意群邀请
     */
    private z<ApiResponse<String>> userAgreeRoomInvite(String msgId, String roomId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：userAgreeRoomInvite()");

            Map<String, String> params = new HashMap<>();
            // Reads the token through MyApplication.getInstance() and uses the push URL set. The
            // argument named msgId is sent as userId.
            params.put("access_token", LoginUserHelper.getAccessInfo(MyApplication.getInstance()).accessToken);
            params.put("userId", msgId);
            params.put("roomId", roomId);
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getPushApiUrls(MyApplication.getInstance()).userAgreeRoomInviteUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 同意群邀请
     */
    private z<ApiResponse<String>> agreeRoomInvite(String msgId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：agreeRoomInvite()");

            Map<String, String> params = new HashMap<>();
            // Posts only the invite's msgId to agreeRoomInviteUrl from the push URL set.
            params.put("access_token", LoginUserHelper.getAccessInfo(MyApplication.getInstance()).accessToken);
            params.put("msgId", msgId);

            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getPushApiUrls(MyApplication.getInstance()).agreeRoomInviteUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 拒绝群邀请
     */
    private z<ApiResponse<String>> refuseRoomInvite(String msgId, String reason) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：refuseRoomInvite()");
            Map<String, String> params = new HashMap<>();
            // reason is sent as opinion, with the invite's msgId.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("msgId", msgId);
            params.put("opinion", reason);

            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().refuseRoomInviteUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群申请信息
     */
    private z<ApiResponse<ApplyInfoBean>> getRoomApplyInfo(String msgId) {
        return z.a((ac<ApiResponse<ApplyInfoBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getRoomApplyInfo()");
            // Posts the msgId of a join request and parses the details into ApplyInfoBean.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("msgId", msgId);

            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().roomApplyInfoUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<ApplyInfoBean>(ApplyInfoBean.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<ApplyInfoBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 拒绝群邀请
     */
    private z<ApiResponse<String>> refuseRoomInviteFromPersonal(String msgId, String opinion, String applyAgain) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：refuseRoomInviteFromPersonal()");

            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("msgId", msgId);
            params.put("opinion", opinion);
            // applyAgain is already a String, so String.valueOf turns null into the text "null"
            // instead of leaving the key out.
            params.put("applyAgain", String.valueOf(applyAgain));

            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().refuseRoomInvitePersonalUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传群头像
     */
    private z<Object> uploadRoomHead(String roomId, String content, String share, MucRoom roomNumber, File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadRoomHead()");

            // Sent as a multipart form through HttpClient. content is sent as remark and share as
            // isLook.
            final RequestParams params = new RequestParams();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("remark", content);
            // The image is attached as groupHeads only if the file exists. A FileNotFoundException
            // is printed and the form goes out without it.
            if (file != null && file.exists()) {
                try {
                    params.put("groupHeads", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // 是否允许群内公开
            params.put("isLook", share);
            // The app's version code is added as text.
            params.put("versionCode", String.valueOf(AppUtils.getVersionCode(mContext)));

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().uploadRoomHeadUrl, params, new StringResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 照片上传功能
     */
    private z<Object> uploadFile(List<String> prams, int i) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadRoomHead()");

            // validTime is fixed at "-1" for every upload made through this method.
            final RequestParams params = new RequestParams();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("validTime", "-1");

            // Each path becomes a File keyed file0, file1 and so on, by list position. Three paths
            // give file0 to file2, and an empty list sends no file. These go straight into
            // params.files, so no existence check is made here.
            for (int location = 0; location < prams.size(); location++) {
                File file = new File(prams.get(location));
                params.files.put("file" + location, file);
            }
            params.put("versionCode", String.valueOf(AppUtils.getVersionCode(mContext)));

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().uploadFileUrl, params, new StringResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传群头像
     */
    private z<Object> uploadRoomHeadImage(MucRoom roomNumber, File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadRoomHeadImage()");
            // roomNumber must be non-null. Its id is sent as roomId and its isLook value as
            // isLook.
            final RequestParams params = new RequestParams();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomNumber.getId());
            // The file is attached unconditionally. A FileNotFoundException is printed and the
            // upload continues without the image.
            try {
                params.put("groupHeads", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 是否允许群内公开
            params.put("isLook", String.valueOf(roomNumber.getIsLook()));
            params.put("versionCode", String.valueOf(AppUtils.getVersionCode(mContext)));

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().uploadRoomHeadImageUrl, params, new StringResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传图像
     */
    private z<Object> uploadAvatar(File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadAvatar()");
            final RequestParams params = new RequestParams();
            // Sends no access token: only the login user id and the file under the key file1.
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            try {
                params.put("file1", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().uploadAvatarUrl, params, new StringResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传用户头像
     */
    private z<Object> uploadUserAvatar(File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadUserAvatar()");
            final RequestParams params = new RequestParams();
            // Sends the token and the file under the key file. uploadAvatar uses userId and file1
            // instead.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            HttpClient httpClient = new HttpClient();
            httpClient.uploadForm(LoginUserHelper.getApiUrls().uploadUserAvatarUrl, params, new StringResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    emitter.onNext(response);
                }

                @Override
                public void onFailure(ApiError error) {
                    emitter.onError(error.getThrowable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传文件到服务器
     */
    private z<Object> uploadGroupFile(String roomId, String objectId, String type, File file) {
        return z.a((ac<Object>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadUserAvatar()");
            // Registers metadata for a group file without sending its contents. objectId is sent
            // as url, and file must be non-null.
            final Map<String, String> params = new HashMap<>();
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("url", objectId);
            params.put("type", type);
            // file.length() is sent as size. A file that does not exist reports 0, so "0" is sent
            // in that case.
            params.put("size", "" + file.length());
            params.put("name", file.getName());
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().uploadGroupFileUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        // onFailure and onSuccess appear in the reverse of the usual order here,
                        // which has no effect on behaviour.
                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }

                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群文件
     *
     * @param roomId   群的唯一id
     * @param pageSize 每页大小
     */
    private z<ApiResult<MucFileBean>> getMucAllFile(String roomId, int p, int pageSize) {
        return z.a((ac<ApiResult<MucFileBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getMucAllFile()");
            HashMap<String, String> params = new HashMap<>();
            // Pages the room's files by index and size and returns a list of MucFileBean.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);

            params.put("pageIndex", String.valueOf(p));
            params.put("pageSize", String.valueOf(pageSize));
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().mucAllFileUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<MucFileBean>(MucFileBean.class) {
                        @Override
                        public void onSuccess(ApiResult<MucFileBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群文件删除
     */
    private z<ApiResponse<String>> deleteMucFile(String roomId, String fileId, String shareId) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteMucFile()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // The argument named fileId is sent as userId, with shareId identifying the file.
            params.put("roomId", roomId);

            params.put("userId", fileId);
            params.put("shareId", shareId);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteMucFileUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询外部群组的数目
     */
    private z<ApiResponse<String>> queryOutwardRoomCount() {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：queryOutwardRoomCount()");


            // isLook is fixed at "0", and the login user id is read through MyApplication's
            // context.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userId", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("isLook", "0");
            // post方式请求
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().outwardRoomCountUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {// post方式请求的objectCallback
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());

                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * (修改/删除)群公告
     */
    private z<ApiResponse<Void>> updateRoomNotice(String roomId, String notice) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateRoomNotice()");
            // Sends roomId and the notice text. The method comment notes that this call is also
            // used to change or remove a notice.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            params.put("notice", notice);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomNoticeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 修改群信息
     */
    private z<ApiResponse<Void>> updateRoomInfo(String roomId, String name, String desc) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateRoomInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            // A non-empty name is sent as both roomName and remark. Empty name or desc values are
            // left out. This uses the same updateRoomNoticeUrl as updateRoomNotice.
            if (!TextUtils.isEmpty(name)) {
                params.put("roomName", name);
                params.put("remark", name);
            }
            if (!TextUtils.isEmpty(desc)) {
                params.put("desc", desc);
            }

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomNoticeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群配置
     */
    private z<ApiResponse<Void>> updateRoomSet(String roomId, String name, String value) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updateRoomSet()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            // The caller's name is used as the key with value as its value. A name of "roomId" or
            // "access_token" would replace that entry.
            params.put("roomId", roomId);
            params.put(name, value);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().updateRoomNoticeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置群成员角色
     */
    private z<ApiResponse<Void>> setRoomRole(String roomId, String userId, String type) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomRole()");

            // The member is sent under the lowercase-u key touserId, with type choosing the role.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("touserId", userId);
            params.put("type", type);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setRoomRoleUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置群成员管理员
     */
    private z<ApiResponse<Void>> setRoomManager(String roomId, String userId, String type) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomManager()");

            // Same keys as setRoomRole, including touserId, but sent to setRoomManagerUrl.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("touserId", userId);
            params.put("type", type);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setRoomManagerUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群消息设置
     */
    private z<ApiResponse<Void>> setRoomDisturb(String roomId, String userId, String offlineNoPushMsg) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomDisturb()");

            // Sets a member's push preference: userId and offlineNoPushMsg go to
            // setRoomDisturbUrl.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            params.put("offlineNoPushMsg", offlineNoPushMsg);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setRoomDisturbUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取群组
     */
    private z<ApiResponse<MucRoom>> querySignalGroup(String ids, String ids2) {
        return z.a((ac<ApiResponse<MucRoom>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomDisturb()");

            // Coordinates are always sent here, zero or not. ids is sent as password and ids2 as
            // isQuery.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));// 经度
            params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));// 纬度
            params.put("password", ids);
            params.put("isQuery", ids2);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().signalGroupUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<MucRoom>(MucRoom.class) {
                        @Override
                        public void onSuccess(ApiResponse<MucRoom> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 转让群组
     */
    private z<ApiResponse<Void>> transferGroup(String roomId, String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomDisturb()");

            // Hands the room to the user given as toUserId.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("roomId", roomId);
            params.put("toUserId", userId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().transferGroupUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Sends the user id as jid with the secure access token, using the app URL set from
     * MyApplication.getInstance().
     */
    private z<ApiResponse<Void>> exitRoomByFace(String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：exitRoomByFace()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(MyApplication.getInstance()).accessToken);
            params.put("jid", userId);
            ApiRequest.get()
                    .url(LoginUserHelper.getAppApiUrls(MyApplication.getInstance()).exitRoomByFaceUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除群公告
     */
    private z<ApiResponse<Void>> deleteRoomNotice(String roomId, String noticeId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteRoomNotice()");
            Map<String, String> params = new HashMap<>();
            // Removes one notice, chosen by noticeId within the room.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            params.put("noticeId", noticeId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteRoomNoticeUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 群屏蔽
     */
    private z<ApiResponse<Void>> setRoomShieldMessage(String roomId, String msgId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setRoomShieldMessage()");
            Map<String, String> params = new HashMap<>();
            // The argument msgId is sent as shieldMsg.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            params.put("shieldMsg", msgId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().setRoomShieldMessageUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 云备份接口
     * 查询聊天记录
     */
    private z<ApiResult<ChatRecord>> getChatMessage(String username, long startTimeStamp, long endTimeStamp, int
            pageSize) {
        return z.a((ac<ApiResult<ChatRecord>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getChatMessage()");
            // username is sent as receiver. The long timestamps and the page size are sent in
            // decimal, so 1500 becomes "1500".
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("receiver", username);
            params.put("startTime", String.valueOf(startTimeStamp));
            params.put("endTime", String.valueOf(endTimeStamp));
            params.put("pageSize", String.valueOf(pageSize));
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().chatMessageUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<ChatRecord>(ChatRecord.class) {
                        @Override
                        public void onSuccess(ApiResult<ChatRecord> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询群的聊天记录
     */
    private z<ApiResult<ChatRecord>> getMucChatMessage(String username, long startTimeStamp, long endTimeStamp, int
            pageSize) {
        return z.a((ac<ApiResult<ChatRecord>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getMucChatMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            // Same shape as getChatMessage, but username is sent as roomId and the URL is the
            // group-message one.
            params.put("roomId", username);
            params.put("startTime", String.valueOf(startTimeStamp));
            params.put("endTime", String.valueOf(endTimeStamp));
            params.put("pageSize", String.valueOf(pageSize));


            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().mucChatMessageUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<ChatRecord>(ChatRecord.class) {
                        @Override
                        public void onSuccess(ApiResult<ChatRecord> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 加入群成员
     *
     * @param roomId 群ID
     */
    private z<ApiResponse<Void>> joinRoom(String roomId, String userId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：joinRoom()");
            // The argument named userId is sent as type.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);

            params.put("roomId", roomId);
            params.put("type", userId);

            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().joinRoomUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 删除聊天记录
     */
    private z<ApiResponse<Void>> deleteChatMessage(String messageId, String xMPPJID, String type, String isMin) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：deleteChatMessage()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("messageId", messageId);
            // roomJid is added only when non-empty, so single-chat deletes leave it out. isMin is
            // sent as delete.
            if (!TextUtils.isEmpty(xMPPJID)) {
                params.put("roomJid", xMPPJID);
            }
            params.put("type", type);
            params.put("delete", isMin);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().deleteChatMessageUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取聊天背景图
     */
    private z<ApiResult<ChatBgBean>> getChatBackGroundList() {
        return z.a((ac<ApiResult<ChatBgBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getChatBackGroundList()");
            Map<String, String> params = new HashMap<>();
            // Sends only the token and returns a list of ChatBgBean.
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getApiUrls().chatBackGroundListUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonListResponseHandler<ChatBgBean>(ChatBgBean.class) {
                        @Override
                        public void onSuccess(ApiResult<ChatBgBean> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Sends the given id with numbserUsers fixed at "1" to a URL from the push URL set.
     */
    private z<ApiResponse<Void>> loadBackgroupCallBack(String id) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：loadBackgroupCallBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("id", id);
            params.put("numbserUsers", "1");
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).backgroupCallBackUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传vivo的pushId
     */
    private z<ApiResponse<Void>> uploadVivoPushRegId(String vivoRegId) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadVivoPushRegId()");
            Map<String, String> params = new HashMap<>();
            // Registers the vivo push id under the key pushId, with deviceId "5".
            params.put("pushId", vivoRegId);
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("deviceId", "5");// 5 表示 vivo
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadVivoPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传小米推送pushId
     */
    private z<ApiResponse<Void>> uploadMiPushRegId(String deviceToken) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadMiPushRegId()");
            Map<String, String> params = new HashMap<>();
            // Registers under regId with deviceId "1" and the secure access token.
            params.put("regId", deviceToken);
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            params.put("deviceId", "1");// 1 表示小米
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadMiPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传华为推送pushId
     */
    private z<ApiResponse<Void>> uploadHuaweiPushRegId(String deviceToken, String location) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadHuaweiPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);

            // The token is sent as token and location as adress, with deviceId "3".
            params.put("token", deviceToken);
            params.put("adress", location);
            params.put("deviceId", "3");// 3 表示华为
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadHuaweiPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传oppo推送pushId
     */
    private z<ApiResponse<Void>> uploadOppoPushRegId(String regID) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadOppoPushRegId()");
            Map<String, String> params = new HashMap<>();
            // Sends pushId with deviceId "6" and the secure access token.
            params.put("pushId", regID);
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            params.put("deviceId", "6");// 表示oppo
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadOppoPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传魅族推送pushId
     */
    private z<ApiResponse<Void>> uploadMeizuPushRegId(String regID) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadMeizuPushRegId()");

            // Sends pushId with deviceId "4" and the secure access token.
            Map<String, String> params = new HashMap<>();
            params.put("pushId", regID);
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            params.put("deviceId", "4");// 4 表示魅族
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadMeizuPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传极光推送pushId
     */
    private z<ApiResponse<Void>> uploadJPushRegId(String regID) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadJPushRegId()");

            Map<String, String> params = new HashMap<>();
            // Sends regId with deviceId "4", the same value the Meizu upload sends, to the JPush
            // URL.
            params.put("regId", regID);
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            params.put("deviceId", "4");
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadJPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传谷歌推送pushId
     */
    private z<ApiResponse<Void>> uploadFCMPushRegId(String regID) {
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadJPushRegId()");

            Map<String, String> params = new HashMap<>();
            // Sends token with the secure access token, and no deviceId key.
            params.put("token", regID);
            params.put("access_token", LoginUserHelper.getSecureAccessInfo(mContext).accessToken);
            ApiRequest.get()
                    .url(LoginUserHelper.getPushApiUrls(mContext).uploadFCMPushRegIdUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<Void>(Void.class) {
                        @Override
                        public void onSuccess(ApiResponse<Void> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Posts the login user id as userAccount and the channel name to agoraTokenUrl. The token
     * comes back in the response.
     */
    private z<ApiResponse<String>> getAgoraToken(String name) {
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getAgoraToken()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getAccessInfo(mContext).accessToken);
            params.put("userAccount", LoginUserHelper.getLoginUser(MyApplication.getContext()).getUserId());
            params.put("channelName", name);
            ApiRequest.post()
                    .url(LoginUserHelper.getApiUrls().agoraTokenUrl)
                    .params(params)
                    .build()
                    .enqueue(new JsonResponseHandler<String>(String.class) {
                        @Override
                        public void onSuccess(ApiResponse<String> response) {
                            emitter.onNext(response);
                        }

                        @Override
                        public void onFailure(ApiError error) {
                            emitter.onError(error.getThrowable());
                        }
                    });
        }).c(b_2.b()).a(a_2.a());
    }
}
