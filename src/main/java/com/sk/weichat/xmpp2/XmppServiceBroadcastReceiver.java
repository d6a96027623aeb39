/*
 * Bridges local broadcast actions to the XmppConnectionManager singleton: "ReleaseXmpp" releases
 * the connection, while "Foreground" and "background" report the app's visibility. XmppService
 * creates and registers it, passing itself in.
 */
package com.sk.weichat.xmpp2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sk.weichat.util.LogUtils;

public class XmppServiceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Xmpp2ServiceBroadcast";
    private XmppService service;

    public XmppServiceBroadcastReceiver(XmppService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.info(TAG, "收到广播 ");
        // Intents with a null or empty action are dropped after logging. Matching is
        // case-sensitive, so "background" must arrive lowercase, and any other action passes
        // through the switch with no effect.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        LogUtils.info(TAG, "action: " + action);
        switch (action) {
            case "ReleaseXmpp":
                //释放xmpp连接
                XmppConnectionManager.getInstance().release();
                break;
            case "Foreground":
                LogUtils.info(TAG, "程序回到前台");
                XmppConnectionManager.getInstance().onForeground();
                break;
            case "background":
                LogUtils.info(TAG, "程序回到后台");
                XmppConnectionManager.getInstance().onBackground();
                break;
        }
    }
}
