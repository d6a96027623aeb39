/*
 * Wraps wallet, red-packet, transfer, scan-to-pay, third-party binding, identity and pay-password
 * server calls in RxJava Observables. Every method follows the same path. Its create lambda builds
 * a string parameter map holding the logged-in user's access token, takes a URL from the
 * CoreManager config, builds a GET or POST through HttpUtil, and hands the emitter, with the bean
 * class the reply is read as, to a BaseCallback or ListCallback. subscribeOn(Schedulers.io()) runs
 * that lambda on the IO scheduler, and observeOn(AndroidSchedulers.mainThread()) delivers whatever
 * the callback emits on the Android main thread. Nothing is sent until something subscribes, and
 * each subscription sends its own request.
 */
package com.evrinia.yueliao.module_base.base.manager;

import android.content.Context;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.base.bean.WXUploadResult;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.callback.ListCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ArrayResult;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.IsBindAlipayBean;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.AuthInfoResultBean;
import com.evrinia.yueliao.module_base.funtion.pay.auth.bean.QuestionBean;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.OrderBean;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.TransferBean;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.TransferReceiveBean;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.TransferRecordBean;
import com.evrinia.yueliao.module_base.funtion.pay.wallet.WalletInfoBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.BalanceBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.ConsumeRecordBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.OpenRedpacketBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemReciveBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedListItemSend;
import com.evrinia.yueliao.module_base.funtion.redpacket.RedpacketDetailBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.SendRedPacketBean;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Instances are ordinary objects. The static manager field only holds the one that getInstance
 * makes, so code that calls the constructor directly gets a separate instance with its own
 * context.
 */
public class PayManager {
    /**
     * Context handed to CoreManager when a request lambda looks up the token or the config.
     * Several methods call ModuleBase.getContext() instead for one or both lookups, so replacing
     * this field does not change what those calls receive.
     */
    public Context mContext;
    /**
     * Stores the context as given without reading it. It is first used inside a request lambda, on
     * the IO thread, when passed to CoreManager.
     */
    public PayManager(Context context) {
        this.mContext = context;
    }

    /**
     * Filled lazily by getInstance. It is public and non-final, so other code can read it or swap
     * the shared instance.
     */
    public static PayManager manager;

    /**
     * Builds the instance on the first call, with whatever ModuleBase.getContext() returns at that
     * moment, and returns that same object on later calls. If manager has been set back to null,
     * the next call builds a fresh instance.
     */
    public static PayManager getInstance() {
        if (null == manager) {
            manager = new PayManager(ModuleBase.getContext());
        }
        return manager;
    }
    /**
     * 发送红包
     */
    public Observable<ObjectResult<SendRedPacketBean>> sendRedPacket(String type,
                                                            String money,
                                                            String count,
                                                            String greetings,
                                                            String to,
                                                            int chatType) {
        // Observable.create defers the work: this lambda runs once per subscription, on an IO
        // thread because of subscribeOn below. Subscribing twice therefore posts two
        // send-red-packet requests, so callers should subscribe exactly once per user action.
        return Observable.create((ObservableOnSubscribe<ObjectResult<SendRedPacketBean>>) emitter -> {
            LogUtil.i("开始网络请求：sendRedPacket()");
            // type, money, count and greetings go into the map as the exact strings the caller
            // passed. Nothing here parses, trims or range-checks them, so whatever format the
            // amounts need must already be applied by the caller.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("type", type);
            params.put("money", money);
            params.put("count", count);
            params.put("greetings", greetings);
            // chatType 1 marks a room target. With chatType 1 and to = "r42", the map gets
            // roomId=r42. Any other value, such as 0 or 2, sends toUserId=r42 instead, so exactly
            // one of the two keys is present in the map.
            if (1 == chatType) {
                params.put("roomId", to);
            } else {
                params.put("toUserId", to);
            }
            // The lambda never calls onNext, onError or onComplete itself. The emitter is handed
            // to the BaseCallback, so the response reaches subscribers only through that callback,
            // as in every other method here.
            HttpUtil.post().url(CoreManager.getConfig().RED_PACKET_SEND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<SendRedPacketBean>(SendRedPacketBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 检查红包状态
     *
     * @param message
     */
    public Observable<ObjectResult<RedpacketDetailBean>> checkRedPacketState(ChatMessage message) {
        // Unlike sendRedPacket, this method fetches the token and the URL through
        // requireSelfStatus and requireConfig with mContext, rather than getSelfStatus and
        // getConfig.
        return Observable.create((ObservableOnSubscribe<ObjectResult<RedpacketDetailBean>>) emitter -> {
            LogUtil.i("开始网络请求：checkRedpacketState()");
            // The variable is named loginUserId, but it holds the access token, and that value is
            // what goes under access_token below.
            String loginUserId = CoreManager.requireSelfStatus(mContext).accessToken;
            // The packet id is the chat message's object id, so the message should be a red-packet
            // message with that field filled. A null message makes getObjectId throw inside the
            // lambda, and RxJava's create operator delivers such a throw to the subscriber as
            // onError.
            String packetId = message.getObjectId();
            final Map<String, String> params = new HashMap<>();
            params.put("access_token", loginUserId);
            params.put("id", packetId);
            // POSTs to RED_PACKET_STATUS. The reply is read as a RedpacketDetailBean, the same
            // type getRedPacketInfo uses, so both calls can feed the same detail screen code.
            HttpUtil.post().url(CoreManager.requireConfig(mContext).RED_PACKET_STATUS)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(RedpacketDetailBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取红包详情信息
     *
     * @param packetId
     */
    public Observable<ObjectResult<RedpacketDetailBean>> getRedPacketInfo(String packetId) {
        // Same request shape as checkRedPacketState, but it takes the packet id directly and posts
        // to RENDPACKET_GET. Use it when the caller has only an id and no ChatMessage.
        return Observable.create((ObservableOnSubscribe<ObjectResult<RedpacketDetailBean>>) emitter -> {
            LogUtil.i("开始网络请求：getRedPacketInfo()");
            String loginUserId = CoreManager.requireSelfStatus(mContext).accessToken;
            final Map<String, String> params = new HashMap<>();
            params.put("access_token", loginUserId);
            params.put("id", packetId);
            HttpUtil.post().url(CoreManager.requireConfig(mContext).RENDPACKET_GET)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(RedpacketDetailBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 打开红包，不是传统意义上的打开，抢红包
     *
     * @param message 红包消息
     */
    public Observable<ObjectResult<OpenRedpacketBean>> openRedPacket(ChatMessage message) {
        // Grabs a red packet with a GET to REDPACKET_OPEN. The id comes from
        // message.getObjectId(), and the reply is read as OpenRedpacketBean. A null message fails
        // the same way as in checkRedPacketState.
        return Observable.create((ObservableOnSubscribe<ObjectResult<OpenRedpacketBean>>) emitter -> {
            LogUtil.i("开始网络请求：openRedPacket()");
            Map<String, String> params = new HashMap<String, String>();
            String packetId = message.getObjectId();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("id", packetId);
            // Unlike the status and detail calls above, this one uses the static getConfig() and a
            // GET rather than a POST.
            HttpUtil.get().url(CoreManager.getConfig().REDPACKET_OPEN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(OpenRedpacketBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 抢红包
     *
     * @param packetId
     */
    public Observable<ObjectResult<RedpacketDetailBean>> openRedPacket(String packetId) {
        // This overload sends the same two parameters to the same REDPACKET_OPEN endpoint, but
        // reads the reply as RedpacketDetailBean. For an equal id the request is identical, so
        // choose between the two overloads by which bean the caller needs.
        return Observable.create((ObservableOnSubscribe<ObjectResult<RedpacketDetailBean>>) emitter -> {
            LogUtil.i("开始网络请求：openRedPacket()");
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("id", packetId);
            HttpUtil.get().url(CoreManager.getConfig().REDPACKET_OPEN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(RedpacketDetailBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * 获取发出的红包列表
     */
    public Observable<ArrayResult<RedListItemSend>> getRedPacketList(int pageIndex) {
        // Paged list of red packets this user sent. pageIndex is sent as decimal text, so 3
        // becomes "3", and pageSize is fixed at "25". The first page number is whatever the server
        // expects.
        return Observable.create((ObservableOnSubscribe<ArrayResult<RedListItemSend>>) emitter -> {
            LogUtil.i("开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(25));
            // ListCallback is used here instead of BaseCallback, matching the ArrayResult return
            // type. The list endpoints in this class all pair ArrayResult with ListCallback.
            HttpUtil.get().url(CoreManager.getConfig().SEND_REDPACKET_LIST_GET)
                    .params(params)
                    .build()
                    .execute(new ListCallback<RedListItemSend>(RedListItemSend.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取收到的红包列表
     */
    public Observable<ArrayResult<RedListItemReciveBean>> getReceiveRedPacketList(int pageIndex) {
        // Mirror of getRedPacketList for packets this user received. It uses the same fixed page
        // size of 25, a different endpoint and the RedListItemReciveBean element type.
        return Observable.create((ObservableOnSubscribe<ArrayResult<RedListItemReciveBean>>) emitter -> {
            LogUtil.i("开始网络请求：getReceiveRedPacketList()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(25));
            HttpUtil.get().url(CoreManager.getConfig().RECIVE_REDPACKET_LIST_GET)
                    .params(params)
                    .build()
                    .execute(new ListCallback<RedListItemReciveBean>(RedListItemReciveBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取我的余额
     */
    public Observable<ObjectResult<BalanceBean>> getMyBalance() {
        // Reads the current balance with only the token as a parameter.
        return Observable.create((ObservableOnSubscribe<ObjectResult<BalanceBean>>) emitter -> {
            LogUtil.i("开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            // The token lookup uses mContext, but the config lookup uses
            // requireConfig(ModuleBase.getContext()). If the instance was built with a different
            // context, the two lookups receive different contexts.
            HttpUtil.get().url(CoreManager.requireConfig(ModuleBase.getContext()).RECHARGE_GET)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(BalanceBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    ///////////////////////////////////转账相关///////////////////////////////////////////////////
    /**
     * 转账
     *
     * @param toUserId 转给谁userId
     * @param money    转账金额
     * @param remark   转账备注
     */
    public Observable<ObjectResult<TransferBean>> transferAccounts(String toUserId, String money, String remark, String secret) {
        // Sends a transfer as a GET. money travels twice: once as a normal parameter, and once
        // passed with the caller's secret to addSecret on the request builder. Each subscription
        // sends another transfer, so subscribe once per confirmed payment.
        return Observable.create((ObservableOnSubscribe<ObjectResult<TransferBean>>) emitter -> {
            LogUtil.i("开始网络请求：transferAccounts()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("toUserId", toUserId);
            params.put("money", money);
            // remark goes in unchanged and may be empty. No default text is substituted here.
            params.put("remark", remark);
            HttpUtil.get().url(CoreManager.getConfig().SKTRANSFER_SEND_TRANSFER)
                    .params(params)
                    .addSecret(secret, money)
                    .build()
                    .execute(new BaseCallback<TransferBean>(TransferBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转账详情id获取转账详情
     */
    public Observable<ObjectResult<TransferBean>> getTransferInfo(String transferId) {
        // Looks up one transfer by its id. Like checkRedPacketState, it uses requireSelfStatus and
        // requireConfig with mContext.
        return Observable.create((ObservableOnSubscribe<ObjectResult<TransferBean>>) emitter -> {
            LogUtil.i("开始网络请求：getTransferInfo()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
            params.put("id", transferId);
            HttpUtil.get().url(CoreManager.requireConfig(mContext).SKTRANSFER_GET_TRANSFERINFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<TransferBean>(TransferBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 接收转账
     * @param transferId
     */
    public Observable<ObjectResult<TransferReceiveBean>> acceptTransfer(String transferId) {
        // Accepts an incoming transfer, keyed only by its id and the token. The reply is a
        // TransferReceiveBean, not the TransferBean that getTransferInfo returns.
        return Observable.create((ObservableOnSubscribe<ObjectResult<TransferReceiveBean>>) emitter -> {
            LogUtil.i("开始网络请求：acceptTransfer()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.requireSelfStatus(mContext).accessToken);
            params.put("id", transferId);
            HttpUtil.get().url(CoreManager.requireConfig(mContext).SKTRANSFER_RECEIVE_TRANSFER)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<TransferReceiveBean>(TransferReceiveBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

////////////////////////////////////扫一扫相关//////////////////////////////////////////////
    /**
     * 处理扫描二维码后付款
     */
    public Observable<ObjectResult<Void>> handlerScanPaymentCode(String paymentCode, String money) {
        // Pays against a scanned payment code. This method has no separate secret argument:
        // addSecret2 receives the payment code itself in its first slot, along with money. The
        // reply type is Void, so subscribers only learn the result status carried by ObjectResult.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：handlerScanPaymentCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("paymentCode", paymentCode);
            params.put("money", money);
            // paymentCode is sent both as a parameter and through addSecret2. A change to either
            // one must keep both in step.
            HttpUtil.get().url(CoreManager.getConfig().PAY_CODE_PAYMENT)
                    .params(params)
                    .addSecret2(paymentCode, money)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 扫收款二维码
     */
    public Observable<ObjectResult<Void>> handlerScanReceiptCode(String toUserId, String money, String secret) {
        // Pays a user whose receipt code was scanned. toUserId and money are sent as parameters,
        // and the caller's secret plus money go to addSecret2. This is the same helper
        // handlerScanPaymentCode uses, but with a real secret.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：handlerScanReceiptCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("toUserId", toUserId);
            params.put("money", money);
            HttpUtil.get().url(CoreManager.getConfig().PAY_CODE_RECEIPT)
                    .params(params)
                    .addSecret2(secret, money)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取交易记录
     *
     * @param toUserId 好友ID
     */
    public Observable<ObjectResult<TransferRecordBean.DataBean>> getTransactionRecord(String toUserId) {
        // Requests only the page with index "0" and size "20" of records exchanged with toUserId.
        // The method takes no paging argument, so every call returns the same first page.
        return Observable.create((ObservableOnSubscribe<ObjectResult<TransferRecordBean.DataBean>>) emitter -> {
            LogUtil.i("开始网络请求：getTransactionRecord()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("toUserId", toUserId);
            params.put("pageIndex", "0");
            params.put("pageSize", "20");
            // The reply is read as the nested TransferRecordBean.DataBean rather than the outer
            // TransferRecordBean.
            HttpUtil.get().url(CoreManager.getConfig().TRANSACTION_RECORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<TransferRecordBean.DataBean>(TransferRecordBean.DataBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //消费记录ConsumeRecordBean
    public Observable<ObjectResult<ConsumeRecordBean>> getConsumeRecord(int pageIndex) {
        // Paged consumption history with a fixed page size of "30". Although it is a list, the
        // reply goes through BaseCallback into an ObjectResult, so the page arrives inside a
        // single ConsumeRecordBean rather than an ArrayResult.
        return Observable.create((ObservableOnSubscribe<ObjectResult<ConsumeRecordBean>>) emitter -> {
            LogUtil.i("开始网络请求：getConsumeRecord()");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(30));
            HttpUtil.get().url(CoreManager.getConfig().CONSUMERECORD_GET)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<ConsumeRecordBean>(ConsumeRecordBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 充值
     */
    public Observable<ObjectResult<BalanceBean>> rechargeMoney(String payType, String price) {
        // Starts a recharge with a GET to VX_RECHARGE. payType and price are forwarded unchanged,
        // and the reply is read as BalanceBean, the same type getMyBalance returns.
        return Observable.create((ObservableOnSubscribe<ObjectResult<BalanceBean>>) emitter -> {
            LogUtil.i("开始网络请求：rechargeMoney()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("price", price);
            params.put("payType", payType);
            HttpUtil.get().url(CoreManager.getConfig().VX_RECHARGE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<BalanceBean>(BalanceBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传微信code
     * @param code 微信返回的
     */
    public Observable<ObjectResult<WXUploadResult>> uploadVXCodeToService(String code) {
        // Forwards the authorization code exactly as received. Nothing here checks it for null or
        // emptiness before sending.
        return Observable.create((ObservableOnSubscribe<ObjectResult<WXUploadResult>>) emitter -> {
            LogUtil.i("开始网络请求：uploadVXCodeToService()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("code", code);
            HttpUtil.get().url(CoreManager.getConfig().VX_UPLOAD_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<WXUploadResult> (WXUploadResult.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 绑定第三方账户intrum
     */
    public Observable<ObjectResult<WXUploadResult>> bandThirdAccount(String type, String intrum, Map<String, String> userInfo) {
        // Binds a third-party account. loginInfo carries the intrum argument, and type says which
        // kind of account it is.
        return Observable.create((ObservableOnSubscribe<ObjectResult<WXUploadResult>>) emitter -> {
            LogUtil.i("开始网络请求：uploadVXCodeToService()");
            Map<String, String> params = new HashMap<>();
            params.put("loginInfo", intrum);
            params.put("type", type);
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            // With a null userInfo, only loginInfo, type and access_token are sent. Otherwise five
            // profile fields are added, and any key missing from userInfo puts a null value in the
            // map, since Map.get returns null for an absent key.
            if (userInfo != null) {
                params.put("nickname", userInfo.get("nickname"));
                // Gender is reduced to a flag: "男" gives sex "1". Any other value, including null
                // from a missing key, gives "0".
                params.put("sex", "男".equals(userInfo.get("gender"))?"1":"0");
                params.put("imgurl", userInfo.get("figureurl_qq_1"));
                params.put("province", userInfo.get("province"));
                params.put("city", userInfo.get("city"));
            }
            HttpUtil.get().url(CoreManager.getConfig().THIRD_GET_BAND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<WXUploadResult> (WXUploadResult.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解绑第三方账户intrum
     */
    public Observable<ObjectResult<String>> unBandThirdAccount(int type) {
        // Unbinds by account type. The int is sent as text, so 2 becomes "2". The token lookup
        // here uses ModuleBase.getContext() instead of mContext.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：unBandThirdAccount()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("type", String.valueOf(type));
            HttpUtil.post().url(CoreManager.getConfig().THIRD_GET_UNBAND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<>(String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 提现
     * @param amount 金额
     */
    public Observable<ObjectResult<WXUploadResult>> withDrawVX(String amount, String time, String secret) {
        // Withdraws amount as a POST. time and secret travel as ordinary form fields named time
        // and secret, not through addSecret, so the caller prepares both values before calling.
        return Observable.create((ObservableOnSubscribe<ObjectResult<WXUploadResult>>) emitter -> {
            LogUtil.i("开始网络请求：withDrawVX()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("amount", amount);
            params.put("time", time);
            params.put("secret", secret);
            HttpUtil.post().url(CoreManager.getConfig().VX_TRANSFER_PAY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<WXUploadResult> (WXUploadResult.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取钱包信息
     */
    public Observable<ObjectResult<WalletInfoBean>> getWalletInfo() {
        // Fetches wallet information with a POST carrying only the token. The reply is read as
        // WalletInfoBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<WalletInfoBean>>) emitter -> {
            LogUtil.i("开始网络请求：getWalletInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().WALLET_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<WalletInfoBean>(WalletInfoBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 绑定支付宝  获取授权信息
     */
    public Observable<ObjectResult<AuthInfoResultBean> > authAlipay() {
        // First step of binding Alipay. It GETs authorization info, and the reply is read as
        // AuthInfoResultBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<AuthInfoResultBean>>) emitter -> {
            LogUtil.i("开始网络请求：authAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.get().url(CoreManager.getConfig().ALIPAY_AUTH)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<AuthInfoResultBean> (AuthInfoResultBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取支付宝授权信息
     */
    public Observable<ObjectResult<String> > getAlipayAutoInfo() {
        // POSTs to ALIPAY_AUTH_MSG and reads the reply as a plain String. The token lookup uses
        // ModuleBase.getContext().
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：getAlipayAutoInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().ALIPAY_AUTH_MSG)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传支付宝授权code
     */
    public Observable<ObjectResult<String> > uploadAlipayAutoCode(String code) {
        // Sends the authorization code returned by Alipay, unchanged, to ALIPAY_AUTH_CODE. The
        // reply is a plain String.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：uploadAlipayAutoCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("code", code);
            HttpUtil.post().url(CoreManager.getConfig().ALIPAY_AUTH_CODE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解绑支付宝
     */
    public Observable<ObjectResult<String> > unBindAlipay() {
        // Unbinds Alipay with only the token as a parameter. The token lookup uses
        // ModuleBase.getContext().
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：unBindAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().ALIPAY_UNBIND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取阿里云认证code
     */
    public Observable<ObjectResult<String> > getAliyunToken() {
        // Requests a verification token from AIYUN_TOKEN and returns it as a String result.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：getAliyunToken()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().AIYUN_TOKEN)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     *
     * 阿里云认证回调
     */
    public Observable<ObjectResult<String> > AuthAiyunBack(String aliYunStatus) {
        // Reports the verification outcome back to the server. aliYunStatus is forwarded as the
        // caller's string, and no fixed set of values is enforced here.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：AuthAiyunBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            params.put("aliYunStatus", aliYunStatus);
            HttpUtil.post().url(CoreManager.getConfig().AIYUN_AUTH_BACK)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     *
     * 存储实名信息
     */
    public Observable<ObjectResult<String> > verifyRealNameAndIDCard(String name, String idCard) {
        // Posts name and idCard to AIYUN_AUTH_INFO with a String reply. verifyIdentifyInfo sends
        // the same two field names to VERIFY_IDENTIFY_INFOMATION and reads a Void reply, so pick
        // the method by endpoint.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：verifyRealNameAndIDCard()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("name", name);
            params.put("idCard", idCard);
            HttpUtil.post().url(CoreManager.getConfig().AIYUN_AUTH_INFO)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     *
     * 绑定支付宝
     */
    public Observable<ObjectResult<Void>> bindAlipayforUserId(String aliUserId) {
        // Binds an Alipay user id to this account with a GET. The reply carries only a status.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：bindAlipayforUserId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("aliUserId", aliUserId);
            HttpUtil.get().url(CoreManager.getConfig().ALIPAY_BIND)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void> (Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 提现
     * @param amount 金额
     */
    public Observable<ObjectResult<WXUploadResult>> withDrawAlipay(String amount, String time, String secret) {
        // Same parameter set as withDrawVX, namely amount, time and secret as form fields, with a
        // WXUploadResult reply.
        return Observable.create((ObservableOnSubscribe<ObjectResult<WXUploadResult>>) emitter -> {
            LogUtil.i("开始网络请求：withDrawAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("amount", amount);
            params.put("time", time);
            params.put("secret", secret);
            HttpUtil.post().url(CoreManager.getConfig().VX_TRANSFER_PAY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<WXUploadResult> (WXUploadResult.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests an Alipay recharge order for price and reads the reply as OrderBean.
     */
    public Observable<ObjectResult<OrderBean>> rechargeAlipayOrder(String price) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<OrderBean>>) emitter -> {
            LogUtil.i("开始网络请求：rechargeAlipayOrder()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            // The "" + price concatenation turns a null price into the four-letter text "null"
            // rather than leaving the value null.
            params.put("price", "" + price);
            HttpUtil.post().url(CoreManager.getConfig().ALIPAY_ORDER)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<OrderBean>(OrderBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 检查是否绑定支付宝
     */
    public Observable<ObjectResult<IsBindAlipayBean>> checkAlipayBind() {
        // Asks whether Alipay is already bound. The reply is read as IsBindAlipayBean, and the
        // token lookup uses ModuleBase.getContext().
        return Observable.create((ObservableOnSubscribe<ObjectResult<IsBindAlipayBean>>) emitter -> {
            LogUtil.i("开始网络请求：checkAlipayBind()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(ModuleBase.getContext()).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().IS_BIND_ALIPAY)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<IsBindAlipayBean>(IsBindAlipayBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 校验用户输入的支付宝账号，判断是否相同
     */
    public Observable<ObjectResult<String>> verifySameAlipay(String code) {
        // Posts a code to ALIPAY_COMPARE. The server's verdict comes back as a String result.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：verifySameAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("code", code);
            HttpUtil.post().url(CoreManager.getConfig().ALIPAY_COMPARE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置支付密码
     */
    public Observable<ObjectResult<String>> setPayPassWord(String payPassword, String affirmPassword, String setPayPasswordType) {
        // payPassword and affirmPassword are sent exactly as given, with no hashing here, unlike
        // updatePayPassWord. Callers must pass them in whatever form the server stores.
        // setPayPasswordType is also forwarded unchanged.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：verifySameAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("payPassword", payPassword);
            params.put("affirmPassword", affirmPassword);
            params.put("setPayPasswordType", setPayPasswordType);
            HttpUtil.post().url(CoreManager.getConfig().SET_PAY_PASSWORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String> (String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改支付密码
     */
    public Observable<ObjectResult<Void>> updatePayPassWord(String oldPassword, String newPassword) {
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：updatePayPassWord()");
            // Builds the parameters through chained params(key, value) calls instead of a map.
            // Both the old and new passwords are MD5-hashed by Md5Util before sending, so callers
            // pass the raw passwords here.
            HttpUtil.get().url(CoreManager.getConfig().UPDATE_PAY_PASSWORD)
                    .params("access_token", CoreManager.getSelfStatus(mContext).accessToken)
                    .params("oldPayPassword", Md5Util.toMD5(oldPassword))
                    .params("payPassword", Md5Util.toMD5(newPassword))
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 验证旧密码是否正确
     */
    public Observable<ObjectResult<Void>> checkOldPassword(String oldPassword) {
        // language is the default locale's language code, such as "zh" or "en". oldPassword is
        // sent unchanged, with no hashing in this method.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：checkOldPassword()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("oldPassword", oldPassword);
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().CHECK_PASSWORD_FOR_RESET_PASSWORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 重置支付密码
     */
    public Observable<ObjectResult<Void>> resetPayPassword(String newPassword, String affirmPassword) {
        // Sets a new pay password after an earlier verification step. Both values are sent
        // unchanged, and any matching of newPassword against affirmPassword happens outside this
        // method.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：resetPayPassword()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("newPassword", newPassword);
            params.put("affirmPassword", affirmPassword);
            HttpUtil.post().url(CoreManager.getConfig().RESET_PAY_PASSWORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取密保问题列表
     */
    public Observable<ArrayResult<QuestionBean>> getIdentifyQuestionList() {
        // Lists the available security questions. It uses ListCallback with QuestionBean, so the
        // result is an ArrayResult.
        return Observable.create((ObservableOnSubscribe<ArrayResult<QuestionBean>>) emitter -> {
            LogUtil.i("开始网络请求：getIdentifyQuestionList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().IDENTIFY_QUESTIONS)
                    .params(params)
                    .build()
                    .execute(new ListCallback<QuestionBean>(QuestionBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置密保问题
     */
    public Observable<ObjectResult<Void>> setIdentifyQuestion(String problemBaseId, String answer) {
        // Stores the answer for the chosen question. problemBaseId is sent as the caller's string.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：setIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("problemBaseId", problemBaseId);
            params.put("answer", answer);
            HttpUtil.post().url(CoreManager.getConfig().SET_IDENTIFY_QUESTIONS)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 服务器给返回一个密保问题
     */
    public Observable<ObjectResult<QuestionBean>> getIdentifyQuestion() {
        // Asks the server for one of the user's security questions. It sends the locale language
        // alongside the token, and the reply is a single QuestionBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<QuestionBean>>) emitter -> {
            LogUtil.i("开始网络请求：getIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().GET_IDENTIFY_QUESTION)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<QuestionBean>(QuestionBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 校验密保问题
     */
    public Observable<ObjectResult<Void>> verifyIdentifyQuestion(String problemBaseId, String answer) {
        // Checks an answer against a question id. Success or failure arrives only as the result
        // status, since the reply type is Void.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：verifyIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();
            params.put("problemBaseId", problemBaseId);
            params.put("answer", answer);
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().POST_IDENTIFY_QUESTION)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 验证实名信息
     */
    public Observable<ObjectResult<Void>> verifyIdentifyInfo(String name, String idCard) {
        // Checks name and ID card number against the stored real-name record. The reply carries
        // only a status.
        return Observable.create((ObservableOnSubscribe<ObjectResult<Void>>) emitter -> {
            LogUtil.i("开始网络请求：verifyIdentifyInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            params.put("name", name);
            params.put("idCard", idCard);
            HttpUtil.post().url(CoreManager.getConfig().VERIFY_IDENTIFY_INFOMATION)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<Void>(Void.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取该用户设置支付密码的方式
     */
    public Observable<ObjectResult<String>> getSetPasswordType() {
        // Returns, as a String, which method the user used to set the pay password. The locale
        // language is sent with the token.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：getSetPasswordType()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().GET_SET_PAY_PASSWORD_TYPE)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送重置短信
     */
    public Observable<ObjectResult<CodeBean>> sendPayPasswordSMSCode() {
        // Sends the reset SMS with the area code fixed at "86". The phone number itself is not a
        // parameter, and the reply is read as CodeBean.
        return Observable.create((ObservableOnSubscribe<ObjectResult<CodeBean>>) emitter -> {
            LogUtil.i("开始网络请求：sendPayPasswordSMSCode()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("areaCode", "86");
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().SMS_FOR_RESET_PASSWORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<CodeBean>(CodeBean.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 校验短信验证码
     */
    public Observable<ObjectResult<String>> verifyPayPasswordSMSCode(String code) {
        // Submits the SMS code the user typed, unchanged, to SMS_FOR_CHECK_PASSWORD. The reply is
        // a plain String.
        return Observable.create((ObservableOnSubscribe<ObjectResult<String>>) emitter -> {
            LogUtil.i("开始网络请求：verifyPayPasswordSMSCode()");
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
            HttpUtil.post().url(CoreManager.getConfig().SMS_FOR_CHECK_PASSWORD)
                    .params(params)
                    .build()
                    .execute(new BaseCallback<String>(String.class, emitter));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
