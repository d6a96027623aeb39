/*
 * Lets the user compose a red packet for a group chat, checks it as they type, creates it on the
 * server and pays for it through Alipay. Two TextWatchers, one on the amount field and one on the
 * count field, re-check both fields whenever either changes. They show a single tip line, turn the
 * offending labels red, and enable the send button only when the limits for the current mode are
 * met. isPinRedPacket switches between a total amount split by luck and a fixed per-packet amount,
 * and onClick converts the amount field when it flips. Sending goes through RedPacketDialog, then
 * sendRedPacket, PayManager and AliPayManager, and the payment outcome comes back through
 * alipayResult.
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
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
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
 * Screen state lives in the fields below. Both watchers, onClick and sendRedPacket read the two
 * EditTexts directly rather than keeping parsed copies, so the text in edit_redpacket_sum and
 * edit_redpacket_number is the single source of truth for amount and count.
 */
public class MucSendRedPacketActivity extends BaseActivity implements View.OnClickListener {
    private ImageView img_left;
    private TextView tvRedpacketTips, tvRedpacketSum, tvRedpacketUnit;
    private ImageView img_pin;
    private EditText edit_redpacket_sum;
    private TextView tv_redpacket_present, tv_redpacket_type;
    private TextView tv_redpacket_number, tv_redpacket_number_unit;
    private EditText edit_redpacket_number;
    private TextView tv_group_numble;
    private EditText edit_input_blessing;
    private TextView tvRedpacketBottomTips;
    private Button btnSendRedpacket;
    /**
     * Room id from the launching Intent. It is used to count members for the header and is passed
     * to the server as the room the packet belongs to.
     */
    private String roomId;
    /**
     * Chat id from the launching Intent. It is used to look up mGroup and as the conversation the
     * local red packet message is saved under.
     */
    private String toUserId;
    private String mLoginUserId;
    private String mLoginNickName;
    private Group mGroup;
    private boolean isPinRedPacket = true;//true:拼手气红包  false:普通红包
    /**
     * Receives the Alipay outcome. AliPayManager.pay is handed this LiveData, and the observer
     * registered in initView reacts to it; because it is observed with this activity as owner,
     * results are delivered only while the activity is started.
     */
    private MutableLiveData<PayResultBean> alipayResult = new MutableLiveData<>();
    /**
     * Server response for the packet being sent. It is set in the success callback of
     * sendRedPacket before getChatMsg and the alipayResult observer read its message id, red id
     * and order info, so both of those depend on a successful server call having happened first.
     */
    private SendRedPacketBean mSendRedPacketBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_send_redpacket);
        getSupportActionBar().hide();
        // Both extras are read before initView, because initView counts members of roomId and the
        // group lookup below uses toUserId.
        roomId = getIntent().getStringExtra("roomId");
        toUserId = getIntent().getStringExtra("toUserId");
        // The login user id and nickname are cached here. getChatMsg uses them as the sender id
        // and as the last-resort display name.
        mLoginUserId = CoreManager.getSelf(mContext).getUserId();
        mLoginNickName = CoreManager.getSelf(mContext).getNickName();
        // mGroup is loaded once here, and getChatMsg later reads its room id and the user's
        // nickname in the room from it.
        mGroup = BaseHttpManager.getDBDao(GroupDao.class).getGroup(toUserId);
        initView();
    }

    /**
     * Binds views, fills static text and installs the two input watchers, the blessing length
     * filter and the payment observer. It must run after roomId is set because it queries room
     * members.
     */
    private void initView() {
        img_left = findViewById(R.id.img_left);
        tvRedpacketTips = findViewById(R.id.tv_redpacket_tips);
        tvRedpacketSum = findViewById(R.id.tv_redpacket_sum);
        img_pin = findViewById(R.id.img_pin);
        edit_redpacket_sum = findViewById(R.id.edit_redpacket_sum);
        tvRedpacketUnit = findViewById(R.id.tv_redpacket_unit);
        tv_redpacket_present = findViewById(R.id.tv_redpacket_present);
        tv_redpacket_type = findViewById(R.id.tv_redpacket_type);
        tv_redpacket_number = findViewById(R.id.tv_redpacket_number);
        edit_redpacket_number = findViewById(R.id.edit_redpacket_number);
        tv_redpacket_number_unit = findViewById(R.id.tv_redpacket_number_unit);
        tv_group_numble = findViewById(R.id.tv_group_numble);
        edit_input_blessing = findViewById(R.id.edit_input_blessing);
        tvRedpacketBottomTips = findViewById(R.id.tv_redpacket_bottom_tips);
        // The bottom tip text comes from RedpacketUtil.randomShowContext, so it can differ each
        // time the screen opens.
        tvRedpacketBottomTips.setText(RedpacketUtil.randomShowContext(mContext));

        // Header count is the size of the locally stored member list for roomId, shown as "本群共N人"
        // (N people in this group).
        int count = RoomMemberDao.getInstance().getRoomMember(roomId).size();
        tv_group_numble.setText("本群共" + count + "人");
        // The configured default greeting is only a hint here. sendRedPacket and getChatMsg
        // substitute the same default when the field is left empty.
        edit_input_blessing.setHint(CoreManager.readConfigBean().getDefaultGreetings());

        btnSendRedpacket = findViewById(R.id.btn_send_redpacket);

        img_left.setOnClickListener(this);
        tv_redpacket_type.setOnClickListener(this);
        btnSendRedpacket.setOnClickListener(this);

        // Amount watcher. It first normalizes the typed text, then validates it against the count
        // field under the rules of the current mode, and finally sets the tip, label colors,
        // button text and button enabled state.
        edit_redpacket_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Work happens in onTextChanged. Every setText call made here fires this watcher again
            // on the new text, so each normalization step re-enters and the re-entered call does
            // the full validation on the corrected value.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limits the amount to two decimal places. For example, "12.345" has its dot at
                // index 2 and length 6, so 6 - 1 - 2 = 3 > 2 and the text is cut to subSequence(0,
                // 5), giving "12.34", with the cursor moved to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        edit_redpacket_sum.setText(s);
                        edit_redpacket_sum.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." and the cursor is placed after the dot at index 2, so
                // the user can go on typing decimals.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    edit_redpacket_sum.setText(s);
                    edit_redpacket_sum.setSelection(2);
                }

                // Rejects a leading zero followed by another digit: "05" is cut back to "0". "0.5"
                // is kept, because the character at index 1 is ".".
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    edit_redpacket_sum.setText(s.subSequence(0, 1));
                    edit_redpacket_sum.setSelection(1);
                } else {
                    // Empty amount. Only the count field can still be checked here, for the 1 to
                    // 100 range. The button is reset to show 0.00 and disabled, and the method
                    // returns early so the Double.parseDouble below never sees an empty string.
                    if (TextUtils.isEmpty(s.toString())) {
                        // Count bounds: 0 and anything above 100 turn the count labels red with
                        // the matching tip. A count from 1 to 100 hides the tip and restores
                        // normal colors.
                        if (!TextUtils.isEmpty(edit_redpacket_number.getText())) {
                            int redPacketNumber = Integer.parseInt(edit_redpacket_number.getText().toString());
                            if (redPacketNumber == 0) {
                                tvRedpacketTips.setVisibility(View.VISIBLE);
                                tvRedpacketTips.setText("红包个数不可低于1个");
                                tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                            } else if (redPacketNumber > 100) {
                                tvRedpacketTips.setVisibility(View.VISIBLE);
                                tvRedpacketTips.setText("红包个数不可大于100个");
                                tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                            } else {
                                tvRedpacketTips.setVisibility(View.GONE);
                                tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                                tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                                edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                            }
                        }

                        // With no amount there is nothing to send, so the button always shows 0.00
                        // and stays disabled, whatever the count is.
                        btnSendRedpacket.setText("0.00元" + " " + "塞钱进红包");
                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        return;
                    }

                    // The amount is parsed once here and shown with DecimalFormat "0.00". For
                    // example, 3.5 is displayed as "3.50" on the button.
                    Double redPacketSum = Double.parseDouble(s.toString());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // Lucky mode: the field holds the total, so the button shows the amount itself
                    // and the checks are the 20000 ceiling on the total, then the count range,
                    // then the average per packet.
                    if (isPinRedPacket) {
                        String sum = decimalFormat.format(redPacketSum);
                        btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");
                        // The total ceiling is checked before the count is looked at, so with a
                        // total above 20000 the button stays disabled regardless of the count.
                        if (redPacketSum > 20000) {
                            tvRedpacketTips.setVisibility(View.VISIBLE);
                            tvRedpacketTips.setText("单次支付总额不可超过20000元");
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        } else {
                            // The count must be present to enable sending. Each failing check
                            // below paints its own labels red, disables the button and returns, so
                            // only the first failing rule is shown.
                            if (!TextUtils.isEmpty(edit_redpacket_number.getText())) {
                                int redPacketNumber = Integer.parseInt(edit_redpacket_number.getText().toString());
                                if (redPacketNumber == 0) {
                                    tvRedpacketTips.setVisibility(View.VISIBLE);
                                    tvRedpacketTips.setText("红包个数不可低于1个");
                                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                                    btnSendRedpacket.setEnabled(false);
                                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                    return;
                                } else if (redPacketNumber > 100) {
                                    tvRedpacketTips.setVisibility(View.VISIBLE);
                                    tvRedpacketTips.setText("红包个数不可大于100个");
                                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                                    btnSendRedpacket.setEnabled(false);
                                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                    return;
                                } else {
                                    // The average packet is total divided by count. For example,
                                    // 0.5 over 100 packets gives 0.005, below 0.01, so it is
                                    // rejected; 20000 over 100 gives exactly 200, which passes
                                    // because only values above 200 are rejected.
                                    Double money = redPacketSum / redPacketNumber;
                                    if (money < 0.01) {
                                        tvRedpacketTips.setVisibility(View.VISIBLE);
                                        tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                                        btnSendRedpacket.setEnabled(false);
                                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                        return;
                                    } else if (money > 200) {
                                        tvRedpacketTips.setVisibility(View.VISIBLE);
                                        tvRedpacketTips.setText("单个红包金额不可超过200元");
                                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                                        btnSendRedpacket.setEnabled(false);
                                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                        return;
                                    }
                                }

                                // Reached only when the count is 1 to 100 and the average is
                                // between 0.01 and 200. The amount labels are cleared of red and
                                // the button is enabled with its active background.
                                tvRedpacketTips.setVisibility(View.GONE);
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));

                                btnSendRedpacket.setEnabled(true);
                                btnSendRedpacket.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                                btnSendRedpacket.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                                return;
                            }

                            // Count field empty: the amount itself is acceptable, so its labels
                            // are shown normally, but the button stays disabled until a count is
                            // entered.
                            tvRedpacketTips.setVisibility(View.GONE);
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));

                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        }
                    } else {
                        // Normal mode: the field holds one packet's amount, so a value above 200
                        // is rejected at once, before the count is read.
                        if (redPacketSum > 200) {
                            tvRedpacketTips.setVisibility(View.VISIBLE);
                            tvRedpacketTips.setText("单个红包金额不可超过200元");
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        } else {
                            // With a count present, the button shows amount times count. For
                            // example, 5 per packet and 10 packets shows "50.00元". Count errors
                            // still update that total but disable sending.
                            if (!TextUtils.isEmpty(edit_redpacket_number.getText())) {
                                int redPacketNumber = Integer.parseInt(edit_redpacket_number.getText().toString());
                                if (redPacketNumber == 0) {
                                    tvRedpacketTips.setVisibility(View.VISIBLE);
                                    tvRedpacketTips.setText("红包个数不可低于1个");
                                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                                    // For a count of 0, the button shows the per-packet amount
                                    // rather than a product, so it never reads 0.00 just because
                                    // the count is zero.
                                    String sum = decimalFormat.format(redPacketSum);
                                    btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");
                                    btnSendRedpacket.setEnabled(false);
                                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                    return;
                                } else if (redPacketNumber > 100) {
                                    tvRedpacketTips.setVisibility(View.VISIBLE);
                                    tvRedpacketTips.setText("红包个数不可大于100个");
                                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                                    // Over 100 packets, the product is still shown. For example, 2
                                    // per packet and 150 packets displays 300.00 while the tip
                                    // explains the count limit.
                                    String sum = decimalFormat.format(redPacketSum * redPacketNumber);
                                    btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");
                                    btnSendRedpacket.setEnabled(false);
                                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                    return;
                                } else {
                                    String sum = decimalFormat.format(redPacketSum * redPacketNumber);
                                    btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");

                                    // A per-packet amount such as "0" or "0.00" falls below 0.01
                                    // and blocks sending. The button text set just above still
                                    // shows the computed total.
                                    if (redPacketSum < 0.01) {
                                        tvRedpacketTips.setVisibility(View.VISIBLE);
                                        tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                                        btnSendRedpacket.setEnabled(false);
                                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                        return;
                                    } else if (redPacketSum > 200) {
                                        tvRedpacketTips.setVisibility(View.VISIBLE);
                                        tvRedpacketTips.setText("单个红包金额不可超过200元");
                                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                                        btnSendRedpacket.setEnabled(false);
                                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                                        return;
                                    }
                                }

                                // The count is 1 to 100 and the single amount is between 0.01 and
                                // 200: the amount labels return to normal and sending is enabled.
                                tvRedpacketTips.setVisibility(View.GONE);
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));

                                btnSendRedpacket.setEnabled(true);
                                btnSendRedpacket.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                                btnSendRedpacket.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                                return;
                            }

                            // The amount is within 200 but no count has been entered, so the
                            // button is left disabled with normal colors.
                            tvRedpacketTips.setVisibility(View.GONE);
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));

                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        }

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //number
        edit_redpacket_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any count starting with "0" is invalid. "012" is cut back to "0", which
                // re-enters this watcher, and the tip, red labels and disabled button are then
                // applied whatever the remaining text is.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length() > 1) {
                        edit_redpacket_number.setText(s.subSequence(0, 1));
                        edit_redpacket_number.setSelection(1);
                    }

                    tvRedpacketTips.setVisibility(View.VISIBLE);
                    tvRedpacketTips.setText("红包个数不可低于1个");
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                    btnSendRedpacket.setEnabled(false);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                    return;
                }

                // Empty count: the button shows the amount formatted to two decimals but is always
                // disabled. Only the amount's own limits are re-checked so the tip stays accurate,
                // and the count labels are reset at the end.
                if (TextUtils.isEmpty(s.toString())) {
                    // With an amount present, an amount below 0.01 is reported first. After that,
                    // the ceiling depends on the mode: 20000 for a lucky total, 200 for a single
                    // normal packet.
                    if (!TextUtils.isEmpty(edit_redpacket_sum.getText().toString())) {
                        Double money = Double.valueOf((edit_redpacket_sum.getText().toString()));
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String sum = decimalFormat.format(money);
                        btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");
                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);

                        // This return skips the count label reset further down, but those labels
                        // could only be red from an earlier count value that the user has now
                        // cleared.
                        if (money < 0.01) {
                            tvRedpacketTips.setVisibility(View.VISIBLE);
                            tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            return;
                        }

                        // Unlike the amount watcher, no per-packet average can be computed without
                        // a count, so lucky mode checks only the total against 20000.
                        if (isPinRedPacket) {
                            if (money > 20000) {
                                tvRedpacketTips.setVisibility(View.VISIBLE);
                                tvRedpacketTips.setText("单次支付总额不可超过20000元");
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                return;
                            } else {
                                tvRedpacketTips.setVisibility(View.GONE);
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                            }

                        } else {
                            if (money > 200) {
                                tvRedpacketTips.setVisibility(View.VISIBLE);
                                tvRedpacketTips.setText("单个红包金额不可超过200元");
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));
                                return;
                            } else {
                                tvRedpacketTips.setVisibility(View.GONE);
                                tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                                tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                                edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                            }
                        }
                    } else {
                        // Both fields are empty: every label returns to normal and the button
                        // returns to its initial 0.00, disabled state.
                        tvRedpacketTips.setVisibility(View.GONE);
                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                        tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                        tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                        edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));

                        btnSendRedpacket.setText("0.00元" + " " + "塞钱进红包");
                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                    }
                    // Clearing the count always removes its red state, even when the amount branch
                    // above found a problem with the amount.
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    return;
                }

                // The count is known here to be non-empty and not to start with zero. Above 100 it
                // is rejected before the amount is looked at; otherwise the count labels turn back
                // to normal.
                int redPacketNumber = Integer.parseInt(s.toString());
                if (redPacketNumber > 100) {
                    tvRedpacketTips.setVisibility(View.VISIBLE);
                    tvRedpacketTips.setText("红包个数不可大于100个");

                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.color_ff2626));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.color_ff2626));

                    btnSendRedpacket.setEnabled(false);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                    return;
                } else {
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                }

                // There is a valid count but no amount: no amount rule can fail, so all labels are
                // normal and the button is reset to its disabled 0.00 state.
                if (TextUtils.isEmpty(edit_redpacket_sum.getText().toString())) {
                    tvRedpacketTips.setVisibility(View.GONE);
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));

                    btnSendRedpacket.setText("0.00元" + " " + "塞钱进红包");
                    btnSendRedpacket.setEnabled(false);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                    return;
                }

                // The amount is re-read from its own field. This keeps the checks here identical
                // to those in the amount watcher, so validation gives the same result whichever
                // field was edited last.
                Double redPacketSum = Double.valueOf(edit_redpacket_sum.getText().toString());
                if (isPinRedPacket) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String sum = decimalFormat.format(redPacketSum);
                    btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");

                    if (redPacketSum > 20000) {
                        tvRedpacketTips.setVisibility(View.VISIBLE);
                        tvRedpacketTips.setText("单次支付总额不可超过20000元");
                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        return;
                    } else {
                        // Lucky mode divides the total by this count. For example, 300 over 1
                        // packet gives 300 > 200, which is rejected; 300 over 2 gives 150, which
                        // passes.
                        Double money = redPacketSum / redPacketNumber;
                        if (money < 0.01) {
                            tvRedpacketTips.setVisibility(View.VISIBLE);
                            tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                            return;
                        }
                        if (money > 200) {
                            tvRedpacketTips.setVisibility(View.VISIBLE);
                            tvRedpacketTips.setText("单个红包金额不可超过200元");
                            tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                            tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                            edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                            btnSendRedpacket.setEnabled(false);
                            btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                            btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                            return;
                        }
                    }
                    tvRedpacketTips.setVisibility(View.GONE);
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));

                    btnSendRedpacket.setEnabled(true);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                } else {
                    // Normal mode: the button shows per-packet amount times count, for example 0.5
                    // × 20 = 10.00, and then only the per-packet amount is checked against 0.01
                    // and 200.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String sum = decimalFormat.format(redPacketSum * redPacketNumber);
                    btnSendRedpacket.setText(sum + "元" + " " + "塞钱进红包");

                    // After the count watcher's earlier checks, the count is known to be 1 to 100
                    // here, so the only remaining rules concern the single amount.
                    if (redPacketSum < 0.01) {
                        tvRedpacketTips.setVisibility(View.VISIBLE);
                        tvRedpacketTips.setText("单个红包金额不可低于0.01元");
                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        return;
                    }
                    if (redPacketSum > 200) {
                        tvRedpacketTips.setVisibility(View.VISIBLE);
                        tvRedpacketTips.setText("单个红包金额不可超过200元");
                        tvRedpacketSum.setTextColor(getResources().getColor(R.color.color_ff2626));
                        tvRedpacketUnit.setTextColor(getResources().getColor(R.color.color_ff2626));
                        edit_redpacket_sum.setTextColor(getResources().getColor(R.color.color_ff2626));

                        btnSendRedpacket.setEnabled(false);
                        btnSendRedpacket.setTextColor(getResources().getColor(R.color.white));
                        btnSendRedpacket.setBackgroundResource(R.drawable.bg_gray_radius25);
                        return;
                    }
                    tvRedpacketTips.setVisibility(View.GONE);
                    tvRedpacketSum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tvRedpacketUnit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_sum.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));
                    tv_redpacket_number_unit.setTextColor(getResources().getColor(R.color.text_color_main));
                    edit_redpacket_number.setTextColor(getResources().getColor(R.color.text_color_main));

                    btnSendRedpacket.setEnabled(true);
                    btnSendRedpacket.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                    btnSendRedpacket.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Limits the blessing input with MaxTextTwoLengthFilter(24).
        edit_input_blessing.setFilters(new InputFilter[]{new MaxTextTwoLengthFilter(24)});

        // Handles the Alipay outcome that AliPayManager.pay posts for the packet created in
        // sendRedPacket. It reads mSendRedPacketBean, which the success callback sets before pay
        // is started.
        alipayResult.observe(this, new Observer<PayResultBean>() {
            @Override
            public void onChanged(@Nullable PayResultBean payResultBean) {
                // On success, the message id is placed in an Intent returned with result code 10
                // to whichever activity started this one, and the screen closes.
                if (payResultBean.isResultFlag()) {
                    Intent intent = new Intent(MucSendRedPacketActivity.this, ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("messageId", mSendRedPacketBean.getMessageId());
                    intent.putExtras(bundle);
                    setResult(10, intent);
                    finish();
                } else {
                    // On failure, the locally saved red packet message is deleted in both branches
                    // so the chat does not keep an unpaid packet. Status "6001" only selects the
                    // pay_cancel_failed text instead of the generic pay_failed text.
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

    /**
     * One click handler covers the back arrow, the mode switch link and the send button, telling
     * them apart by view identity.
     */
    @Override
    public void onClick(View v) {
        if (v == img_left) {
            finish();
        } else if (v == tv_redpacket_type) {
            // Lucky → normal. The flag is changed before the amount field is rewritten, so the
            // watcher fired by setText validates the new value under normal-mode rules.
            if (isPinRedPacket) {
                isPinRedPacket = false;
                img_pin.setVisibility(View.GONE);
                tvRedpacketSum.setText("单个金额");
                tv_redpacket_present.setText("当前为普通红包，改为");
                tv_redpacket_type.setText("拼手气红包");
                // Conversion needs both fields and a positive count. Dividing by a count of zero
                // is avoided because that case goes to the else branch.
                if (!TextUtils.isEmpty(edit_redpacket_sum.getText().toString())
                        && !TextUtils.isEmpty(edit_redpacket_number.getText().toString())
                        && Double.valueOf(edit_redpacket_number.getText().toString()) > 0) {
                    // A half-typed "0." is normalized to "0" before it is parsed.
                    if (edit_redpacket_sum.getText().toString().equals("0.")) {
                        edit_redpacket_sum.setText("0");
                    }
                    Double countSum = Double.valueOf(edit_redpacket_sum.getText().toString());
                    int count = Integer.parseInt(edit_redpacket_number.getText().toString());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // The total becomes a per-packet amount. For example, a total of 10 with 4
                    // packets gives 2.50 in the amount field.
                    String sum = decimalFormat.format(countSum / count);
                    edit_redpacket_sum.setText(sum);
                } else {
                    // Nothing to convert, but rewriting the same text still fires the amount
                    // watcher, so the existing input is re-validated under the new mode's limits.
                    edit_redpacket_sum.setText(edit_redpacket_sum.getText().toString());
                }
            } else {
                // Normal → lucky. The flag is set first for the same reason as above: the setText
                // calls below re-run validation with the lucky-mode rules.
                isPinRedPacket = true;
                img_pin.setVisibility(View.VISIBLE);
                tvRedpacketSum.setText("总金额");
                tv_redpacket_present.setText("当前为拼手气红包，改为");
                tv_redpacket_type.setText("普通红包");
                if (!TextUtils.isEmpty(edit_redpacket_sum.getText().toString())
                        && !TextUtils.isEmpty(edit_redpacket_number.getText().toString())
                        && Double.valueOf(edit_redpacket_number.getText().toString()) > 0) {
                    if (edit_redpacket_sum.getText().toString().equals("0.")) {
                        edit_redpacket_sum.setText("0");
                    }
                    Double countSum = Double.valueOf(edit_redpacket_sum.getText().toString());
                    int count = Integer.parseInt(edit_redpacket_number.getText().toString());
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // The per-packet amount becomes a total. For example, 2.50 with 4 packets
                    // gives 10.00, so switching back and forth returns to the original total
                    // whenever the division came out exact to the cent.
                    String sum = decimalFormat.format(countSum * count);
                    edit_redpacket_sum.setText(sum);
                } else {
                    // Same re-validation trick as in the other branch: the unchanged text is
                    // written back only to trigger the amount watcher.
                    edit_redpacket_sum.setText(edit_redpacket_sum.getText().toString());
                }
            }
        } else if (v == btnSendRedpacket) {
            // Sending is not immediate: RedPacketDialog is shown, and only its senRedPacketClick
            // callback runs sendRedPacket.
            new RedPacketDialog(this, new RedPacketDialog.OnSendRedPacketListener() {
                @Override
                public void senRedPacketClick() {
                    sendRedPacket();
                }
            }).show();
        }
    }

    /**
     * Creates the packet on the server, then records it locally and starts payment. The progress
     * dialog opens on subscribe and is dismissed first in both the success and the error
     * callbacks.
     */
    @SuppressLint("CheckResult")
    private void sendRedPacket() {
        // An empty blessing falls back to the configured default greeting, the same text shown as
        // the field's hint.
        String greeting = TextUtils.isEmpty(edit_input_blessing.getText().toString()) ? CoreManager.readConfigBean().getDefaultGreetings() : edit_input_blessing.getText().toString();
        String money = edit_redpacket_sum.getText().toString();
        Double sumMoney = Double.valueOf(money);//总金额
        int num = Integer.parseInt(edit_redpacket_number.getText().toString());//红包个数
        // In normal mode the field holds one packet's amount, so the total sent to the server is
        // amount × count. For example, "2.5" with 4 packets sends String.valueOf(10.0), which is
        // "10.0".
        if (!isPinRedPacket) {
            sumMoney = sumMoney * num;
        }

        // "2": lucky red packet, "1": normal red packet
        String redPackType = isPinRedPacket ? "2" : "1";
        MucSendRedPacketActivity activity = this;
        // Amount and count are sent as strings together with the type code, greeting and roomId.
        // The button is only enabled after validation, so these parses expect the fields to hold
        // values the watchers accepted.
        PayManager.getInstance().sendRedPacket(redPackType, String.valueOf(sumMoney), String.valueOf(num), greeting, roomId, 1)
                .doOnSubscribe(disposable -> DialogUtil.showDefaulteMessageProgressDialog(activity))
                .subscribe(result -> {
                    // The progress dialog is dismissed before the result code is examined, so it
                    // closes on both the success and the rejection paths.
                    DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());

                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The response is stored before getChatMsg runs, because the message takes
                        // its packet id and object id from it, and the payment observer later
                        // deletes or returns that same message id.
                        activity.mSendRedPacketBean = result.getData();
                        ChatMessage mass = getChatMsg();
                        // The message is saved under toUserId before payment starts. If payment
                        // fails, the alipayResult observer deletes it again by its message id.
                        ChatMessageDao.getInstance().saveNewSingleChatMessage(activity.toUserId, mass);
                        // After the broadcast, the order info from the response is handed to
                        // AliPayManager.pay together with alipayResult, and the outcome arrives
                        // asynchronously in the observer set up in initView.
                        AppBroadcast.broadcastMsgRedpacketUpdate(ModuleBase.getContext(), mass.getPacketId());

                        //alipay
                        AliPayManager.pay(activity.mSendRedPacketBean.getOrderInfo(), activity, alipayResult);
                    } else {
                        // A non-success result code shows the server's message and leaves all
                        // fields as they are, so the user can try again.
                        ToastUtil.showToast(activity, result.getResultMsg());
                    }
                }, throwable -> {
                    // A transport or parsing error also ends the progress dialog and shows the
                    // exception message. No local message has been saved on this path.
                    DialogUtil.dismissProgressDialog(activity.getSupportFragmentManager());
                    ToastUtil.showToast(activity, throwable.getMessage());
                });
    }

    /**
     * Builds the local outgoing chat message for the red packet. It must be called after
     * mSendRedPacketBean is set, since the packet id and object id come from it.
     */
    private ChatMessage getChatMsg() {
        String greeting = TextUtils.isEmpty(edit_input_blessing.getText().toString()) ? CoreManager.readConfigBean().getDefaultGreetings() : edit_input_blessing.getText().toString();
        ChatMessage mass = new ChatMessage();
        mass.setType(28);
        mass.setFromUserId(mLoginUserId);
        // The sender name is chosen in order: the user's card name in this room, then the group's
        // room nickname for the user, then the login nickname.
        RoomMember mRoomMember = RoomMemberDao.getInstance().getSingleRoomMember(mGroup.getRoomId(), mLoginUserId);
        if (mRoomMember != null && !TextUtils.isEmpty(mRoomMember.getCardName())) {
            mass.setFromUserName(mRoomMember.getCardName());
        } else {
            if (!TextUtils.isEmpty(mGroup.getRoomMyNickName())) {
                mass.setFromUserName(mGroup.getRoomMyNickName());
            } else {
                mass.setFromUserName(mLoginNickName);
            }
        }

        // The greeting is recomputed with the same fallback as in sendRedPacket, so the stored
        // message text matches what was sent to the server.
        mass.setContent(greeting);
        mass.setFileSize(0);
        mass.setMessageState(0);
        mass.setMySend(true);
        // The packet id is the server's message id. That is the key used by the payment observer
        // to delete or return this message, and it is also the id sent in the update broadcast.
        mass.setPacketId(mSendRedPacketBean.getMessageId());
        mass.setObjectId(mSendRedPacketBean.getRedId());
        // The send time is the current time from TimeUtil; the message is flagged as sent by this
        // user with state 0.
        mass.setTimeSend(TimeUtil.sk_time_current_time());
        return mass;
    }
}
