/*
 * Manages one Smack XMPP-over-TCP connection. The setters supply host, domain and port. connect()
 * builds a configuration and a new connection, attaches reconnection and connection listeners, and
 * opens the socket on the XmppManager thread pool; login() then authenticates. Smack callbacks
 * reach the two inner listener classes, which update the shared volatile status and forward events
 * to one IOnXmppConnectionListener, but only for the connection currently held, so callbacks from
 * a replaced connection are dropped. The connected callback creates the ChatManager that
 * createChat() and addIncomingListener() rely on, and authentication registers a ping-failure
 * listener that the closing callbacks remove.
 */
package com.evrinia.yueliao.module_im.xmpp2.manager;

import android.text.TextUtils;

import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectionListener;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppConnectionManager {

    /**
     * The numeric order matters: connect() treats any value of STATE_CONNECTING (2) or above as
     * busy, so only STATE_NOT_CONNECT (1) and STATE_LOGIN_CONFLICT (-1) let a new connection
     * attempt start.
     */
    public static final int STATE_LOGIN_CONFLICT=-1;
    public static final int STATE_NOT_CONNECT=1;
    public static final int STATE_CONNECTING=2;
    public static final int STATE_CONNETED=4;
    public static final int STATE_LOGIN_SUCCESS=5;
    public static final int STATE_AUTHENTICATED_FAILED=6;
    private String mXmppHost;
    private String mXmppDomain;
    private int mXmppPort;
    private IOnXmppConnectionListener mXmppConnectionListener;
    /**
     * Chats keyed by the bare user id passed to createChat(), not by the full JID; cleared each
     * time a connected callback arrives for the current connection.
     */
    private Map<String, Chat> mChatCache = new ConcurrentHashMap<>();
    private boolean mEnableXmppAutoReconnect = false;
    /**
     * Written from the thread-pool connect task and from Smack listener callbacks and read by
     * callers on other threads, hence volatile.
     */
    private transient volatile int mXmppConnectionStatus = STATE_NOT_CONNECT;
    private ReentrantLock mConnectionLock = new ReentrantLock();
    private XMPPTCPConnection mConnection;
    private ChatManager mChatManager;
    /**
     * Seconds between reconnection attempts when the fixed-delay policy is installed in connect().
     */
    private static final int FIX_DELAY = 5;

    public XmppConnectionManager() {
    }


    /**
     * A domain that fails stringprep leaves the service name null, and any failure resolving the
     * host yields a null address; neither stops the builder from being built. The connect timeout
     * is 10 * 1000 = 10000 ms and the resource part is always "youjob".
     */
    private XMPPTCPConnectionConfiguration getConnectionConfiguration(String xmppHost, int port, String xmppDomain, String username, String password) {

        DomainBareJid xmppServiceName = null;
        try {
            xmppServiceName = JidCreate.domainBareFrom(xmppDomain);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        InetAddress hostInetAddress = AsyncUtils.forceAsync(new Callable<InetAddress>() {
            @Override
            public InetAddress call() throws Exception {
                try {
                    return InetAddress.getByName(xmppHost);
                } catch (Exception e) {
                    return null;
                }
            }
        });


        XMPPTCPConnectionConfiguration.Builder builder =
                XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(hostInetAddress)
                .setPort(port)
                .setXmppDomain(xmppServiceName)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setCompressionEnabled(false)
                .setConnectTimeout(10 * 1000)
                .setSendPresence(true);
        builder.setUsernameAndPassword(username,password);
        try {
            builder.setResource(Resourcepart.from("youjob"));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        XMPPTCPConnectionConfiguration connectionConfiguration = builder.build();
        return connectionConfiguration;
    }

    /**
     * Returns silently while busy or before setXmppHost() and setXmppDomain() have been called.
     * Each accepted call creates a fresh XMPPTCPConnection and replaces mConnection, which is why
     * every listener captures its own connection and checks it against the current one before
     * reporting anything. The socket connect runs asynchronously, so this method returns while the
     * status is still STATE_CONNECTING.
     */
    public void connect(String username, String password, IOnXmppConnectionListener xmppConnectionListener) {
        if (mXmppConnectionStatus >= STATE_CONNECTING) {
            return;
        }
        if (mXmppHost == null || mXmppDomain == null) {
            return;
        }
        // Set before any work so that a second call arriving meanwhile sees STATE_CONNECTING and
        // returns early.
        mXmppConnectionStatus = STATE_CONNECTING;
        mXmppConnectionListener = xmppConnectionListener;
        LogUtil.i("establishConnection ....  mXmppHost:" + mXmppHost + "  mXmppDomain:" + mXmppDomain
                + "  mXmppPort:" + mXmppPort);
        LogUtil.i("establishConnection ....  username:" + username);
        mConnection = new XMPPTCPConnection(getConnectionConfiguration(mXmppHost, mXmppPort, mXmppDomain, username, password));

        // Both branches attach the connection listener; only the auto-reconnect branch also
        // configures the ReconnectionManager with a fixed 5 second delay and adds the reconnection
        // listener.
        ReconnectionManager manager = ReconnectionManager.getInstanceFor(mConnection);
        if (mEnableXmppAutoReconnect) {
            manager.enableAutomaticReconnection();
            manager.setFixedDelay(FIX_DELAY);
            manager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            manager.addReconnectionListener(new XmppReconnectionListener(this, mConnection));
            mConnection.addConnectionListener(new XmppConnectionListener(this, mConnection));
        } else {
            manager.disableAutomaticReconnection();

            mConnection.addConnectionListener(new XmppConnectionListener(this, mConnection));

        }

        //使用子线程建立连接
        XmppManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.i("establishConnection ....");
                    mConnection.connect();
                    // connect() can return without throwing, so the status is taken from
                    // isConnected() rather than assumed.
                    if (mConnection.isConnected()) {
                        mXmppConnectionStatus = STATE_CONNETED;
                    } else {
                        mXmppConnectionStatus = STATE_NOT_CONNECT;
                    }
                    LogUtil.i("establishConnection .... ok");
                }catch (Exception e){
                    // Any failure, including a timeout, returns the status to STATE_NOT_CONNECT so
                    // a later connect() call is not blocked by the early-return check.
                    mXmppConnectionStatus = STATE_NOT_CONNECT;
                    if (e instanceof TimeoutException){
                        LogUtil.i("建立连接超时");
                    }
                    if (mXmppConnectionListener!=null){
                        mXmppConnectionListener.onConnectionException(e);
                    }

                    LogUtil.i("establishConnection Exception:"+e.getMessage());
                }
            }
        });
    }


    /**
     * Uses the connection created by connect(), so connect() must have been called first. This
     * method does not change the status; the authenticated callback sets it on success, and
     * failures go only to onAuthenticatedFailed.
     */
    public void login(String username, String password) {
        try {
            LogUtil.i("loginSocket ing ...");
            mConnection.login(username, password );

        } catch (Exception e) {
            LogUtil.e("loginSocket Exception:" + e.getMessage());
            if(mXmppConnectionListener!=null){
                mXmppConnectionListener.onAuthenticatedFailed(e);
            }

        }
    }

    /**
     * The connection is closed and the status reset only when it is currently connected; the
     * ChatManager reference is dropped in every case, so addIncomingListener() returns false until
     * the next connected callback. Exceptions are swallowed.
     */
    public void disconnect() {
        LogUtil.i("disconnect");
        try {
            if (mConnection != null &&mConnection.isConnected()) {
                LogUtil.i("xmpp 连接关闭");
                mConnection.disconnect();
                mConnection.instantShutdown();
                mXmppConnectionStatus = STATE_NOT_CONNECT;
                mConnection.removeAllStanzaAcknowledgedListeners();
            }

            if (mChatManager!=null){
                mChatManager= null;
            }
        } catch (Exception e) {
            // 断开连接时的异常忽略
        }


    }


    /**
     * Identity comparison with the current connection; a listener bound to a connection that a
     * later connect() replaced gets false and stays silent.
     */
    private boolean canNofityListener(XMPPTCPConnection connection) {
        return getConnection() == connection;
    }

    /**
     * Returns null before the first connect(); afterwards it gives the receipt manager bound to
     * the current connection.
     */
    public DeliveryReceiptManager getDeliveryReceiptManager(){
        if (mConnection==null){
            return null;
        }
        return DeliveryReceiptManager.getInstanceFor(mConnection);
    }

    /**
     * Removing first keeps the same listener instance from being registered twice if this is
     * called repeatedly on one connection.
     */
    public void addAsyncStanzaListener( StanzaListener packetListener, StanzaFilter packetFilter){
        if (mConnection == null || packetListener == null) {
            return;
        }
        mConnection.removeAsyncStanzaListener(packetListener);
        mConnection.addAsyncStanzaListener(packetListener, packetFilter);

    }

    /**
     * Same remove-then-add pattern as addAsyncStanzaListener, so repeated calls leave a single
     * registration.
     */
    public void addStanzaAcknowledgedListener( StanzaListener packetListener){
        if (mConnection == null || packetListener == null) {
            return;
        }
        mConnection.removeStanzaAcknowledgedListener(packetListener);
        mConnection.addStanzaAcknowledgedListener(packetListener);

    }
    /**
     * Returns false when there is no connection yet, otherwise whatever Smack reports for the
     * removal.
     */
    public boolean removeStanzaAcknowledgedListener( StanzaListener packetListener){
        if (mConnection != null) {
            return mConnection.removeStanzaAcknowledgedListener(packetListener);
        }
        return false;

    }

    /**
     * Does nothing when connect() has never been called; otherwise Smack's NotConnectedException
     * propagates to the caller.
     */
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException{
        if (mConnection != null) {
            mConnection.sendStanza(stanza);
        }
    }

    /**
     * Returns false until the connected callback has created the ChatManager; the prior removal
     * avoids a duplicate registration of the same listener.
     */
    public boolean addIncomingListener(IncomingChatMessageListener incomingChatMessageListener){
        if (mChatManager == null || incomingChatMessageListener == null) {
            return false;
        }
        mChatManager.removeIncomingListener(incomingChatMessageListener);
        return mChatManager.addIncomingListener(incomingChatMessageListener);
    }

    public Chat createChat(String secondUserID) {
        String friendJID = secondUserID + "@" + mXmppDomain;
        Chat newChat = mChatCache.get(secondUserID);
        if (newChat != null) {
            return newChat;
        }
        try {
            EntityBareJid toJid = JidCreate.entityBareFrom(friendJID);
            newChat = getChatManager().chatWith(toJid);
            mChatCache.put(secondUserID, newChat);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return newChat;
    }

    public String getMucChatServiceName(XMPPConnection connection) {
        String mucChatServiceName = "@muc." + mXmppDomain;
        return mucChatServiceName;
    }

    private ChatManager getChatManager() {
        return mChatManager;
    }

    public String getXmppHost() {
        return mXmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.mXmppHost = xmppHost;
    }

    public String getXmppDomain() {
        return mXmppDomain;
    }

    public void setXmppDomain(String xmppDomain) {
        this.mXmppDomain = xmppDomain;
    }

    public void setXmppPort(int xmppPort) {
        this.mXmppPort = xmppPort;
    }

    /**
     * Registered in authenticated() and unregistered in both close callbacks. It reports a ping
     * failure through onConnectionClosedOnError with a synthetic exception but leaves the status
     * unchanged.
     */
    private PingFailedListener mPingFailedListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            LogUtil.i("PingManager pingFailed");
            XMPPTCPConnection connection = getConnection();
            if (connection != null) {
                LogUtil.i("isConnected:" + connection.isConnected() + "  isAuthenticated:" + connection.isAuthenticated());
            }
            if (mXmppConnectionListener!=null){
                mXmppConnectionListener.onConnectionClosedOnError(new Exception("ping failed."));
            }
        }
    };



    /**
     * Read only by connect(), so a change affects the next connection built, not one already
     * running.
     */
    public void setEnableXmppAutoReconnect(boolean enableXmppAutoReconnect) {
        this.mEnableXmppAutoReconnect = enableXmppAutoReconnect;
    }

    public boolean isEnableXmppAutoReconnect() {
        return mEnableXmppAutoReconnect;
    }

    public int getXmppConnectionStatus() {
        return mXmppConnectionStatus;
    }


    /**
     * Forwards reconnection progress for the connection it was created with; events from a
     * replaced connection are ignored.
     */
    private  class XmppReconnectionListener implements ReconnectionListener {
        private XmppConnectionManager mXmppConnectionManager;
        private XMPPTCPConnection mConnection;

        public XmppReconnectionListener(XmppConnectionManager xmppConnectionManager, XMPPTCPConnection connection) {
            mXmppConnectionManager = xmppConnectionManager;
            mConnection = connection;
        }

        @Override
        public void reconnectingIn(int seconds) {
            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }
            LogUtil.i("onCeconnectingIn :" + seconds);
            if (mXmppConnectionListener != null) {
                mXmppConnectionListener.onCeconnectingIn(seconds);
            }

        }

        /**
         * A failed reconnection returns the status to STATE_NOT_CONNECT, allowing connect() to be
         * called again.
         */
        @Override
        public void reconnectionFailed(Exception e) {
            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }

            LogUtil.i("onReconnectionFailed :" + e.getMessage());
            mXmppConnectionStatus = STATE_NOT_CONNECT;
            if (mXmppConnectionListener != null) {
                mXmppConnectionListener.onReconnectionFailed(e);
            }

        }
    }
    /**
     * Translates Smack connection events into status changes and listener calls, only for the
     * connection it was created with.
     */
    private  class XmppConnectionListener implements ConnectionListener {
        private XmppConnectionManager mXmppConnectionManager;
        private XMPPTCPConnection mConnection;

        public XmppConnectionListener(XmppConnectionManager xmppConnectionManager, XMPPTCPConnection connection) {
            mXmppConnectionManager = xmppConnectionManager;
            mConnection = connection;
        }

        @Override
        public void connected(XMPPConnection connection) {
            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }
            // Clears only the flag read by the next connect(); the ReconnectionManager already
            // configured for this connection is not touched here. Clearing the chat cache discards
            // Chat objects built with an earlier ChatManager before the new one is installed.
            mXmppConnectionManager.setEnableXmppAutoReconnect(false);
            mXmppConnectionManager.mChatCache.clear();
            mXmppConnectionManager.mChatManager = ChatManager.getInstanceFor(mConnection);
            mXmppConnectionManager.mChatManager.setXhmtlImEnabled(true);

            mXmppConnectionStatus = STATE_CONNETED;
            if (mXmppConnectionListener != null) {
                mXmppConnectionListener.onConnected(connection);
            }
        }


        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }
            // The ping interval comes from XmppManager; registering the failure listener here
            // means ping monitoring starts only after authentication.
            PingManager pingManager = PingManager.getInstanceFor(connection);

            pingManager.registerPingFailedListener(mPingFailedListener);
            pingManager.setPingInterval(XmppManager.getInstance().getXmppPingTime());

            LogUtil.i("onAuthenticated succcess");
            mXmppConnectionStatus = STATE_LOGIN_SUCCESS;
            mXmppConnectionStatus = STATE_CONNETED;
            if (mXmppConnectionListener != null) {
                mXmppConnectionListener.onAuthenticated(connection, resumed);
            }
        }


        /**
         * The ping listener is removed before the ownership check, so even a replaced connection
         * drops its reference to it; only the current connection changes the status and notifies.
         */
        @Override
        public void connectionClosed() {
            if (mConnection!=null){
                PingManager pingManager = PingManager.getInstanceFor(mConnection);
                pingManager.unregisterPingFailedListener(mPingFailedListener);
            }

            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }

            LogUtil.i("connectionClosed");
            mXmppConnectionStatus = STATE_NOT_CONNECT;
            if (mXmppConnectionListener != null) {
                mXmppConnectionListener.connectionClosed();
            }
        }

        /**
         * Events are sorted into three outcomes: a stream conflict sets STATE_LOGIN_CONFLICT and
         * calls onConnectConflict; a SocketException whose message equals "Connection reset"
         * (ignoring case) calls onConnectReset only; anything else calls
         * onConnectionClosedOnError. Conflict is the only branch that does not set
         * STATE_NOT_CONNECT, yet its value (-1) still lets connect() start again.
         */
        @Override
        public void connectionClosedOnError(Exception e) {
            if (mConnection!=null){
                PingManager pingManager = PingManager.getInstanceFor(mConnection);
                pingManager.unregisterPingFailedListener(mPingFailedListener);
            }

            if (!mXmppConnectionManager.canNofityListener(mConnection)) {
                return;
            }
            LogUtil.i("onConnectionClosedOnError:" + e.toString());
            if (e instanceof XMPPException.StreamErrorException) {
                XMPPException.StreamErrorException streamException = (XMPPException.StreamErrorException) e;
                StreamError streamError = streamException.getStreamError();

                if (streamError.getCondition().equals(StreamError.Condition.conflict)) {
                    mXmppConnectionStatus = STATE_LOGIN_CONFLICT;
                    LogUtil.i("xmpp 登录冲突");
                    if (mXmppConnectionListener != null) {
                        mXmppConnectionListener.onConnectConflict();
                    }
                } else {
                    mXmppConnectionStatus = STATE_NOT_CONNECT;
                    if (mXmppConnectionListener != null) {
                        mXmppConnectionListener.onConnectionClosedOnError(e);
                    }
                }
            } else {
                mXmppConnectionStatus = STATE_NOT_CONNECT;

                if (e instanceof SocketException) {
                    SocketException socketException=(SocketException)e;
                    String message = socketException.getMessage();
                    // The early return keeps a reset from also being reported as a general error;
                    // a null or empty message falls through to onConnectionClosedOnError.
                    if (!TextUtils.isEmpty(message)&&message.equalsIgnoreCase("Connection reset")){
                        if (mXmppConnectionListener != null) {
                            mXmppConnectionListener.onConnectReset();
                        }
                        return;
                    }
                }

                if (mXmppConnectionListener != null) {
                    mXmppConnectionListener.onConnectionClosedOnError(e);
                }
            }

        }
    }


    /**
     * Used by the ownership check and the ping callback so both see the connection most recently
     * created by connect().
     */
    private XMPPTCPConnection getConnection(){
        return mConnection;
    }

}
