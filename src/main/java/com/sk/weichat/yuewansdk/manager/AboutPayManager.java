/*
 * Wraps each money-related server request (red packets, balance, transfers, scan payments,
 * recharge, withdrawal, third-party and Alipay binding, identity checks and pay-password handling)
 * in a z value built with z.a, one private method per request. Every method follows the same path:
 * inside its lambda it logs a start line, fills a string map starting from the logged-in user's
 * access_token, picks a URL field from LoginUserHelper's config and sends the map through
 * HttpUtils by GET or POST. The callback then hands the parsed result, or a Throwable made from
 * the exception message, to the emitter. The only shared state is the Context given to the
 * constructor. Three methods pass through a signing step before buildSigned(), and two of them
 * reject responses whose result code is not 1.
 */
package com.sk.weichat.yuewansdk.manager;

import android.content.Context;

import com.sk.thridsdk.network.http.client.HttpUtils;
import com.sk.thridsdk.network.http.client.callback.ListCallback;
import com.sk.thridsdk.network.http.client.callback.ObjectCallback;
import com.sk.thridsdk.network.http.client.result.ApiResponse;
import com.sk.thridsdk.network.http.client.result.ApiResult;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.IsBindAlipayBean;
import com.sk.weichat.bean.OrderBean;
import com.sk.weichat.bean.Question;
import com.sk.weichat.bean.SendRedPacketBean;
import com.sk.weichat.bean.Transfer;
import com.sk.weichat.bean.TransferReceive;
import com.sk.weichat.bean.TransferRecord;
import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.bean.WalletInfoBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.bean.redpacket.ConsumeRecordItem;
import com.sk.weichat.bean.redpacket.OpenRedpacket;
import com.sk.weichat.bean.redpacket.RedListItemRecive;
import com.sk.weichat.bean.redpacket.RedListItemSend;
import com.sk.weichat.bean.redpacket.RedpacketDetailBean;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.me.redpacket.alipay.AuthInfoResult;
import com.sk.weichat.util.LogUtils;
import com.sk.weichat.util.PasswordUtil;

import io.reactivex.ac;
import io.reactivex.android.b.a_2;
import io.reactivex.e.b_2;
import io.reactivex.z;

import okhttp3.Call;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Its methods read only TAG and mContext and never write either, so requests built from one
 * instance share nothing but those two values; each call creates its own parameter map and
 * callback.
 */
public class AboutPayManager {
    /**
     * Log tag used by every LogUtils.info call at the top of each request lambda; it is an
     * instance field, so each instance carries its own copy of the same text.
     */
    private final String TAG = "AboutPayManager";
    /**
     * Context handed to LoginUserHelper for the user-status lookup in most methods; it is read
     * inside each request lambda when that lambda runs, not when the method is called. Several
     * methods ignore it and use MyApplication.getContext() or MyApplication.getInstance() instead.
     */
    private Context mContext;


    /**
     * The context is stored as given with no null check; methods that look the user up through
     * mContext pass it straight to LoginUserHelper.
     */
    public AboutPayManager(Context context) {
        this.mContext = context;
    }

    /**
     * 发送红包
     *
     * @param money    金额
     * @param count    数量
     * @param content  内容
     * @param targetId 房间id 或者 toUserId
     * @param chatRoom 为1时发往房间，否则发给个人
     * @return 发送红包实体
     */
    private z<ApiResponse<SendRedPacketBean>> sendRedPacket(
            String type, String money, String count, String content, String targetId, int chatRoom) {
        // Everything in this lambda, including the token lookup, happens only when the lambda body
        // runs, so the access token used is whichever is current at that moment rather than when
        // sendRedPacket was called. The request goes out as GET, the greeting is sent under the
        // key greetings, and type, money and count are passed through as unparsed strings.
        return z.a((ac<ApiResponse<SendRedPacketBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：sendRedPacket()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("type", type);
            params.put("money", money);
            params.put("count", count);
            params.put("greetings", content);
            // Only the exact value 1 routes to a room: chatRoom 1 sends roomId=targetId, while 0,
            // 2 or -1 all send toUserId=targetId. Exactly one of the two keys is ever present,
            // never both.
            if (1 == chatRoom) {
                params.put("roomId", targetId);
            } else {
                params.put("toUserId", targetId);
            }
            // The URL field comes from getConfig() with no Context argument, while the token above
            // came from requireUserStatus(mContext); most methods in this class use that same
            // pairing.
            HttpUtils.get().url(LoginUserHelper.getConfig().sendRedPacketUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<SendRedPacketBean>(SendRedPacketBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<SendRedPacketBean> response) {
                                            // Any parsed response is passed on here, including one
                                            // whose result code reports a failure, so whoever
                                            // consumes this value must inspect getResultCode
                                            // itself; ac_() is called only after the response has
                                            // been handed over.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            // Transport and parse failures reach the emitter as a
                                            // new Throwable carrying only e.getMessage(); the
                                            // original exception's type, cause and stack are not
                                            // passed on, and an exception with a null message
                                            // yields a Throwable with a null message. No ac_()
                                            // call follows on this path.
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 查询红包状态
     */
    private z<ApiResponse<RedpacketDetailBean>> checkRedPacketState(ChatMessage chatMessage) {
        // The packet id is taken from the ChatMessage's objectId inside the lambda, so it is
        // whatever the message holds when the lambda runs; a null chatMessage throws from inside
        // the lambda body rather than from checkRedPacketState itself.
        return z.a((ac<ApiResponse<RedpacketDetailBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkRedpacketState()");
            // Reads the token through getUserStatus while the URL below comes from
            // requireConfig(mContext), the reverse of sendRedPacket's requireUserStatus plus
            // getConfig() pairing; getRedPacketInfo, getTransferInfo and acceptTransfer use the
            // same pairing as this method.
            String accessToken = LoginUserHelper.getUserStatus(mContext).accessToken;
            String id = chatMessage.getObjectId();
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("id", id);
            // Sent as GET with just two keys, access_token and id; the body is parsed into
            // RedpacketDetailBean, the same class getRedPacketInfo and the id-based openRedPacket
            // overload produce.
            HttpUtils.get().url(LoginUserHelper.requireConfig(mContext).redPacketStateUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<RedpacketDetailBean> response) {
                                            // Like sendRedPacket, this passes the response on
                                            // whatever its result code, so a state check that the
                                            // server refuses still arrives here as a normal value
                                            // followed by ac_().
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取红包信息
     */
    private z<ApiResponse<RedpacketDetailBean>> getRedPacketInfo(String id) {
        // Same request shape as checkRedPacketState, but the id is a caller-supplied string and
        // the target is redPacketInfoUrl; unlike that method it filters the response before
        // passing it on.
        return z.a((ac<ApiResponse<RedpacketDetailBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getRedPacketInfo()");
            String accessToken = LoginUserHelper.getUserStatus(mContext).accessToken;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("id", id);
            HttpUtils.get().url(LoginUserHelper.requireConfig(mContext).redPacketInfoUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<RedpacketDetailBean> response) {
                                            // 只有结果码为1且带数据时才发出结果
                                            if (response.getResultCode() == 1 && response.getData() != null) {
                                                // Worked cases: resultCode 1 with a data object
                                                // passes the whole response and then ac_();
                                                // resultCode 1 with null data becomes a Throwable
                                                // reading "resultCode=1"; resultCode 0 becomes
                                                // "resultCode=0" whether or not data is present. So
                                                // a value that gets through here always has non-null
                                                // getData().
                                                emitter.a(response);
                                                emitter.ac_();
                                            } else {
                                                emitter.a(new Throwable("resultCode=" + response.getResultCode()));
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            // Network failures and result-code failures both
                                            // arrive as plain Throwables, so a consumer can tell
                                            // them apart only by message text: the result-code
                                            // case always starts with "resultCode=".
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 抢红包
     */
    private z<ApiResponse<OpenRedpacket>> openRedPacket(ChatMessage chatMessage) {
        // Opens a packet by POST to openRedPacketUrl and parses the body as OpenRedpacket; the
        // overload below posts the same two keys to the same URL but parses RedpacketDetailBean,
        // so the two differ only in where the id comes from and which class the ObjectCallback is
        // given.
        return z.a((ac<ApiResponse<OpenRedpacket>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<>();
            // objectId is read after the log line and the empty map already exist, so a null
            // chatMessage fails here with the start message already written.
            String objectId = chatMessage.getObjectId();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("id", objectId);
            HttpUtils.post().url(LoginUserHelper.getConfig().openRedPacketUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<OpenRedpacket>(OpenRedpacket.class) {
                                        @Override
                                        public void onResponse(ApiResponse<OpenRedpacket> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 抢红包
     */
    private z<ApiResponse<RedpacketDetailBean>> openRedPacket(String redId) {
        // Overload taking the packet id directly, for callers that have no ChatMessage; the access
        // token and URL are resolved exactly as in the ChatMessage version.
        return z.a((ac<ApiResponse<RedpacketDetailBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("id", redId);
            HttpUtils.post().url(LoginUserHelper.getConfig().openRedPacketUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<RedpacketDetailBean>(RedpacketDetailBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<RedpacketDetailBean> response) {
                                            // The detail bean is passed on regardless of result
                                            // code, so a packet that is already empty or expired
                                            // is reported through the response's own fields, not
                                            // through the error path.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取发送列表
     *
     * @param page 页数
     */
    private z<ApiResult<RedListItemSend>> getRedPacketList(int page) {
        // Pages through sent red packets by POST to sendRedPacketListUrl using a ListCallback, so
        // the value handed to the emitter is an ApiResult of RedListItemSend rather than an
        // ApiResponse.
        return z.a((ac<ApiResult<RedListItemSend>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            // page goes out as its decimal text, e.g. 3 becomes "3", beside a fixed pageSize of
            // "25"; no range check is made, so -1 is sent as "-1".
            params.put("pageIndex", String.valueOf(page));
            params.put("pageSize", "25");
            HttpUtils.post().url(LoginUserHelper.getConfig().sendRedPacketListUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ListCallback<RedListItemSend>(RedListItemSend.class) {
                                        @Override
                                        public void onResponse(ApiResult<RedListItemSend> result) {
                                            // The list result is passed on unchecked, then ac_()
                                            // is called; an empty page reaches the consumer as a
                                            // normal value, not as an error.
                                            emitter.a(result);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取接收列表
     *
     * @param page 页数
     */
    private z<ApiResult<RedListItemRecive>> getReceiveRedPacketList(int page) {
        // Counterpart of getRedPacketList for received packets: same POST, same fixed pageSize of
        // 25 and same page encoding, but to receiveRedPacketListUrl and parsed into
        // RedListItemRecive.
        return z.a((ac<ApiResult<RedListItemRecive>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getReceiveRedPacketList()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("pageIndex", String.valueOf(page));
            params.put("pageSize", "25");
            HttpUtils.post().url(LoginUserHelper.getConfig().receiveRedPacketListUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ListCallback<RedListItemRecive>(RedListItemRecive.class) {
                                        @Override
                                        public void onResponse(ApiResult<RedListItemRecive> result) {
                                            emitter.a(result);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取余额
     */
    private z<ApiResponse<Balance>> getMyBalance() {
        // Posts only the access token. The token comes from mContext but the balance URL is looked
        // up with requireConfig(MyApplication.getInstance()), so the two lookups here may use
        // different Context objects.
        return z.a((ac<ApiResponse<Balance>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：openRedPacket()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.post().url(LoginUserHelper.requireConfig(MyApplication.getInstance()).balanceUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Balance>(Balance.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Balance> response) {
                                            // The Balance response is passed on whatever its
                                            // result code, so callers showing the balance must
                                            // check that code before reading the data.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 转账
     *
     * @param toUserId 转账对象id
     * @param money    金额
     * @param desc     描述
     */
    private z<ApiResponse<Transfer>> transferAccounts(
            String toUserId, String money, String desc, String payKey) {
        // Builds the transfer from toUserId, money and the description, then signs it:
        // signTransfer receives payKey together with the same money string that went into the map,
        // and buildSigned() takes the place of build(). payKey is never put into params; it
        // reaches the request only through signTransfer.
        return z.a((ac<ApiResponse<Transfer>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：transferAccounts()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("toUserId", toUserId);
            params.put("money", money);
            // The desc argument is sent under the key remark, so the server never sees a field
            // named desc.
            params.put("remark", desc);
            HttpUtils.post().url(LoginUserHelper.getConfig().transferUrl)
                                    .params(params)
                                    .signTransfer(payKey, money)
                                    .buildSigned()
                                    .execute(new ObjectCallback<Transfer>(Transfer.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Transfer> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            // A failed signed transfer surfaces only as the
                                            // exception message, so callers cannot distinguish a
                                            // signing problem from a network error by exception
                                            // type.
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取转账详细
     */
    private z<ApiResponse<Transfer>> getTransferInfo(String transferId) {
        // Fetches one transfer by id via POST to transferInfoUrl and parses it into the same
        // Transfer class that transferAccounts yields, so one handler type can serve both results.
        return z.a((ac<ApiResponse<Transfer>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getTransferInfo()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getUserStatus(mContext).accessToken);
            params.put("id", transferId);
            HttpUtils.post().url(LoginUserHelper.requireConfig(mContext).transferInfoUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Transfer>(Transfer.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Transfer> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 收款
     */
    private z<ApiResponse<TransferReceive>> acceptTransfer(String transferId) {
        // Claims a transfer by id via POST; the request matches getTransferInfo exactly
        // (access_token plus id), and only the URL field and the TransferReceive result class
        // differ.
        return z.a((ac<ApiResponse<TransferReceive>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：acceptTransfer()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.getUserStatus(mContext).accessToken);
            params.put("id", transferId);
            HttpUtils.post().url(LoginUserHelper.requireConfig(mContext).acceptTransferUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<TransferReceive>(TransferReceive.class) {
                                        @Override
                                        public void onResponse(ApiResponse<TransferReceive> response) {
                                            // The claim result is passed on as-is, so a transfer
                                            // that was already accepted or refunded is reported
                                            // through the response's result code, not through the
                                            // Throwable path.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 扫码付款
     */
    private z<ApiResponse<Void>> handlerScanPaymentCode(String paymentCode, String money) {
        // Pays against a scanned payment code. The paymentCode and money strings go both into the
        // map and into signPayment, in that order, so the signing step sees exactly the values
        // sent as plain parameters; the response is parsed with Void.class.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：handlerScanPaymentCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("paymentCode", paymentCode);
            params.put("money", money);
            // POST with the signing chain; the token stays a plain parameter and is not handed to
            // signPayment.
            HttpUtils.post().url(LoginUserHelper.getConfig().scanPaymentCodeUrl)
                                    .params(params)
                                    .signPayment(paymentCode, money)
                                    .buildSigned()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 扫码收款
     */
    private z<ApiResponse<Void>> handlerScanReceiptCode(String userId, String money, String payKey) {
        // Sends money to the user behind a scanned receipt code. Unlike handlerScanPaymentCode,
        // the first value given to signPayment is the caller's payKey rather than a value already
        // in params, so the signing step here takes something the map never carries.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：handlerScanReceiptCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            // The scanned userId is sent under toUserId, the same key transferAccounts uses for
            // its recipient.
            params.put("toUserId", userId);
            params.put("money", money);
            HttpUtils.post().url(LoginUserHelper.getConfig().scanReceiptCodeUrl)
                                    .params(params)
                                    .signPayment(payKey, money)
                                    .buildSigned()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 转账列表
     */
    private z<ApiResponse<TransferRecord.DataBean>> getTransactionRecord(String userId) {
        // Lists transfers with one other user: toUserId is the caller's userId, and every call
        // asks for the same page, pageIndex "0" with pageSize "20"; there is no parameter to
        // request another.
        return z.a((ac<ApiResponse<TransferRecord.DataBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getTransactionRecord()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("toUserId", userId);
            params.put("pageIndex", "0");
            params.put("pageSize", "20");
            HttpUtils.post().url(LoginUserHelper.getConfig().transactionRecordUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<TransferRecord.DataBean>(TransferRecord.DataBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<TransferRecord.DataBean> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 收支明细
     *
     * @param page 页数
     */
    private z<ApiResponse<ConsumeRecordItem>> getConsumeRecord(int page) {
        // Pages through consumption records by POST. The page size here is 30, against 25 for the
        // red-packet lists and 20 for getTransactionRecord, so code that counts items across these
        // methods cannot assume one size.
        return z.a((ac<ApiResponse<ConsumeRecordItem>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getConsumeRecord()");
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            // As in the red-packet lists, the int page becomes decimal text with no bounds check,
            // e.g. 0 is sent as "0".
            params.put("pageIndex", String.valueOf(page));
            params.put("pageSize", "30");
            HttpUtils.post().url(LoginUserHelper.getConfig().consumeRecordUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<ConsumeRecordItem>(ConsumeRecordItem.class) {
                                        @Override
                                        public void onResponse(ApiResponse<ConsumeRecordItem> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 充值余额
     *
     * @param payType 支付方式
     * @param price   金额
     */
    private z<ApiResponse<Balance>> rechargeMoney(String payType, String price) {
        // Requests a top-up by POST with price and payType passed through exactly as given, no
        // number parsing or formatting; the result is parsed as Balance, the same class
        // getMyBalance yields.
        return z.a((ac<ApiResponse<Balance>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：rechargeMoney()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("price", price);
            params.put("payType", payType);
            HttpUtils.post().url(LoginUserHelper.getConfig().rechargeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Balance>(Balance.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Balance> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 上传微信 code
     */
    private z<ApiResponse<WXUploadResult>> uploadVXCodeToService(String code) {
        // Posts a single code string with the token to uploadWxCodeUrl with no signing; the result
        // is parsed as WXUploadResult, the class that bandThirdAccount, withDrawVX and
        // withDrawAlipay also use.
        return z.a((ac<ApiResponse<WXUploadResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadVXCodeToService()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("code", code);
            HttpUtils.post().url(LoginUserHelper.getConfig().uploadWxCodeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<WXUploadResult>(WXUploadResult.class) {
                                        @Override
                                        public void onResponse(ApiResponse<WXUploadResult> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 绑定其他第三方账号
     */
    private z<ApiResponse<WXUploadResult>> bandThirdAccount(String type, String openId, Map<String, String> map) {
        // Binds a third-party account: openId goes under loginInfo and type under type, both
        // before the token. Profile fields are added only when map is non-null; with map null the
        // request carries just these three keys.
        return z.a((ac<ApiResponse<WXUploadResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadVXCodeToService()");
            Map<String, String> params = new HashMap<>();
            params.put("loginInfo", openId);
            params.put("type", type);
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            if (map != null) {
                // Values are read by the keys name, iconurl, province and city and sent under
                // nickname, imgurl, province and city; a key absent from map puts a null value
                // into the HashMap, which HashMap accepts.
                params.put("nickname", map.get("name"));
                // sex is "1" only when the gender value equals the literal "男" exactly; any other
                // string, such as "女" or an empty string, yields "0".
                params.put("sex", map.get("gender").equals("男") ? "1" : "0");
                params.put("imgurl", map.get("iconurl"));
                params.put("province", map.get("province"));
                params.put("city", map.get("city"));

            }

            // Sent by POST to bindThirdAccountUrl; the log line above reuses the
            // uploadVXCodeToService text, so log searches for this call must use that name.
            HttpUtils.post().url(LoginUserHelper.getConfig().bindThirdAccountUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<WXUploadResult>(WXUploadResult.class) {
                                        @Override
                                        public void onResponse(ApiResponse<WXUploadResult> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 解绑定第三方账号
     */
    private z<ApiResponse<String>> unBandThirdAccount(int type) {
        // Unbinds by GET, with the int type turned into decimal text, e.g. 2 becomes "2". The
        // token is looked up with MyApplication.getContext(), and mContext is not used anywhere in
        // this method.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：unBandThirdAccount()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            params.put("type", String.valueOf(type));
            HttpUtils.get().url(LoginUserHelper.getConfig().unbindThirdAccountUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            // The String response is passed on whatever its result
                                            // code, so a failed unbind still arrives as a normal
                                            // value followed by ac_().
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 微信提现
     *
     * @param account 金额
     */
    private z<ApiResponse<WXUploadResult>> withDrawVX(String account, String time, String sign) {
        // Withdraws by GET to withdrawUrl. The account argument is sent as amount, and time and
        // sign go out as time and secret exactly as the caller prepared them; this method neither
        // creates the timestamp nor checks the signature.
        return z.a((ac<ApiResponse<WXUploadResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：withDrawVX()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("amount", account);
            params.put("time", time);
            params.put("secret", sign);
            HttpUtils.get().url(LoginUserHelper.getConfig().withdrawUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<WXUploadResult>(WXUploadResult.class) {
                                        @Override
                                        public void onResponse(ApiResponse<WXUploadResult> response) {
                                            // The WXUploadResult is passed on unchecked, so a
                                            // refused withdrawal is visible only through the
                                            // response's result code.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /****
     * 获取钱包信息
     */
    private z<ApiResponse<WalletInfoBean>> getWalletInfo() {
        // Fetches wallet details by GET with only the access token and parses WalletInfoBean; no
        // paging or filtering parameters are sent.
        return z.a((ac<ApiResponse<WalletInfoBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getWalletInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().walletInfoUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<WalletInfoBean>(WalletInfoBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<WalletInfoBean> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /****
     * 获取支付宝授权信息
     */
    private z<ApiResponse<AuthInfoResult>> authAlipay() {
        // POSTs only the token to alipayAuthUrl and parses AuthInfoResult; compare
        // getAlipayAutoInfo, which GETs alipayAuthInfoUrl and parses the body as a plain String.
        return z.a((ac<ApiResponse<AuthInfoResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：authAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.post().url(LoginUserHelper.getConfig().alipayAuthUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<AuthInfoResult>(AuthInfoResult.class) {
                                        @Override
                                        public void onResponse(ApiResponse<AuthInfoResult> response) {
                                            // The authorisation result is passed on as-is; a
                                            // response without data still reaches the consumer as
                                            // a value, unlike getRedPacketInfo's filtering.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /***
     * 获取支付宝授权数据
     */
    private z<ApiResponse<String>> getAlipayAutoInfo() {
        // GETs alipayAuthInfoUrl with just the token, looked up through MyApplication.getContext()
        // rather than mContext, and returns the body as a String.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getAlipayAutoInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().alipayAuthInfoUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /**
     * 上传支付宝授权返回的 code
     */
    private z<ApiResponse<String>> uploadAlipayAutoCode(String code) {
        // Sends the code by GET with the application context for the token lookup, where
        // uploadVXCodeToService sends its code by POST using mContext.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：uploadAlipayAutoCode()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            params.put("code", code);
            HttpUtils.get().url(LoginUserHelper.getConfig().uploadAlipayAuthCodeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /****
     *解绑支付宝
     */
    private z<ApiResponse<String>> unBindAlipay() {
        // Unlike most methods here, a parsed response counts as success only with resultCode 1;
        // the data is not checked, so a resultCode 1 response with no data still passes, which is
        // where this differs from getRedPacketInfo.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：unBindAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().unbindAlipayUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            // 只有结果码为1时才发出结果
                                            if (response.getResultCode() == 1) {
                                                // Worked cases: resultCode 1 passes the response and
                                                // then ac_(); resultCode 0 or 2 becomes a Throwable
                                                // reading "resultCode=0" or "resultCode=2" and ac_()
                                                // is not called.
                                                emitter.a(response);
                                                emitter.ac_();

                                            } else {
                                                emitter.a(new Throwable("resultCode=" + response.getResultCode()));
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /***
     * 获取阿里云 token
     */
    private z<ApiResponse<String>> getAliyunToken() {
        // GETs aliyunTokenUrl with only the token, taken through the application context, and
        // passes the String response through whatever its result code.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getAliyunToken()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().aliyunTokenUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /***
     * 认证阿里云回调
     */
    private z<ApiResponse<String>> AuthAiyunBack(String aliYunStatus) {
        // Reports a status string to aliyunAuthCallbackUrl under aliYunStatus; the value is sent
        // exactly as given, with no mapping or validation here.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：AuthAiyunBack()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            params.put("aliYunStatus", aliYunStatus);
            HttpUtils.get().url(LoginUserHelper.getConfig().aliyunAuthCallbackUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            // As with getAliyunToken, a rejected callback still
                                            // arrives as a value, so the caller must read the
                                            // result code to know whether the status was accepted.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /***
     * 校验真实姓名和身份证号
     */
    private z<ApiResponse<String>> verifyRealNameAndIDCard(String realName, String IDCard) {
        // Checks a name and ID number by GET to verifyRealNameUrl with keys name and idCard;
        // verifyIdentifyInfo sends the same two keys to verifyIdentifyInfoUrl but parses the
        // result with Void.class instead of String.class.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyRealNameAndIDCard()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("name", realName);
            params.put("idCard", IDCard);
            HttpUtils.get().url(LoginUserHelper.getConfig().verifyRealNameUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /***
     * 绑定支付宝
     */
    private z<ApiResponse<Void>> bindAlipayforUserId(String aliUserId) {
        // POSTs aliUserId with the token to bindAlipayUserIdUrl and parses with Void.class, so
        // callers learn the outcome from the result code.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：bindAlipayforUserId()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("aliUserId", aliUserId);
            HttpUtils.post().url(LoginUserHelper.getConfig().bindAlipayUserIdUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }

    /**
     * 支付宝提现
     *
     * @param account 金额
     */
    private z<ApiResponse<WXUploadResult>> withDrawAlipay(String account, String time, String sign) {
        // Uses the same parameter names as withDrawVX: the amount goes under amount, the caller's
        // timestamp under time and the caller-supplied sign under secret, with no local checks on
        // any of them.
        return z.a((ac<ApiResponse<WXUploadResult>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：withDrawAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("amount", account);
            params.put("time", time);
            params.put("secret", sign);
            HttpUtils.get().url(LoginUserHelper.getConfig().withdrawUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<WXUploadResult>(WXUploadResult.class) {
                                        @Override
                                        public void onResponse(ApiResponse<WXUploadResult> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /***
     * 支付宝充值
     */
    private z<ApiResponse<OrderBean>> rechargeAlipayOrder(String price) {
        // GETs alipayRechargeOrderUrl with the token and price and parses an OrderBean from the
        // response.
        return z.a((ac<ApiResponse<OrderBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：rechargeAlipayOrder()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            // price + "" leaves a non-null string unchanged and turns a null price into the
            // four-character text "null".
            params.put("price", price + "");
            HttpUtils.get().url(LoginUserHelper.getConfig().alipayRechargeOrderUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<OrderBean>(OrderBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<OrderBean> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /***
     * 查询是否绑定支付宝
     */
    private z<ApiResponse<IsBindAlipayBean>> checkAlipayBind() {
        // GETs checkAlipayBindUrl with only the token, resolved through the application context,
        // and parses IsBindAlipayBean; the bind state is read from that bean, not from the result
        // code alone.
        return z.a((ac<ApiResponse<IsBindAlipayBean>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkAlipayBind()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(MyApplication.getContext()).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().checkAlipayBindUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<IsBindAlipayBean>(IsBindAlipayBean.class) {
                                        @Override
                                        public void onResponse(ApiResponse<IsBindAlipayBean> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }


    /**
     * 验证是否同一个支付宝
     *
     * @param code 授权码
     */
    private z<ApiResponse<String>> verifySameAlipay(String code) {
        // Sends the authorisation code by GET to verifySameAlipayUrl and returns the body as a
        // String; nothing is remembered here between this call and any later bind call.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifySameAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("code", code);
            HttpUtils.get().url(LoginUserHelper.getConfig().verifySameAlipayUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 设置支付密码
     */
    private z<ApiResponse<String>> setPayPassWord(
            String payPassWord, String affirmPassWord, String setPayKey) {

        // Sets the pay password: payPassWord and affirmPassWord go out as given under payPassword
        // and affirmPassword, and setPayKey under setPayPasswordType. No local comparison of the
        // two passwords is made before the POST.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifySameAlipay()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("payPassword", payPassWord);
            params.put("affirmPassword", affirmPassWord);
            params.put("setPayPasswordType", setPayKey);
            HttpUtils.post().url(LoginUserHelper.getConfig().setPayPasswordUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            // The String response is passed on regardless of
                                            // result code, so a rejected password setting is
                                            // reported only through that code.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 修改支付密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    private z<ApiResponse<Void>> updatePayPassWord(String oldPwd, String newPwd) {

        // Builds the request with chained param calls instead of a map, and runs both passwords
        // through PasswordUtil.encode first, so callers hand over the passwords before encoding;
        // no other method here encodes its password arguments.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：updatePayPassWord()");
            // The token lookup happens while this chain is built, which is still inside the
            // lambda, so it follows the same timing as the map-based methods.
            HttpUtils.post().url(LoginUserHelper.getConfig().updatePayPasswordUrl)
                                    .param("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken)
                                    .param("oldPayPassword", PasswordUtil.encode(oldPwd))
                                    .param("payPassword", PasswordUtil.encode(newPwd))
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());

    }

    /**
     * 检查旧支付密码是否正确
     */
    private z<ApiResponse<Void>> checkOldPassword(String oldPassword) {
        // Adds the device language from Locale.getDefault().getLanguage(), e.g. "zh" or "en",
        // alongside the token and oldPassword, then POSTs to checkOldPayPasswordUrl.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：checkOldPassword()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("oldPassword", oldPassword);
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.post().url(LoginUserHelper.getConfig().checkOldPayPasswordUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            // A wrong old password arrives here as an ordinary
                                            // response, not through onError, so callers must
                                            // branch on the result code.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /***
     *重置支付密碼
     */
    private z<ApiResponse<Void>> resetPayPassword(
            String newPayPassword, String orSureNewPassword) {
        // POSTs the new password under newPassword and the confirmation under affirmPassword; as
        // in setPayPassWord, the two are not compared here.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：resetPayPassword()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("newPassword", newPayPassword);
            params.put("affirmPassword", orSureNewPassword);
            HttpUtils.post().url(LoginUserHelper.getConfig().resetPayPasswordUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 获取问题列表
     */
    private z<ApiResult<Question>> getIdentifyQuestionList() {
        // GETs the list of selectable identity questions with only the token; the ListCallback
        // makes the value an ApiResult of Question, unlike getIdentifyQuestion's single
        // ApiResponse.
        return z.a((ac<ApiResult<Question>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getIdentifyQuestionList()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);

            HttpUtils.get().url(LoginUserHelper.getConfig().identifyQuestionListUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ListCallback<Question>(Question.class) {
                                        @Override
                                        public void onResponse(ApiResult<Question> result) {
                                            emitter.a(result);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 设置问题
     *
     * @param id  问题的id
     * @param key 问题的答案
     */
    private z<ApiResponse<Void>> setIdentifyQuestion(String id, String key) {
        // The question id goes under problemBaseId and its answer under answer;
        // verifyIdentifyQuestion sends the same two keys to a different URL field.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：setIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("problemBaseId", id);
            params.put("answer", key);
            HttpUtils.get().url(LoginUserHelper.getConfig().setIdentifyQuestionUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取问题
     */
    private z<ApiResponse<Question>> getIdentifyQuestion() {
        // Fetches a single Question by GET with the device language and the token, for example
        // language "en" on an English-locale device.
        return z.a((ac<ApiResponse<Question>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().identifyQuestionUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Question>(Question.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Question> response) {
                                            // The Question response is passed on whatever its
                                            // result code, so a user without a question set is
                                            // reported through that code rather than the error
                                            // path.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 验证问题
     */
    private z<ApiResponse<Void>> verifyIdentifyQuestion(
            String questionId, String answer) {
        // Sends questionId as problemBaseId and answer as answer, then the token, by GET to
        // verifyIdentifyQuestionUrl; no language parameter is sent here, unlike
        // getIdentifyQuestion.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyIdentifyQuestion()");
            Map<String, String> params = new HashMap<>();

            params.put("problemBaseId", questionId);
            params.put("answer", answer);
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().verifyIdentifyQuestionUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 校验真实姓名和身份证号
     */
    private z<ApiResponse<Void>> verifyIdentifyInfo(String name, String IDCard) {
        // Same two keys as verifyRealNameAndIDCard, name and idCard, but sent to
        // verifyIdentifyInfoUrl and parsed with Void.class.
        return z.a((ac<ApiResponse<Void>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyIdentifyInfo()");
            Map<String, String> params = new HashMap<>();
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            params.put("name", name);
            params.put("idCard", IDCard);
            HttpUtils.get().url(LoginUserHelper.getConfig().verifyIdentifyInfoUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Void>(Void.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Void> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /**
     * 获取设置密码类型
     */
    private z<ApiResponse<String>> getSetPasswordType() {
        // GETs setPasswordTypeUrl with the device language and the token and returns the type as a
        // String; that String is what a caller would have on hand for setPayPassWord's setPayKey
        // argument.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：getSetPasswordType()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().setPasswordTypeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }

    /**
     * 发送验证码
     */
    private z<ApiResponse<Code>> sendPayPasswordSMSCode() {
        // Requests a verification SMS for pay-password changes; the device language is sent but
        // the phone number is not, so only the token identifies the target user.
        return z.a((ac<ApiResponse<Code>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：sendPayPasswordSMSCode()");
            Map<String, String> params = new HashMap<>();
            params.put("language", Locale.getDefault().getLanguage());
            // areaCode is the fixed text "86" on every call, independent of the device locale that
            // supplies the language value above.
            params.put("areaCode", "86");
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().sendPayPasswordSmsCodeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<Code>(Code.class) {
                                        @Override
                                        public void onResponse(ApiResponse<Code> response) {
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


    /***
     *检查验证码
     */
    private z<ApiResponse<String>> verifyPayPasswordSMSCode(String code) {
        // Sends the code the user entered along with the token; this class keeps no state between
        // sendPayPasswordSMSCode and this call, so any pairing of the two happens on the server.
        return z.a((ac<ApiResponse<String>>) emitter -> {
            LogUtils.info(TAG, "开始网络请求：verifyPayPasswordSMSCode()");
            Map<String, String> params = new HashMap<>();
            params.put("code", code);
            params.put("access_token", LoginUserHelper.requireUserStatus(mContext).accessToken);
            HttpUtils.get().url(LoginUserHelper.getConfig().verifyPayPasswordSmsCodeUrl)
                                    .params(params)
                                    .build()
                                    .execute(new ObjectCallback<String>(String.class) {
                                        @Override
                                        public void onResponse(ApiResponse<String> response) {
                                            // The String response is passed on as-is, so an
                                            // expired or mismatched code shows up only in the
                                            // result code.
                                            emitter.a(response);
                                            emitter.ac_();
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            emitter.a(new Throwable(e.getMessage()));
                                        }
                                    });
        }).c(b_2.b()).a(a_2.a());
    }


}
