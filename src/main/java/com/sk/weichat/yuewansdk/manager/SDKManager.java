/*
 * Holds one process-wide set of managers. getInstance creates a single SDKManager from the first
 * context it receives, and each getter builds its manager on first request and returns that same
 * object afterward. The network, chat message, group chat message, database and pay managers are
 * built from the stored context, while the chat manager comes from YuewanSDK.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;

public class SDKManager {

    /**
     * volatile lets threads that take the unlocked outer null check in getInstance see the
     * instance written inside the synchronized block.
     */
    private volatile static SDKManager instance;


    private Context mContext;
    private NetworkManager mNetworkManager;
    private XmppChatMessageManager mXmppChatMessageManager;
    private DataBaseManager mDataBaseManager;
    private AboutPayManager mAboutPayManager;
    private XmppMulChatMessageManager mXmppMulChatMessageManager;
    private ChatManager mChatManager;

    /**
     * Because the constructor is public, callers can build instances apart from the one
     * getInstance caches.
     */
    public SDKManager(Context context) {
        this.mContext = context;
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * cached one and ignore their argument.
     */
    public static SDKManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager(context);
                }
            }
        }
        return instance;
    }

    public NetworkManager getNetworkManager() {
        if (this.mNetworkManager == null) {
            this.mNetworkManager = new NetworkManager(this.mContext);
        }
        return this.mNetworkManager;
    }

    public XmppChatMessageManager getXmppChatMessageManager() {
        if (this.mXmppChatMessageManager == null) {
            this.mXmppChatMessageManager = new XmppChatMessageManager(this.mContext);
        }
        return this.mXmppChatMessageManager;
    }

    public XmppMulChatMessageManager getXmppMulChatMessageManager() {
        if (this.mXmppMulChatMessageManager == null) {
            this.mXmppMulChatMessageManager = new XmppMulChatMessageManager(this.mContext);
        }
        return this.mXmppMulChatMessageManager;
    }

    public DataBaseManager getDataBaseManager() {
        if (this.mDataBaseManager == null) {
            this.mDataBaseManager = new DataBaseManager(this.mContext);
        }
        return this.mDataBaseManager;
    }

    public AboutPayManager getAboutPayManager() {
        if (this.mAboutPayManager == null) {
            this.mAboutPayManager = new AboutPayManager(this.mContext);
        }
        return this.mAboutPayManager;
    }


    public ChatManager getChatManager() {
        if (this.mChatManager == null) {
            // Unlike the other managers, this one is not built from mContext but fetched once from
            // YuewanSDK and then cached.
            this.mChatManager = YuewanSDK.getChatManager();
        }
        return this.mChatManager;
    }
}
