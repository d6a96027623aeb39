/*
 * Shows the screen where the user enters an SMS code for login, password reset or phone change,
 * chosen by verifyType. onCreate reads the launch extras, starts a 60-second resend countdown at
 * once, and registers a receiver for incoming SMS, whose messages the presenter scans for a code.
 * Once the input holds exactly four characters the presenter verifies it. The presenter then calls
 * back through the UiView methods here to show dialogs, toasts and tips, clear the input, restart
 * the timer, open the password screen or finish.
 */
package com.evrinia.yueliao.module_login.verifycode;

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

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_login.account.SetPasswordActivity;

import de.greenrobot.event.EventBus;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 验证码校验内页
 */
@Route(path = "/login/VerifyCodeActivity")
public class VerifyCodeActivity extends BaseActivity implements VerifyCodeContract.UiView, View.OnClickListener {

    /**
     * ui
     */
    private RoundRectInputEditText edtCode;
    /**
     * mBtnSend is both the resend button and the countdown display; the timer below changes its
     * text, colour and enabled state.
     */
    private Button mBtnSend;
    private TextView mTvSmsTip;

    //短信广播
    private SMSReceiver mSmsReceiver;

    /**
     * Created in onCreate before any view setup; both the click handler and the SMS receiver
     * forward to it.
     */
    private VerifyCodePresenter mVerifyCodePresenter;
    /**
     * 电话号码
     */
    @Autowired
    public String phoneNum = "";
    /**
     * 验证码(60秒)
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {

        // Runs about once a second while counting. The button stays disabled and shows the seconds
        // left by integer division, so 42500 ms remaining displays "(42)".
        @Override
        public void onTick(long millisUntilFinished) {
            mBtnSend.setEnabled(false);
            mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
            mBtnSend.setBackgroundResource(R.drawable.bg_round_white_35);
            mBtnSend.setText(mContext.getString(R.string.send_again) + " (" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // On expiry the button gets its normal colours back and becomes clickable, so the user
            // can ask for a new code.
            mBtnSend.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            mBtnSend.setBackgroundResource(R.drawable.bg_round_white);
            mBtnSend.setEnabled(true);
            mBtnSend.setText(mContext.getString(R.string.send_again));
        }
    };

    /**
     * 国家区号
     */
    @Autowired
    public String areaCode = "";
    /**
     * 是验证码进行什么用途校验（登录、找回密码、绑定手机号）
     * 分别由常量VERIFY_CODE_LOGIN、VERIFY_CODE_UPDATE_PASSWORD、VERIFY_CODE_UPDATE_PHONE标识
     */
    @Autowired
    public String verifyType = "";
    /**
     * 是否是重置密码的时候登录
     */
    @Autowired
    public String isResetPsw = "";
    /**
     * openId and loginType are passed to the server through getOpenId and getLoginType, which turn
     * null or empty into "".
     */
    @Autowired
    public String openId;
    @Autowired
    public String type;
    @Autowired
    public String loginType;

    /**
     * The presenter compares verifyType against these three values with equals; any other value,
     * or null, makes verification do nothing.
     */
    public static final String VERIFY_CODE_LOGIN = "1";
    public static final String VERIFY_CODE_UPDATE_PASSWORD = "0";
    public static final String VERIFY_CODE_UPDATE_PHONE = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the layout extends under the status bar; initActionBar then makes
        // the status placeholder view transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_code);

        // start() registers the presenter with EventBus, so from then on a login event can finish
        // this screen.
        mVerifyCodePresenter = new VerifyCodePresenter(this);
        mVerifyCodePresenter.start();

        initActionBar();
        // initIntent must run before initView, which builds the tip text from areaCode and
        // phoneNum. initView must run before initEvent, which attaches the watcher to edtCode.
        initIntent();
        initView();
        initEvent();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider" + ".Telephony.SMS_RECEIVED");
        // mSmsReceiver is created in initView, so registering has to follow it; this filter
        // matches the system broadcast for a newly received SMS.
        registerReceiver(mSmsReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back arrow closes the screen. The resend button asks the server for a new code, and
        // the timer restarts only if that request succeeds.
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.btn_send_sms_again) {
            requestAuthCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver and stops the timer, so neither touches this activity's views
        // after it is destroyed. The presenter leaves EventBus, which would otherwise keep it and
        // this activity; it is not stopped, so a request still running can finish.
        unregisterReceiver(mSmsReceiver);
        mCountDownTimer.cancel();
        EventBus.getDefault().unregister(mVerifyCodePresenter);
    }

    /**
     * Hides the action bar and uses the layout's own title row instead, with a white back arrow.
     */
    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        ((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.mipmap.ic_back_white);
    }

    private void initView() {
        mSmsReceiver = new SMSReceiver();
        edtCode = (RoundRectInputEditText) findViewById(R.id.edt_code);
        mBtnSend = (Button) findViewById(R.id.btn_send_sms_again);
        mTvSmsTip = (TextView) findViewById(R.id.tv_send_code_tips);
        // The countdown starts as soon as the screen opens, with no request made here, so the
        // resend button stays locked for the first 60 seconds.
        mTvSmsTip.setText("已发送验证码至 +" + areaCode + " " + phoneNum);

        // 开启短信获取计时
        mCountDownTimer.start();
    }

    private void initIntent() {
        // Overwrites any values set by ARouter injection with the same extras read again;
        // verifyType here comes from the "isLogin" key, not "verifyType".
        phoneNum = getIntent().getStringExtra("phoneNum");
        areaCode = getIntent().getStringExtra("areaCode");
        verifyType = getIntent().getStringExtra("isLogin");
        isResetPsw = getIntent().getStringExtra("isResetPsw");
        openId = getIntent().getStringExtra("openId");
        type = getIntent().getStringExtra("type");
        loginType = getIntent().getStringExtra("loginType");
    }

    private void initEvent() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_send_sms_again).setOnClickListener(this);

        edtCode.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                // Only a length of exactly four triggers verification: a third digit does nothing,
                // the fourth sends the request, and a fifth does not send it again.
                if (charSequence != null && charSequence.length() == 4) {
                    mVerifyCodePresenter.verifyCode(verifyType);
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

    // 根据区域号和电话号发送到服务器端,再由服务器发送下发验证码
    private void requestAuthCode() {
        mVerifyCodePresenter.requestAuthCode();
    }

    @Override
    public String getLoginType() {
        // Null or empty becomes "", so the presenter never sends null for the login type.
        return TextUtils.isEmpty(loginType) ? "" : loginType;
    }

    @Override
    public String getPhone() {
        // Strips spaces, so a number shown as "123 456 7890" is sent as "1234567890"; phoneNum
        // must not be null here.
        return phoneNum.replace(" ", "");
    }

    @Override
    public String getAreaCode() {
        return areaCode;
    }

    @Override
    public String getVerifyCode() {
        return edtCode.getText();
    }

    @Override
    public String getOpenId() {
        return TextUtils.isEmpty(openId) ? "" : openId;
    }

    @Override
    public void showToast(String message) {
        ToastUtil.showToast(this
                , message);
    }

    @Override
    public void showProgressDialog(String tip) {
        super.showProgressDialog(tip);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void setVerificationCodeView(String verificationCode) {
        edtCode.setText(verificationCode);
    }

    @Override
    public void clearVerificationCodeView() {
        edtCode.setText("");
    }

    @Override
    public void startTimer() {
        mCountDownTimer.start();
    }

    @Override
    public void showTvSmsTip(String showTip) {
        mTvSmsTip.setText(showTip);
    }

    @Override
    public void goToSetPassWord(String sk) {
        // Passes the space-free phone, the area code and the sk token from the reset check.
        // isResetPsw must be a decimal integer string, since parseInt throws otherwise, and this
        // screen closes after launching the next.
        Intent _i = new Intent(this, SetPasswordActivity.class);
        _i.putExtra("telephone", getPhone());
        _i.putExtra("areaCode", areaCode);
        _i.putExtra("sk", sk);
        _i.putExtra("from", Integer.parseInt(isResetPsw));
        startActivity(_i);
        finish();
    }

    @Override
    public void onSmsCodeVerifyFailed(String errMsg) {
        // The input is emptied after a failed login code so the user can type a fresh four-digit
        // code; the error text itself is not shown here.
        if (edtCode != null) {
            edtCode.setText("");
        }
    }

    /**
     * Nothing happens here; the screen closes only through finishSelf, for example from the
     * presenter's EventHasLogin handler.
     */
    @Override
    public void onSmsCodeVerifySuccess() {

    }

    /**
     * An inner class so it can reach the presenter; each SMS broadcast is handed over whole for
     * parsing.
     */
    public class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mVerifyCodePresenter.getSmsMsg(intent);
        }
    }


}
