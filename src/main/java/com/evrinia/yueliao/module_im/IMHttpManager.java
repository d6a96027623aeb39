package com.evrinia.yueliao.module_im;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;

import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 网络请求管理类.
 *
 */

public class IMHttpManager {
    public static IMHttpManager manager;

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards. The field is public, so it can also be replaced from outside.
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
    public z<ObjectResult<User[]>> getUserList(final String userIds) {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：loadLoginUserInfo()");
            Map<String, String> params = new HashMap<>();
            // The token is read inside the lambda, so it is the self status at the time the
            // request is built, not when getUserList was called.
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("userIds", userIds);// 用户ID
            HttpUtil.get().url(CoreManager.getConfig().USERLIST_GET_URL).params(params).build().execute(new BaseCallback<User[]>(User[].class) {

                @Override
                public void onResponse(ObjectResult<User[]> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Only the message is carried over, so the original exception type and stack
                    // trace do not reach the receiver of this error.
                    emitter.a(new Throwable(e.getMessage()));
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * Static, unlike the other requests here, and sends nothing but the access token.
     */
    public static z<ObjectResult<User[]>> getUnKnowUserList() {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：getUnKnowUserList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().USERLIST_UNKNOW_URL).params(params).build().execute(new BaseCallback<User[]>(User[].class) {

                @Override
                public void onResponse(ObjectResult<User[]> result) {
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
     * 获取声网鉴权token
     *
     */
    public z<ObjectResult<String>> getAgoraToken(final String channelName) {
        return z.a((ac<Object>) emitter -> {
            LogUtil.i("开始网络请求：getAgoraToken()");
            Map<String, String> params = new HashMap<>();
            // Both values come from the context stored by ModuleIM.init rather than ModuleBase, so
            // that init must have run first.
            params.put("access_token", CoreManager.getSelfStatus(ModuleIM.getContext()).accessToken);
            params.put("userAccount", CoreManager.requireSelf(ModuleIM.getContext()).getUserId());
            params.put("channelName", channelName);
            HttpUtil.post().url(CoreManager.getConfig().GET_AGORA_TOKEN).params(params).build().execute(new BaseCallback<String>(String.class) {

                @Override
                public void onResponse(ObjectResult<String> result) {
                    emitter.a(result);
                    emitter.E_();
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Fails with a Throwable that has no message, so the receiver cannot tell why
                    // the token request failed.
                    emitter.a(new Throwable());
                }
            });
        }).c(b_2.b()).a(a_2.a());
    }


}
