/*
 * Holds one process-wide XMPP client and drives its lifecycle: init sets the configuration,
 * connect opens the socket, login signs in and rebuilds the message layer, and reconnects follow
 * network loss, foreground changes or user switches. The socket work goes to a single
 * XmppConnectionManager, whose integer status decides which steps run. Sending and
 * incoming-message listeners go through an XmppMessageManager. Each pending reconnect is a
 * one-shot Timer kept in a shared list, so it can be cancelled before a fresh connect or when the
 * app goes to the background. init must run before connect or any status notification, because it
 * sets the context and the handler those paths use.
 */
package com.evrinia.yueliao.module_im.xmpp2.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectStatusChangeListener;
import com.evrinia.yueliao.module_im.xmpp2.listener.IOnXmppConnectionListener;
import com.evrinia.yueliao.module_im.xmpp2.listener.OnXmppConnectionListener;
import com.evrinia.yueliao.module_im.xmpp2.message.MessageWrapper;
import com.evrinia.yueliao.module_im.xmpp2.utils.NetWatchdog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;

/**
 * xmpp2.0版本底层管理类
 */
public class XmppManager {
    private static final String TAG = "Xmpp2Manager";
    /**
     * Reconnect count above which the backoff delay stops growing and stays at 5000 ms. It only
     * applies when there is no network or the app is in the background.
     */
    private static final int MAX_RECONNECT_TIME = 10;

    /**
     * Created once in the constructor and never reassigned. Every connect, login, disconnect and
     * status check goes through this same instance.
     */
    private XmppConnectionManager mXmppConnectionManager;
    //xmpp连接监听器
    private IOnXmppConnectionListener mOnXmppConnectionListener;

    //xmpp域名
    private String mXmppDomain;
    //xmpp主机
    private String mXmppHost;
    //xmpp端口
    private int mXmppPort;
    //xmppping包时间
    private int mXmppPingTime;

    //用户名与密码
    private String mUsername;
    private String mPassword;

    //连接状态回调handler
    private Handler mHandler;
    //消息管理对象
    private XmppMessageManager mXmppMessageManager;
    //xmpp 线程池
    private ThreadPoolExecutor mXmppThreadPool;
    //监听消息
    private StanzaListener mMultiChatMessageListener;
    private IncomingChatMessageListener mChatMessageListener;
    //Xmpp连接状态监听器
    private List<IOnXmppConnectStatusChangeListener> mOnXmppConnectStatusChangeListenerList;
    /**
     * A plain list whose listeners are called synchronously on whichever thread reports a message
     * status.
     */
    private List<MessageWrapper.MessageStatusChangeListener> mMessageStatusChangeListenerList;

    //网络监听器
    private NetWatchdog mNetWatchdog;
    private NetWatchdog.NetChangeListener mNetChangeListener;
    private NetWatchdog.NetConnectedListener mNetConnectedListener;
    //重连次数
    private int mReconnectCount;
    /**
     * Starts true. While true and the network is up, the backoff delay is a flat 1000 ms.
     */
    private boolean mAppInForeground = true;
    /**
     * Set only by release and cleared by init and connect. Pending reconnect tasks and
     * connectSocket check it and stop early when it is set.
     */
    private boolean mReleased = false;
    /**
     * Every timer still holding a pending reconnect. Reads and writes synchronize on the list
     * itself, because timer threads and callers touch it at the same time.
     */
    private ArrayList<Timer> mReconnectTimerList;

    /**
     * The holder class is initialized on its first access, so the JVM creates exactly one
     * instance, and does so thread-safely.
     */
    public static XmppManager getInstance() {
        return SingleHolder.instance;
    }

    private static class SingleHolder {
        static XmppManager instance = null;

        static {
            instance = new XmppManager();
        }
    }

    private Context mContext;

    /**
     * Only builds state and listeners. Network watching does not start until init, because it
     * needs a Context.
     */
    private XmppManager() {
        //重连定时器列表
        mReconnectTimerList = new ArrayList<>();
        //XMPP连接状态改变监听器集合
        mOnXmppConnectStatusChangeListenerList = new CopyOnWriteArrayList<>();
        //消息状态改变监听器集合
        mMessageStatusChangeListenerList=new ArrayList<>();
        //网络连接状态改变监听器
        mNetChangeListener = new NetWatchdog.NetChangeListener() {
            @Override
            public void onWifiTo4G() {
                LogUtil.i(TAG + "=====onWifiTo4G");
            }

            @Override
            public void on4GToWifi() {
                LogUtil.i(TAG + "==========on4GToWifi");
            }

            @Override
            public void onNetDisconnected() {
                LogUtil.i(TAG + "=====onNetDisconnected");
                // Losing the network only drops the socket. Reconnecting is left to
                // onReNetConnected when the network returns.
                disconnect();
            }
        };
        //网络连接监听器
        mNetConnectedListener = new NetWatchdog.NetConnectedListener() {
            @Override
            public void onReNetConnected(boolean isReconnect) {
                LogUtil.i(TAG + "======isReconnect:" + isReconnect + "  mReleased:" + mReleased);
                // Reconnects only if this manager has not been released and the connection status
                // is exactly 1. Any other status leaves the connection as it is.
                if (!mReleased&&mXmppConnectionManager.getXmppConnectionStatus()==1) {
                    LogUtil.i(TAG + "=====onReNetConnected");
                    reconnect();
                }
            }

            @Override
            public void onNetUnConnected() {
                LogUtil.i(TAG + "=======onNetUnConnected");
                disconnect();
            }
        };
        mXmppThreadPool = initThreadPool();
        mXmppConnectionManager = new XmppConnectionManager();
        mOnXmppConnectionListener = new OnXmppConnectionListener();
    }

    /**
     * The pool is exposed through getThreadPool, so it may be shut down from outside. init
     * rebuilds it when it is null or shut down.
     */
    private void ensureThreadPool() {
        if (mXmppThreadPool == null || mXmppThreadPool.isShutdown()) {
            mXmppThreadPool = initThreadPool();
        }
    }

    private ThreadPoolExecutor initThreadPool() {
        // Core size is the CPU count and the maximum is 15 more. With an unbounded
        // LinkedBlockingQueue, extra tasks wait in the queue instead of starting threads beyond
        // the core size.
        return new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors() + 15,
                60,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void init(Context context, String xmppDomain, String xmppHost, int xmppPort, int xmppPingTime) {
        LogUtil.i(TAG + "======init()");
        // Keeps the application context so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
        // A no-argument Handler binds to the looper of the calling thread, so connection-status
        // callbacks run on the thread that called init.
        mHandler = new Handler();
        setXmppConfig(xmppDomain, xmppHost, xmppPort, xmppPingTime);
        LogUtil.i(TAG + "========username:" + mUsername);
        mReleased = false;
        //开启网络监听
        if (mNetWatchdog==null){
            mNetWatchdog= new NetWatchdog(mContext);
            mNetWatchdog.setNetChangeListener(mNetChangeListener);
            mNetWatchdog.setNetConnectedListener(mNetConnectedListener);
            mNetWatchdog.startWatch(context);
        }
        //确保线程池打开
        ensureThreadPool();
    }

    private void setXmppConfig(String xmppDomain, String xmppHost, int xmppPort, int xmppPingTime) {
        this.mXmppDomain = xmppDomain;
        this.mXmppHost = xmppHost;
        this.mXmppPort = xmppPort;
        this.mXmppPingTime = xmppPingTime;
    }

    /**
     * Resets the backoff count. At status 1 it forces an immediate reconnect. At status -1 it
     * broadcasts a login conflict instead of reconnecting.
     */
    public void appToForeground() {
        mAppInForeground = true;
        mReconnectCount = 0;
        if (mXmppConnectionManager.getXmppConnectionStatus()==1) {
            disconnect();
            reconnect();
        }else if (mXmppConnectionManager.getXmppConnectionStatus()== -1){
            LogUtil.i("xmppManager======appToForeground:登录冲突");
            LoginHelper.broadcastConflict(mContext);
        }
    }

    /**
     * Cancels pending reconnect timers but schedules nothing, so no reconnect happens until
     * something calls reconnect again.
     */
    public void appTobackgoud() {
        mAppInForeground = false;
        cancelReconnectTimerTask();
    }

    /**
     * Copies the stored domain, host and port into the connection manager before opening the
     * socket. Ping time is not passed here and is read through getXmppPingTime.
     */
    public void connect() {
        LogUtil.i(TAG + "======connect");
        mReleased = false;
        mReconnectCount = 0;
        mXmppConnectionManager.setXmppDomain(mXmppDomain);
        mXmppConnectionManager.setXmppHost(mXmppHost);
        mXmppConnectionManager.setXmppPort(mXmppPort);
        connectSocket();
    }

    /**
     * Schedules the reconnect on a timer with zero delay, so it runs on the timer's thread rather
     * than on the caller's.
     */
    public void reconnect() {
        reconnectDelay(0);
    }

    /**
     * Uses the backoff delay. Each call increments mReconnectCount through getReConnectTime.
     */
    public void reconnectDelay() {
        reconnectDelay(getReConnectTime());
    }

    private void reconnectDelay(long delay) {
        LogUtil.i(TAG + "========reconnect");
        scheduleReconnectTimerTask(new TimerTask() {
                                       @Override
                                       public void run() {
                                           LogUtil.i(TAG + "======scheduleReconnectTimerTask");
                                           // Cancels every pending timer, including the one
                                           // running this task. Timer.cancel lets the current task
                                           // finish, so this run completes and duplicate queued
                                           // reconnects are dropped.
                                           cancelReconnectTimerTask();
                                           if (isReleased()) {
                                               return;
                                           }
                                           if (!isNetworkAvaliable()) {
                                               return;
                                           }
                                           LogUtil.i(TAG + "=========XmppConnectionStatus:" + mXmppConnectionManager.getXmppConnectionStatus());
                                           // Any status of 2 or above leaves the connection alone.
                                           // Only lower statuses go on to rebuild the socket.
                                           if (mXmppConnectionManager.getXmppConnectionStatus() >= 2
                                                   ) {
                                               return;
                                           }
                                           // Tears down the message layer first, then the socket,
                                           // then connects again. The message manager is only
                                           // rebuilt later by login.
                                           releaseMessageManager();
                                           disconnectSocket();
                                           connectSocket();
                                       }
                                   },
                delay);
    }

    /**
     * The message manager is rebuilt before login so its listeners are attached when the session
     * starts. The credentials are stored even when loginSocket skips the login, and connectSocket
     * later passes them to connect.
     */
    public void login(String username, String password) {
        mUsername = username;
        mPassword = password;
        initMessageManager();
        loginSocket(username, password);
    }

    public void disconnect() {
        LogUtil.i(TAG + "======disconnect");
        disconnectSocket();
    }

    /**
     * Clears the backoff count, drops the message layer and socket, then sets mReleased. After
     * that, queued reconnect tasks and connectSocket return without connecting.
     */
    public void release() {
        LogUtil.i(TAG + "======release");
        mReconnectCount = 0;
        releaseMessageManager();
        disconnectSocket();
        mReleased = true;
    }

    /**
     * When released or offline, reports status 1 to listeners instead of connecting. Otherwise it
     * cancels pending timers so a queued reconnect cannot start a second connect.
     */
    private void connectSocket() {
        LogUtil.i(TAG + "=======connectSocket");
        if (isReleased()) {
            notifyXmppConnectStatusChange(1);
            return;
        }
        if (!isNetworkAvaliable()) {
            notifyXmppConnectStatusChange(1);
            return;
        }
        cancelReconnectTimerTask();
        mXmppConnectionManager.connect(mUsername,mPassword,mOnXmppConnectionListener);
    }

    private void loginSocket(String username, String password) {
        if (mXmppConnectionManager==null){
            return;
        }
        // Logs in only at status 4 and only with a non-empty username and password. Otherwise the
        // call does nothing.
        if (mXmppConnectionManager.getXmppConnectionStatus()==4&&
                !TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
            mXmppConnectionManager.login(username,password);
        }
    }

    private void disconnectSocket() {
        LogUtil.i(TAG + "========disconnectSocket");
        mXmppConnectionManager.disconnect();
    }

    /**
     * The chat and stanza listener fields are read here. Setters called after login do not reach
     * the current message manager until the next login.
     */
    private void initMessageManager() {
        LogUtil.i(TAG + "========initMessageManager");
        releaseMessageManager();
        mXmppMessageManager = new XmppMessageManager(mXmppConnectionManager);
        mXmppMessageManager.setMessageStatusChangeListener(new MessageWrapper.MessageStatusChangeListener() {
            @Override
            public void onMessageStatusChange(MessageWrapper messageWrapper) {
                notifyMessageStatusChange(messageWrapper);
            }
        });
        mXmppMessageManager.setIncomingChatMessageListener(mChatMessageListener);
        mXmppMessageManager.setStanzaListener(mMultiChatMessageListener);
        mXmppMessageManager.startListen();
    }

    private void releaseMessageManager() {
        LogUtil.i(TAG + "=========releaseMessageManager");
        if (mXmppMessageManager != null) {
            mXmppMessageManager.release();
            LogUtil.i(TAG + "=======releaseMessageManager2");
            mXmppMessageManager = null;
        }
    }

    /**
     * Stores the new credentials, drops the socket, and then schedules an immediate reconnect,
     * which connects with these credentials.
     */
    public void changeUser(EventMessageObj.EventChangeUser eventChangeUser) {
        mUsername = eventChangeUser.userId;
        mPassword = eventChangeUser.passWord;
        disconnect();
        reconnect();
    }

    /**
     * Each call creates a new Timer, which has its own background thread. The timer stays in the
     * list until cancelReconnectTimerTask clears it.
     */
    private void scheduleReconnectTimerTask(TimerTask task, long delay) {
        synchronized (mReconnectTimerList) {
            Timer reconnectTimer = new Timer();
            reconnectTimer.schedule(task, delay);
            mReconnectTimerList.add(reconnectTimer);
        }
    }

    private void cancelReconnectTimerTask() {
        synchronized (mReconnectTimerList) {
            // Copies and clears the list inside the lock, so timers scheduled after this point are
            // not cancelled.
            ArrayList<Timer> timerList = (ArrayList<Timer>) mReconnectTimerList.clone();
            mReconnectTimerList.clear();
            for (Timer timer : timerList) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    //重连延迟时间（毫秒）
    private long getReConnectTime() {
        // The count is incremented before the checks, so the first backoff call after a reset sees
        // 1.
        mReconnectCount++;
        // Only reached when the count was -1 before the increment, for example after
        // setReconnectCount(-1).
        if (mReconnectCount == 0) {
            return 0;
        }
        // When the network is up and the app is in the foreground, the delay is always 1000 ms,
        // whatever the count.
        if (NetWatchdog.hasNet(mContext) &&
                mAppInForeground) {
            return 1000;
        }
        long reconnectInterval;
        // Otherwise the delay is 500 ms times the count. For example, count 4 gives 2000 ms, count
        // 10 gives 5000 ms, and count 11 or more also gives 5000 ms.
        if (mReconnectCount > MAX_RECONNECT_TIME) {
            reconnectInterval = 5000;
        } else {
            reconnectInterval = 500 * mReconnectCount;
        }
        LogUtil.i(TAG + "========重连次数:" + mReconnectCount + "  重连延迟时间:" + 1000 * reconnectInterval);
        return reconnectInterval;
    }

    /**
     * Without a message manager, for example before login, the message is marked status 2 and
     * listeners hear about it at once. Nothing is queued.
     */
    public void sendChatMessage(MessageWrapper message) {
        if (mXmppMessageManager==null){
            message.setStatus(2);
            notifyMessageStatusChange(message);
        }else {
            message.setMultiChat(false);
            mXmppMessageManager.addChatMsg(message);
        }
    }

    /**
     * Same path as sendChatMessage, except the message is flagged as multi-chat before it is
     * queued.
     */
    public void sendMultiChatMessage(MessageWrapper message) {
        if (mXmppMessageManager==null){
            message.setStatus(2);
            notifyMessageStatusChange(message);
        }else {
            message.setMultiChat(true);
            mXmppMessageManager.addChatMsg(message);
        }
    }
    /**
     * Posts one runnable per listener to the handler from init. The copy-on-write list lets
     * listeners be added or removed while this loop runs.
     */
    public void notifyXmppConnectStatusChange(final int status) {
        for (final IOnXmppConnectStatusChangeListener onXmppConnectStatusChangeListener : mOnXmppConnectStatusChangeListenerList) {
            if (onXmppConnectStatusChangeListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onXmppConnectStatusChangeListener.onXmppConnectionStatusChange(status);
                    }
                });
            }
        }
    }

    /**
     * Runs each listener synchronously on the current thread, with no handler hop.
     */
    private void notifyMessageStatusChange(MessageWrapper messageWrapper){
        for (MessageWrapper.MessageStatusChangeListener listener:mMessageStatusChangeListenerList){
            if (listener!=null){
                listener.onMessageStatusChange(messageWrapper);
            }
        }
    }

    /**
     * Must be set before login, because initMessageManager hands the current value to the new
     * message manager.
     */
    public void setChatMessageListener(IncomingChatMessageListener chatMessageListener) {
        mChatMessageListener = chatMessageListener;
    }

    public void addMessageStatusChangeListener(MessageWrapper.MessageStatusChangeListener listener) {
        mMessageStatusChangeListenerList.add(listener);
    }

    public void addOnXmppConnectStatusChangeListener(IOnXmppConnectStatusChangeListener onXmppConnectStatusChangeListener) {
        mOnXmppConnectStatusChangeListenerList.add(onXmppConnectStatusChangeListener);
    }

    public void removeOnXmppConnectStatusChangeListener(IOnXmppConnectStatusChangeListener onXmppConnectStatusChangeListener) {
        mOnXmppConnectStatusChangeListenerList.remove(onXmppConnectStatusChangeListener);
    }

    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Like the chat listener, this is only picked up by the next initMessageManager call.
     */
    public void setMultiChatMessageListener(StanzaListener multiChatMessageListener) {
        this.mMultiChatMessageListener = multiChatMessageListener;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public ThreadPoolExecutor getThreadPool() {
        return mXmppThreadPool;
    }

    public boolean isReleased() {
        return mReleased;
    }

    /**
     * Depends on mContext, which is null until init runs.
     */
    public boolean isNetworkAvaliable(){
        return NetWatchdog.hasNet(mContext);
    }

    public int getXmppPingTime() {
        return mXmppPingTime;
    }

    /**
     * Lets callers reset or preset the backoff count. Seeding it with -1 makes the next delayed
     * reconnect use zero delay.
     */
    public void setReconnectCount(int reconnectCount) {
        this.mReconnectCount = reconnectCount;
    }
}
