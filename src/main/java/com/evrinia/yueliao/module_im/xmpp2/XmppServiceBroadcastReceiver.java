/*
 * Maps local broadcasts onto XmppManager calls. ReleaseXmpp releases the connection, and
 * Foreground and background report changes in the app's visibility. XmppService registers it for
 * exactly these actions, and any other action falls to the default branch and does nothing.
 */
package com.evrinia.yueliao.module_im.xmpp2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;

/**
 * 监听XmppService广播的接收器
 */
public class XmppServiceBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "Xmpp2ServiceBroadcast";
    /**
     * The service that registered this receiver, set once in the constructor.
     */
    private XmppService mXmppService;

    public XmppServiceBroadcastReceiver(XmppService xmppService) {
        this.mXmppService = xmppService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtil.i("Xmpp2ServiceBroadcast=======收到广播 ");
        // TextUtils.isEmpty also covers a null action, which would otherwise make the string
        // switch throw a NullPointerException.
        if (!TextUtils.isEmpty(action)) {
            LogUtil.i("Xmpp2ServiceBroadcast====action: " + action);
            switch (action) {
                case "ReleaseXmpp": {
                    XmppManager.getInstance().release();
                    break;
                }
                case "Foreground": {
                    LogUtil.i("Xmpp2ServiceBroadcast========程序回到前台");
                    XmppManager.getInstance().appToForeground();
                    break;
                }
                case "background": {
                    LogUtil.i("Xmpp2ServiceBroadcast========程序回到后台");
                    XmppManager.getInstance().appTobackgoud();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
