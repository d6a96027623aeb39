/*
 * Runs the main screen's background work. On construction it syncs time with the server and
 * applies the saved locale. The view then calls it to page in offline private and group messages,
 * record new contacts, start push and keep-alive, scan QR codes and join group rooms. Offline
 * loading runs as two independent paging chains, one per message kind. Each chain sets its own
 * completion flag when a page comes back empty or the request fails, and checkOffMessageState
 * tells the view loading has finished only once both flags are set.
 */
package com.evrinia.yueliao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.example.qrcode.ScannerActivity;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Contact;
import com.evrinia.yueliao.module_base.base.db.helper.DatabaseHelper;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.mvp.contract.MainActivityContract;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.LocaleHelper;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.DisplayUtil;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.funtion.group.MucgroupUpdateUtil;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.user.utils.PrivacySettingUtil;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.chat.offline.OfflineMessageHelper;
import com.evrinia.yueliao.module_im.chat.offline.OfflineMulMessageHelper;
import com.evrinia.yueliao.push.ThirdPushManager;
import com.shiku.mylibrary.KeepLive;
import com.shiku.mylibrary.config.ForegroundNotification;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MainActivityPresenter {
    private static final String TAG = "MainActivityPresenter";
    private MainActivityContract mContractView;
    private Context mContext;
    /**
     * Completion flags for the two offline chains. loadOfflineMessage clears both, each chain sets
     * its own, and checkOffMessageState reads them together.
     */
    private boolean mCompletePrivateMsg = false;
    private boolean mCompleteGroupMsg = false;
    /**
     * Page size sent with each offline request. A chain stops only on an empty page, so a page
     * smaller than this still leads to one more request.
     */
    private static final int PAGE_SIZE = 500;
    //加载离线消息最大次数变量
    private int mLoadOffMessageFailCount = 3;
    public static final int REQUEST_CAMERA_CODE = 1010;

    /**
     * The cast requires the view to be a Context. The later casts to Activity for runOnUiThread
     * further require it to be an Activity.
     */
    public MainActivityPresenter(MainActivityContract view) {
        mContractView = view;
        mContext = (Context) view;
        getServiceTime();//同步系统时间
        initLanguage();
    }

    /**
     * 加载离线消息
     * 注释：1.请求离线好友消息 2.请求离线群组消息
     *
     */
    public void loadOfflineMessage(String connectionTime) {
        // Both flags are reset before either chain starts, so a completion left over from an
        // earlier run cannot end this one early.
        mCompletePrivateMsg = false;
        mCompleteGroupMsg = false;
        // 先更新是否在加载离线消息状态
        ((Activity) mContext).runOnUiThread(() -> mContractView.onLoadOffMessageState(false));
        // The two chains run side by side without waiting for each other. The order they finish in
        // does not matter, because checkOffMessageState needs both flags.
        loadOfflinePrivateMessage(connectionTime);
        loadOfflineGroupMessage(connectionTime);
    }


    /**
     * 拉取好友的离线消息
     */
    @SuppressLint("CheckResult")
    public void loadOfflinePrivateMessage(String start) {
        LogUtil.i("开始获取私聊离线消息" + Thread.currentThread() + System.currentTimeMillis());
        //拉取好友的离线消息：
        BaseHttpManager.loadOfflineMessage(CoreManager.getSelfStatus(mContext).accessToken,
                start,
                PAGE_SIZE)
                .subscribe(messages -> {
                    LogUtil.i("拉取私聊离线消息" + messages.size() + "条" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                    // OfflineMessageHelper stores a non-empty page and returns the time to
                    // continue from, and recursing with that time fetches the next page. For
                    // example, pages of 500, 120 and 0 messages store two pages, and the third
                    // call ends the chain.
                    if (messages.size() > 0) {
                        OfflineMessageHelper helper = new OfflineMessageHelper();
                        String time = helper.disposePrivateMessages(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), messages);
                        loadOfflinePrivateMessage(time);
                    } else {
                        mCompletePrivateMsg = true;
                        //检查离线消息是否完全加载完成
                        checkOffMessageState();
                    }
                    LogUtil.i("处理私聊离线消息完成" + messages.size() + "条" + Thread.currentThread() + "时间：" + System.currentTimeMillis());
                }, throwable -> {
                    ReportUtil.post("拉取离线异常loadOfflinePrivateMessage()：" + throwable.getMessage());
                    // A failure marks the chain complete, so the view is still told loading
                    // finished even though later pages were not fetched.
                    mCompletePrivateMsg = true;
                    //TODO 失败以后并没有重新拉取  待优化
                    //检查离线消息是否完全加载完成
                    checkOffMessageState();
                });

    }

    /**
     * 加载群组离线消息
     *
     * @param start
     */
    @SuppressLint("CheckResult")
    public void loadOfflineGroupMessage(String start) {
        // Uses the same paging loop as the private chain, but against the group endpoint, with
        // OfflineMulMessageHelper storing each page. It drives mCompleteGroupMsg.
        BaseHttpManager.loadOfflineMulMessage(CoreManager.getSelfStatus(mContext).accessToken,
                start,
                PAGE_SIZE)
                .doOnSubscribe(subscription -> {
                })
                .subscribe(messages -> {
                    LogUtil.i("拉取群组离线消息" + messages.size() + "条" + System.currentTimeMillis());
                    if (messages.size() > 0) {
                        //循环获取离线群组消息
                        OfflineMulMessageHelper helper = new OfflineMulMessageHelper();
                        String time = helper.disposeMulMessages(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), messages);
                        loadOfflineGroupMessage(time);
                    } else {
                        mCompleteGroupMsg = true;
                        checkOffMessageState();
                    }
                    LogUtil.i("处理群组离线消息" + messages.size() + "条" + System.currentTimeMillis());

                }, throwable -> {
                    ReportUtil.post("拉取离线异常loadOfflineGroupMessage()：" + throwable.getMessage());
                    mCompleteGroupMsg = true;
                    checkOffMessageState();
                });
    }

    /**
     * 获取服务器时间
     */
    @SuppressLint("CheckResult")
    public void getServiceTime() {
        // The server's current time is passed to TimeUtil.responseTime. On failure only a log line
        // is written.
        BaseHttpManager.getServiceTime().subscribe(result -> {
            TimeUtil.responseTime(result.getCurrentTime());
        },throwable -> {
            //TODO  失败时要如何去处理？
            LogUtil.i("校准时间失败",throwable);
        });
    }

    /**
     * 清除所有聊天对象的未读数
     */
    public void clearAllMessageNum() {
        // Clears unread counts for the signed-in user in the database, then broadcasts a message
        // UI update so the lists redraw.
        DatabaseHelper.clearAllMessageNum(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
        AppBroadcast.broadcastMsgUiUpdate(mContext);
    }

    /**
     * 将新增加的好友数据保存到本地
     *
     * @param contacts
     */
    public void saveContactList(List<Contact> contacts) {
        // Both preference keys end with the user id, so each account keeps its own new-contact
        // count and id list.
        String selfId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        int contactsNum = SPUtils.getInt(mContext, "new_contacts_number" + selfId, 0);
        // The count grows by the batch size whether or not the ids were seen before. For example,
        // a stored 3 plus 2 contacts gives 5.
        contactsNum = contactsNum + contacts.size();
        SPUtils.putInt(mContext, "new_contacts_number" + selfId, contactsNum);
        // New ids come first and previously stored ids are appended after them. Duplicates are not
        // removed.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            list.add(contacts.get(i).getToUserId());
        }
        List<String> jabbers = JSON.parseArray(SPUtils.getString(mContext,
                "new_contacts_ids" + selfId), String.class);
        // A null parse result is skipped, so only the new ids are saved.
        if (jabbers != null) {
            if (jabbers.size() > 0) {
                list.addAll(jabbers);
            }
        }

        SPUtils.putString(mContext, "new_contacts_ids" + selfId, JSON.toJSONString(list));
    }

    /**
     * 选择推送方式
     */
    public void selectPush() {
        ThirdPushManager.getInstance().initThirdPush();
    }


    /**
     * 设置为永生
     */
    void initKeepLive() {
        // Keep-alive starts only when the privacy setting isKeepalive equals 1. Any other value
        // returns without starting anything.
        if (PrivacySettingUtil.getPrivacySettings(mContext).getIsKeepalive() != 1){
            return;
        }
        ForegroundNotification foregroundNotification = new ForegroundNotification(mContext.getResources().getString(R.string.app_name),
                "幸福悦年华，美好聊人生。", R.mipmap.icon,
                new com.shiku.mylibrary.config.ForegroundNotificationClickListener() {
                    @Override
                    public void foregroundNotificationClick(Context context, Intent intent) {
                    }
                });
        // Starts in ENERGY mode with a foreground notification showing the app name and icon. The
        // click listener and the service callbacks do nothing beyond logging.
        KeepLive.startWork(mContext, KeepLive.RunMode.ENERGY, foregroundNotification,
                new com.shiku.mylibrary.config.KeepLiveService() {
                    @Override
                    public void onWorking() {
                        LogUtil.i("onWorking: ");
                    }

                    @Override
                    public void onStop() {
                        LogUtil.i("onStop: ");
                    }
                });

    }



    private void initLanguage() {
        LocaleHelper.setLocale(mContext, LocaleHelper.getLanguage(mContext));
    }
    /**
     * Opens the scanner with a 200dp square frame placed 100dp from the top, with scanning from
     * pictures enabled. The result comes back to the activity under request code 888.
     */
    public void requestQrCodeScan(Activity activity) {

        Intent intent = new Intent(activity, ScannerActivity.class);

        //扫描框尺寸
        intent.putExtra("scan_frame_width", DisplayUtil.dip2px(activity, 200));
        intent.putExtra("scan_frame_height", DisplayUtil.dip2px(activity, 200));
        //距离顶部位置

        intent.putExtra("scan_frame_top_padding", DisplayUtil.dip2px(activity, 100)); //100dp
        intent.putExtra("is_enable_scan_from_pic", true);
        activity.startActivityForResult(intent, 888);
    }

    /**
     * 加入房间
     *
     * @param mucRoomBean
     * @param loginUserId
     * @param handler
     */
    @SuppressLint("CheckResult")
    void joinRoom(MucRoomBean mucRoomBean, String loginUserId, Handler handler) {
        // Type 1 is sent when the room's owner id matches the signed-in user; otherwise type 2 is
        // sent.
        String type = "2";
        if (mucRoomBean.getUserId().equals(loginUserId)) {
            type = "1";//群主
        }

        BaseHttpManager.joinRoom(mucRoomBean.getId(), type).doOnSubscribe(
                disposable -> {

                }).subscribe(result -> {
            // On success an event announces the room, and the chat opens after 500 ms through the
            // caller's handler. Any code other than success or 0 shows the server's own message.
            if (result.getResultCode() == Result.CODE_SUCCESS) {//加入成功
                EventBus.getDefault().post(new EventMessageObj.EventCreateGroupFriend(mucRoomBean));
                // 成功后进入群聊
                //延时500毫秒
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterMucChat(mucRoomBean.getJid(), mucRoomBean.getName());
                    }
                }, 500);
            } else if (result.getResultCode() == 0) {// 群人数已达上限
                ToastUtil.showToast(mContext, "群人数已达上限，不能继续加入");
            } else {
                ToastUtil.showToast(mContext, result.getResultMsg());
            }
        }, throwable -> {
            ToastUtil.showErrorNet(mContext);
        });
    }


    /**
     * Opens the group chat with the room jid passed as userId, then broadcasts so group lists
     * refresh.
     */
    final void enterMucChat(String jid, String nickName) {
        Intent intent = new Intent(mContext, MucChatActivity.class);
        intent.putExtra("userId", jid);
        intent.putExtra("nickName", nickName);
        intent.putExtra("isGroupChat", true);
        mContext.startActivity(intent);
        MucgroupUpdateUtil.broadcastUpdateUi(mContext); //通知更新页面
    }

    /**
     * 查看好友离线消息和群组消息是否全部获取完成
     * 如果全部获取完成刷新页面。
     */
    private void checkOffMessageState() {
        // Called from the network callbacks, so the final broadcast and the true state are posted
        // to the activity's UI thread.
        if (mCompleteGroupMsg && mCompletePrivateMsg) {//好友信息和群组信息都获取完成后
            LogUtil.i("获取离线消息处理完成" + Thread.currentThread().getName() + System.currentTimeMillis());
            //更新消息，刷新页面
            ((Activity) mContext).runOnUiThread(() -> {
                AppBroadcast.broadcastMsgUiUpdate(ModuleBase.getContext());
               mContractView.onLoadOffMessageState(true);
            });

        }
    }

}
