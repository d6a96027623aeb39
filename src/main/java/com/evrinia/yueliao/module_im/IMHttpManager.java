/*
 * Wraps three server requests as RxJava Observables: a batch lookup of users by an id string, a
 * fetch of an unknown-users list, and a fetch of the Agora (声网) authentication token for a
 * channel. Each Observable builds a parameter map holding the current session's access token, runs
 * the HTTP call when subscribed, and passes the parsed ObjectResult on as one onNext followed by
 * onComplete, or as onError on failure. Work is subscribed on the io scheduler and delivered on
 * the Android main thread, so subscribers can update the UI directly. Nothing is sent until
 * subscription, and each new subscription sends a new request.
 */
package com.evrinia.yueliao.module_im;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 网络请求管理类.
 *
 */

public class IMHttpManager {
    /**
     * Lazily created shared instance; being public, it can also be read or assigned directly.
     */
    public static IMHttpManager manager;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static IMHttpManager getInstance() {
        if (manager == null) {
            manager = new IMHttpManager();
        }
        return manager;
    }

    /**
     * 批量获取用户信息
     *
     */
    public Observable<ObjectResult<User[]>> getUserList(final String userIds) {
        // The body below runs once per subscriber, so subscribing twice sends two requests.
        return Observable.create((ObservableOnSubscribe<ObjectResult<User[]>>) emitter -> {
            LogUtil.i("开始网络请求：loadLoginUserInfo()");
            Map<String, String> params = new HashMap<>();
            // The access token is read when the request starts, not when the Observable is built,
            // so a token that changes before subscription is picked up.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            // The ids go to the server as one string, exactly as the caller passed it.
            params.put("userIds", userIds);// 用户ID
            HttpUtil.get().url(CoreManager.getConfig().USERLIST_GET_URL).params(params).build().execute(new BaseCallback<User[]>(User[].class) {

                @Override
                public void onResponse(ObjectResult<User[]> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Only the message of the original exception is kept; its type and stack trace
                    // do not reach the subscriber.
                    emitter.onError(new Throwable(e.getMessage()));
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike its siblings this method is static, so it is called on the class rather than through
     * getInstance; it sends only the access token.
     */
    public static Observable<ObjectResult<User[]>> getUnKnowUserList() {
        return Observable.create((ObservableOnSubscribe<ObjectResult<User[]>>) emitter -> {
            LogUtil.i("开始网络请求：getUnKnowUserList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().USERLIST_UNKNOW_URL).params(params).build().execute(new BaseCallback<User[]>(User[].class) {

                @Override
                public void onResponse(ObjectResult<User[]> result) {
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
     * 获取声网鉴权token
     *
     */
    public Observable<ObjectResult<String>> getAgoraToken(final String channelName) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：getAgoraToken()");
            Map<String, String> params = new HashMap<>();
            // This request reads its context from ModuleIM rather than ModuleBase, so
            // ModuleIM.init must have run before anyone subscribes.
            params.put("access_token", CoreManager.getSelfStatus(ModuleIM.getContext()).accessToken);
            params.put("userAccount", CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
            params.put("channelName", channelName);
            // This request is a POST, and its result is parsed as a plain String holding the
            // token.
            HttpUtil.post().url(CoreManager.getConfig().GET_AGORA_TOKEN).params(params).build().execute(new BaseCallback<String>(String.class) {

                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.onNext(result);
                    emitter.onComplete();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // The error passed on carries no message, so subscribers cannot learn the
                    // cause from it.
                    emitter.onError(new Throwable());
                }
            });
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


}
