/*
 * Screen where the user enters a four-digit SMS verification code. SMSCodePresenter does the
 * sending and verifying; it reads inputs through this view's getters (phone number, area code,
 * code, open id, login type) and updates the UI through the view callbacks. An inner receiver
 * forwards incoming SMS broadcasts to the presenter. A 60-second CountDownTimer locks the resend
 * button between sends. Typing the fourth digit starts verification without a button press.
 */
package com.sk.weichat.login.verifycode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.account.SetPasswordActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.RoundRectInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SMSCodeActivity extends BaseActivity implements View.OnClickListener, SMSCodeContract.SMSCodeView {
    public static final String TYPE_FIRST = "1";
    public static final String TYPE_SECOND = "2";
    public static final String TYPE_ZERO = "0";
    private SMSCodeActivity.SMSReceiver smsReceiver;
    private SMSCodePresenter presenter;

    private RoundRectInputEditText codeInput;
    private Button sendButton;
    private TextView tipsView;
    /**
     * Runs for 60 seconds and ticks every second; the resend button stays disabled and shows the
     * remaining seconds until onFinish enables it again.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendButton.setEnabled(false);
            sendButton.setTextColor(context.getResources().getColor(R.color.white));
            sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
            // Integer division drops the remainder, so 59400 ms left is shown as (59).
            sendButton.setText(context.getString(R.string.send_again) + " (" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            sendButton.setTextColor(context.getResources().getColor(R.color.deep_purple));
            sendButton.setBackgroundResource(R.drawable.bg_round_white);
            sendButton.setEnabled(true);
            sendButton.setText(context.getString(R.string.send_again));
        }
    };

    private String openId;
    private String phoneNumber = "";
    private String loginType;
    private String areaCode = "";
    private String isLogin = "";
    private String type;
    private String isResetPsw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_code);
        presenter = new SMSCodePresenter(this);
        presenter.start();
        initActionBar();
        // Extras must be read before initViews, which writes areaCode and phoneNumber into the
        // tips text.
        readIntentExtras();
        initViews();
        bindListeners();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registration must come after initViews, because smsReceiver is created there and is null
        // until then.
        this.registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_send_sms_again:
                resendCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and cancels the timer, so no later tick
        // touches the button after the activity is gone.
        unregisterReceiver(smsReceiver);
        countDownTimer.cancel();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.mipmap.ic_back_white);
    }

    private void initViews() {
        smsReceiver = new SMSCodeActivity.SMSReceiver();
        codeInput = (RoundRectInputEditText) findViewById(R.id.edt_code);
        sendButton = (Button) findViewById(R.id.btn_send_sms_again);
        tipsView = (TextView) findViewById(R.id.tv_send_code_tips);
        tipsView.setText("已发送验证码至 +" + areaCode + " " + phoneNumber);
        // The countdown starts as soon as the screen is set up, so resend is locked for the first
        // 60 seconds.
        countDownTimer.start();
    }

    private void readIntentExtras() {
        // Any of these extras may be missing and then reads as null; getPhoneNumber needs phoneNum
        // and toSetPassword needs isResetPsw to be present.
        phoneNumber = getIntent().getStringExtra("phoneNum");
        areaCode = getIntent().getStringExtra("areaCode");
        isLogin = getIntent().getStringExtra("isLogin");
        isResetPsw = getIntent().getStringExtra("isResetPsw");
        openId = getIntent().getStringExtra("openId");
        type = getIntent().getStringExtra("type");
        loginType = getIntent().getStringExtra("loginType");
    }

    private void bindListeners() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_send_sms_again).setOnClickListener(this);
        codeInput.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                // verify as soon as the four-digit code is complete
                if (charSequence != null && charSequence.length() == 4) {
                    // Only a length of exactly four starts verification, and the keyboard is
                    // hidden first; shorter input does nothing.
                    AppUtils.hideKeyboard(SMSCodeActivity.this);
                    presenter.verifyCode(isLogin);

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void resendCode() {
        presenter.sendCode();
    }


    /**
     * A non-static inner class, so onReceive can reach this activity's presenter; it passes on the
     * raw SMS intent without reading it.
     */
    public class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.onSmsReceived(intent);
        }
    }

    @Override
    public String getLoginType() {
        // A missing extra becomes an empty string here and in getOpenId, so these two getters
        // never return null.
        return TextUtils.isEmpty(loginType) ? "" : loginType;
    }

    @Override
    public String getPhoneNumber() {
        // Removes spaces, so "138 0000 0000" becomes "13800000000"; phoneNumber must not be null.
        return phoneNumber.replace(" ", "");
    }

    @Override
    public String getAreaCode() {
        return areaCode;
    }

    @Override
    public String getVerifyCode() {
        return codeInput.getText();
    }

    @Override
    public String getOpenId() {
        return TextUtils.isEmpty(openId) ? "" : openId;
    }

    @Override
    public void showToast(String s) {
        ToastUtils.show(this, s);
    }

    @Override
    public void showProgressDialog(String message) {
        super.showProgressDialog(message);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void setCode(String s) {
        codeInput.setText(s);
    }

    @Override
    public void clearCode() {
        codeInput.setText("");
    }

    @Override
    public void startCountDown() {
        // Restarts the same timer used at startup, which disables the resend button for another 60
        // seconds.
        countDownTimer.start();
    }

    @Override
    public void checkBind() {
    }

    @Override
    public void setTips(String s) {
        tipsView.setText(s);
    }

    @Override
    public void toSetPassword(String sk) {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("telephone", getPhoneNumber());
        intent.putExtra("areaCode", areaCode);
        intent.putExtra("sk", sk);
        // isResetPsw must be an integer string; if it is missing or not numeric, Integer.parseInt
        // throws NumberFormatException. finish then removes this screen, so going back from the
        // password screen does not return here.
        intent.putExtra("from", Integer.parseInt(isResetPsw));
        startActivity(intent);
        finish();
    }

    @Override
    public void onVerifySuccess(String s) {
        // Clears the entered code after success; the null check covers a call made before
        // initViews has bound the field.
        if (codeInput != null) {
            codeInput.setText("");
        }
    }
}
