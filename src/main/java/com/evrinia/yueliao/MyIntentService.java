/*
 * A background worker that, for task1, uploads locally recorded user-action statistics and deletes
 * the local records once the server confirms. onCreate looks up the app version and creates the
 * Gson instance before any intent is handled. onHandleIntent dispatches on the taskName extra;
 * task2 only logs. Intents are handled one at a time on the IntentService worker thread.
 */
package com.evrinia.yueliao;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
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

public class MyIntentService extends IntentService {

    private final String TAG = "myIntentService";

    private Gson gson;
    private String version;

    public MyIntentService() {
        super("myIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Every intent must carry a taskName string extra, because switching on a null string
        // throws NullPointerException. Unknown names fall through to default and do nothing.
        switch (intent.getExtras().getString("taskName")) {
            case "task1":

                //开始执行任务
                updateManager();

                break;

            case "task2":

                Log.e(TAG, "do task2");

                break;
            default:

                break;

        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(TAG, "OnCreate");

        PackageManager pm = getPackageManager();
        try {

            // version stays null if the package lookup fails.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        gson = new Gson();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG, "onDestroy");
    }

    private void updateManager() {

        // The list is serialized before the emptiness check, but nothing is sent when there are no
        // records.
        final List<DataStatistics> personDataList = BaseApplication.getDao().queryAllPersonData();
        final String actionList = gson.toJson(personDataList);

        if (personDataList != null && personDataList.size() > 0) {
            Map<String, String> params = new HashMap<>();
            // The request carries the session token, user id, app version, serialized action list
            // and device id.
            params.put("access_token", CoreManager.getSelfStatus(this).accessToken);
            params.put("userId", CoreManager.getSelf(ModuleBase.getContext()).getUserId());
            params.put("version", version);
            params.put("actionList", actionList);
            //设备唯一识别码字段
            params.put("serial",DeviceInfoUtil.getDeviceId(this));
            HttpUtil.post()
                    .url(CoreManager.getConfig(this).LOCAL_SERVER)
                    .params(params)
                    .build()
                    .execute(new ListCallback<Void>(Void.class) {

                        @Override
                        public void onResponse(ArrayResult<Void> result) {
                            // Local records are deleted only on a success code. An error instead
                            // shows its message in a toast, and the records stay for a later
                            // upload.
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                // 将本地用户行为记录数据删除
                                BaseApplication.getDao().delData();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(ModuleBase.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    });
        }
    }
}
