/*
 * Sends a one-to-one red packet and pays for it with Alipay. A text watcher cleans up the amount
 * as it is typed and enables the send button only for amounts above 0 and up to 200. The send
 * button opens a confirmation dialog, and its callback calls sendRedPacket. That method asks the
 * server for an order, saves a local chat message built from the reply, and starts Alipay. The
 * payment outcome comes back through alipayResult, whose observer either returns the message id to
 * the caller or deletes the saved message.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.filter.MaxTextTwoLengthFilter;
import com.evrinia.yueliao.module_base.base.util.tools.TimeUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AliPayManager;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.PayResultBean;
import com.evrinia.yueliao.module_base.funtion.redpacket.SendRedPacketBean;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;


import java.text.DecimalFormat;

/**
 * 发红包
 */
public class SendRedPacketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Account id and nickname of the logged-in user, read once in onCreate and written onto the
     * outgoing chat message.
     */
    private String mLoginUserId, mLoginNickName;
    private ImageView imgLeft;
    private TextView tvRedpacketTips;
    private TextView tvRedpacketSum;
    private TextView tvRedpacketUnit;
    private EditText editInputBlessing;
    private EditText editRedpackeSum;
    /**
     * Recipient id from the "toUserId" intent extra; used in the server request, the friend lookup
     * and as the conversation key when saving the message.
     */
    private String toUserId;
    private Button btnSendRedpacket;
    private TextView tvRedpacketBottomTips;

    /**
     * Stays null until sendRedPacket gets a successful reply; getChatMsg and the payment observer
     * both dereference it, so they must run only after that reply.
     */
    private SendRedPacketBean mSendRedPacketBean;

    /**
     * AliPayManager.pay posts its outcome here; the observer is bound to this activity's
     * lifecycle, so it only delivers while the screen is active.
     */
    private MutableLiveData<PayResultBean> alipayResult = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_redpacket);
        getSupportActionBar().hide();
        toUserId = getIntent().getStringExtra("toUserId");
        mLoginUserId = CoreManager.requireSelf(ModuleBase.getContext()).getUserId();
        mLoginNickName = CoreManager.requireSelf(ModuleBase.getContext()).getNickName();
        initView();
    }

    private void initView() {
        imgLeft = findViewById(R.id.img_left);
        tvRedpacketTips = findViewById(R.id.tv_redpacket_tips);
        tvRedpacketSum = findViewById(R.id.tv_redpacket_sum);
        editRedpackeSum = findViewById(R.id.edit_redpacket_sum);
        tvRedpacketUnit = findViewById(R.id.tv_redpacket_unit);
        editInputBlessing = findViewById(R.id.edit_input_blessing);
        btnSendRedpacket = findViewById(R.id.btn_send_redpacket);
        tvRedpacketBottomTips = findViewById(R.id.tv_redpacket_bottom_tips);
        tvRedpacketBottomTips.setText(RedpacketUtil.randomShowContext(mContext));
        editInputBlessing.setHint(CoreManager.readConfigBean().getDefaultGreetings());

        imgLeft.setOnClickListener(this);
        btnSendRedpacket.setOnClickListener(this);
        editRedpackeSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The checks run in order, and each setText call re-enters this watcher with the
            // corrected text; the later checks in the current pass still work on the local s.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                 * 限制小数点后两位
                 * */
                if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    editRedpackeSum.setText(s);
                    editRedpackeSum.setSelection(s.length());
                }
                /*
                 * 小数点起始
                 * */
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    editRedpackeSum.setText(s);
                    editRedpackeSum.setSelection(2);
                }
                /*
                 * 如果第一个数字为0，第二个不为点，就不允许输入
                 * */
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    editRedpackeSum.setText(s.subSequence(0, 1));
                    editRedpackeSum.setSelection(1);
                    return;
                }
                // Values over 200 show the upper-limit tip in red. Anything that parses to exactly
                // zero ("0", "0.", "0.00") shows the lower-limit tip. Otherwise the tip is hidden
                // and normal colours return.
                if (!TextUtils.isEmpty(s.toString()) && (Float.parseFloat(s.toString())) > 200.00f) {
                    tvRedpacketTips.setVisibility(View.VISIBLE);
                    tvRedpacketTips.setText("单个红包金额不可超过200元");
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                    editRedpackeSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                } else if (!TextUtils.isEmpty(s.toString()) && (Float.parseFloat(s.toString())) == 0.00f) {
                    tvRedpacketTips.setVisibility(View.VISIBLE);
                    tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                    editRedpackeSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                } else {
                    tvRedpacketTips.setVisibility(View.GONE);
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                    editRedpackeSum.setTextColor(getResources().getColor(R.color.text_color_main));
                }
                // The button label always shows two decimals, e.g. "3.5" gives "3.50元 塞钱进红包".
                // Empty input shows 0.00 and disables sending.
                if (!TextUtils.isEmpty(s.toString())) {
                    String money = new DecimalFormat("0.00").format(Float.valueOf(s.toString()));
                    btnSendRedpacket.setText(money + "元 塞钱进红包");
                    if ((Float.parseFloat(s.toString())) > 0.00f &&
                            (Float.parseFloat(s.toString())) <= 200.00f) {
                        // 符合红包金额要求,能够点击发送
                        btnSendRedpacket.setEnabled(true);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                    } else {
                        // 不符合要求，不能点击发送
                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                    }
                } else {
                    btnSendRedpacket.setText("0.00元 塞钱进红包");
                    btnSendRedpacket.setEnabled(false);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editInputBlessing.setFilters(new InputFilter[]{
                new MaxTextTwoLengthFilter(24)
        });

        alipayResult.observe(this, new Observer<PayResultBean>() {
            @Override
            public void onChanged(@Nullable PayResultBean payResultBean) {
                // On success, the saved message's id goes back to the caller under result code 10
                // and the screen closes.
                if (payResultBean.isResultFlag()) {
                    Intent intent = new Intent(SendRedPacketActivity.this, ChatActivity.class);
                    Bundle b = new Bundle();
                    b.putString("messageId", mSendRedPacketBean.getMessageId());
                    intent.putExtras(b);
                    setResult(10, intent);
                    finish();
                } else {
                    // 取消支付
                    if (payResultBean.getResultStatus().equals("6001")) {
                        ToastUtil.showToast(mContext, getString(R.string.pay_cancel_failed));
                        ChatMessageDao.getInstance().deleteSingleChatMessage(mSendRedPacketBean.getMessageId());
                    } else {
                        ChatMessageDao.getInstance().deleteSingleChatMessage(mSendRedPacketBean.getMessageId());
                        ToastUtil.showToast(mContext, getString(R.string.pay_failed));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow just closes. The send button only opens RedPacketDialog; the network
        // request starts from its confirm callback.
        if (v == imgLeft) {
            finish();
        } else if (v == btnSendRedpacket) {
            RedPacketDialog redPacketDialog = new RedPacketDialog(SendRedPacketActivity.this, new RedPacketDialog.OnSendRedPacketListener() {
                @Override
                public void senRedPacketClick() {
                    sendRedPacket();
                }
            });
            redPacketDialog.show();
        }
    }

    /**
     * 构建要发送的红包消息
     */
    private ChatMessage getChatMsg() {
        // An empty blessing falls back to the configured default greeting. sendRedPacket applies
        // the same rule, so the server and the local message carry the same text.
        String content = TextUtils.isEmpty(editInputBlessing.getText().toString()) ?
                CoreManager.readConfigBean().getDefaultGreetings() : editInputBlessing.getText().toString();
        // The recipient's friend record supplies the read-destroy flag copied into isReadDel.
        int isReadDestroy = BaseHttpManager.getDBDao(FriendDao.class).getFriend(toUserId).getIsReadDestroy();
        ChatMessage message = new ChatMessage();
        message.setType(28);
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(mLoginNickName);
        message.setContent(content);
        message.setFileSize(0);
        message.setMessageState(0);
        // packetId and objectId are taken from the server's reply, so this builder must run after
        // mSendRedPacketBean is assigned.
        message.setMySend(true);
        message.setPacketId(mSendRedPacketBean.getMessageId());
        message.setObjectId(mSendRedPacketBean.getRedId());
        message.setTimeSend(TimeUtil.sk_time_current_time());
        message.setIsReadDel(isReadDestroy);

        return message;
    }

    @SuppressLint("CheckResult")
    private void sendRedPacket() {
        String content = TextUtils.isEmpty(editInputBlessing.getText().toString()) ?
                CoreManager.readConfigBean().getDefaultGreetings() : editInputBlessing.getText().toString();
        // The amount text is sent exactly as the watcher left it. A progress dialog opens on
        // subscribe and is dismissed in both the result and the error handler.
        PayManager.getInstance().sendRedPacket("1",
                editRedpackeSum.getText().toString(),
                "1",
                content,
                toUserId,
                0)
                .doOnSubscribe(disposable -> {
                    DialogUtil.showDefaulteMessageProgressDialog(SendRedPacketActivity.this);
                })
                .subscribe(result -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // The bean is stored before the message is built and payment starts, because
                    // both read it. The message is saved before paying so a failed payment can
                    // delete it by id.
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        mSendRedPacketBean = result.getData();
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(toUserId, getChatMsg());
                        AliPayManager.pay(mSendRedPacketBean.getOrderInfo(), SendRedPacketActivity.this, alipayResult);
                    } else {
                        // A server-side refusal only shows its message; nothing has been saved
                        // locally at this point.
                        ToastUtil.showToast(SendRedPacketActivity.this, result.getResultMsg());
                    }
                }, throwable -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    // Network or other errors show the throwable's message; no local message
                    // exists yet.
                    ToastUtil.showToast(SendRedPacketActivity.this, throwable.getMessage());
                });
    }
}
