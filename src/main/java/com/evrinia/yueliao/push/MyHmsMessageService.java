/*
 * Receives Huawei HMS push callbacks. A new token is logged and rebroadcast with the HUAWEI_TOKEN
 * action and a "token" extra, which HuaweiPushRevicer reads and uploads. A message with a
 * non-empty data payload is logged and brings the app forward, with MainActivity if it is running
 * and SplashActivity otherwise, and a notification body is logged. A send error is logged with the
 * error code of its SendException.
 */
package com.evrinia.yueliao.push;

import android.content.Intent;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.SplashActivity;
import com.evrinia.yueliao.YLApplication;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.hms.push.SendException;

public class MyHmsMessageService extends HmsMessageService {
    //定义接收华为推送消息Log关键字
    private static final String TAG = "Hmspush";

    //onNewToken回调用于返回token
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtil.i( "token:" + token);
        //将token广播给HuaweiPushRevicer上传
        Intent intent = new Intent();
        // The action and the "token" extra key must match what HuaweiPushRevicer reads, or the
        // token is never uploaded.
        intent.setAction(HuaweiPushRevicer.HUAWEI_TOKEN);
        intent.putExtra("token",token);
        sendBroadcast(intent);
    }

    //onMessageReceived回调中会携带应用开发者下发的消息
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // An empty data payload skips both the logging and the activity launch.
        if (message.getData().length() > 0) {
            try {
                // The try is there because decoding with a named charset can throw
                // UnsupportedEncodingException; the catch also swallows any failure from the
                // launch below, which only prints a stack trace.
                LogUtil.i("收到华为推送透传消息,消息内容为:" + new String(message.getData().getBytes(), "UTF-8"));

                Intent intent = null;
                if (AppUtil.isAppRunning(ModuleBase.getContext())) {
                    intent = new Intent(ModuleBase.getContext(), MainActivity.class);
                } else {
                    intent = new Intent(ModuleBase.getContext(), SplashActivity.class);
                }
                // NEW_TASK is required because a service, not an Activity, starts the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                YLApplication.getContext().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (null != message.getNotification()) {
            String txt = "Message Notification Body: " + message.getNotification().getBody();
            LogUtil.i( "push======自定义内容:" + txt);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        // The cast assumes the exception is a SendException; any other type throws
        // ClassCastException inside this callback.
        LogUtil.i("push======="+msgId + "onSendError called, message id:" + msgId + " ErrCode:"
                + ((SendException) exception).getErrorCode() + " message:" + exception.getMessage());
    }
}
