/*
 * Runs the screen for sending a red packet to a group room: the user enters an amount, a packet
 * count and an optional greeting, and the screen checks those values live, asks the server to
 * create the packet, stores a local chat message and starts payment. Two text watchers on the
 * amount and count fields each re-check both fields against the current value of normalMode, which
 * decides whether the amount field holds a total or a per-packet amount. A confirm dialog calls
 * sendRedPacket, and its server reply fills redPacket. The reply also saves a chat message and
 * hands payResult to PayUtil.pay. The observer registered in initViews then either finishes with
 * the message id or deletes that saved message.
 */
package com.sk.weichat.ui.me.redpacket;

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

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.RoomMember;
import com.sk.weichat.bean.SendRedPacketBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.pay.PayResult;
import com.sk.weichat.pay.PayUtil;
import com.sk.weichat.ui.base.BaseLoginActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.MaxLengthFilter;
import com.sk.weichat.view.RedPacketDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 群红包
 */
public class MucSendRedPacketActivity1 extends BaseLoginActivity implements View.OnClickListener {
    private ImageView leftImage;
    /**
     * Single shared error line for every validation rule; each watcher pass hides it or overwrites
     * its text, so only the message from the latest check is visible.
     */
    private TextView tipsText;
    /**
     * Label above the amount field; onClick switches its text between the total-amount and
     * per-packet-amount wording whenever normalMode flips.
     */
    private TextView sumText;
    /**
     * Shown only while normalMode is true; onClick hides it when the mode switches to per-packet
     * amounts.
     */
    private ImageView pinImage;
    private EditText sumEdit;
    private TextView unitText;
    private TextView presentText;
    /**
     * Tapping this text toggles normalMode, and onClick converts the entered amount to the other
     * mode's meaning.
     */
    private TextView typeText;
    private TextView numberText;
    private EditText numberEdit;
    private TextView numberUnitText;
    /**
     * Shows the member count of the room, read once from the local member table in initViews.
     */
    private TextView groupNumberText;
    private EditText blessingEdit;
    private Button sendButton;

    /**
     * When true, sumEdit holds the total for all packets, checked against 20000 overall and 200
     * per packet. When false, it holds one packet's amount, and sendRedPacket multiplies it by the
     * count before sending.
     */
    private boolean normalMode = true;

    /**
     * Room id from the launching intent; used for the local member count and sent to the server as
     * the roomId parameter.
     */
    private String roomId;
    /**
     * Chat partner id from the intent; it keys both the friend lookup and the local chat message
     * store, for saving and for deleting after a failed payment.
     */
    private String toUserId;
    private String senderId;
    private String senderNickName;
    /**
     * Local friend record for toUserId, owned by the current user. onResponse reads its room id
     * and room nickname to pick the sender name for the saved message.
     */
    private Friend toFriend;
    /**
     * Null until the server accepts a send request; onResponse sets it before payment starts, and
     * the payResult observer reads its message id afterwards.
     */
    private SendRedPacketBean redPacket;

    /**
     * Handed to PayUtil.pay as the channel for the payment outcome; the observer in initViews
     * reacts to each value posted to it.
     */
    private MutableLiveData<PayResult> payResult = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muc_send_redpacket);
        getSupportActionBar().hide();

        // The extras must be read before initViews, because initViews uses roomId straight away to
        // count the room's members.
        roomId = getIntent().getStringExtra("roomId");
        toUserId = getIntent().getStringExtra("toUserId");
        senderId = coreManager.getSelf().getUserId();
        senderNickName = coreManager.getSelf().getNickName();
        // Looks up the friend record by the pair (current user, toUserId); the result is kept for
        // the sender-name choice when the message is saved.
        toFriend = FriendDao.getInstance().getFriend(senderId, toUserId);
        initViews();
    }

    private void initViews() {
        leftImage = this.findViewById(R.id.img_left);
        tipsText = this.findViewById(R.id.tv_redpacket_tips);
        sumText = this.findViewById(R.id.tv_redpacket_sum);
        pinImage = this.findViewById(R.id.img_pin);
        sumEdit = this.findViewById(R.id.edit_redpacket_sum);
        unitText = this.findViewById(R.id.tv_redpacket_unit);
        presentText = this.findViewById(R.id.tv_redpacket_present);
        typeText = this.findViewById(R.id.tv_redpacket_type);
        numberText = this.findViewById(R.id.tv_redpacket_number);
        numberEdit = this.findViewById(R.id.edit_redpacket_number);
        numberUnitText = this.findViewById(R.id.tv_redpacket_number_unit);
        groupNumberText = this.findViewById(R.id.tv_group_numble);
        blessingEdit = this.findViewById(R.id.edit_input_blessing);
        // Counts the members stored locally for this room; it is read once, so the displayed count
        // does not change while the screen is open.
        int groupNumber = RoomMemberDao.getInstance().getRoomMembers(roomId).size();
        groupNumberText.setText("本群共" + groupNumber + "人");
        // The hint shows the configured default greeting, and sendRedPacket sends that same value
        // when the greeting field is left empty.
        blessingEdit.setHint(coreManager.getClientConfig()
                .getDefaultGreetings());
        sendButton = this.findViewById(R.id.btn_send_redpacket);

        leftImage.setOnClickListener(this);
        typeText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Re-validates the whole form whenever the amount changes. It first normalises the text,
        // then checks the amount and the current count under the rules of the active mode, and
        // finally sets the button label, its enabled state and the red error colours.
        sumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimal places: for "12.345" the index of the dot is 2, so 6 -
                // 1 - 2 = 3 exceeds 2 and the text is cut to the first 5 characters, "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText fires this watcher again with the shortened text. When that
                        // nested pass ends, this call carries on validating with the shortened s,
                        // because there is no return here.
                        sumEdit.setText(s);
                        sumEdit.setSelection(s.length());
                    }
                }
                // A bare "." becomes "0." with the cursor after it, so Double.parseDouble further
                // down gets a number with a leading digit.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    sumEdit.setText(s);
                    sumEdit.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "0.5" passes, but "05" is cut back
                // to "0" and this pass stops. The nested pass from setText then validates "0".
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        sumEdit.setText(s.subSequence(0, 1));
                        sumEdit.setSelection(1);
                        return;
                    }
                }

                // An empty amount cannot be sent. Only the count's colouring is refreshed, and the
                // button is reset to a zero total and disabled.
                if (TextUtils.isEmpty(s.toString())) {
                    // Count rules here match those in the number watcher: 0 is flagged as below 1
                    // and anything over 100 is flagged as too many, while 1 to 100 clears the
                    // flag.
                    if (!TextUtils.isEmpty(numberEdit.getText())) {
                        int number = Integer.parseInt(numberEdit.getText()
                                .toString());
                        if (number == 0) {
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText("红包个数不可低于1个");
                            numberText.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                            numberUnitText.setTextColor(getResources()
                                    .getColor(R.color.color_ff2626));
                            numberEdit.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                        } else if (number > 100) {
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText("红包个数不可大于100个");
                            numberText.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                            numberUnitText.setTextColor(getResources()
                                    .getColor(R.color.color_ff2626));
                            numberEdit.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                        } else {
                            tipsText.setVisibility(View.GONE);
                            numberText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            numberUnitText.setTextColor(getResources()
                                    .getColor(R.color.text_color_main));
                            numberEdit.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                        }
                    }
                    // The early return skips the amount parsing below, which would throw on empty
                    // text.
                    sendButton.setText("0.00元 塞钱进红包");
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.white));
                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    return;
                }

                // s may already be the version cut to two decimals above. DecimalFormat "0.00"
                // then renders it for the button label, so 5 shows as "5.00".
                double money = Double.parseDouble(s.toString());
                DecimalFormat formater = new DecimalFormat("0.00");
                // In total mode the label shows the typed amount as it stands, because it already
                // is the total to be paid.
                if (normalMode) {
                    String str = formater.format(money);
                    sendButton.setText(str + "元 塞钱进红包");
                    // The total cap is checked before the count, so an amount over 20000 is
                    // flagged whatever count has been entered.
                    if (money > 20000) {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("单次支付总额不可超过20000元");
                        sumText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        unitText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        sumEdit.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    } else {
                        // With no count entered the per-packet amount cannot be worked out, so the
                        // else branch below keeps the button disabled without showing an error.
                        if (!TextUtils.isEmpty(numberEdit.getText())) {
                            int number = Integer.parseInt(numberEdit.getText()
                                    .toString());
                            // number == 0 is tested before the divisions below, so money / number
                            // never divides by zero.
                            if (number == 0) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("红包个数不可低于1个");
                                numberText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                numberUnitText.setTextColor(getResources()
                                        .getColor(R.color.color_ff2626));
                                numberEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else if (number > 100) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("红包个数不可大于100个");
                                numberText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                numberUnitText.setTextColor(getResources()
                                        .getColor(R.color.color_ff2626));
                                numberEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else if (money / number < 0.01) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("单个红包金额不可低于0.01元");
                                sumText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                unitText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sumEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else if (money / number > 200) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("单个红包金额不可超过200元");
                                sumText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                unitText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sumEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else {
                                tipsText.setVisibility(View.GONE);
                                sumText.setTextColor(getResources().getColor(
                                        R.color.text_color_main));
                                unitText.setTextColor(getResources().getColor(
                                        R.color.text_color_main));
                                sumEdit.setTextColor(getResources().getColor(
                                        R.color.text_color_main));
                                sendButton.setEnabled(true);
                                sendButton.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                                sendButton.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                            }
                        } else {
                            tipsText.setVisibility(View.GONE);
                            sumText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            unitText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            sumEdit.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                        }
                    }
                } else {
                    // In per-packet mode the typed amount itself is one packet's amount, so the
                    // 200 cap applies to it directly. With at most 100 packets, an enabled button
                    // therefore always means a total of at most 20000.
                    if (money > 200) {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("单个红包金额不可超过200元");
                        sumText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        unitText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        sumEdit.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    } else {
                        // The count rules and error colours below match the total-mode branch, but
                        // the button label now shows a computed total.
                        if (!TextUtils.isEmpty(numberEdit.getText())) {
                            int number = Integer.parseInt(numberEdit.getText()
                                    .toString());
                            if (number == 0) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("红包个数不可低于1个");
                                numberText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                numberUnitText.setTextColor(getResources()
                                        .getColor(R.color.color_ff2626));
                                numberEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));

                                // With a count of 0 the label shows just the per-packet amount,
                                // since multiplying by zero would show 0.00.
                                String str = formater.format(money);
                                sendButton.setText(str + "元 塞钱进红包");

                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else if (number > 100) {
                                tipsText.setVisibility(View.VISIBLE);
                                tipsText.setText("红包个数不可大于100个");
                                numberText.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));
                                numberUnitText.setTextColor(getResources()
                                        .getColor(R.color.color_ff2626));
                                numberEdit.setTextColor(getResources().getColor(
                                        R.color.color_ff2626));

                                // The label still shows amount × count when the count is over 100,
                                // e.g. 1 × 150 gives "150.00", even though the button stays
                                // disabled.
                                String str = formater.format(money * number);
                                sendButton.setText(str + "元 塞钱进红包");

                                sendButton.setEnabled(false);
                                sendButton.setTextColor(getResources().getColor(
                                        R.color.white));
                                sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                            } else {
                                // The total to pay is count × per-packet amount: 1.5 with 3
                                // packets shows "4.50".
                                String str = formater.format(number * money);
                                sendButton.setText(str + "元 塞钱进红包");
                                // The tests work on the per-packet amount the user typed; no
                                // division by the count is needed in this mode.
                                if (money < 0.01) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可低于0.01元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources().getColor(
                                            R.color.white));
                                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else if (money > 200) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可超过200元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources().getColor(
                                            R.color.white));
                                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else {
                                    // Reached when the count is 1 to 100 and the per-packet amount
                                    // is 0.01 to 200, the only combination that enables sending in
                                    // this mode.
                                    tipsText.setVisibility(View.GONE);
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sendButton.setEnabled(true);
                                    sendButton.setTextColor(getResources()
                                            .getColor(R.color.color_FF4B4B));
                                    sendButton.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                                }
                            }
                        } else {
                            // A per-packet amount with no count gives no total, so the button
                            // stays disabled and no error is shown.
                            tipsText.setVisibility(View.GONE);
                            sumText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            unitText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            sumEdit.setTextColor(getResources().getColor(
                                    R.color.text_color_main));

                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Re-validates the form whenever the count changes, reading the amount field and
        // normalMode to apply the same limits as the amount watcher from the count side.
        numberEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any count starting with '0' is flagged as below 1, and extra digits are dropped,
                // so "05" becomes "0". The send button is disabled before the early return.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length() > 1) {
                        numberEdit.setText(s.subSequence(0, 1));
                        numberEdit.setSelection(1);
                    }
                    tipsText.setVisibility(View.VISIBLE);
                    tipsText.setText("红包个数不可低于1个");
                    numberText.setTextColor(getResources().getColor(
                            R.color.color_ff2626));
                    numberUnitText.setTextColor(getResources().getColor(
                            R.color.color_ff2626));
                    numberEdit.setTextColor(getResources().getColor(
                            R.color.color_ff2626));
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.white));
                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    return;
                }

                // Clearing the count can never enable sending. Only the amount's own limits are
                // re-checked, so its error state stays correct.
                if (TextUtils.isEmpty(s.toString())) {
                    if (!TextUtils.isEmpty(sumEdit.getText().toString())) {
                        // Here the label shows the amount as typed, not multiplied, even in
                        // per-packet mode, because there is no count to multiply by.
                        Double sum = Double.valueOf(sumEdit.getText().toString());
                        DecimalFormat formater = new DecimalFormat("0.00");
                        String m = formater.format(sum);
                        sendButton.setText(m + "元 塞钱进红包");
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                        // An amount under 0.01 is flagged in both modes before the mode-specific
                        // caps below.
                        if (sum < 0.01) {
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText("单个红包金额不可低于0.01元");
                            sumText.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                            unitText.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                            sumEdit.setTextColor(getResources().getColor(
                                    R.color.color_ff2626));
                            return;
                        } else {
                            // In total mode only the 20000 overall cap can be checked without a
                            // count; in per-packet mode only the 200 single-packet cap can.
                            if (normalMode) {
                                if (sum > 20000) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单次支付总额不可超过20000元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    return;
                                } else {
                                    tipsText.setVisibility(View.GONE);
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                }
                            } else {
                                if (sum > 200) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可超过200元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    return;
                                } else {
                                    tipsText.setVisibility(View.GONE);
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                }
                            }
                        }
                    } else {
                        tipsText.setVisibility(View.GONE);
                        sumText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        unitText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        sumEdit.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        numberText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        numberUnitText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        numberEdit.setTextColor(getResources().getColor(
                                R.color.text_color_main));

                        sendButton.setText("0.00元 塞钱进红包");
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(
                                R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    }
                    // Runs only when none of the returns above fired, so the count labels return
                    // to the normal colour only if the amount passed its checks.
                    numberText.setTextColor(getResources().getColor(
                            R.color.text_color_main));
                    numberUnitText.setTextColor(getResources().getColor(
                            R.color.text_color_main));
                    numberEdit.setTextColor(getResources().getColor(
                            R.color.text_color_main));
                } else {
                    // A count starting with '0' returned at the top of this method, so number is
                    // at least 1 here and the divisions by number below cannot divide by zero.
                    int number = Integer.parseInt(s.toString());
                    // An over-100 count disables sending but leaves the amount colours and the
                    // button label as they were.
                    if (number > 100) {
                        tipsText.setVisibility(View.VISIBLE);
                        tipsText.setText("红包个数不可大于100个");
                        numberText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        numberUnitText.setTextColor(getResources().getColor(
                                R.color.color_ff2626));
                        numberEdit.setTextColor(getResources().getColor(
                                R.color.color_ff2626));

                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                    } else {

                        numberText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        numberUnitText.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        numberEdit.setTextColor(getResources().getColor(
                                R.color.text_color_main));
                        // If the amount is empty the else branch below resets everything to a zero
                        // total and a disabled button.
                        if (!TextUtils.isEmpty(sumEdit.getText().toString())) {
                            Double sum = Double.valueOf(sumEdit.getText().toString());
                            // Total mode: the per-packet share is sum / number, and the 20000
                            // overall cap is checked first, as in the amount watcher.
                            if (normalMode) {
                                DecimalFormat formater = new DecimalFormat("0.00");
                                String m = formater.format(sum);
                                sendButton.setText(m + "元 塞钱进红包");

                                // e.g. an amount of 25000 is flagged here whatever count is
                                // entered.
                                if (sum > 20000) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单次支付总额不可超过20000元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    sendButton
                                            .setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else if (sum / number < 0.01) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可低于0.01元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    sendButton
                                            .setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else if (sum / number > 200) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可超过200元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources()
                                            .getColor(R.color.white));
                                    sendButton
                                            .setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else {
                                    tipsText.setVisibility(View.GONE);
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberUnitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sendButton.setEnabled(true);
                                    sendButton.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                                    sendButton
                                            .setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                                }
                            } else {
                                // Per-packet mode: the typed amount is one packet's amount and the
                                // label shows the product with the count.
                                DecimalFormat formater = new DecimalFormat("0.00");
                                // e.g. 2.5 with 4 packets shows "10.00".
                                String m = formater.format(sum * number);
                                sendButton.setText(m + "元 塞钱进红包");
                                if (sum < 0.01) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可低于0.01元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources().getColor(
                                            R.color.white));
                                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else if (sum > 200) {
                                    tipsText.setVisibility(View.VISIBLE);
                                    tipsText.setText("单个红包金额不可超过200元");
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.color_ff2626));
                                    sendButton.setEnabled(false);
                                    sendButton.setTextColor(getResources().getColor(
                                            R.color.white));
                                    sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                                } else {
                                    tipsText.setVisibility(View.GONE);
                                    sumText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    unitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sumEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberUnitText.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    numberEdit.setTextColor(getResources().getColor(
                                            R.color.text_color_main));
                                    sendButton.setEnabled(true);
                                    sendButton.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                                    sendButton.setBackgroundResource(R.drawable.bg_dark_yellow_radius25);
                                }
                            }
                        } else {
                            tipsText.setVisibility(View.GONE);
                            sumText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            unitText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            sumEdit.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            numberText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            numberUnitText.setTextColor(getResources().getColor(
                                    R.color.text_color_main));
                            numberEdit.setTextColor(getResources().getColor(
                                    R.color.text_color_main));

                            sendButton.setText("0.00元 塞钱进红包");
                            sendButton.setEnabled(false);
                            sendButton.setTextColor(getResources().getColor(
                                    R.color.white));
                            sendButton.setBackgroundResource(R.drawable.bg_gray_radius25);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Limits the greeting field by applying MaxLengthFilter with a limit of 24.
        blessingEdit.setFilters(new InputFilter[]{new MaxLengthFilter(24)});

        // The observer is bound to this activity's lifecycle, so values posted to payResult by the
        // payment flow are delivered only while the screen is active. Each value is cast to
        // PayResult and handled below.
        payResult.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handlePayResult((PayResult) o);
            }

            // Runs only after onResponse has filled redPacket and started the payment, so
            // redPacket is set when this reads its message id.
            public void handlePayResult(@Nullable PayResult result) {
                // On success the caller gets the packet's message id in the result intent, with
                // result code 10, and this screen closes.
                if (result.isSuccess()) {
                    Intent intent = new Intent(MucSendRedPacketActivity1.this,
                            ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("messageId", redPacket.getMessageId());
                    intent.putExtras(bundle);
                    setResult(10, intent);
                    finish();
                } else {
                    // Both failure branches delete the chat message that onResponse saved before
                    // the payment started. Status "6001" shows the cancel text and any other
                    // status shows the general failure text.
                    if (result.getResultStatus().equals("6001")) {
                        ToastUtil.showToast(mContext,
                                getString(R.string.pay_cancel_failed));
                        // The message is removed by the same sender, chat partner and message id
                        // used when it was saved, so a failed payment leaves no packet entry in
                        // the chat.
                        ChatMessageDao.getInstance()
                                .deleteMessage(senderId, toUserId,
                                        redPacket.getMessageId());
                    } else {
                        ChatMessageDao.getInstance()
                                .deleteMessage(senderId, toUserId,
                                        redPacket.getMessageId());
                        ToastUtil.showToast(mContext, getString(R.string.pay_failed));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles back, the mode toggle and the send button.
        if (v == leftImage) {
            finish();
        } else if (v == typeText) {
            // The flag is flipped before the amount field is rewritten, so the watcher that
            // setText triggers validates the new text under the new mode's rules.
            if (normalMode) {
                normalMode = false;
                pinImage.setVisibility(View.GONE);
                sumText.setText("单个金额");
                presentText.setText("当前为普通红包，改为");
                typeText.setText("拼手气红包");

                // When either field is empty nothing can be converted, so the same text is written
                // back just to re-run the amount watcher under the new mode.
                if (TextUtils.isEmpty(sumEdit.getText().toString())
                        || TextUtils.isEmpty(numberEdit.getText().toString())) {
                    sumEdit.setText(sumEdit.getText().toString());
                } else {
                    // Despite its name, money holds the packet count read as a double; the
                    // conversion runs only for a count above 0.
                    double money = Double.valueOf(numberEdit.getText().toString());
                    if (money > 0) {
                        // A trailing "0." is replaced by "0" before parsing. This setText also
                        // fires the amount watcher.
                        if (sumEdit.getText().toString().equals("0.")) {
                            sumEdit.setText("0");
                        }
                        double sum = Double.valueOf(sumEdit.getText().toString());
                        int number = Integer.parseInt(numberEdit.getText()
                                .toString());
                        DecimalFormat formater = new DecimalFormat("0.00");
                        // Turns the total into a per-packet amount: 10 over 4 packets becomes
                        // "2.50". The "0.00" format rounds, so 10 over 3 becomes "3.33".
                        String m = formater.format(sum / number);
                        sumEdit.setText(m);
                    } else {
                        sumEdit.setText(sumEdit.getText().toString());
                    }
                }
            } else {
                // Switching back to total mode restores the pin icon and the total wording, then
                // multiplies the per-packet amount by the count.
                normalMode = true;
                pinImage.setVisibility(View.VISIBLE);
                sumText.setText("总金额");
                presentText.setText("当前为拼手气红包，改为");
                typeText.setText("普通红包");

                if (TextUtils.isEmpty(sumEdit.getText().toString())
                        || TextUtils.isEmpty(numberEdit.getText().toString())) {
                    sumEdit.setText(sumEdit.getText().toString());
                } else {
                    double money = Double.valueOf(numberEdit.getText().toString());
                    if (money > 0) {
                        if (sumEdit.getText().toString().equals("0.")) {
                            sumEdit.setText("0");
                        }
                        double sum = Double.valueOf(sumEdit.getText().toString());
                        int number = Integer.parseInt(numberEdit.getText()
                                .toString());
                        DecimalFormat formater = new DecimalFormat("0.00");
                        // e.g. 2.50 with 4 packets becomes "10.00". After the rounding on the way
                        // in, a round trip from 10 over 3 packets comes back as 3.33 × 3 = 9.99.
                        String m = formater.format(sum * number);
                        sumEdit.setText(m);
                    } else {
                        sumEdit.setText(sumEdit.getText().toString());
                    }
                }
            }
        } else if (v == sendButton) {
            // Sending goes through a confirmation dialog; only its confirm callback starts the
            // server request.
            new RedPacketDialog(this, new RedPacketDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    sendRedPacket();
                }
            }).show();
        }
    }

    /**
     * Asks the server to create the room packet, records it as a local chat message, and starts
     * payment with the order info from the reply. The payResult observer then finishes or cleans
     * up.
     */
    private void sendRedPacket() {
        // The progress dialog is shown only if one is not already up, and both the success and
        // error callbacks dismiss it.
        if (!DialogHelper.isShowing()) {
            DialogHelper.showProgressDialog(this);
        }
        // 上传服务器
        String content = "";
        // An empty greeting falls back to the configured default, the same text shown as the
        // field's hint.
        if (TextUtils.isEmpty(blessingEdit.getText().toString())) {
            content = coreManager.getClientConfig()
                    .getDefaultGreetings();
        } else {
            content = blessingEdit.getText().toString();
        }
        double money = Double.valueOf(sumEdit.getText().toString());
        int number = Integer.parseInt(numberEdit.getText().toString());
        // The server always gets a total: in per-packet mode 2.5 with 4 packets becomes 10.0, sent
        // as "10.0" by String.valueOf.
        if (!normalMode) {
            money = money * number;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // normalMode true sends type "2" and false sends "1", matching whether the amount was
        // typed as a total or per packet.
        params.put("type", normalMode ? "2" : "1");
        params.put("money", String.valueOf(money));
        params.put("count", String.valueOf(number));
        params.put("greetings", content);
        params.put("roomId", roomId);
        final String finalContent = content;
        // Request parameters go to the room red-packet send address from the core config, and the
        // reply is parsed into SendRedPacketBean.
        HttpUtils.newRequest().url(coreManager.getConfig().ROOM_REDPACKET_SEND)
                .params(params)
                .build()
                .execute(new BaseCallback<SendRedPacketBean>(SendRedPacketBean.class) {
                    @Override
                    public void onResponse(ObjectResult<SendRedPacketBean> result) {
                        // The dialog is dismissed before the result code is checked, so it closes
                        // on rejection as well as on success.
                        DialogHelper.dismissProgressDialog();
                        // Result code 1 is the only reply that leads to a saved message and a
                        // payment; any other code just shows the server's message.
                        if (result.getResultCode() == 1) {
                            // Stored in the field so the payment observer can later find the
                            // message id for the success intent or for deletion.
                            redPacket = result.getData();
                            // 添加至本地数据库
                            ChatMessage chatMessage = new ChatMessage();
                            // The message is marked as sent by this user, with the greeting as
                            // content and the server's message and red ids as packet and object
                            // ids.
                            chatMessage.setType(28);
                            chatMessage.setFromUserId(senderId);
                            // Sender name priority: this user's card name in the room, then the
                            // room nickname stored on the friend record, then the account
                            // nickname.
                            RoomMember member = RoomMemberDao.getInstance().getRoomMember(
                                    toFriend.getRoomId(), senderId);
                            if (member != null && !TextUtils.isEmpty(member.getCardName())) {
                                chatMessage.setFromUserName(member.getCardName());
                            } else if (!TextUtils.isEmpty(toFriend.getRoomMyNickName())) {
                                chatMessage.setFromUserName(toFriend
                                        .getRoomMyNickName());
                            } else {
                                chatMessage.setFromUserName(senderNickName);
                            }
                            chatMessage.setContent(finalContent);
                            chatMessage.setFileSize(0);
                            chatMessage.setMessageState(0);
                            chatMessage.setMySend(true);
                            // Using the server's message id as the packet id lets the payment
                            // observer return or delete exactly this message.
                            chatMessage.setPacketId(redPacket.getMessageId());
                            chatMessage.setObjectId(redPacket.getRedId());
                            chatMessage.setTimeSend(TimeUtils.getCurrentTime());
                            // The message is saved before payment starts; a failed or cancelled
                            // payment deletes it again in the payResult observer.
                            ChatMessageDao.getInstance().saveMessage(senderId, toUserId,
                                    chatMessage);
                            // PayUtil.pay receives the order info and the LiveData; the observer
                            // registered in initViews handles the outcome it posts.
                            PayUtil.pay(redPacket.getOrderInfo(),
                                    MucSendRedPacketActivity1.this, payResult);
                        } else {
                            // The server's result message is shown as is, and no message is saved
                            // and no payment is started.
                            ToastUtil.showToast(MucSendRedPacketActivity1.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network or parse failures close the progress dialog and show the
                        // exception text; redPacket stays unchanged and nothing is saved.
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showToast(MucSendRedPacketActivity1.this, e.toString());
                    }
                });
    }
}
