/*
 * Fetches one game's details from the server for a given game id and passes the result to a
 * caller-supplied callback. The request sends the current session's access token along with the
 * id. The list reply is cut down to its first entry, so callers get either one GameBean or an
 * exception through the same interface.
 */
package com.evrinia.yueliao.module_base.funtion.user.utils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.funtion.game.GameBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class GameInfoUtil {
    public static void getGameInfo(String gameId, OnGameInfoCallback callback){
        Map<String,String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("gameId",gameId);
        HttpUtil.get().url(CoreManager.getConfig().GAME_INFO).params(params).build().execute(new ListCallback<GameBean>(GameBean.class){
            @Override
            public void onResponse(ArrayResult<GameBean> result) {
                // A reply with null or empty data is reported as an IndexOutOfBoundsException, so
                // callers handle both transport failures and a missing game in onError alone.
                if (result.getData() != null&&result.getData().size()>0){
                    GameBean bean = result.getData().get(0);
                    callback.result(bean);
                }else {
                    callback.onError(new IndexOutOfBoundsException());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onError(e);
            }
        });
    }
    public interface  OnGameInfoCallback{
        void result(GameBean gameBean);
        void onError(Exception e);
    }
}
