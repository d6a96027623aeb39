/*
 * Turns connection events into status codes through XmppManager.notifyXmppConnectStatusChange and
 * picks the recovery step for each. A new connection leads to login with the current user's id and
 * access token, and a successful login clears the reconnect counter. Clean closes and closes on
 * error lead to a delayed reconnect, while exceptions and resets lead to an immediate one. A login
 * conflict or rejected credentials stop without reconnecting.
 */
package com.evrinia.yueliao.module_im.xmpp2.listener;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.manager.XmppManager;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.UnparseableStanza;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;

/**
 * 监听长连接的各种状态
 */
public class OnXmppConnectionListener implements IOnXmppConnectionListener {

    @Override
    public void onConnected(XMPPConnection connection) {
        LogUtil.i("onConnected successed");
        //登录认证
        XmppManager.getInstance().notifyXmppConnectStatusChange(4); // connected
        XmppManager.getInstance().login(CoreManager.getSelf(ModuleBase.getContext()).getUserId(),
                CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
        ((AbstractXMPPConnection) connection).setParsingExceptionCallback(new ParsingExceptionCallback() {
            @Override
            public void handleUnparsableStanza(UnparseableStanza unparseableStanza) throws Exception {
                LogUtil.i("handleUnparsableStanza");
            }
        });
    }

    @Override
    public void onConnecting() {
        XmppManager.getInstance().notifyXmppConnectStatusChange(2); // connecting
    }

    @Override
    public void onAuthenticated(XMPPConnection connection, boolean resumed) {
        LogUtil.i("onAuthenticated successed");
        // Resetting the counter here means reconnect attempts after a later drop are counted from
        // zero again.
        XmppManager.getInstance().setReconnectCount(0);
        XmppManager.getInstance().notifyXmppConnectStatusChange(5); // authenticated
    }

    @Override
    public void onAuthenticatedFailed(Exception e) {
        LogUtil.i("onAuthenticated failed");
        // Only this exact server message counts as rejected credentials and ends without a
        // reconnect; any other failure, such as a network error, is treated as a disconnect and
        // retried after a delay.
        if (TextUtils.equals(e.getMessage(), "SASLError using PLAIN: not-authorized")) {
            XmppManager.getInstance().notifyXmppConnectStatusChange(6); // authentication rejected
        } else {
            XmppManager.getInstance().notifyXmppConnectStatusChange(1); // disconnected
            XmppManager.getInstance().reconnectDelay();
        }
    }

    @Override
    public void onConnectConflict() {
        LogUtil.i("onConnectConflict:");
        XmppManager.getInstance().notifyXmppConnectStatusChange(-1); // logged in elsewhere
        // The connection is released, and no reconnect is scheduled.
        XmppManager.getInstance().release();
    }

    @Override
    public void connectionClosed() {
        LogUtil.i("connectionClosed");
        XmppManager.getInstance().notifyXmppConnectStatusChange(1);
        XmppManager.getInstance().reconnectDelay();
    }

    @Override
    public void onConnectionException(Exception e) {
        LogUtil.i("onConnectionException:" + e.getMessage());
        XmppManager.getInstance().notifyXmppConnectStatusChange(1);
        // Unlike connectionClosed, reconnect is called at once rather than after a delay.
        XmppManager.getInstance().reconnect();
    }

    @Override
    public void onConnectionClosedOnError(Exception e) {
        LogUtil.i("onConnectionClosedOnError:" + e.getMessage() + "  " + e.getClass().getSimpleName());
        LogUtil.i("xmpp 异常关闭");
        XmppManager.getInstance().notifyXmppConnectStatusChange(1);
        // The broken connection is disconnected first, so the delayed reconnect starts from a
        // closed state.
        XmppManager.getInstance().disconnect();
        XmppManager.getInstance().reconnectDelay();
    }

    @Override
    public void onConnectReset() {
        LogUtil.i("onConnectReset:");
        XmppManager.getInstance().notifyXmppConnectStatusChange(1);
        XmppManager.getInstance().reconnect();
    }

    @Override
    public void onCeconnectingIn(int seconds) {
        // Only logs; reconnects are started from the other callbacks, not here.
        LogUtil.i("onCeconnectingIn:" + seconds + "  后重连");
    }

    @Override
    public void onReconnectionFailed(Exception e) {
        LogUtil.i("onReconnectionFailed:" + e.getMessage());
    }
}
