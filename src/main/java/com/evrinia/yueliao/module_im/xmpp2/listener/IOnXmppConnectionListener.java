/*
 * Callbacks for each stage of an XMPP connection's life: connecting, connected, authentication
 * result, login conflict, closing, errors, reset, and the reconnection countdown and failure;
 * OnXmppConnectionListener implements them.
 */
package com.evrinia.yueliao.module_im.xmpp2.listener;

import org.jivesoftware.smack.XMPPConnection;

public interface IOnXmppConnectionListener {
    void onConnected(XMPPConnection connection);

    void onConnecting();

    void onConnectConflict();

    void onAuthenticated(XMPPConnection connection, boolean resumed);

    void onAuthenticatedFailed(Exception e);

    void connectionClosed();

    void onConnectionException(Exception e);

    void onConnectionClosedOnError(Exception e);

    void onConnectReset();

    void onCeconnectingIn(int seconds);

    void onReconnectionFailed(Exception e);
}
