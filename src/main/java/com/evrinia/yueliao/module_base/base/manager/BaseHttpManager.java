package com.evrinia.yueliao.module_base.base.manager;
import android.app.Activity;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.JsonCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;
import com.evrinia.yueliao.module_base.funtion.game.GameFightBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginAuto;
import com.evrinia.yueliao.module_base.funtion.user.bean.LoginRegisterResult;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserOauthBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BaseHttpManager {
	public static final int TAG_PRIVATE = 0;
	public static final int TAG_GROUP = 1;
	public static final String TAG_ALIPAY = "1";
	public static final String TAG_VXPAY = "2";

	WeakReference<Activity> mActivityRef;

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
		T t = null;
		try {
			Method method = clazz.getMethod("getInstance");
			t = (T) method.invoke(null, (Object[]) null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static z<ArrayResult<GameBean>> loadChatGameList() {
		return z.a((ac<ArrayResult<GameBean>>) emitter -> {
			LogUtil.i("开始网络请求：loadChatGameList()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			HttpUtil.get().url(CoreManager.getConfig().GAME_CHAT_LIST)
					.params(params)
					.build()
					.execute(new ListCallback<GameBean>(GameBean.class) {
						@Override
						public void onResponse(ArrayResult<GameBean> result) {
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
	 * 加载大厅
	 */
	public static z<String> loadGameRoom(String rUrl) {
		return z.a((ac<String>) emitter -> {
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

	public static z<ObjectResult<String>> verifyGameUrlAuth(String gameId, String url) {
		return z.a((ac<ObjectResult<String>>) emitter -> {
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

	public static z<ObjectResult<GameFightBean>>  getNewGameFightRecord() {
		return z.a((ac<ObjectResult<GameFightBean>>) emitter -> {
			LogUtil.i("开始网络请求：getGameFightRecord()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

			HttpUtil.get().url(CoreManager.getConfig().GAME_FIGHT_NEW)
					.params(params)
					.build()
					.execute(new BaseCallback<GameFightBean>(GameFightBean.class) {
						@Override
						public void onResponse(ObjectResult<GameFightBean> result) {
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

	public static z<ObjectResult<String>> verifyAuthShareLogin(String appId, String appSecret, String secret, String time) {
		return z.a((ac<ObjectResult<String>>) emitter -> {
			LogUtil.i("开始网络请求：verifyAuthShareLogin()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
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
	 * 授权登录check功能接口
	 */
	public static z<String> authWebViewLogin(String url) {
		return z.a((ac<String>) emitter -> {
			LogUtil.i("开始网络请求：authWebViewLogin()");
			String appId = (String) WebViewActivity.URLRequest(url).get("appId");
			String callbackUrl = (String) WebViewActivity.URLRequest(url).get("callbackUrl");
			String accessToken = CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken;
			LogUtil.i("onAuthLogin");

			HttpUtil.get().url(CoreManager.getConfig().AUTHOR_CHECK)
					.params("appId", appId)
					.params("state", accessToken)
					.params("callbackUrl", callbackUrl)
					.build()
					.execute(new JsonCallback() {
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
	 * 授权登录check功能接口
	 */
	public static z<String> authWebViewLogin(String appId, String callbackUrl, String msgExtras) {
		return z.a((ac<String>) emitter -> {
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
	 * 检查WebURL安全
	 */
	public static z<ObjectResult<String>> checkWebUrlSafety(String webUrl) {
		return z.a((ac<ObjectResult<String>>) emitter -> {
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


	public static z<ObjectResult<UserOauthBean>> checkUseAuthOpen(String appId) {
		return z.a((ac<ObjectResult<UserOauthBean>>) emitter -> {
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

	public static z<ObjectResult<Void>> getServiceTime() {
		return z.a((ac<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：getServiceTime()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);

			HttpUtil.get().url(CoreManager.getConfig().GET_CURRENT_TIME)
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
		}).c(b_2.b()).a(a_2.a());
	}

	public static z<ObjectResult<LoginRegisterResult>> switchLoginByToken(String token) {
		return z.a((ac<ObjectResult<LoginRegisterResult>>) emitter -> {
			LogUtil.i("开始网络请求：switchLoginByToken()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", token);
			params.put("oldUserId", CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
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
			if (lon != 0) {
				params.put("longitude", String.valueOf(lon));
			}
			HttpUtil.get().url(CoreManager.getConfig().USER_SWITCH_LOGIN)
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
		}).c(b_2.b()).a(a_2.a());
	}



	public static z<ObjectResult<Void>> updateLoginPassword(String register, String pwd, String findCode, String prefix) {
		return z.a((ac<ObjectResult<Void>>) emitter -> {
			LogUtil.i("开始网络请求：updateLoginPassword()");
			Map<String, String> params = new HashMap<>();
			params.put("telephone", register);
			params.put("randcode", findCode);// 验证码
			params.put("areaCode", String.valueOf(prefix));
			params.put("newPassword", Md5Util.toMD5(pwd));// 密码md5

			HttpUtil.get().url(CoreManager.getConfig().USER_PASSWORD_RESET)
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
							emitter.a(new Throwable());
						}
					});
		}).c(b_2.b()).a(a_2.a());
	}

	public static z<ObjectResult<Void>> updateLoginPassword(String pwd) {
		return z.a((ac<ObjectResult<Void>>) emitter -> {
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

	public static z<ObjectResult<Void>> setLoginPassword(String register, String pwd, String prefix, String findCode) {
		return z.a((ac<ObjectResult<Void>>) emitter -> {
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
	 * 发起微信授权登陆
	 */
	public static void wxLogin() {
		final IWXAPI iwxapi = WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false); //自己填写appId
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
		if (iwxapi != null && iwxapi.isWXAppInstalled()) {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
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

	public static z<ObjectResult<LoginAuto>> checkLoginStatus() {
		return z.a((ac<ObjectResult<LoginAuto>>) emitter -> {
			LogUtil.i("开始网络请求：checkLoginStatus()");
			Map<String, String> params = new HashMap<>();
			params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
			params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
			params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));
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
}
