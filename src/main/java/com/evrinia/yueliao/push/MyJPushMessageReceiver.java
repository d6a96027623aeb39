/*
 * Receives JPush broadcasts and dispatches on the intent action after logging every extra through
 * printBundle. A registration id is uploaded with putRegId only when the user's status has a
 * non-empty access token. An opened notification starts MainActivity carrying the push extras, and
 * the other known actions are only logged. putRegId is public and static, so other code can also
 * call it with a token and a registration id.
 */
package com.evrinia.yueliao.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.user.bean.UserStatusBean;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyJPushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception is caught and logged, including the one from a null bundle, so a bad intent
        // never crashes the receiver.
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs for every action before the dispatch, so its failures land in the
            // catch below, like any other exception here.
            LogUtil.d( "JIGUANG-Example======[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtil.d("JIGUANG-Example=======[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...

                UserStatusBean statusBean = CoreManager.getSelfStatus(context);
                // Without a status or with an empty access token the registration id is not
                // uploaded on this path; the token is read again through requireSelfStatus once
                // the check passes.
                if (null != statusBean && !TextUtils.isEmpty(statusBean.accessToken))
                putRegId(CoreManager.requireSelfStatus(context).accessToken, regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                LogUtil.d( "JIGUANG-Example=====[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                LogUtil.d( "JIGUANG-Example=====[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                LogUtil.d( "JIGUANG-Example=======[MyReceiver] 用户点击打开了通知");
                //打开自定义的Activity
                Intent i = new Intent(context, MainActivity.class);
                // All JPush extras are passed on to MainActivity; with CLEAR_TOP, an existing
                // MainActivity in the task has the activities above it removed.
                i.putExtras(bundle);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                LogUtil.d("JIGUANG-Example======[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
                        + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection state defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                LogUtil.w("JIGUANG-Example=====[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                LogUtil.d( "JIGUANG-Example======[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            LogUtil.e("JIGUANG-Example======[MyReceiver] onReceive failed for " + intent.getAction() + ": " + e);
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is rendered by its type: NOTIFICATION_ID as an int, CONNECTION_CHANGE as a
        // boolean, EXTRA as a JSON object with one line per JSON key, and any other key through
        // getString, which yields null for values that are not strings.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty EXTRA adds no line to the output, only a log entry.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtil.i("JIGUANG-Example======This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, an EXTRA of {"a":"1"} appends "key:cn.jpush.android.EXTRA,
                        // value: [a - 1]" on a new line.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON adds nothing for this key, and the loop continues with the
                    // other keys.
                    LogUtil.e("JIGUANG-Example==========Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        if (extras == null) {
            return;
        }
    }

    public static void putRegId(String token, String regId) {
        // The token is masked as "***" in the log, and a null token shows as "null".
        LogUtil.d("JIGUANG-Example======putRegId() called with: accessToken = [" + (token == null ? "null" : "***") + "], regId = [" + regId + "]");
        // A null token is reported through ReportUtil and nothing is uploaded; an empty but
        // non-null token goes on to the upload.
        if (token == null) {
            ReportUtil.post("access token is null");
        } else {
            // Uses the same BaseHttpManager upload call as MiMessageReceiver's registration path;
            // the token is only checked and is not passed to the call.
            BaseHttpManager.uploadMiPushRegId(regId)
                    .subscribe(result -> {
                        LogUtil.d( "JIGUANG-Example====上传极光regId，onResponse: status = " + result.getResultCode());
                    }, throwable -> {  //异常捕获
                       // A failed upload is reported through ReportUtil with its throwable rather
                       // than only logged.
                       ReportUtil.post("上传极光regId失败，", throwable);
                    });
        }
    }
}
