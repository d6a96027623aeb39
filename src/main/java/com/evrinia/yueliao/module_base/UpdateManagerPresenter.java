/*
 * Uploads the locally stored usage records to the server and clears them after a successful
 * response. Each call reads every row from the dao, sends them as one JSON list together with the
 * user's token, id, app version and device serial, and deletes only when the reply carries the
 * success code.
 */
package com.evrinia.yueliao.module_base;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.tools.DeviceInfoUtil;
import com.evrinia.yueliao.module_base.db.DataStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public  class UpdateManagerPresenter{
    public static void updateManager() {
        List<DataStatistics> dataStatisticsList = BaseApplication.getDao().queryAllPersonData();
        Gson gson = new Gson();
        String actionList = gson.toJson(dataStatisticsList);
        String version = DeviceInfoUtil.getVersionName(ModuleBase.getContext());
        // With no stored rows, nothing is sent, so an empty upload never reaches the server.
        if(dataStatisticsList == null || dataStatisticsList.size()<=0){
            return;
        }
        // Requires a logged-in user, since both the token and the user id below come from
        // CoreManager.
        if(CoreManager.getSelf(ModuleBase.getContext())==null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
        params.put("version", version);
        // The whole list goes as one JSON array string in a single form field, not as separate
        // parameters.
        params.put("actionList", actionList);
        params.put("serial", DeviceInfoUtil.getDeviceId(ModuleBase.getContext()));

        HttpUtil.post()
                .url(CoreManager.getConfig(ModuleBase.getContext()).LOCAL_SERVER)
                .params(params)
                .build()
                .execute(new ListCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ArrayResult<Void> result) {
                        // delData runs only on the success code; errors are ignored in onError, so
                        // on failure the rows stay stored and go out again with the next call.
                        if (result.getResultCode() == Result.CODE_SUCCESS) {
                            BaseApplication.getDao().delData();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }


}
