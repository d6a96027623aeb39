/*
 * Callback receiving an integer code for each change in XMPP connection status.
 */
package com.evrinia.yueliao.module_im.xmpp2.listener;

public interface IOnXmppConnectStatusChangeListener {
    void onXmppConnectionStatusChange(int status);
}
