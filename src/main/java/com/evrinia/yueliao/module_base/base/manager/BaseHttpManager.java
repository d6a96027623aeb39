package com.evrinia.yueliao.module_base.base.manager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.ApplyInfoBean;
import com.evrinia.yueliao.module_base.base.bean.ContentListBean;
import com.evrinia.yueliao.module_base.base.bean.VersionInfo;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.Area;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.bean.GroupCategroy;
import com.evrinia.yueliao.module_base.base.db.bean.Label;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.okhttp.OkHttpHelper;
import com.evrinia.yueliao.module_base.base.okhttp.callback.AsynchListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.JsonCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ResultCallback;
import com.evrinia.yueliao.module_base.base.okhttp.request.RequestParams;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.collection.CollectiionBean;
import com.evrinia.yueliao.module_base.funtion.collection.CollectionEveryBean;
import com.evrinia.yueliao.module_base.funtion.dynamic.AttentionResultBean;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameDataResult;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.game.GameVerifyResult;
import com.evrinia.yueliao.module_base.funtion.game.download.DownloadManager;
import com.evrinia.yueliao.module_base.funtion.game.download.FileUtils;
import com.evrinia.yueliao.module_base.funtion.game.download.ZipUtils;
import com.evrinia.yueliao.module_base.funtion.group.InviteInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.MucFileBean;
import com.evrinia.yueliao.module_base.funtion.group.OpenGroupInfoBean;
import com.evrinia.yueliao.module_base.funtion.group.SearchUserAndRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatBgBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.ChatRecordBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.CheckCodeBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.JsBackDataBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginAuto;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserOauthBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import de.greenrobot.event.EventBus;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BaseHttpManager {
	public static final int TAG_PRIVATE = 0;
	public static final int TAG_GROUP = 1;
	public static final String TAG_ALIPAY = "1";
	public static final String TAG_VXPAY = "2";

	/**
	 * Held weakly so that a pending logout does not keep the activity alive. get() returns null
	 * once the activity has been collected, and the result handlers in loginOut check for that
	 * before they dismiss the dialog.
	 */
	WeakReference<Activity> mActivityRef;

	/**
	 * Each call builds a new manager around the given activity; no instance is cached or shared.
	 * Of the instance methods, only loginOut reads the activity reference.
	 */
	public static BaseHttpManager getInstance(Activity activity) {
		return new BaseHttpManager(activity);
	}

	private BaseHttpManager(Activity activity) {
		mActivityRef = new WeakReference<>(activity);
	}

	/**
	 * 获取数据库对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getDBDao(Class<T> clazz) {
		// Looks up a public method named getInstance with no parameters on clazz and calls it with
		// a null receiver, so only a static getInstance works. A missing or inaccessible method,
		// or one that throws, leaves t null after the stack trace is printed.
		T t = null;
		try {
			Method method = clazz.getMethod("getInstance");
			// Method.invoke accepts (Object[]) null as the argument array for a method with no
			// parameters. A non-static getInstance would make the null receiver throw
			// NullPointerException, which none of these catch blocks handle. The cast is
			// unchecked, so a wrong return type shows up as ClassCastException at the caller, not
			// here.
			t = (T) method.invoke(null, (Object[]) null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null is returned for every reflective failure that is caught above, so callers must
		// check the value before they use it.
		return t;
	}

	/**
	 * Lists chat games from GAME_CHAT_LIST, sending only the access token. Like the other
	 * Observable factories here, nothing is sent when this method is called. Each subscription
	 * runs the body again on an io thread and issues a new request, and results are delivered on
	 * the main thread.
	 */
	public static Observable<ArrayResult<GameBean>> loadChatGameList() {
		return Observable.create((ObservableOnSubscribe<ArrayResult<GameBean>>) emitter -> {
			LogUtil.i("开始网络请求：loadChatGameList()");
			Map<String, String> params = new HashMap<>();
			// The token is read when the body runs, not when loadChatGameList is called, so an
			// Observable built before login and subscribed after it picks up the newer token.
			// Observable.create routes any exception thrown in its body, including one thrown
			// while reading the token, to the subscriber's onError.
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			HttpUtil.get().url(CoreManager.getConfig().GAME_CHAT_LIST)
					.params(params)
					.build()
					.execute(new ListCallback<GameBean>(GameBean.class) {
						@Override
						public void onResponse(ArrayResult<GameBean> result) {
							// ListCallback parses the body into an ArrayResult of GameBean. The
							// result is emitted whatever its result code is, so subscribers check
							// the code themselves.
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							// Only the exception's message is kept, and e.getMessage() may be
							// null, which gives a Throwable with no message.
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 加载大厅
	 */
	public static Observable<String> loadGameRoom(String rUrl) {
		// Requests the raw text of whatever rUrl points to, with the token and the user id from
		// CoreManager.getUserID. The URL comes from the caller, not from a config field.
		return Observable.create((ObservableOnSubscribe<String>) emitter -> {
			LogUtil.i("开始网络请求：loadGameRoom()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
			HttpUtil.get().url(rUrl)
					.params(params)
					.build()
					.execute(new JsonCallback() {
						@Override
						public void onResponse(String  json) {
							// JsonCallback passes the body on as a String without parsing it, so
							// the subscriber decodes it.
							emitter.onNext(json);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<String>> verifyGameUrlAuth(String gameId, String url) {
		// Sends gameId under the key appId and url under the key link to GMAE_VERIFY_URL. The
		// reply is parsed as an ObjectResult whose data is a String.
		return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
			LogUtil.i("开始网络请求：checkWebUrlSafety()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("appId", gameId);
			params.put("link", url);

			HttpUtil.get().url(CoreManager.getConfig().GMAE_VERIFY_URL)
					.params(params)
					.build()
					.execute(new BaseCallback<String>(String.class) {
						@Override
						public void onResponse(ObjectResult<String> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<GameFightBean>>  getNewGameFightRecord() {
		// Fetches a single record from GAME_FIGHT_NEW, parsed as one GameFightBean.
		// getGameFightRecord further down reads a list from GAME_FIGHT_RECORD instead.
		return Observable.create((ObservableOnSubscribe<ObjectResult<GameFightBean>>) emitter -> {
			LogUtil.i("开始网络请求：getGameFightRecord()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

			HttpUtil.get().url(CoreManager.getConfig().GAME_FIGHT_NEW)
					.params(params)
					.build()
					.execute(new BaseCallback<GameFightBean>(GameFightBean.class) {
						@Override
						public void onResponse(ObjectResult<GameFightBean> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<String>> verifyAuthShareLogin(String appId, String appSecret, String secret, String time) {
		// Forwards the caller's appId, appSecret, secret and time unchanged to
		// SDK_OPEN_AUTH_INTERFACE, together with a fixed type of 1 and the stored user's id.
		return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
			LogUtil.i("开始网络请求：verifyAuthShareLogin()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			// requireSelf runs inside the subscribe body, so anything it throws reaches the
			// subscriber as onError instead of escaping to the caller of verifyAuthShareLogin.
			params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
			params.put("type", String.valueOf(1));
			params.put("appId", appId);
			params.put("appSecret", appSecret);
			params.put("secret", secret);
			params.put("time", time);
			HttpUtil.get().url(CoreManager.getConfig().SDK_OPEN_AUTH_INTERFACE)
					.params(params)
					.build()
					.execute(new BaseCallback<String>(String.class) {
						@Override
						public void onResponse(ObjectResult<String> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 授权登录check功能接口
	 */
	public static Observable<String> authWebViewLogin(String url) {
		return Observable.create((ObservableOnSubscribe<String>) emitter -> {
			LogUtil.i("开始网络请求：authWebViewLogin()");
			// appId and callbackUrl are read from the query of url through
			// WebViewActivity.URLRequest, which is called once for each key. Whatever get returns
			// for a key absent from url is sent as is.
			String appId = WebViewActivity.URLRequest(url).get("appId");
			String callbackUrl = WebViewActivity.URLRequest(url).get("callbackUrl");
			// The access token is sent under the key state, not access_token.
			String accessToken = CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
			LogUtil.i("onAuthLogin");

			// Parameters are added one at a time with params(key, value) instead of through a map.
			// The three values read above are fixed before the request starts.
			HttpUtil.get().url(CoreManager.getConfig().AUTHOR_CHECK)
					.params("appId", appId)
					.params("state", accessToken)
					.params("callbackUrl", callbackUrl)
					.build()
					.execute(new JsonCallback() {
						@Override
						public void onResponse(String json) {
							emitter.onNext(json);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 授权登录check功能接口
	 */
	public static Observable<String> authWebViewLogin(String appId, String callbackUrl, String msgExtras) {
		// Uses the same endpoint and the same state handling as the single-argument overload. Here
		// appId and callbackUrl come from the caller instead of being parsed from a URL, and
		// msgExtras is sent under the key extra.
		return Observable.create((ObservableOnSubscribe<String>) emitter -> {
			LogUtil.i("开始网络请求：authWebViewLogin()");
			HttpUtil.get().url(CoreManager.getConfig().AUTHOR_CHECK)
					.params("appId", appId)
					.params("state", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken)
					.params("callbackUrl", callbackUrl)
					.params("extra", msgExtras)
					.build()
					.execute(new JsonCallback() {
						@Override
						public void onResponse(String json) {
							emitter.onNext(json);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 检查WebURL安全
	 */
	public static Observable<ObjectResult<String>> checkWebUrlSafety(String webUrl) {
		// Asks URL_CHECK about webUrl with the token. The verdict arrives as the String data of an
		// ObjectResult, and the subscriber reads the result code to decide.
		return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
			LogUtil.i("开始网络请求：checkWebUrlSafety()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("webUrl", webUrl);

			HttpUtil.get().url(CoreManager.getConfig().URL_CHECK)
					.params(params)
					.build()
					.execute(new BaseCallback<String>(String.class) {
						@Override
						public void onResponse(ObjectResult<String> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}


	public static Observable<ObjectResult<UserOauthBean>> checkUseAuthOpen(String appId) {
		// Asks USER_OAUTH_OPEN about appId with the token. The reply is parsed into UserOauthBean.
		return Observable.create((ObservableOnSubscribe<ObjectResult<UserOauthBean>>) emitter -> {
			LogUtil.i("开始网络请求：checkUseAuthOpen()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("appId", appId);

			HttpUtil.get().url(CoreManager.getConfig().USER_OAUTH_OPEN)
					.params(params)
					.build()
					.execute(new BaseCallback<UserOauthBean>(UserOauthBean.class) {
						@Override
						public void onResponse(ObjectResult<UserOauthBean> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<Void>> getServiceTime() {
		// Requests GET_CURRENT_TIME with only the token. The data type is Void, so no data object
		// is mapped.
		return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：getServiceTime()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

			HttpUtil.get().url(CoreManager.getConfig().GET_CURRENT_TIME)
					.params(params)
					.build()
					.execute(new BaseCallback<Void>(Void.class) {
						@Override
						public void onResponse(ObjectResult<Void> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<LoginRegisterResult>> switchLoginByToken(String token) {
		// Logs in with a token given by the caller instead of the stored one. The current user's
		// id goes along as oldUserId, with fixed client fields and device details from
		// DeviceInfoUtil.
		return Observable.create((ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>) emitter -> {
			LogUtil.i("开始网络请求：switchLoginByToken()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", token);
			// oldUserId is read from the stored self when the body runs. If the stored user
			// changes between building this Observable and subscribing to it, the later user's id
			// is sent.
			params.put("oldUserId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
			// deviceKey android and xmppVersion 1 are fixed strings. model, osVersion and serial
			// come from DeviceInfoUtil at subscription time.
			params.put("deviceKey", "android");
			params.put("xmppVersion", "1");
			params.put("model", DeviceInfoUtil.getModel());
			params.put("osVersion", DeviceInfoUtil.getOsVersion());
			params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
			double lat = ModuleBase.getBdLocationHelper().getLatitude();
			double lon = ModuleBase.getBdLocationHelper().getLongitude();
			// only send coordinates that are known
			if (lat != 0) {
				params.put("latitude", String.valueOf(lat));
			}
			// Each coordinate is tested on its own. Example: latitude 0.0 with longitude 116.4
			// sends longitude=116.4 and no latitude key.
			if (lon != 0) {
				params.put("longitude", String.valueOf(lon));
			}
			HttpUtil.get().url(CoreManager.getConfig().USER_SWITCH_LOGIN)
					.params(params)
					.build()
					.execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
						@Override
						public void onResponse(ObjectResult<LoginRegisterResult> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable(e.getMessage()));
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}



	public static Observable<ObjectResult<Void>> updateLoginPassword(String register, String pwd, String findCode, String prefix) {
		// Resets the password for a phone number, area code and verification code without sending
		// any access token. Md5Util hashes the new password before it goes into the map. The
		// argument order here is findCode then prefix, the reverse of setLoginPassword.
		return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：updateLoginPassword()");
			Map<String, String> params = new HashMap<>();
			params.put("telephone", register);
			params.put("randcode", findCode);// 验证码
			// prefix is already a String, so String.valueOf only changes a null prefix into the
			// text null, which is then sent instead of the key being left out.
			params.put("areaCode", String.valueOf(prefix));
			params.put("newPassword", Md5Util.toMD5(pwd));// 密码md5

			HttpUtil.get().url(CoreManager.getConfig().USER_PASSWORD_RESET)
					.params(params)
					.build()
					.execute(new BaseCallback<Void>(Void.class) {
						@Override
						public void onResponse(ObjectResult<Void> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							// The failure is reported as a Throwable with no message and no cause,
							// so subscribers cannot tell the reason apart.
							emitter.onError(new Throwable());
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<Void>> updateLoginPassword(String pwd) {
		// Uses the same USER_PASSWORD_RESET endpoint as the other overload, but identifies the
		// user by the stored token. The hash is sent under password instead of newPassword, and no
		// phone number or code goes with it.
		return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：updateLoginPassword()");
			Map<String, String> params = new HashMap<>();
			params.put("password", Md5Util.toMD5(pwd));// 密码md5
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			HttpUtil.get().url(CoreManager.getConfig().USER_PASSWORD_RESET)
					.params(params)
					.build()
					.execute(new BaseCallback<Void>(Void.class) {
						@Override
						public void onResponse(ObjectResult<Void> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable());
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<ObjectResult<Void>> setLoginPassword(String register, String pwd, String prefix, String findCode) {
		// Sends telephone, areaCode, the code under the key sk and the hashed password as
		// newPassword to SET_PASSWORD, without a token. In this signature prefix comes before
		// findCode.
		return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：setLoginPassword()");

			Map<String, String> params = new HashMap<>();
			params.put("telephone", register);
			params.put("areaCode", prefix);
			params.put("sk", findCode);
			params.put("newPassword", Md5Util.toMD5(pwd));// 密码md5

			HttpUtil.get().url(CoreManager.getConfig().SET_PASSWORD)
					.params(params)
					.build()
					.execute(new BaseCallback<Void>(Void.class) {
						@Override
						public void onResponse(ObjectResult<Void> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							emitter.onError(new Throwable());
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 发起微信授权登陆
	 */
	public static void wxLogin() {
		// Creates the SDK API object for the app id and registers it before checking
		// isWXAppInstalled. wxLogin and wxBand send the same snsapi_userinfo request and differ
		// only in req.state.
		final IWXAPI iwxapi = WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false); //自己填写appId
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		// When the client is not installed, a toast is shown and no request is sent.
		if (iwxapi != null && iwxapi.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// The state string login is the only field that tells this request apart from the one
			// sent by wxBand.
			req.state = "login";
			iwxapi.sendReq(req);
		} else {
			ToastUtil.showToast(ModuleBase.getContext(), "请确认手机是否安装微信客户端");
		}
	}

	/**
	 * 发起微信授权绑定
	 */
	public static void wxBand() {
		// Same steps as wxLogin, except that req.state is band instead of login.
		final IWXAPI iwxapi = WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false); //自己填写appId
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		if (iwxapi != null && iwxapi.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "band";
			iwxapi.sendReq(req);
		} else {
			ToastUtil.showToast(ModuleBase.getContext(), "请确认手机是否安装微信客户端");
		}
	}

	public static Observable<ObjectResult<LoginAuto>> checkLoginStatus() {
		// Checks the stored session against USER_LOGIN_AUTO. It sends the token, the user id from
		// getSelf, the device serial and any non-zero coordinates, and parses the reply into
		// LoginAuto.
		return Observable.create((ObservableOnSubscribe<ObjectResult<LoginAuto>>) emitter -> {
			LogUtil.i("开始网络请求：checkLoginStatus()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
			params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
			// Coordinates come from the location helper when the body runs. A value of exactly 0
			// is left out, in the same way as in switchLoginByToken.
			double lat = ModuleBase.getBdLocationHelper().getLatitude();
			double lon = ModuleBase.getBdLocationHelper().getLongitude();
			if (lat != 0) {
				params.put("latitude", String.valueOf(lat));
			}
			if (lon != 0) {
				params.put("longitude", String.valueOf(lon));
			}
			HttpUtil.get().url(CoreManager.getConfig().USER_LOGIN_AUTO)
					.params(params)
					.build()
					.execute(new BaseCallback<LoginAuto>(LoginAuto.class) {
						@Override
						public void onResponse(ObjectResult<LoginAuto> result) {
							emitter.onNext(result);
							emitter.onComplete();
						}

						@Override
						public void onError(Call call, Exception e) {
							// Failures reach the subscriber as a Throwable with no message.
							emitter.onError(new Throwable());
						}
					});
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

    /**
     * 退出登录
     */
    @SuppressLint("CheckResult")
    public void loginOut() {
        // Runs logout() and manages the UI around it. doOnSubscribe shows the progress dialog on
        // the thread that calls loginOut, before the request starts. The success and error
        // handlers run on the main thread and both dismiss the dialog.
        logout()
                .doOnSubscribe(disposable -> DialogUtil.showMessageProgressDialog(((FragmentActivity) mActivityRef.get()).getSupportFragmentManager(), "正在退出..."))
                .subscribe(result -> {
                    // The activity is fetched again here instead of being captured earlier,
                    // because it may have been collected while the request ran. A null activity
                    // only skips the dismiss.
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                    // Local cleanup happens only when the server reports CODE_SUCCESS. Any other
                    // code just closes the dialog and leaves the saved login as it was.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // releaseXMPP runs on a new plain thread that nothing waits for, so the
                        // following steps go ahead without waiting for the broadcast.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                releaseXMPP();
                            }
                        }).start();
                        // Writes empty strings for the first two login fields and keeps
                        // UserInfoUtil.getPublicAccount() as the third. This runs before
                        // navigation, so the main screen starts with the cleared login.
                        LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", UserInfoUtil.getPublicAccount());
                        // 跳转到主页面
                        ARouter.getInstance()
                                .build("/main/MainActivity")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation();

                        // The EventBus event is posted after navigation to /main/MainActivity has
                        // been requested with NEW_TASK and CLEAR_TASK flags.
                        EventBus.getDefault().post(new EventMessageObj.EventLoginOut());
                    }
                }, e -> {
                    // Errors, including network failures, only dismiss the dialog. No local state
                    // is cleared.
                    FragmentActivity activity = (FragmentActivity) mActivityRef.get();
                    if (activity != null) {
                        DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    }
                });
    }

    /**
     * 退出登录
     */
    public Observable<ObjectResult<String>> logout() {
        // Builds the logout request from the stored phone number with its area-code prefix removed
        // and hashed, the token, the area code and a fixed deviceKey.
        return Observable.create((ObservableEmitter<ObjectResult<String>> emitter) -> {
            LogUtil.i("开始网络请求：logout()");
            HashMap<String, String> params = new HashMap<>();
            final String uid = CoreManager.requireSelf(ModuleBase.getContext()).getTelephone();
            // The area code comes from SPUtils under the key areCode, with 86 as the default. It
            // is turned into text so it can be matched against the start of the phone number.
            final String areaCodeStr = String.valueOf(SPUtils.getInt(ModuleBase.getContext(), "areCode", 86));

            // Example: a stored telephone of 86123456789 with area code 86 starts with 86, so
            // 123456789 is hashed. A number 123456789 without the prefix is hashed unchanged.
            params.put("telephone", Md5Util.toMD5(uid.startsWith(areaCodeStr) ? uid.substring(areaCodeStr.length()) : uid));
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

            // The area code sent is the one used above to strip the prefix.
            params.put("areaCode", areaCodeStr);
            params.put("deviceKey", "android");
            HttpUtil.get().url(CoreManager.getConfig().USER_LOGOUT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // Unlike most methods here, the original exception is passed on
                            // unchanged, so its type and stack trace stay intact for loginOut's
                            // error handler.
                            emitter.onError(e);
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a local broadcast with the action ReleaseXmpp and no extras through
     * LocalBroadcastManager, so only receivers registered in this process get it.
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
    public static Observable<ObjectResult<LoginAuto>> getCurrentLoginInformation() {
        // Sends the same parameters as checkLoginStatus, except that the user id comes from
        // requireSelf, and sends them to USER_LOGIN_INFO. The reply is a LoginAuto, and failures
        // carry no message.
        return Observable.create((ObservableEmitter<ObjectResult<LoginAuto>> emitter) -> {
            LogUtil.i("开始网络请求：getCurrentLoginInformation()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            // A coordinate of exactly 0 is left out. Example: latitude 31.2 with longitude 0 sends
            // only latitude=31.2.
            double Laitude = ModuleBase.getBdLocationHelper().getLatitude();
            double Longitude = ModuleBase.getBdLocationHelper().getLongitude();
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取版本更新信息
     */
    public static Observable<ObjectResult<VersionInfo>> getVersionInfo() {
        // No access token is sent; only a fixed type of 1 and the device serial go to
        // UPDATE_VERSION. The reply is parsed into VersionInfo.
        return Observable.create((ObservableEmitter<ObjectResult<VersionInfo>> emitter) -> {
            LogUtil.i("开始网络请求：getVersionInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(1));
            params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
            HttpUtil.get().url(CoreManager.getConfig().UPDATE_VERSION).params(params).build()
                    .execute(new BaseCallback<VersionInfo>(VersionInfo.class) {

                        @Override
                        public void onResponse(ObjectResult<VersionInfo> objectResult) {
                            emitter.onNext(objectResult);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保存版本信息
     */
    public static Observable<Response> saveVersionInfo(String versionName, String versionCode) {
        // Reports versionName and versionCode to USER_SAVE_VERSION with the token, through a plain
        // okhttp3 Callback, so no result parsing happens here.
        return Observable.create((ObservableEmitter<Response> emitter) -> {
            LogUtil.i("开始网络请求：saveVersionInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("appVersion", versionName);
            // versionCode is already a String, so String.valueOf only changes a null into the text
            // null.
            params.put("appVersionCode", String.valueOf(versionCode));// 将版本号/版本名称等信息返回服务器
            HttpUtil.get().url(CoreManager.getConfig().USER_SAVE_VERSION).params(params).build().execute(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // An IOException becomes a Throwable with no message, so the cause cannot be
                    // seen downstream.
                    emitter.onError(new Throwable());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // okhttp3 calls onResponse for any HTTP status, so a 4xx or 5xx reply also
                    // arrives through onNext. The subscriber receives the Response and with it the
                    // job of reading and closing its body.
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送短信验证码
     */
    public static Observable<ObjectResult<CodeBean>> getPhoneCode(String areaCodeStr, String telephone, String authCode, int isRegister) {
        // Requests an SMS code for areaCodeStr and telephone, with no token. The image code goes
        // under imgCode, isRegister as a decimal string, and version is fixed at 1.
        return Observable.create((ObservableEmitter<ObjectResult<CodeBean>> emitter) -> {
            LogUtil.i("开始网络请求：getPhoneCode()");
            Map<String, String> params = new HashMap<>();
            // The language is the device default's language code, such as zh or en, read when the
            // body runs, so a locale change before subscribing is picked up.
            String languageType = Locale.getDefault().getLanguage();
            params.put("language", languageType);
            params.put("areaCode", areaCodeStr);
            params.put("telephone", telephone);
            params.put("imgCode", authCode);
            params.put("isRegister", String.valueOf(isRegister));
            params.put("version", "1");
            HttpUtil.get().url(CoreManager.getConfig().SEND_AUTH_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CodeBean>(CodeBean.class) {

                        @Override
                        public void onResponse(ObjectResult<CodeBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 短信验证码
     */
    public static Observable<ObjectResult<CheckCodeBean>> verifySetPswCode(String areaCodeStr, String telephone, String code) {
        // Sends areaCodeStr, telephone and code, the last under verificationCode, to
        // CHECK_PSW_CODE without a token. The reply is parsed into CheckCodeBean.
        return Observable.create((ObservableEmitter<ObjectResult<CheckCodeBean>> emitter) -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 短信验证码
     */
    public static Observable<ObjectResult<CheckCodeBean>> updatePhone(String areaCodeStr, String telephone, String code) {
        // Sends the same three fields as verifySetPswCode plus the token, this time to
        // UPDATE_PHONE. The reply is parsed into the same CheckCodeBean.
        return Observable.create((ObservableEmitter<ObjectResult<CheckCodeBean>> emitter) -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 验证手机号是否注册
     */
    public static Observable<ObjectResult<Void>> verifyPhoneNumber(String areaCode, String telephone) {
        // Sends only telephone and areaCode, with no token, to VERIFY_TELEPHONE. The data type is
        // Void, so the outcome lies in the result code alone.
        return Observable.create((ObservableEmitter<ObjectResult<Void>> emitter) -> {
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
                            emitter.onNext(voidObjectResult);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载用户信息数据
     */
    public static Observable<ObjectResult<User>> loadLoginUserInfo() {
        // Sends only the token to USER_GET_URL, with no userId. getOtherUserInfo uses the same
        // endpoint and adds userId.
        return Observable.create((ObservableEmitter<ObjectResult<User>> emitter) -> {
            LogUtil.i("开始网络请求：loadLoginUserInfo()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<User>(User.class) {

                        @Override
                        public void onResponse(ObjectResult<User> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 加载其他人的用户信息
     */
    public static Observable<ObjectResult<User>> getOtherUserInfo(String userId) {
        // Fetches the profile for userId from USER_GET_URL. The log line also reads the config
        // URL, so getConfig runs twice for each subscription.
        return Observable.create((ObservableEmitter<ObjectResult<User>> emitter) -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户的账号绑定信息
     */
    public static Observable<String> getBindAccountInfo() {
        // Emits the raw JSON from USER_GET_BAND_ACCOUNT as text; only the token is sent.
        return Observable.create((ObservableEmitter<String> emitter) -> {
            LogUtil.i("开始网络请求：getBindAccountInfo()");
            HttpUtil.get().url(CoreManager.getConfig().USER_GET_BAND_ACCOUNT)
                    .params("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken)
                    .build().execute(new JsonCallback() {

                @Override
                public void onResponse(String json) {
                    emitter.onNext(json);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable(e.getMessage()));
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解除用户的账号绑定
     */
    public static Observable<String> updateBindInfo() {
        // Sends the token and a fixed type of 2 to USER_UN_BAND_ACCOUNT and emits the raw JSON
        // reply. The caller cannot pass a different type.
        return Observable.create((ObservableEmitter<String> emitter) -> {
            LogUtil.i("开始网络请求：getBindAccountInfo()");
            HttpUtil.get().url(CoreManager.getConfig().USER_UN_BAND_ACCOUNT)
                    .params("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken)
                    .params("type", "2")
                    .build().execute(new JsonCallback() {

                @Override
                public void onResponse(String json) {
                    emitter.onNext(json);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable(e.getMessage()));
                }
            });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通讯录过滤手机号，根据手机号返回注册用户信息
     */
    public static Observable<ArrayResult<Contact>> downloadUserAddressBook() {
        // Sends the stored user's telephone, read through requireSelf, with the token to
        // ADDRESSBOOK_GETALL. The reply is parsed as a list of Contact.
        return Observable.create((ObservableEmitter<ArrayResult<Contact>> emitter) -> {
            LogUtil.i("开始网络请求：downloadUserAddressBook()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("telephone", CoreManager.requireSelf(ModuleBase.getContext()).getTelephone());
            HttpUtil.get().url(CoreManager.getConfig().ADDRESSBOOK_GETALL)
                    .params(params)
                    .build()
                    .execute(new ListCallback<Contact>(Contact.class) {

                        @Override
                        public void onResponse(ArrayResult<Contact> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 好友列表
     */

    public static Observable<ArrayResult<User>> loadUserFriendList(int pageIndex, int pageSize, int status) {
        // Pages the friend list from FRIENDS_LIST, with pageIndex and pageSize as decimal strings.
        return Observable.create((ObservableEmitter<ArrayResult<User>> emitter) -> {
            LogUtil.i("开始网络请求：loadUserFriendList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            // A status of 2 becomes statusFriend=2,3 and no status key is sent. Any other value,
            // such as 1, goes out as status=1.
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 频道分类列表
     */
    public static Observable<ArrayResult<GroupCategroy>> GroupCategoryList() {
        // Lists room categories from ROOM_GET_CATEGROY; only the token is sent.
        return Observable.create((ObservableEmitter<ArrayResult<GroupCategroy>> emitter) -> {
            LogUtil.i("开始网络请求：GroupCategoryList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_GET_CATEGROY)
                    .params(params)
                    .build()
                    .execute(new ListCallback<GroupCategroy>(GroupCategroy.class) {
                        @Override
                        public void onResponse(ArrayResult<GroupCategroy> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 好友分组标签列表
     */
    public static Observable<ArrayResult<Label>> loadUserLabelList() {
        // Loads the user's friend labels from FRIENDGROUP_LIST as a list of Label.
        return Observable.create((ObservableEmitter<ArrayResult<Label>> emitter) -> {
            LogUtil.i("开始网络请求：loadUserLabelList()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ArrayResult<Label> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /*
     * 历史群列表
     */
    public static Observable<ArrayResult<MucRoomBean>> loadRoomList(int page, int size) {
        // Pages rooms from ROOM_LIST_HIS with a fixed type of 0. Unlike most methods here, results
        // are observed on Schedulers.io() instead of the main thread, so a subscriber that touches
        // views must switch threads itself.
        return Observable.create((ObservableEmitter<ArrayResult<MucRoomBean>> emitter) -> {
            LogUtil.i("开始网络请求：loadRoomList()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("type", String.valueOf(0));
            params.put("pageIndex", String.valueOf(page));
            params.put("pageSize", String.valueOf(size));
            HttpUtil.get().url(CoreManager.getConfig().ROOM_LIST_HIS)
                    .params(params)
                    .build()
                    .execute(new ListCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ArrayResult<MucRoomBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

/**
 * Static helpers that send HTTP requests for rooms, friends, user profiles, search and
 * offline messages, each returning an RxJava observable.
 */
    /** 获取公共聊天室成员
     * @param roomId the room id
     * @return the room members
     */
    public static Observable<ObjectResult<MucRoomBean>> loadRoomMembers
                                                       (final String roomId) {
        // Requests room details for roomId from ROOM_GET, with AppConstant.MUC_MEMBER_PAGE_SIZE as
        // the page size, and parses them into MucRoomBean. getOpenRoomMembers sends the same
        // request but parses OpenGroupInfoBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<MucRoomBean>>) e -> {
                LogUtil.i("开始网络请求：loadRoomMembers()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                // The page size is a String constant placed directly into the map, so it is sent
                // as that constant's text.
                params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_GET)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {

                            @Override
                            public void onResponse(ObjectResult<MucRoomBean> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取公共聊天室成员
     * @param roomId the room id
     * @return the room members
     */
    public static Observable<ObjectResult<OpenGroupInfoBean>> getOpenRoomMembers(final
                                                                        String
                                                                        roomId) {
        // Same endpoint and parameters as loadRoomMembers; only the bean used to parse the reply
        // differs.
        return Observable.create((ObservableOnSubscribe<ObjectResult<OpenGroupInfoBean>>)
                                                        emitter -> {
                    LogUtil.i("开始网络请求：loadRoomMembers()");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                            .getContext()).accessToken);
                    params.put("roomId", roomId);
                    params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                    HttpUtil.get()
                            .url(CoreManager.getConfig().ROOM_GET)
                            .params(params)
                            .build()
                            .execute(new BaseCallback<OpenGroupInfoBean>
                                    (OpenGroupInfoBean.class) {

                                @Override
                                public void onResponse
                                        (ObjectResult<OpenGroupInfoBean> info) {
                                    // 收到来自网络的数据
                                    emitter.onNext(info);
                                    emitter.onComplete();
                                }

                                @Override
                                public void onError(Call call, Exception error) {
                                    emitter.onError(new Throwable(error.getMessage()));
                                }
                            });
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** 同意别人邀请进群
     * @param roomId        the room id
     * @param text          the text
     * @param preMessageId  the pre message id
     * @param inviterUserId the inviter user id
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> agreeInviteRoom(final String roomId,
                                                              final String text,
                                                              final String preMessageId,
                                                              final String inviterUserId) {
        // Accepts an invitation by writing to ROOM_MEMBER_UPDATE. updateRoomNickName and
        // updateRoomBannedVoice use the same endpoint, and the three differ only in the fields
        // they add.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：agreeInviteRoom()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("text", text);
                // preMessageId and inviterUserId are optional. Null or empty values leave their
                // keys out, while text is always put.
                if (!TextUtils.isEmpty(preMessageId)) {
                    params.put("preMessageId", preMessageId);
                }
                if (!TextUtils.isEmpty(inviterUserId)) {
                    params.put("inviterUserId", inviterUserId);
                }
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 修改自己的群昵称
     * @param roomId the room id
     * @param userId the user id
     * @param remarkName the nickname in the room
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> updateRoomNickName(final String roomId,
                                                           final String userId,
                                                           final String remarkName) {
        // Sends the caller's userId, which need not be the logged-in user, with remarkName as the
        // new room nickname.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateRoomNickName()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("userId", userId);
                params.put("remarkName", remarkName);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 禁言群成员
     * @param roomId the room id
     * @param userId the user id
     * @param talkTime the talk time
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> updateRoomBannedVoice(final String roomId,
                                                              final String userId,
                                                              final String talkTime) {
        // talkTime is forwarded as the caller's string with no conversion, together with roomId
        // and userId.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateRoomNickName()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("userId", userId);
                params.put("talkTime", talkTime);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 获取群成员列表
     * @param roomId   the room id
     * @param joinTime the join time
     * @return the room member list
     */
    public static Observable<ArrayResult<MucRoomMembereBean>> getRoomMemberList
                                                                    (final String
                                                                            roomId,
                                                                     final
                                                                     String
                                                                             joinTime) {
        // Pages room members by joinTime instead of by a page index, with the fixed
        // MUC_MEMBER_PAGE_SIZE. The reply is parsed as a list of MucRoomMembereBean.
        return Observable.create((ObservableOnSubscribe<ArrayResult<MucRoomMembereBean>>) e -> {
                LogUtil.i("开始网络请求：getRoomMemberList()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("joinTime", joinTime);
                params.put("pageSize", AppConstant.MUC_MEMBER_PAGE_SIZE);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_MEMBER_LIST)
                        .params(params)
                        .build()
                        .execute(new ListCallback<MucRoomMembereBean>
                                (MucRoomMembereBean.class) {

                            @Override
                            public void onResponse(ArrayResult<MucRoomMembereBean>
                                                           info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 加入群聊
     * @param roomId the room id
     * @param type   the type
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> joinRoom
    (final String roomId, final String type) {
        // Joins roomId with the caller's type string. A failure here carries no message, unlike in
        // the neighbouring room methods.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：joinRoom()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("roomId", roomId);
                params.put("type", type);
                HttpUtil.get()
                        .url(CoreManager.getConfig().ROOM_JOIN)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>
                                (Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable());
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 添加关注
     * @param toUserId the to user id
     * @return the attention
     */
    public static Observable<ObjectResult<AttentionResultBean>> doAddAttention
    (final String toUserId) {
        // Follows toUserId through FRIENDS_ATTENTION_ADD. The reply is parsed into
        // AttentionResultBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<AttentionResultBean>>) e -> {
                LogUtil.i("开始网络请求：doAddAttention()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_ATTENTION_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<AttentionResultBean>
                                (AttentionResultBean.class) {

                            @Override
                            public void onResponse(ObjectResult<AttentionResultBean> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 取消关注
     * @param toUserId the to user id
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> cancelAttention(final String toUserId) {
        // Sends toUserId to CANEL_ATTENTION; no data object comes back.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：cancelAttention()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().CANEL_ATTENTION)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 加入黑名单
     * @param toUserId the to user id
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> addBlacklist(final String toUserId) {
        // Sends toUserId to FRIENDS_BLACKLIST_ADD. removeBlacklist sends the same key to
        // FRIENDS_BLACKLIST_DELETE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：addBlacklist()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("toUserId", toUserId);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_BLACKLIST_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 备注好友
     * @param toUserId   the to user id
     * @param remarkName the remark name
     * @param describe   the describe
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> remarkFriend
    (final String toUserId, final String remarkName, final String describe) {
        // remarkName and describe are put without any empty check, so a null goes into the map as
        // a null value.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：remarkFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("toUserId", toUserId);
                params.put("remarkName", remarkName);
                params.put("describe", describe);
                HttpUtil.get()
                        .url(CoreManager.getConfig().FRIENDS_REMARK)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 修改信息
     * @param oldUser the old user
     * @param newUser the new user
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> updateUserInfo(final User oldUser,
                                                       final User newUser) {
        // Builds a partial update in which only the fields that differ between oldUser and newUser
        // are sent. If nothing differs, only the token goes to USER_UPDATE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateUserInfo()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                // The nickname is compared by calling equals on oldUser's value, so a null old
                // nickname throws, and the stream ends through onError.
                if (!oldUser.getNickName().equals(newUser.getNickName())) {
                    params.put("nickname", newUser.getNickName());
                }
                // Example: when only sex differs, the request holds access_token and sex and
                // nothing else.
                if (oldUser.getSex()!=newUser.getSex()) {
                    params.put("sex", String.valueOf(newUser.getSex()));
                }
                if (oldUser.getBirthday()!=newUser.getBirthday()) {
                    params.put("birthday", String.valueOf(newUser.getBirthday
                            ()));
                }
                if (oldUser.getCountryId() != newUser.getCountryId()) {
                    params.put("countryId", String.valueOf(newUser.getCountryId
                            ()));
                }
                if (oldUser.getProvinceId() != newUser.getProvinceId()) {
                    params.put("provinceId", String.valueOf(newUser
                            .getProvinceId()));
                }
                if (oldUser.getCityId() != newUser.getCityId()) {
                    params.put("cityId", String.valueOf(newUser.getCityId()));
                }
                if (oldUser.getAreaId() != newUser.getAreaId()) {
                    params.put("areaId", String.valueOf(newUser.getAreaId()));
                }
                // The description is compared with TextUtils.equals, which does not throw on null
                // and treats two nulls as equal.
                if (!TextUtils.equals(oldUser.getDescription(), newUser.getDescription())) {
                    params.put("description", newUser
                            .getDescription());
                }
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 修改背景图
     *
     * @param msgBackGroundUrl the message background image url
     * @return the void object result
     */
    public static Observable<ObjectResult<Void>> updateBackgroundImage(final String
                                                                      msgBackGroundUrl) {
        // Reuses USER_UPDATE but sends only msgBackGroundUrl and the token.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) e -> {
                LogUtil.i("开始网络请求：updateBackgroundImage()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase
                        .getContext()).accessToken);
                params.put("msgBackGroundUrl", msgBackGroundUrl);
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_UPDATE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 搜索附近的人
     * Filters with the value -1 are not sent.
     */
    public static Observable<ArrayResult<User>> searchUserList(final String nickname,
                                                      final int pageIndex,
                                                      final int pageSize,
                                                      final int sex,
                                                      final int maxAge,
                                                      final int minAge,
                                                      final int attention) {
        // Sends pageIndex, pageSize and attention every time; the other filters are added only
        // when set.
        return Observable.create((ObservableOnSubscribe<ArrayResult<User>>) e -> {
                LogUtil.i("开始网络请求：getUnKnowUserList()");
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                // Example: sex 1, maxAge -1 and minAge 18 send sex=1 and minAge=18 with no maxAge.
                // A null or empty nickname is also left out.
                if (sex!=-1) {
                    params.put("sex", String.valueOf(sex));
                }
                if (maxAge!=-1) {
                    params.put("maxAge", String.valueOf(maxAge));
                }
                if (minAge!=-1) {
                    params.put("minAge", String.valueOf(minAge));
                }
                params.put("attention", String.valueOf(attention));
                if (!TextUtils.isEmpty(nickname)) {
                    params.put("nickname", nickname);
                }
                HttpUtil.get()
                        .url(CoreManager.getConfig().USER_NEAR)
                        .params(params)
                        .build()
                        .execute(new ListCallback<User>(User.class) {

                            @Override
                            public void onResponse(ArrayResult<User> result) {
                                // 收到来自网络的数据
                                e.onNext(result);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 搜索群
     */
    public static Observable<ArrayResult<SearchUserAndRoomBean.RoomsBean>>
    searchRoom(final String keyword , final int pageIndex, final int
                                              pageSize) {
        // Sends keyword, pageIndex and pageSize through HttpUtil.post() to SEARCH_ROOM. The reply
        // is parsed as a list of RoomsBean.
        return Observable.create((ObservableOnSubscribe<ArrayResult
                <SearchUserAndRoomBean.RoomsBean>>) e -> {
                LogUtil.i("开始网络请求：searchRoom()");
                HashMap<String , String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("keyword" , keyword);
                params.put("pageIndex", String.valueOf(pageIndex));
                params.put("pageSize", String.valueOf(pageSize));
                HttpUtil.post()
                        .url(CoreManager.getConfig().SEARCH_ROOM)
                        .params(params)
                        .build()
                        .execute(new ListCallback<SearchUserAndRoomBean
                                .RoomsBean
                                        >
                                (SearchUserAndRoomBean.RoomsBean.class) {

                            // onResponse takes a raw ArrayResult, so the compiler does not check
                            // the element type at this point, even though the emitter expects
                            // RoomsBean.
                            @Override
                            public void onResponse(ArrayResult result) {
                                e.onNext(result);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 搜索好友、群组
     */
    public static Observable<ObjectResult<SearchUserAndRoomBean>>
    searchUserAndRoom(final String keyword) {
        // Searches users and rooms with one keyword and returns both in a single
        // SearchUserAndRoomBean, through HttpUtil.post().
        return Observable.create((ObservableOnSubscribe<ObjectResult<SearchUserAndRoomBean>>) e -> {
                LogUtil.i("开始网络请求：searchUserAndRoom()");
                HashMap<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus
                        (ModuleBase.getContext()).accessToken);
                params.put("keyword", keyword);
                HttpUtil.post()
                        .url(CoreManager.getConfig().SEARCH_USER_ROOM)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<SearchUserAndRoomBean>(SearchUserAndRoomBean
                                .class) {
                            @Override
                            public void onResponse(ObjectResult<SearchUserAndRoomBean>
                                                           info) {
                                // 收到来自网络的数据
                                e.onNext(info);
                                e.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 过滤出那些没有回执的离线消息，或因为网络等因素没有收到拉取消息回执的消息
     * @param access_token   the access token
     * @param receivedMsgIds the received msg ids
     * @param pageSize       the page size
     * @return the list
     */
    public static Observable<List<ChatMessage>>
    loadOfflineMessage(final String access_token, final String receivedMsgIds,
                       final int pageSize) {
        // Unlike the other methods, the caller supplies the access token here instead of it being
        // read from the self status. Both scheduler calls at the end of this chain are Schedulers.io(),
        // where the other methods end with AndroidSchedulers.mainThread().
        return Observable.create((ObservableOnSubscribe<List<ChatMessage>>) e -> {
                // Uses OkHttpHelper.PostRequest with RequestParams instead of HttpUtil, and emits
                // only result.getData(), the message list.
                LogUtil.i("开始网络请求：loadOfflineMessage()," +
                        "receivedMsgIds=" +
                        receivedMsgIds);
                RequestParams params = new RequestParams();
                params.put("access_token", access_token);
                params.put("receivedMsgIds", receivedMsgIds);
                params.put("pageSize", String.valueOf(pageSize));
                new OkHttpHelper().PostRequest(CoreManager.getConfig()
                        .OFFINE_MSG_FOR_PERSONAL, params,
                        new AsynchListCallback<ChatMessage>(ChatMessage.class) {
                            @Override
                            public void onResponse(ArrayResult<ChatMessage> result) {
                                // A null data list is not a valid RxJava 2 item. The create
                                // emitter turns onNext(null) into onError with a
                                // NullPointerException, and the onComplete that follows is
                                // ignored.
                                e.onNext(result.getData());
                                e.onComplete();
                            }

                            @Override
                            public void onError(Exception error) {
                                e.onError(new Throwable(error.getMessage()));
                            }
                        });
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

/**
 * Static helpers that each wrap one HTTP call. The request parameters are built inside the lambda
 * passed to Observable.create, so values such as the stored access token, default area and location are read
 * when that body runs, not when the method is called. Except for loadOfflineMulMessage, the token
 * always comes from CoreManager.getSelfStatus rather than from the caller.
 */
    public static Observable<List<ChatMessage>> loadOfflineMulMessage(String accessToken,
                                                             String receivedMsgIds,
                                                             int pageSize) {
        // Group version of loadOfflineMessage, sent to OFFINE_MSG_FOR_GROUP. It uses the same
        // caller-supplied token, received ids and page size, emits only the data list and delivers
        // on io.
        return Observable.create((ObservableOnSubscribe<List<ChatMessage>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage(),receivedMsgIds=" + receivedMsgIds);
            RequestParams params = new RequestParams();
            params.put("access_token", accessToken);
            params.put("receivedMsgIds", receivedMsgIds);
            params.put("pageSize", String.valueOf(pageSize));
            new OkHttpHelper().PostRequest(CoreManager.getConfig().OFFINE_MSG_FOR_GROUP, params, new AsynchListCallback<ChatMessage>(ChatMessage.class) {
                @Override
                public void onResponse(ArrayResult<ChatMessage> result) {
                    // The same null rule applies here: a null list ends the stream with onError
                    // instead of emitting.
                    emitter.onNext(result.getData());
                    emitter.onComplete();
                }
                @Override
                public void onError(Exception e) {
                    emitter.onError(new Throwable(e.getMessage()));
                }
            });
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    public static Observable<ObjectResult<MucRoomBean>> createGroupChat(String name,
                                                               String description,
                                                               int showRead,
                                                               int isLook,
                                                               int isNeedVerify,
                                                               int showMember,
                                                               int allowSendCard,
                                                               String roomType) {
        // Creates a room at ROOM_ADD. This overload differs from the seven-argument one only by
        // sending roomType as roomTypeStr. Both fix allowInviteFriend, allowUploadFile,
        // allowConference and allowSpeakCourse at 1.
        return Observable.create((ObservableOnSubscribe<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("name", name);
            params.put("desc", description);
            // countryId is sent on every call, from Area.getDefaultCountyId(). Province, city and
            // district are added only when their defaults exist.
            params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
            // The int flags are turned into text with + "", so showRead 1 becomes "1".
            params.put("showRead", showRead + "");// 已读人数
            params.put("isLook", isLook + "");
            params.put("isNeedVerify", isNeedVerify + "");//是否需要审核
            params.put("showMember", showMember + "");//群成员是否可见
            params.put("allowSendCard", allowSendCard + "");
            params.put("allowInviteFriend", "1");//允许普通成员邀请好友
            params.put("allowUploadFile", "1");//允许上传文件
            params.put("allowConference", "1");//允许会议与群通话
            params.put("allowSpeakCourse", "1");
            params.put("roomTypeStr",roomType);

            Area province = Area.getDefaultProvince();
            if (province != null) {
                params.put("provinceId", String.valueOf(province.getId()));
            }
            Area city = Area.getDefaultCity();
            if (city != null) {
                params.put("cityId", String.valueOf(city.getId()));
                // The district lookup uses the city id, so no areaId is sent without a city.
                // Example: a default city with no default district sends cityId but not areaId.
                Area district = Area.getDefaultDistrict(city.getId());
                if (district != null) {
                    params.put("areaId", String.valueOf(district.getId()));
                }
            }
            double latitude = ModuleBase.getBdLocationHelper().getLatitude();
            double longitude = ModuleBase.getBdLocationHelper().getLongitude();
            // A coordinate of exactly 0 is left out, as in the login calls.
            if (latitude != 0) {
                params.put("latitude", String.valueOf(latitude));
            }
            if (longitude != 0) {
                params.put("longitude", String.valueOf(longitude));
            }
            HttpUtil.get().url(CoreManager.getConfig().ROOM_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ObjectResult<MucRoomBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 群组聊天
     *
     * @param name 群名
     * @param description 群描述
     */
    public static Observable<ObjectResult<MucRoomBean>> createGroupChat(String name,
                                                               String description,
                                                               int showRead,
                                                               int isLook,
                                                               int isNeedVerify,
                                                               int showMember,
                                                               int allowSendCard) {
        // Same request as the overload that takes roomType, but without roomTypeStr. It also logs
        // isLook before sending.
        return Observable.create((ObservableOnSubscribe<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：loadOfflineMulMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("name", name);
            params.put("desc", description);
            params.put("countryId", String.valueOf(Area.getDefaultCountyId()));
            params.put("showRead", showRead + "");// 已读人数
            params.put("isLook", isLook + "");
            params.put("isNeedVerify", isNeedVerify + "");//是否需要审核
            params.put("showMember", showMember + "");//群成员是否可见
            params.put("allowSendCard", allowSendCard + "");
            params.put("allowInviteFriend", "1");//允许普通成员邀请好友
            params.put("allowUploadFile", "1");//允许上传文件
            params.put("allowConference", "1");//允许会议与群通话
            params.put("allowSpeakCourse", "1");
            Area province = Area.getDefaultProvince();
            if (province != null) {
                params.put("provinceId", String.valueOf(province.getId()));
            }
            Area city = Area.getDefaultCity();
            if (city != null) {
                params.put("cityId", String.valueOf(city.getId()));
                Area district = Area.getDefaultDistrict(city.getId());
                if (district != null) {
                    params.put("areaId", String.valueOf(district.getId()));
                }
            }
            double latitude = ModuleBase.getBdLocationHelper().getLatitude();
            double longitude = ModuleBase.getBdLocationHelper().getLongitude();
            if (latitude != 0) {
                params.put("latitude", String.valueOf(latitude));
            }
            if (longitude != 0) {
                params.put("longitude", String.valueOf(longitude));
            }
            LogUtil.i("是否是公开群-----" + isLook);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {
                        @Override
                        public void onResponse(ObjectResult<MucRoomBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除群聊
     */
    public static Observable<ObjectResult<Void>> deleteRoom(String roomId) {
        // Sends roomId with the token to ROOM_DELETE; no data object comes back.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除群中成员
     */
    public static Observable<ObjectResult<Void>> deleteRoomMember(String roomId, String toUserId, String applyAgain) {
        // Removes toUserId, which is sent under the key userId, from roomId. applyAgain is
        // included only when it is non-empty.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", toUserId);
            if (!TextUtils.isEmpty(applyAgain)) {
                params.put("applyAgain", applyAgain);
            }
            HttpUtil.get().url(CoreManager.getConfig().ROOM_MEMBER_DELETE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 自动加入群聊
     */
    public static Observable<ObjectResult<String>> roomAutoJoin(String roomId, String source) {
        // Sends roomId to ROOM_AUTO_JOIN through HttpUtil.post(). source is included only when
        // non-empty.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：roomAutoJoin()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            if (!TextUtils.isEmpty(source)) {
                params.put("source", source);
            }
            HttpUtil.post().url(CoreManager.getConfig().ROOM_AUTO_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 申请加入群聊的接口
     */
    public static Observable<ObjectResult<String>> applyJoinRoom(String roomId, String reason, String question, String addRoomStatus) {
        // reason, question and addRoomStatus are put without checks through HttpUtil.post(), so
        // null values go into the map as nulls.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：applyJoinRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("reason", reason);//申请原因
            params.put("question", question);//验证问题
            params.put("addRoomStatus", addRoomStatus);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_APPLY_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 邀请进群
     */
    public static Observable<ObjectResult<String>> inviteJoinRoom(String roomId, String userIds) {
        // userIds is one string passed as given, so several ids must already be joined into it by
        // the caller.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：inviteJoinRoom()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userIds", userIds);//用户id
            HttpUtil.get().url(CoreManager.getConfig().ROOM_INVITE_AUTO_JINO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 群成员邀请进群,需要验证
     */
    public static Observable<ObjectResult<String>> inviteJoinRoomNeedVerify(String roomId,
                                                                   String userIds,
                                                                   String reason,
                                                                   String question,
                                                                   String addRoomStatus,
                                                                   String verifyType) {
        // The caller's reason is sent twice, under reason and under answer. No separate answer
        // argument exists.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：inviteJoinRoomNeedVerify()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userIds", userIds);//用户id
            params.put("reason", reason);//申请原因
            params.put("answer", reason);//申请原因
            // verifyType maps to a numeric source: invitation gives 5, scann gives 2 and search
            // gives 1. Any other value, or an empty one, adds no source key.
            if (!TextUtils.isEmpty(verifyType)) {
                if (verifyType.equals("invitation")) {
                    params.put("source", "5");
                } else if (verifyType.equals("scann")) {
                    params.put("source", "2");
                } else if (verifyType.equals("search")) {
                    params.put("source", "1");
                }
            }
            // question is optional, but addRoomStatus is put on every call, even when null.
            if (!TextUtils.isEmpty(question)) {
                params.put("question", question);//验证问题
            }
            params.put("addRoomStatus", addRoomStatus);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_JOIN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取群邀请信息
     */
    public static Observable<ObjectResult<InviteInfoBean>> getRoomInviteInfo(String msgId) {
        // Fetches invite details for msgId from ROOM_INVITE_INFO through HttpUtil.post(). The
        // reply is parsed into InviteInfoBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<InviteInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<InviteInfoBean>(InviteInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<InviteInfoBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取群邀请信息
     */
    public static Observable<ObjectResult<InviteInfoBean>> getRoomInviteInfo(String msgId, String beInvitedUserId, int type) {
        // Adds beInvitedUserId, and type as a decimal string, to the same ROOM_INVITE_INFO request
        // as the single-argument overload.
        return Observable.create((ObservableOnSubscribe<ObjectResult<InviteInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomInviteInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            params.put("beInvitedUserId", beInvitedUserId);
            params.put("type", String.valueOf(type));
            HttpUtil.post().url(CoreManager.getConfig().ROOM_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<InviteInfoBean>(InviteInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<InviteInfoBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 同意群邀请
     */
    public static Observable<ObjectResult<String>> userAgreeRoomInvite(String userId, String roomId) {
        // Sends userId and roomId to ROOM_INVITE_JOIN_USER. The URL is read from getConfig with a
        // Context instead of the no-argument getConfig.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：userAgreeRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", userId);//用户id
            params.put("roomId", roomId);//群id
            HttpUtil.post().url(CoreManager.getConfig(ModuleBase.getContext()).ROOM_INVITE_JOIN_USER)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 同意群邀请
     */
    public static Observable<ObjectResult<String>> agreeRoomInvite(String msgId) {
        // Accepts the invitation identified by msgId through ROOM_JOIN_AGREE, using
        // HttpUtil.post().
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：agreeRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            HttpUtil.post().url(CoreManager.getConfig(ModuleBase.getContext()).ROOM_JOIN_AGREE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 拒绝群邀请
     */
    public static Observable<ObjectResult<String>> refuseRoomInvite(String msgId, String msg) {
        // The refusal text msg is sent under the key opinion to ROOM_REFUSE_INVITE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：refuseRoomInvite()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            params.put("opinion", msg);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_REFUSE_INVITE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取群申请信息
     */
    public static Observable<ObjectResult<ApplyInfoBean>> getRoomApplyInfo(String msgId) {
        // Fetches application details for msgId from ROOM_PERSONAL_INVITE_INFO, parsed into
        // ApplyInfoBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<ApplyInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRoomApplyInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            HttpUtil.post().url(CoreManager.getConfig().ROOM_PERSONAL_INVITE_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<ApplyInfoBean>(ApplyInfoBean.class) {
                        @Override
                        public void onResponse(ObjectResult<ApplyInfoBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 拒绝邀请-个人资质
     */
    public static Observable<ObjectResult<String>> refuseRoomInviteFromPersonal(String msgId, String msg, String applyAgain) {
        // Works like refuseRoomInvite but targets ROOM_REFUSE_PERSONAL_INVITE and adds applyAgain.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：refuseRoomInviteFromPersonal()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("msgId", msgId);
            params.put("opinion", msg);
            // applyAgain is already a String, so String.valueOf only turns a null into the text
            // null, which is then sent.
            params.put("applyAgain", String.valueOf(applyAgain));
            HttpUtil.post().url(CoreManager.getConfig().ROOM_REFUSE_PERSONAL_INVITE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class) {
                        @Override
                        public void onResponse(ObjectResult<String> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传群头像并更改群属性
     */
    public static Observable<Object> uploadRoomHead(String roomId, String remark, String isLook, MucRoomBean roomIdBean, File roomHead) {
        // Sends a multipart request through OkHttpHelper.MultiPostRequest with RequestParams so
        // that a file can be attached. The object that ResultCallback passes to onSuccess is
        // emitted unchanged.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadRoomHead()");
            RequestParams params = new RequestParams();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("remark", remark);

            // 头像文件存在时才一并上传
            if (roomHead != null && roomHead.exists()) {
                try {
                    // A FileNotFoundException from put is printed, and the request continues
                    // without the image.
                    params.put("groupHeads", roomHead);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // isLook and versionCode are added after the optional file. versionCode is the
            // installed app's version code as text.
            params.put("isLook", isLook);
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleBase.getContext())));

            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().ROOM_GROUP_HEADS, params, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    // The response is passed on before onComplete is called. Swapping the two would drop
                    // the value.
                    emitter.onNext(responseInfo);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Object error) {
                    // The error object from ResultCallback is dropped; the Throwable passed on has
                    // no message.
                    emitter.onError(new Throwable());
                }
            });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 群头像更新
     */
    public static Observable<Object> uploadRoomHeadImage(MucRoomBean roomIdBean, File roomHead) {

        // Updates only the room image at ROOM_GROUP_HEADIMA. roomId and isLook are taken from
        // roomIdBean instead of separate arguments.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadRoomHeadImage()");
            RequestParams params = new RequestParams();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomIdBean.getId());

            try {
                // No null or exists check comes before this put. A FileNotFoundException is
                // printed, and the request is still sent.
                params.put("groupHeads", roomHead);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("isLook", String.valueOf(roomIdBean.getIsLook()));
            params.put("versionCode", String.valueOf(AppUtil.getLocalVersionCode(ModuleBase.getContext())));

            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().ROOM_GROUP_HEADIMA, params, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    emitter.onNext(responseInfo);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Object error) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 用户头像更新
     */
    public static Observable<Object> uploadAvatar(File headFile) {
        // Uploads the image under the key file1, with the user id from requireSelf and no access
        // token, to AVATAR_UPLOAD_URL.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadAvatar()");
            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());

            try {
                requestParams.put("file1", headFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            new OkHttpHelper().MultiPostRequest(CoreManager.getConfig().AVATAR_UPLOAD_URL, requestParams, new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {

                    emitter.onNext(responseInfo);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(Object error) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 指定群文件保存到服务器
     */
    public static Observable<Object> uploadGroupFile(String roomId, String url, String type, File file) {
        // Records a file for the room at UPLOAD_MUC_FILE_ADD. From the File itself, only its
        // length and name are read; its contents are not put into the parameters.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            LogUtil.i("开始网络请求：uploadUserAvatar()");
            Map<String, String> params = new HashMap<>();
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("url", url);
            params.put("type", type);
            // File.length() returns 0 for a file that does not exist, so size=0 would be sent. A
            // null file throws here, and the stream ends through onError.
            params.put("size", "" + file.length());
            params.put("name", file.getName());

            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_ADD)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 分页查询服务器上的群文件
     */
    public static Observable<ArrayResult<MucFileBean>> getMucAllFile(String roomId, int pageIndex, int pageSize) {
        // Pages the room's files from UPLOAD_MUC_FILE_FIND_ALL as MucFileBean. Failures carry no
        // message.
        return Observable.create((ObservableOnSubscribe<ArrayResult<MucFileBean>>) emitter -> {
            LogUtil.i("开始网络请求：getMucAllFile()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));

            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_FIND_ALL)
                    .params(params)
                    .build().execute(new ListCallback<MucFileBean>(MucFileBean.class) {

                @Override
                public void onResponse(ArrayResult<MucFileBean> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 指定群文件删除
     */
    public static Observable<ObjectResult<String>> deleteMucFile(String roomId, String userId, String shareId) {
        // Sends roomId, the caller's userId and shareId to UPLOAD_MUC_FILE_DEL.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：deleteMucFile()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            params.put("shareId", shareId);

            HttpUtil.get().url(CoreManager.getConfig().UPLOAD_MUC_FILE_DEL)
                    .params(params)
                    .build().execute(new BaseCallback<String>(String.class) {
                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On error the message is logged and passed on.
                    LogUtil.e("e:" + e.getMessage());
                    emitter.onError(new Throwable(e.getMessage()));
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询群聊数量
     */
    public static Observable<ObjectResult<String>> queryOutwardRoomCount() {
        // Asks QUERY_ROOM_COUNT through HttpUtil.post() for the current user's rooms, with a fixed
        // isLook of 0. The count comes back as String data.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：queryOutwardRoomCount()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            params.put("isLook", "0");

            HttpUtil.post().url(CoreManager.getConfig().QUERY_ROOM_COUNT)
                    .params(params)
                    .build().execute(new BaseCallback<String>(String.class) {

                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 更新群公告
     */
    public static Observable<ObjectResult<Void>> updateRoomNotice(String roomId, String body) {
        // Writes body as the notice through ROOM_UPDATE, the endpoint that updateRoomInfo and
        // updateRoomSet also use.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomNotice()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("notice", body);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 更新群名称和描述
     */
    public static Observable<ObjectResult<Void>> updateRoomInfo(String roomId, String roomName, String desc) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // A non-empty roomName is sent twice, as roomName and as remark. Example: roomName A
            // with an empty desc sends roomName=A and remark=A, and no desc.
            if (!TextUtils.isEmpty(roomName)) {
                params.put("roomName", roomName);
                params.put("remark", roomName);
            }
            if (!TextUtils.isEmpty(desc))
                params.put("desc", desc);
            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 更新群设置
     */
    public static Observable<ObjectResult<Void>> updateRoomSet(String roomId, String key, String value) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomSet()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            // key is put after roomId and access_token, so a key equal to either one replaces that
            // value. Any other key adds one field.
            params.put(key, value);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 更新群加群设置
     */
    public static Observable<ObjectResult<Void>> updateAddGroupType(String roomId, String type, String ask, String answer, String allowAddRoom) {
        // type is sent as addRoomStatus, ask as question and allowAddRoom as allowInviteFriend,
        // through HttpUtil.post() to ROOM_UPDATE_ADD_GROUP_TYPE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updateRoomSet()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("addRoomStatus", type);
            params.put("question", ask);
            params.put("answer", answer);
            params.put("allowInviteFriend", allowAddRoom);

            HttpUtil.post().url(CoreManager.getConfig().ROOM_UPDATE_ADD_GROUP_TYPE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {
                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置群成员角色
     */
    public static Observable<ObjectResult<Void>> setRoomRole(String roomId, String userId, String role) {
        // The target user's key is spelled touserId here and in setRoomManager, unlike toUserId
        // elsewhere. role is sent as type.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomRole()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("touserId", userId);
            params.put("type", role);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_UPDATE_ROLE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置管理员
     */
    public static Observable<ObjectResult<Void>> setRoomManager(String roomId, String userId, String action) {
        // Sends the same fields as setRoomRole to ROOM_MANAGER, with action as type.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomManager()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("touserId", userId);
            params.put("type", action);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_MANAGER)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置消息免打扰
     */
    public static Observable<ObjectResult<Void>> setRoomDisturb(String roomId, String userId, String msgDisturb) {
        // msgDisturb is sent as offlineNoPushMsg for the caller's userId in roomId.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("userId", userId);
            params.put("offlineNoPushMsg", msgDisturb);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_DISTURB)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转让群组
     */
    public static Observable<ObjectResult<Void>> transferGroup(String roomId, String toUserId) {
        // Sends roomId and toUserId to ROOM_TRANSFER; failures carry no message.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("toUserId", toUserId);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_TRANSFER)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 面对面建群，根据密码搜索建群
     */
    public static Observable<ObjectResult<MucRoomBean>> querySignalGroup(String password, String isQuery) {
        // Coordinates are sent even when they are zero, unlike in the login and room-creation
        // calls, so a zero latitude goes out as 0.0.
        return Observable.create((ObservableOnSubscribe<ObjectResult<MucRoomBean>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomDisturb()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("longitude", String.valueOf(ModuleBase.getBdLocationHelper().getLongitude()));
            params.put("latitude", String.valueOf(ModuleBase.getBdLocationHelper().getLatitude()));
            params.put("password", password);
            params.put("isQuery", isQuery);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_LOCATION_QUERY)
                    .params(params)
                    .build().execute(new BaseCallback<MucRoomBean>(MucRoomBean.class) {

                @Override
                public void onResponse(ObjectResult<MucRoomBean> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 退出面对面房间
     */
    public static Observable<ObjectResult<Void>> exitRoomByFace(String roomJid) {
        // Uses requireSelfStatus and requireConfig instead of the getSelfStatus and getConfig used
        // by most methods. roomJid is sent under the key jid.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：exitRoomByFace()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("jid", roomJid);

            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).ROOM_LOCATION_EXIT)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除群公告
     */
    public static Observable<ObjectResult<Void>> deleteRoomNotice(String roomId, String noticeId) {
        // Sends roomId and noticeId to ROOM_DELETE_NOTICE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteRoomNotice()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("noticeId", noticeId);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_DELETE_NOTICE)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置群消息屏蔽
     */
    public static Observable<ObjectResult<Void>> setRoomShieldMessage(String roomId, String isClose) {
        // isClose is sent under the key shieldMsg to ROOM_SHIELD_MSG.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setRoomShieldMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("roomId", roomId);
            params.put("shieldMsg", isClose);

            HttpUtil.get().url(CoreManager.getConfig().ROOM_SHIELD_MSG)
                    .params(params)
                    .build().execute(new BaseCallback<Void>(Void.class) {

                @Override
                public void onResponse(ObjectResult<Void> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取 IM 聊天记录
     *
     * @param receiver  对方id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param pageSize  每页数量
     */
   public static Observable<ArrayResult<ChatRecordBean>> getChatMessage(final String receiver, final long startTime, final long endTime,
                                                                 final int pageSize) {
       // startTime and endTime go out as decimal text, and pageSize is a string. The reply is
       // parsed as a list of ChatRecordBean.
       return Observable.create((ObservableOnSubscribe<ArrayResult<ChatRecordBean>>) emitter -> {
            LogUtil.i("开始网络请求：getChatMessage()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("receiver", receiver);
            params.put("startTime", String.valueOf(startTime));
            params.put("endTime", String.valueOf(endTime));
            params.put("pageSize", String.valueOf(pageSize));

            HttpUtil.get().url(CoreManager.getConfig().GET_CHAT_MSG)
                    .params(params)
                    .build()
                    .execute(new ListCallback<ChatRecordBean>(ChatRecordBean.class) {
                        @Override
                        public void onResponse(ArrayResult<ChatRecordBean> result) {
                            // The result is handed to the emitter before onComplete is called. onComplete is
                            // reached only on this success path.
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        // A failure never reaches onComplete. The Exception itself is never handed to the
                        // emitter; every onError in this class wraps it in a new Throwable.
                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取 IM 群聊天记录
     *
     * @param roomId    群组Id
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param pageSize  每页数量
     */
    public static Observable<ArrayResult<ChatRecordBean>> getMucChatMessage(final String roomId, final long startTime, final long endTime,
                                                                    final int pageSize) {
        // Same request as getChatMessage, but keyed by roomId and sent to GET_CHAT_MSG_MUC.
        // Failures carry no message.
        return Observable.create((ObservableOnSubscribe<ArrayResult<ChatRecordBean>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable());
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 删除聊天记录
     *
     * @param messageId  消息id
     * @param roomJid    群组jid，可为空
     * @param type       类型
     * @param deleteFlag 删除标记
     */
    public static Observable<ObjectResult<Void>> deleteChatMessage(final String messageId, final String roomJid, final String type,
                                                           final String deleteFlag) {
        // roomJid is optional and is left out when null or empty. type and deleteFlag, the latter
        // under the key delete, are put without checks.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：deleteChatMessage()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("messageId", messageId);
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取聊天背景列表
     */
    public static Observable<ArrayResult<ChatBgBean>> getChatBackGroundList() {
        // Lists chat backgrounds from CHAT_BACKGROUND_LIST as ChatBgBean, sending only the token.
        return Observable.create((ObservableOnSubscribe<ArrayResult<ChatBgBean>>) emitter -> {
            LogUtil.i("开始网络请求：getChatBackGroundList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().CHAT_BACKGROUND_LIST)
                    .params(params)
                    .build()
                    .execute(new ListCallback<ChatBgBean>(ChatBgBean.class) {
                        @Override
                        public void onResponse(ArrayResult<ChatBgBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 聊天背景下载/使用 回调
     */
    public static Observable<ObjectResult<Void>> loadBackgroupCallBack(final String id) {
        // Sends background id with a fixed numbserUsers of 1 to
        // CHAT_BACKGROUND_LIST_DOWNLOAD_CALLBACK.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：loadBackgroupCallBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("id", id);
            params.put("numbserUsers", "1");
            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).CHAT_BACKGROUND_LIST_DOWNLOAD_CALLBACK)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置阅后即焚状态
     *
     * @param friendId            好友id
     * @param isReadDestroy       阅后即焚状态
     * @param readDestroyInterval 阅后即焚的时间间隔
     */
    public static Observable<ObjectResult<Void>> setReadFire(final String friendId, final String isReadDestroy, final String readDestroyInterval) {
        // Sends toUserId, isReadDestroy and readDestroyInterval to SETING_READ_FIRE as the
        // caller's strings.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setReadFire()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("isReadDestroy", isReadDestroy);
            params.put("readDestroyInterval", readDestroyInterval);
            HttpUtil.get().url(CoreManager.getConfig().SETING_READ_FIRE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置截屏通知开启关闭
     *
     * @param friendId         好友id
     * @param screenShotNotice 截屏通知状态
     */
    public static Observable<ObjectResult<Void>> switchScreenShotNotice(final String friendId, final String screenShotNotice) {
        // Sends toUserId and screenShotNotice to SCREEN_SHOT_NOTICE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置聊天记录保留时间
     *
     * @param friendId          好友id
     * @param chatRecordTimeOut 保留时间
     */
    public static Observable<ObjectResult<Void>> setChatRecordTimeOut(final String friendId, final String chatRecordTimeOut) {
        // Sends only chatRecordTimeOut for the friend to FRIENDS_UPDATE; no other friend fields
        // are included.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setChatRecordTimeOut()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("chatRecordTimeOut", chatRecordTimeOut);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_UPDATE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 设置离线免打扰
     *
     * @param friendId         好友id
     * @param offlineNoPushMsg 免打扰状态
     */
    public static Observable<ObjectResult<Void>> setDisturbStatus(final String friendId, final String offlineNoPushMsg) {
        // Sends the current user id from getSelf together with the friend id and offlineNoPushMsg
        // to FRIENDS_NOPULL_MSG.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setDisturbStatus()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
            params.put("toUserId", friendId);
            params.put("offlineNoPushMsg", offlineNoPushMsg);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDS_NOPULL_MSG)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 用户举报
     *
     * @param friendId 被举报用户id
     * @param reason   举报原因
     */
    public static Observable<ObjectResult<Void>> reportUser(final String friendId, final String reason) {
        // Sends toUserId and reason to USER_REPORT, whose URL comes from requireConfig.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：reportUser()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", friendId);
            params.put("reason", reason);
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).USER_REPORT)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {
                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 提交举报，"null" 字符串的字段不上传
     */
    public static Observable<ObjectResult<Void>> submitReportUser(final String reportValue, final String imgs, final JsBackDataBean jsBackDataBean) {
        // Sends to USER_REPORT, like reportUser, but the fields come from jsBackDataBean and each
        // is checked against the literal text null. A null jsBackDataBean throws, and the stream
        // ends through onError.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：reportUser()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("reportval", reportValue);
            // imgs is included only when non-empty.
            if(!TextUtils.isEmpty(imgs)){
                params.put("imgs",imgs);
            }
            // reason, and reasons below it, are sent only when non-empty and not equal to the text
            // null.
            if(!TextUtils.isEmpty(jsBackDataBean.getReason())&&!TextUtils.equals(jsBackDataBean.getReason(),"null")){
                params.put("reason",TextUtils.isEmpty(jsBackDataBean.getReason())?"":jsBackDataBean.getReason());
            }

            if(!TextUtils.isEmpty(jsBackDataBean.getReasons())&&!TextUtils.equals(jsBackDataBean.getReasons(),"null")){
                params.put("reasons",TextUtils.isEmpty(jsBackDataBean.getReasons())?"":jsBackDataBean.getReasons());
            }
            // The fields from here on are dropped only when they equal the text null; a real null
            // or an empty value is sent as an empty string. Example: toUserId null sends toUserId=
            // with an empty value, "null" sends nothing, and 42 sends 42.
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArrayResult<CollectionEveryBean>> getMyCollectionList(final Integer pageIndex, final Integer pageSize) {
        // pageIndex and pageSize are boxed Integers, so String.valueOf turns a null one into the
        // text null.
        return Observable.create((ObservableOnSubscribe<ArrayResult<CollectionEveryBean>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ArrayResult<CollectiionBean>> getEmojiList() {
        // Uses the require variants for the token, the user id and the config. Results from
        // Collection_LIST are parsed as CollectiionBean.
        return Observable.create((ObservableOnSubscribe<ArrayResult<CollectiionBean>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<ObjectResult<Void>> addCollection(final String data) {
        // data is sent under the key emoji to Collection_ADD.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Observable<ObjectResult<Void>> cancelCollection(final String messageId) {
        // Sends messageId to MSG_COLLECT_DELETE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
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
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 加载游戏，不带分享链接
     */
    public static void LoadGame(String gameId, String gameName, String gameTitle, String gameDesc, String gameImage, LoadGameListener listener) {
        // Arguments map by position onto loadGame: gameName becomes gameImgUrl, gameTitle becomes
        // circleId, gameDesc becomes isCompeteGame and gameImage becomes shikuRoomId. shareUrl is
        // empty, and isStart is true.
        loadGame(gameId, gameName, "", gameTitle, gameDesc, gameImage, true, listener);
    }

    /**
     * 加载游戏，带分享链接
     */
    public static void LoadShareGame(String gameId, String gameName, String shareUrl, String gameTitle, String gameDesc, String gameImage,
            LoadGameListener listener) {
        // Uses the same positional mapping as LoadGame but passes shareUrl on, so
        // toGameWebActivity appends it to the start page and onLoadCompleted reports it.
        loadGame(gameId, gameName, shareUrl, gameTitle, gameDesc, gameImage, true, listener);
    }

    /**
     * 从聊天中加载游戏
     */
    public static void LoadChatGame(String gameId, String gameName, String gameTitle, String gameDesc, String gameImage, LoadGameListener listener) {
        // Passes isStart false, so a game that needs no update is not opened. In that case only
        // onLoadEnd signals that it is ready.
        loadGame(gameId, gameName, "", gameTitle, gameDesc, gameImage, false, listener);
    }

    /**
     * Receives callbacks from loadGame. onLoadStart fires only when a download is needed, and
     * onLoadEnd fires after the no-update path or a verified unpack. onLoadError gets null for a
     * failed or unsuccessful verify, a missing URL or a checksum mismatch, and the Throwable for
     * download or unpack exceptions.
     */
    public interface LoadGameListener {
        void onLoadStart();//开始加载

        /**
         * Progress values are whole percentages from downLoadProgress, followed by 100 once the
         * download completes.
         */
        void onLoadProgress(int progress);//加载进度

        void onLoadCompleted(String gameId, String shareUrl);

        void onLoadError(Throwable e);

        void onLoadEnd();
    }

    /**
     * Checks the installed version of gameId with the server, then either opens the game or
     * downloads, verifies and unpacks a new package. Results go to loadGameListener, which may be
     * null. The subscription is not kept, so it cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    private static void loadGame(String gameId, String gameImgUrl, String shareUrl, String circleId, String isCompeteGame, String shikuRoomId, boolean isStart, final LoadGameListener loadGameListener) {
        //先判断是否安装游戏(version.json版本号判断)
        String versoinPath = DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + "version.json";
        // localVersion is empty or null when version.json is missing, empty or lacks the field. It
        // is sent to getGameVerify and later decides which statistics event is recorded.
        final String localVersion = getLocalVersion(versoinPath);
        getGameVerify(gameId, localVersion).subscribe(result -> {
            if (result.getResultCode() == Result.CODE_SUCCESS) {
                // An update value of 0 means no new package. The game is opened only when isStart
                // is true, and onLoadStart is not called on this path.
                if (result.getData().getUpdate() == 0) {//不用更新、直接到游戏首页
                    if (isStart)
                        toGameWebActivity(gameId, gameImgUrl, shareUrl, circleId, isCompeteGame, shikuRoomId);
                    if (loadGameListener != null) {
                        loadGameListener.onLoadEnd();
                    }
                    LogUtil.i("download=========onLoadEnd...");
                    return;//没有版本更新信息
                } else {
                    //更新
                    if (loadGameListener != null) {
                        loadGameListener.onLoadStart();
                    }
                }
                // A null fileUrl stops here with onLoadError(null), after onLoadStart has already
                // been sent.
                final String fileUrl = result.getData().getFileUrl();
                if (fileUrl == null) {
                    if (loadGameListener != null) {
                        loadGameListener.onLoadError(null);
                    }
                    return;//没有下载地址
                }
                //开始下载游戏内容
                DownloadManager.instance().startSingle(gameId, fileUrl, new DownloadManager.FileDownLoaderCallBack() {
                    @Override
                    public void downLoadProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytesInt, int totalBytesInt) {
                        String fileName = task.getFilename();
                        // Example: 512 of 2048 bytes gives 25.0, passed on as 25. With
                        // totalBytesInt at 0, the float division gives NaN for 0 bytes, which
                        // casts to 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
                        float percent = (soFarBytesInt / (float) totalBytesInt * 100);
                        LogUtil.i("download========" + fileName + "..." + soFarBytesInt + "/" + totalBytesInt + "..." + (int) percent);
                        if (loadGameListener != null) {
                            loadGameListener.onLoadProgress((int) percent);
                        }
                    }

                    @Override
                    public void downLoadCompleted(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        String fileName = task.getFilename();
                        String path = task.getPath();
                        LogUtil.i("download=======" + fileName + ".." + path + "...downLoadCompleted:" + System.currentTimeMillis());
                        try {
                            if (loadGameListener != null) {
                                loadGameListener.onLoadProgress(100);
                            }
                            // The package is looked up under the game directory, then gameId, then
                            // the file name the downloader reports, so this path must match where
                            // startSingle saves the file.
                            String zipPath = DownloadManager.getGameFileDir() + File.separator + gameId + File.separator + fileName;
                            String md5_server = FileUtils.getFileMD5(new File(zipPath));
                            LogUtil.i("download======" + md5_server + "..=.." + result.getData().getFileMd5());
                            // Both checksums are lowercased before comparing, so hex letter case
                            // does not matter. An exception in this block, such as one from a null
                            // server checksum, goes to the catch and to onLoadError(e).
                            String fileMD5 = md5_server.toLowerCase();
                            String serverMD5 = result.getData().getFileMd5().toLowerCase();//小写
                            if (TextUtils.equals(fileMD5, serverMD5)) {
                                //version.json 保存新版本号，解压覆盖旧文件
                                JSONObject object = new JSONObject();
                                object.put("version", result.getData().getVersion());
                                FileUtils.saveFlieJson(object.toString(), versoinPath);
                                ZipUtils.UnZipFolder(zipPath, DownloadManager.getGameFileDir() + File.separator + gameId);
                                if (loadGameListener != null) {
                                    // onLoadCompleted and onLoadEnd fire only after a verified
                                    // unpack. The game is not opened on this path, even when
                                    // isStart is true.
                                    loadGameListener.onLoadCompleted(gameId, shareUrl);
                                    loadGameListener.onLoadEnd();
                                }
                            } else {
                                if (loadGameListener != null) {
                                    loadGameListener.onLoadError(null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e("e.getMessage():" + e.getMessage());
                            if (loadGameListener != null) {
                                loadGameListener.onLoadError(e);
                            }
                        }
                        // A statistics row is written whatever happened above, including a
                        // mismatch or an exception. It records Event_DownLoadGame with 39 when
                        // localVersion was empty or null, and Event_UpdateGame with 40 otherwise.
                        if (TextUtils.isEmpty(localVersion)) {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_DownLoadGame", "39", gameId, "0", "0", "0", "0");
                        } else {
                            BaseApplication.getDao().addData("data_statistcal_tb", "Event_UpdateGame", "40", gameId, "0", "0", "0", "0");
                        }
                    }

                    @Override
                    public void downLoadError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        // Download failures pass the original Throwable to onLoadError; no
                        // statistics row is written on this path.
                        LogUtil.i("download========downLoadError..." + e.getMessage());
                        if (loadGameListener != null) {
                            loadGameListener.onLoadError(e);
                        }
                    }
                });
            } else {
                // A verify result whose code is not CODE_SUCCESS shows its message as a toast and
                // reports onLoadError(null).
                ToastUtil.showToast(ModuleBase.getContext(), result.getResultMsg());
                if (loadGameListener != null) {
                    loadGameListener.onLoadError(null);
                }
            }
        }, throwable -> {
            // Any error from the verify Observable shows the generic network-error toast and
            // reports onLoadError(null).
            ToastUtil.showErrorNet(ModuleBase.getContext());
            if (loadGameListener != null) {
                loadGameListener.onLoadError(null);
            }
        });
    }

    /**
     * 游戏大厅首页数据
     */
    public static Observable<ObjectResult<GameDataResult>> loadGameData(int pageIndex, int pageSize, String gameType) {
        // The request is built inside the lambda, so the access token and config URL are read each
        // time the lambda runs, not when this method is called. Every request method below has the
        // same shape: a response is passed to emitter.onNext and then onComplete() is called. An error is
        // rewrapped keeping only its message, so its type and stack trace are lost, and a null
        // message stays null.
        return Observable.create((ObservableOnSubscribe<ObjectResult<GameDataResult>>) emitter -> {
            // gameType is sent under the key gameId, with pageIndex and pageSize as decimal
            // strings, to GAME_QUERY_LIST.
            LogUtil.i("开始网络请求：loadGameData()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            params.put("gameId", gameType);
            HttpUtil.get().url(CoreManager.getConfig().GAME_QUERY_LIST)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<GameDataResult>(GameDataResult.class) {

                        @Override
                        public void onResponse(ObjectResult<GameDataResult> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a file URL to index.html inside the downloaded package and opens
     * /game/GameWebActivity through ARouter with that URL and the given extras.
     */
    public static void toGameWebActivity(String gameId, String gameImgUrl, String shareUrl, String circleId, String isCompeteGame, String shikuRoomId) {
        String gameUrl;
        if (TextUtils.isEmpty(shareUrl)) {
            gameUrl = "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html";
        } else {//有邀请人
            gameUrl = "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html?shareUrl=" + shareUrl;
        }
        LogUtils.i("toGameWebActivity---game---url----:" + gameUrl);
        ARouter.getInstance().build("/game/GameWebActivity").withString("url", gameUrl).withString("gameId", gameId).withString("gameImgUrl", gameImgUrl).withString("circleId", circleId).withString("isCompeteGame", isCompeteGame).withString("shikuRoomId", shikuRoomId).navigation();
    }

    /**
     * Opens the same route with a URL from the caller instead of the local package, and adds
     * messageId and the GameBean as a Serializable extra.
     */
    public static void toGameUrlWebActivity(GameBean game, String gameId, String gameImgUrl, String gameUrl, String circleId, String isCompeteGame, String shikuRoomId, String messageId) {
        LogUtils.i("toGameWebActivity---game---url----:" + gameUrl);
        ARouter.getInstance().build("/game/GameWebActivity").withString("url", gameUrl).withString("gameId", gameId).withString("gameImgUrl", gameImgUrl).withString("circleId", circleId).withString("isCompeteGame", isCompeteGame).withString("shikuRoomId", shikuRoomId).withString("messageId", messageId).withSerializable("game", game).navigation();
    }

    /**
     * 校验游戏版本
     */
    public static Observable<ObjectResult<GameVerifyResult>> getGameVerify(String gameId, String localVersion) {
        // Sends localVersion as given, so an empty or null version goes out for a game with no
        // version.json. loadGame reads update, fileUrl, fileMd5 and version from the
        // GameVerifyResult.
        return Observable.create((ObservableOnSubscribe<ObjectResult<GameVerifyResult>>) emitter -> {
            LogUtil.i("开始网络请求：getGameVerify()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("gameId", gameId);
            params.put("version", localVersion);
            HttpUtil.get().url(CoreManager.getConfig().GAME_VERIFY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<GameVerifyResult>(GameVerifyResult.class) {

                        @Override
                        public void onResponse(ObjectResult<GameVerifyResult> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传游戏对战结果
     */
    private Observable<ObjectResult<Void>> uploadGameInfo(String gameId, String winUserId, String loserUserId) {
        // Reports winUserId and loserUserId for gameId to GMAE_INFO_URL through HttpUtil.post().
        // Unlike its neighbours, this is a private instance method.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadGameInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("gameId", gameId);
            params.put("winUserId", winUserId);
            params.put("loserUserId", loserUserId);
            HttpUtil.post().url(CoreManager.getConfig().GMAE_INFO_URL)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取战绩
     */
    public static Observable<ArrayResult<GameFightBean>> getGameFightRecord() {
        // Reads the full list of fight records from GAME_FIGHT_RECORD as GameFightBean.
        return Observable.create((ObservableOnSubscribe<ArrayResult<GameFightBean>>) emitter -> {
            LogUtil.i("开始网络请求：getGameFightRecord()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().GAME_FIGHT_RECORD)
                    .params(params)
                    .build()
                    .execute(new ListCallback<GameFightBean>(GameFightBean.class) {

                        @Override
                        public void onResponse(ArrayResult<GameFightBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static String getGameUrl(String gameId) {
        return "file:///" + DownloadManager.getGameFileDir() + File.separator + gameId + "/index.html";
    }

    public static String getGameRoomUrL(String url, String state) {
        // An empty url returns an empty string, and an empty state returns url unchanged.
        // Otherwise the state value is appended twice, once as state and once as roomId.
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            if (TextUtils.isEmpty(state)) {
                return url;
            }
            String url_state = "";
            // Example: url u and state s give u?state=s&roomId=s. A url that already contains ?,
            // such as u?, gets state=s&roomId=s added straight after its last character.
            if (url.contains("?")) {
                url_state = url + "state=" + state + "&roomId=" + state;
            } else {
                url_state = url + "?state=" + state + "&roomId=" + state;
            }
            return url_state;
        }
    }

    public static String getGameStateUrL(String url, String state) {
        // Follows the same rules as getGameRoomUrL but appends only state, so u and s give
        // u?state=s.
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            if (TextUtils.isEmpty(state)) {
                return url;
            }
            String url_state = "";
            if (url.contains("?")) {
                url_state = url + "state=" + state;
            } else {
                url_state = url + "?state=" + state;
            }
            return url_state;
        }
    }

    public static String getLocalVersion(String versoinPath) {
        // Reads version.json and returns its version field. A missing or empty file gives an empty
        // string, and a file without the field gives null from fastjson's getString. Text that is
        // not JSON makes parseObject throw, and nothing catches it here.
        String data = FileUtils.readFileJson(versoinPath);
        return !TextUtils.isEmpty(data)
                ? com.alibaba.fastjson.JSON.parseObject(data).getString("version")
                : "";
    }

    public static Observable<ObjectResult<CollectiionBean>> removeCollectiion(String emojiId) {
        // Sends emojiId to Collection_REMOVE, whose URL comes from requireConfig. The reply is
        // parsed into CollectiionBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<CollectiionBean>>) emitter -> {
            LogUtil.i("开始网络请求：removeCollectiion()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("emojiId", emojiId);
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).Collection_REMOVE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CollectiionBean>(CollectiionBean.class) {
                        @Override
                        public void onResponse(ObjectResult<CollectiionBean> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ObjectResult<Label>> addLabel(String labelName) {
        // labelName is sent as groupName to FRIENDGROUP_ADD, and the reply data is parsed as a
        // Label.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：addLabel()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("groupName", labelName);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_ADD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ObjectResult<Label>> updateLabelName(String lableId, String labelName) {
        // lableId is sent as groupId and labelName as groupName to FRIENDGROUP_UPDATE.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateLabelName()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("groupId", lableId);
            params.put("groupName", labelName);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {

                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置 labelId 标签下的用户列表
     *
     * @param labelId
     * @param userIdListStr
     */
    public static Observable<ObjectResult<Label>> updateUserListToLabel(String labelId, String userIdListStr) {
        // userIdListStr is one string passed as given, so the ids must already be joined by the
        // caller.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateUserListToLabel()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("groupId", labelId);
            params.put("userIdListStr", userIdListStr);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATEGROUPUSERLIST)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {

                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * toUserId 从哪个标签移除，添加到 groupIdStr 标签
     *
     * @param toUserId
     */
    public static Observable<ObjectResult<Label>> updateAllLabelfromUserId(String toUserId, String groupIdStr) {
        // groupIdStr is one string passed as given, sent with toUserId to
        // FRIENDGROUP_UPDATEFRIEND.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Label>>) emitter -> {
            LogUtil.i("开始网络请求：updateAllLabelfromUserId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("toUserId", toUserId);
            params.put("groupIdStr", groupIdStr);
            HttpUtil.get().url(CoreManager.getConfig().FRIENDGROUP_UPDATEFRIEND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Label>(Label.class) {
                        @Override
                        public void onResponse(ObjectResult<Label> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ObjectResult<Void>> uploadVivoPushRegId(String pushRegId) {
        // Sends the id under pushId with a fixed deviceId of 5 to the URL in configVi. The token
        // comes from getSelfStatus, unlike the later push uploads, which use requireSelfStatus.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadVivoPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("pushId", pushRegId);
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("deviceId", "5");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configVi)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传小米的推送ID
     *
     * @param xmPushRegId
     */
    public static Observable<ObjectResult<Void>> uploadMiPushRegId(String xmPushRegId) {
        // Sends the id under regId with deviceId 1 to configMi, with the token from
        // requireSelfStatus.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadMiPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("regId", xmPushRegId);
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("deviceId", "1");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configMi)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传华为的推送ID
     *
     * @param token
     */
    public static Observable<ObjectResult<Void>> uploadHuaweiPushRegId(String token, String adress) {
        // Sends token and adress as given, with deviceId 3, to configHw.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：uploadHuaweiPushRegId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("token", token);
            params.put("adress", adress);
            params.put("deviceId", "3");

            HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configHw)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ObjectResult<Void> result) {
                            emitter.onNext(result);
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            emitter.onError(new Throwable(e.getMessage()));
                        }
                    });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

/**
 * Static request helpers. Each method builds a fresh parameter map, sends one request through
 * HttpUtil and forwards the callback outcome to the emitter: a response through emitter.onNext followed
 * by onComplete, a failure through emitter.onError with a Throwable. Nothing is cached or retried here.
 */
    public static void loadAppConfig(){}

    public static void deleteAccount(User user){}

    public static void switchLoginByPassword(String phone, String password){
    }


    /**
     * Oppo push
     * 上传 PushRegId
     */
    public static Observable<ObjectResult<Void>> uploadOppoPushRegId(final String pushId) {
        // Sends the id under pushId with deviceId 6 to configOp.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：uploadOppoPushRegId()");
                Map<String, String> params = new HashMap<>();
                params.put("pushId", pushId);
                params.put("access_token", CoreManager.requireSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("deviceId", "6");
                HttpUtil.get().url(CoreManager.getConfig(ModuleBase.getContext()).configOp)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                // The result goes to emitter.onNext as received, without checking any
                                // status field inside ObjectResult, so callers decide whether the
                                // server accepted the request. In every onResponse here, emitter.onNext
                                // is called before onComplete.
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Meizu push
     * 上传 PushRegId
     */
    public static Observable<ObjectResult<Void>> uploadMeizuPushRegId(final String pushId) {
        // Sends the id under pushId with deviceId 4 to configMz.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传 regId 给后台
     */
    public static Observable<ObjectResult<Void>> uploadJPushRegId(final String regId) {
        // Sends the id under regId with deviceId 4, the same value uploadMeizuPushRegId sends, to
        // configJg.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传 FCM token 给后台
     */
    public static Observable<ObjectResult<Void>> uploadFCMPushRegId(final String token) {
        // Sends only token and access_token to configFcm; no deviceId is added.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 移出黑名单
     */
    public static Observable<ObjectResult<Void>> removeBlacklist(final String toUserId) {
        // Sends toUserId to FRIENDS_BLACKLIST_DELETE, the counterpart of addBlacklist.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：removeBlacklist()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                HttpUtil.get().url(CoreManager.getConfig().FRIENDS_BLACKLIST_DELETE)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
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
    public static Observable<ObjectResult<Void>> addFriend(final String toUserId, final String fromAddType, final String roomId
            , final String roomName, final String fromAddTypeNew, final String messageId, final int addFriendStatus
            , final int isAgree, final Long sendTime) {
        // roomId and roomName become empty strings when they are null or empty, so those keys are
        // sent on every call. sendTime is a boxed Long and is left out when null.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：addFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                params.put("fromAddType", fromAddType);
                if (sendTime != null) {
                    // sendTime + "" turns a value such as 1234 into "1234".
                    params.put("sendTime", sendTime + "");
                }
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
                // fromAddTypeNew and messageId are put without checks, and the two int flags are
                // sent as decimal strings.
                params.put("fromAddTypeNew", fromAddTypeNew);
                params.put("messageId", messageId);
                params.put("addFriendStatus", String.valueOf(addFriendStatus));
                params.put("isAgree", String.valueOf(isAgree));
                HttpUtil.get().url(CoreManager.getConfig().FRIENDS_ADD)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 拒绝好友
     */
    public static Observable<ObjectResult<Void>> denyFriend(final String toUserId, final int addFriendStatus) {
        // Sends toUserId, addFriendStatus and the device's current time as sendTime through
        // HttpUtil.post(). In addFriend, by contrast, the caller supplies sendTime.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：denyFriend()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("toUserId", toUserId);
                params.put("addFriendStatus", String.valueOf(addFriendStatus));
                params.put("sendTime", String.valueOf(System.currentTimeMillis()));
                HttpUtil.post().url(CoreManager.getConfig().FRIENDS_DENY)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {

                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除好友
     */
    public static Observable<ObjectResult<Void>> deleteFriend(final String toUserId) {
        // Sends toUserId to FRIENDS_DELETE. The log line reads the config URL, so getConfig runs
        // twice for each subscription.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 开始匹配
     */
    public static Observable<ObjectResult<Void>> battleMatching(final String gameId, final long sendTime) {
        // Sends gameId and the caller's sendTime as text to GAME_BATTLE_MATCHING through
        // HttpUtil.post().
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
                LogUtil.i("开始网络请求：battleMatching====url:" + CoreManager.getConfig().GAME_BATTLE_MATCHING);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("gameId", gameId);
                params.put("sendTime", sendTime + "");
                HttpUtil.post().url(CoreManager.getConfig().GAME_BATTLE_MATCHING)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 取消匹配
     */
    public static Observable<ObjectResult<Void>> cancelBattleMatching(final String gameId) {
        // Sends only gameId and the token to GAME_CANCEL_BATTLE_MATCHING.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 游戏拒绝加入
     */
    public static Observable<ObjectResult<Void>> gameRefuse(final String gameId, final String messageId, final String toUserId) {
        // Uses GAME_INVITE_REFUSE_JOIN, like gameRefuseJoin, but parses the reply into an
        // ObjectResult instead of emitting raw JSON.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<Void>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<Void>> emitter) throws Exception {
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
                        .execute(new BaseCallback<Void>(Void.class) {


                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * 游戏同意加入
     */
    public static Observable<ObjectResult<ChatMessage>> gameAgreeJoin(final String gameId, final String messageId, final String toUserId) {
        // Sends to GAME_AGREE_JOIN and parses the data into a ChatMessage. gameJoin uses
        // GAME_INVITE_AGREE_JOIN and emits raw JSON instead.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<ChatMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<ChatMessage>> emitter) throws Exception {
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
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * 游戏邀请
     */
    public static Observable<String> gameInvite(final String gameId, final String toUserId) {
        // Sends the current user id from getUserID with gameId and toUserId; no messageId is
        // included. The raw JSON reply is emitted.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameInvite()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("gameId", gameId);
                params.put("toUserId", toUserId);
                HttpUtil.post().url(CoreManager.getConfig().GAME_INVITE_JOIN)
                        .params(params)
                        .build()
                        .execute(new JsonCallback() {

                            @Override
                            public void onResponse(String response) {
                                emitter.onNext(response);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * 游戏同意加入
     */
    public static Observable<String> gameJoin(final String gameId, final String messageId, final String toUserId) {
        // Sends the user id, gameId, messageId and toUserId to GAME_INVITE_AGREE_JOIN and emits
        // the raw JSON.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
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
                                emitter.onNext(response);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 游戏拒绝加入
     */
    public static Observable<String> gameRefuseJoin(final String gameId, final String messageId, final String toUserId) {
        // Sends the same fields as gameRefuse to the same endpoint and emits the reply text
        // unparsed.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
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
                                emitter.onNext(response);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 游戏取消
     */
    public static Observable<String> gameCancel(final String gameId, final String messageId, final String toUserId) {
        // Sends the same five fields as gameJoin to GAME_INVITE_CANCEL and emits the raw JSON.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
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
                                emitter.onNext(response);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 游戏聊天内容列表
     */
    public static Observable<ArrayResult<ContentListBean>> gameContentList() {
        // Requests a fixed first page of up to 200 entries; no paging argument is accepted.
        return Observable.create(new ObservableOnSubscribe<ArrayResult<ContentListBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayResult<ContentListBean>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameCancel()");
                Map<String, String> params = new HashMap<>();
                params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
                params.put("userId", CoreManager.getUserID(ModuleBase.getContext()));
                params.put("page", "1");
                params.put("limit", "200");
                HttpUtil.post().url(CoreManager.getConfig().GAME_CHAT_CONTENT_LIST)
                        .params(params)
                        .build()
                        .execute(new ListCallback<ContentListBean>(ContentListBean.class) {
                            @Override
                            public void onResponse(ArrayResult<ContentListBean> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 注册一个游客
     *
     */
    public static Observable<ObjectResult<LoginRegisterResult>> userRegisterTourist() {
        // Registers a guest account at USER_REGISTER_TOURIST. The access token is a fixed string
        // inside this method instead of the stored session's token, so the call does not depend on
        // a stored session.
        return Observable.create(new ObservableOnSubscribe<ObjectResult<LoginRegisterResult>>() {
            @Override
            public void subscribe(ObservableEmitter<ObjectResult<LoginRegisterResult>> emitter) throws Exception {
                LogUtil.i("开始网络请求：gameCancel()");
                Map<String, String> params = new HashMap<>();
                String APP_AUTH1 = "YOUR_APP_ACCESS_TOKEN";
                params.put("access_token", APP_AUTH1);
                // apiVersion is the app's version code as text, and model, osVersion and serial
                // come from DeviceInfoUtil.
                params.put("apiVersion", DeviceInfoUtil.getVersionCode(ModuleBase.getContext()) + "");
                params.put("model", DeviceInfoUtil.getModel());
                params.put("osVersion", DeviceInfoUtil.getOsVersion());
                params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
                // lat,lng
                double latitude = ModuleBase.getBdLocationHelper().getLatitude();
                double longitude = ModuleBase.getBdLocationHelper().getLongitude();
                String address = ModuleBase.getBdLocationHelper().getAddress();
                if (latitude != 0) {
                    params.put("latitude", String.valueOf(latitude));
                }
                if (longitude != 0) {
                    params.put("longitude", String.valueOf(longitude));
                }
                // The address is sent as location only when non-empty, and each coordinate only
                // when it is not zero.
                if (!TextUtils.isEmpty(address)) {
                    params.put("location", address);
                }
                HttpUtil.post().url(CoreManager.getConfig().USER_REGISTER_TOURIST)
                        .params(params)
                        .build()
                        .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                            @Override
                            public void onResponse(ObjectResult<LoginRegisterResult> result) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                emitter.onError(new Throwable(e.getMessage()));
                            }
                        });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
