/*
 * Restarts the app by starting RestartService when a broadcast with the package's startActivity
 * test action arrives. Every other action is ignored.
 */
package com.evrinia.yueliao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播接收者
 */
public class DefineBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断action
        String action = intent.getAction();
        if ("com.evrinia.yueliao.module_base.action.broadcasttest.startActivity".equals(action)) {
            //重启app

            Intent intent1 = new Intent(context, RestartService.class);
            context.startService(intent1);
        }

    }

}
