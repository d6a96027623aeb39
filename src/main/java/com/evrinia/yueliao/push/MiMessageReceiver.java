/*
 * Handles the Xiaomi push SDK's callbacks for pass-through messages, notification arrival and
 * click, command results and registration results. The three message callbacks copy the content
 * and the first non-empty of topic, alias or user account into instance fields. Pass-through
 * messages also bring the app to the front, with MainActivity if it is running and SplashActivity
 * otherwise. A successful "register" result stores the registration id and, in
 * onReceiveRegisterResult, uploads it through BaseHttpManager.
 */
package com.evrinia.yueliao.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.SplashActivity;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 使用小米推送功能时，需要继承该类用于处理各种推送消息。
 */
public class MiMessageReceiver extends PushMessageReceiver {

    /**
     * Registration id from the latest successful "register" result, written by both
     * onCommandResult and onReceiveRegisterResult.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtil.i("push======收到MiPush透传消息");
        LogUtil.i("MiMessageReceiver========onReceivePassThroughMessage");
        // Only one of topic, alias or user account is recorded, checked in that order; the fields
        // that are not matched keep whatever they held before.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        // FLAG_ACTIVITY_NEW_TASK is needed on both branches because the activity is started from a
        // receiver context, not from an Activity.
        if (AppUtil.isAppRunning(context)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        LogUtil.i("MiMessageReceiver==========onNotificationMessageClicked");
        // Same field extraction as for pass-through messages, but a click only logs the content
        // and starts no activity.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        LogUtil.i("mMessage=======:" + mMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtil.i("MiMessageReceiver========onNotificationMessageArrived");
        // Arrival records the same fields as a click, with no logging of the content and no
        // navigation.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtil.i("MiMessageReceiver==========onCommandResult");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or shorter than two; missing positions become null, so a
        // single argument leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each branch writes its field only when the result code is 0; other codes and unlisted
        // commands leave every field unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // For "accept-time" the first argument is stored as the start time and the second as
            // the end time.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtil.i("MiMessageReceiver===========onReceiveRegisterResult");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Only a successful "register" result reaches the upload; a failed registration does
            // nothing beyond the log line above.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;

                LogUtil.i("push=========小米推送绑定成功");
                final String logStr = "get RegId successful, RegId = " + mRegId;
                LogUtil.d("push===========" + logStr);

                // Both callbacks are empty, so a successful upload and a failed one both pass
                // without any log or retry.
                BaseHttpManager.uploadMiPushRegId(mRegId)
                        .subscribe(result -> {
                        }, throwable -> {  //异常捕获
                        });
            }
        }
    }
}
