/*
 * Shows the screen where the user enters an SMS verification code for a phone number, then sends
 * it to one of three server endpoints depending on the "isLogin" intent extra: log in with the
 * code ("1"), check the code before setting a password for registration or reset ("0"), or change
 * the bound phone ("2"). onCreate copies intent extras into fields that the request methods read
 * later. A 60-second CountDownTimer keeps the resend button disabled, and requestSmsCode restarts
 * it after a successful resend. While the activity is resumed, a broadcast receiver reads incoming
 * SMS, takes a four-digit code from messages that start with a fixed prefix, and writes it into
 * the code view. Each server callback first dismisses the progress dialog. It then either
 * navigates onward and finishes, or toasts the message, shows it in the tips text and clears the
 * code view for another attempt.
 */
package com.sk.weichat.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FinishEvent;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.SMSCheckCodeBean;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ActivityStackUtil;
import com.sk.weichat.util.DeviceUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.VerificationCodeView;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 短信验证码输入界面
 */
public class SMSCodeActivity extends BaseActivity {
    /**
     * Holds the typed digits: the request methods read it with getAllNum, extractCode fills it
     * with setAllNum, and failed checks clear it.
     */
    private VerificationCodeView codeView;
    private Button sendAgainButton;
    private TextView tipsText;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which returns null for a missing
     * extra; isLogin is checked with TextUtils.isEmpty before any comparison.
     */
    private String phoneNum = "";
    private String areaCode = "";
    private String isLogin = "";
    private String isResetPsw = "";
    private String openId;
    private String type, loginType;
    /**
     * Copied from the application's userStatus at creation; after a successful code login, a value
     * of 0 or 3 sends the user to the data download screen instead of the main screen.
     */
    private int userFlag;
    /**
     * Registered in onResume and unregistered in onPause, so SMS codes are picked up only while
     * this screen is in the foreground.
     */
    private SMSReceiver smsReceiver;

    public SMSCodeActivity() {
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the layout is drawn under the status bar, and the mergerStatus view
        // is given a fully transparent background so nothing covers it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().
                    setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_code);
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        // Extras the caller may omit come back as null; openId, type and loginType are turned into
        // "" when the request maps are built.
        phoneNum = getIntent().getStringExtra("phoneNum");
        areaCode = getIntent().getStringExtra("areaCode");
        isLogin = getIntent().getStringExtra("isLogin");
        isResetPsw = getIntent().getStringExtra("isResetPsw");
        openId = getIntent().getStringExtra("openId");
        type = getIntent().getStringExtra("type");
        loginType = getIntent().getStringExtra("loginType");
        codeView = findViewById(R.id.verificationcodeview);
        sendAgainButton = findViewById(R.id.btn_send_sms_again);
        tipsText = findViewById(R.id.tv_send_code_tips);
        userFlag = MyApplication.getInstance().userStatus;
        smsReceiver = new SMSReceiver();
        setupListeners();
        // Starting the timer here keeps the resend button disabled for the first 60 seconds after
        // the screen opens.
        countDownTimer.start();

        // Uses phoneNum as given, so spaces stay visible; for area code 86 and "138 0000 0000" the
        // tip ends with "+86 138 0000 0000", while the requests send "13800000000".
        tipsText.setText("已发送验证码至 +" + areaCode + " " + phoneNum);
    }

    private void setupListeners() {

        // The num argument is not used; each handler reads the code again with
        // codeView.getAllNum(). Any isLogin value other than "0", "1" or "2", including an empty
        // one, makes a completed code do nothing.
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String num) {
                if (!TextUtils.isEmpty(isLogin)) {
                    if (isLogin.equals("1")) {
                        loginWithCode();
                    } else if (isLogin.equals("0")) {
                        checkCodeForRegisterOrForget();
                    } else if (isLogin.equals("2")) {// 更换手机号
                        checkCodeForBind();
                    }
                }
            }
        });

        // A tap is only possible after the timer's onFinish has enabled the button again.
        sendAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });

        ImageView back = findViewById(R.id.iv_title_left);
        back.setImageResource(R.mipmap.ic_back_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        StatusBarUtil.setStatusBar(SMSCodeActivity.this);
    }

    /**
     * Runs on the main thread whenever the event bus delivers a FinishEvent, closing this screen
     * along with the others that react to it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter matches only the system SMS-received action declared in SMS_RECEIVED_ACTION.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each pause removes what the last resume added.
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the button after the activity is gone.
        countDownTimer.cancel();
    }

    /**
     * Runs 60000 ms in 1000 ms steps; a tick with 59400 ms left shows "(59)" because 59400 / 1000
     * is 59 in integer division.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick disables the button and applies the waiting style again, so a restart
            // through requestSmsCode needs no separate reset.
            sendAgainButton.setEnabled(false);
            sendAgainButton.setTextColor(mContext.getResources().getColor(R.color.white));
            sendAgainButton.setBackgroundResource(R.drawable.bg_round_white_35);
            sendAgainButton.setText(mContext.getString(R.string.send_again) + " (" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            // Restores the active colour and background and enables the button, so the user can
            // ask for a new code.
            sendAgainButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            sendAgainButton.setBackgroundResource(R.drawable.bg_round_white);
            sendAgainButton.setEnabled(true);
            sendAgainButton.setText(mContext.getString(R.string.send_again));
        }
    };

    /**
     * Asks the server to send a fresh code. Spaces are stripped from the number, and a missing
     * openId or type is sent as "". Only result code 1 counts as success; that restarts the
     * 60-second lock and refreshes the tip.
     */
    private void requestSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", areaCode);
        params.put("telephone", phoneNum.replace(" ", ""));
        params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
        params.put("type", TextUtils.isEmpty(type) ? "" : type);
        ProgressDialogUtil.show(SMSCodeActivity.this, "正在请求验证码...");
        HttpUtils.request().url(coreManager.getConfig().SEND_SMS_CODE)
                .params(params)
                .build()
                .execute(new BaseCallback<Code>(Code.class) {
                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            countDownTimer.start();
                            tipsText.setText("已发送验证码至 +" + areaCode + " " + phoneNum);
                        } else {
                            // The server's message is shown when it has one; otherwise a fixed
                            // failure text is used.
                            String toastContent = TextUtils.isEmpty(result.getResultMsg()) ? "验证码获取失败" : result.getResultMsg();
                            ToastUtil.showToast(mContext, toastContent);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {//请求失败
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Logs in with the typed code. The request also carries the app version code, device model, OS
     * version, serial, and the latitude and longitude held by the location helper. Note that
     * "type" here comes from loginType, while requestSmsCode uses the type extra.
     */
    private void loginWithCode() {
        Map<String, String> params = new HashMap();
        String lang = Locale.getDefault().getLanguage();
        String num = codeView.getAllNum();
        params.put("language", lang);
        params.put("areaCode", areaCode);
        params.put("type", TextUtils.isEmpty(loginType) ? "" : loginType);
        params.put("openId", TextUtils.isEmpty(openId) ? "" : openId);
        params.put("telephone", phoneNum.replace(" ", ""));
        params.put("verificationCode", num);
        params.put("apiVersion", DeviceUtil.getVersionCode(mContext) + "");
        params.put("model", DeviceUtil.getModel());
        params.put("osVersion", DeviceUtil.getOsVersion());
        params.put("serial", DeviceUtil.getSerial(mContext));
        params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));
        params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));
        ProgressDialogUtil.show(SMSCodeActivity.this, "正在登录...");
        HttpUtils.request().url(coreManager.getConfig().SMS_CODE_LOGIN).params(params)
                .build()
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        ProgressDialogUtil.dismiss();

                        // A null result gets a generic data-error toast and an empty code view,
                        // with no further processing.
                        if (result == null) {
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showErrorData(mContext);
                            codeView.clear();
                            return;
                        }
                        // Missing data or any result code other than 1 is treated as a failed
                        // login; the message is shown both as a toast and in the tips text.
                        if (result.getData() == null || result.getResultCode() != 1) {
                            String toastContent = getString(R.string.login_failed);
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                toastContent = result.getResultMsg();
                            }
                            ToastUtil.showToast(mContext, toastContent);

                            tipsText.setText(toastContent);
                            codeView.clear();
                            return;
                        }
                        // Closes the activity registered under that name, if it is on the stack,
                        // before either success path continues.
                        ActivityStackUtil.finishActivity("BandAndChangePhoneActivity");
                        if (result.getData() != null) {
                            // An isRegister value of 1 means the number already has an account, so
                            // the login is stored; any other value goes to filling in basic
                            // profile info.
                            if (result.getData().getIsRegister() == 1) {
                                // The result code is already known to be 1 at this point, so
                                // success depends only on LoginHelper.saveLoginUser storing the
                                // user.
                                boolean loginSuccess = result.getResultCode() == 1 && LoginHelper.saveLoginUser(mContext, coreManager, phoneNum, result.getData().getPassword(), result);
                                if (loginSuccess) {
                                    // 标示没有冲突了！
                                    PrefUtil.putBoolean(SMSCodeActivity.this, "login_conflict", false);
                                    // Save data.
                                    LoginRegisterResult.Settings settings = result.getData().getSettings();
                                    // After the login is saved, the pay password, the settings and
                                    // the account-list entry are stored for the returned user id.
                                    MyApplication.getInstance().savePayPassword(result.getData().getUserId(), result.getData().getPayPassword());
                                    LoginSettingsHelper.saveSettings(SMSCodeActivity.this, settings);

                                    LoginRegisterResult.Login loginBean = result.getData().getLogin();
                                    // refresh accountList
                                    AccountListHelper.saveAccount(mContext, result.getData().getUserId());
                                    // 每次登陆 都取云端下载数据，判断该设备是否是第一次登陆
                                    if (!TextUtils.isEmpty(type)) {
                                        // 是第三方登录过来的，直接去下载数据
                                        userFlag = 3;
                                    }
                                    // The data download screen opens when the server sent no login
                                    // record or serial, when its serial differs from this
                                    // device's, or when userFlag is 3 or 0. Example: matching
                                    // serials with userFlag 1 skip the download and go to the main
                                    // screen.
                                    if (loginBean == null || loginBean.getSerial() == null || !loginBean.getSerial().equals(DeviceUtil.getSerial(mContext))
                                            || userFlag == 3 || userFlag == 0) {
                                        startActivity(new Intent(SMSCodeActivity.this, DataDownloadActivity.class));
                                    } else {
                                        // The login broadcast is sent before MainActivity starts,
                                        // and only on this branch; the download path does not send
                                        // it here.
                                        LoginHelper.broadcastLogin(SMSCodeActivity.this);
                                        Intent intent = new Intent(SMSCodeActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    // Runs after either destination has been started, so the user
                                    // cannot navigate back to the code screen.
                                    finish();
                                } else {
                                    // saveLoginUser returned false: the failure is reported the
                                    // same way as a rejected code, and the user stays here to
                                    // retry.
                                    String toastContent = getString(R.string.login_failed);
                                    if (!TextUtils.isEmpty(result.getResultMsg())) {
                                        toastContent = result.getResultMsg();
                                    }
                                    ToastUtil.showToast(mContext, toastContent);

                                    tipsText.setText(toastContent);
                                    codeView.clear();
                                }
                            } else {
                                // 未注册，去完善基本资料
                                Intent intent = new Intent(getApplicationContext(), RegisterUserBasicInfoActivity.class);
                                // The extra names do not match their values here: "auth_code"
                                // carries the area code, "invite_code" the verification code just
                                // typed, and "password" is empty.
                                intent.putExtra("auth_code", "" + areaCode);
                                intent.putExtra("phone_number", phoneNum);
                                intent.putExtra("invite_code", num);
                                intent.putExtra("password", "");
                                String nickname = getIntent().getStringExtra("nickname");
                                // A nickname passed to this screen takes precedence; the server's
                                // nickname is used only when none was passed.
                                intent.putExtra("nickname", TextUtils.isEmpty(nickname) ? result.getData().getNickName() : nickname);
                                intent.putExtra("sex", getIntent().getStringExtra("sex"));
                                intent.putExtra("imgurl", getIntent().getStringExtra("imgurl"));
                                intent.putExtra("thirdToken", "");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {//请求失败
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Verifies the code for registration or password reset. A successful check that returns a
     * non-empty sk token opens SetPasswordActivity with that token.
     */
    private void checkCodeForRegisterOrForget() {
        Map<String, String> params = new HashMap<>();
        String num = codeView.getAllNum();
        final String telephone = phoneNum.replace(" ", "");
        params.put("areaCode", areaCode);
        params.put("telephone", telephone);
        params.put("verificationCode", num);
        ProgressDialogUtil.show(SMSCodeActivity.this, "正在校验验证码...");
        HttpUtils.request().url(coreManager.getConfig().VERIFY_SMS_CODE)
                .params(params)
                .build()
                .execute(new BaseCallback<SMSCheckCodeBean>(SMSCheckCodeBean.class) {
                    @Override
                    public void onResponse(ObjectResult<SMSCheckCodeBean> result) {
                        ProgressDialogUtil.dismiss();

                        if (result == null) {
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showErrorData(mContext);
                            codeView.clear();
                            return;
                        }

                        // This check comes before the result code, so a reply without data is
                        // reported as a failure even if the code is 1.
                        if (result.getData() == null) {
                            String toastContent = getString(R.string.login_failed);
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                toastContent = result.getResultMsg();
                            }
                            ToastUtil.showToast(mContext, toastContent);

                            tipsText.setText(toastContent);
                            codeView.clear();
                            return;
                        }

                        if (result.getResultCode() == 1) {
                            // When the result code is 1 but sk is empty, the dialog is dismissed
                            // and the screen stays as it is, with no message.
                            if (!TextUtils.isEmpty(result.getData().getSk())) {
                                String sk = result.getData().getSk();
                                Intent intent = new Intent(SMSCodeActivity.this, SetPasswordActivity.class);
                                intent.putExtra("telephone", telephone);
                                intent.putExtra("areaCode", areaCode);
                                intent.putExtra("sk", sk);
                                // isResetPsw must hold decimal digits here, because
                                // Integer.parseInt turns it into the int "from" extra.
                                intent.putExtra("from", Integer.parseInt(isResetPsw));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            String toastContent = getString(R.string.login_failed);
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                toastContent = result.getResultMsg();
                            }
                            ToastUtil.showToast(mContext, toastContent);

                            tipsText.setText(toastContent);
                            codeView.clear();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {//请求失败
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Binds the typed number as the signed-in user's new phone. The current access token is sent
     * with the area code, the number without spaces, and the code.
     */
    private void checkCodeForBind() {
        Map<String, String> params = new HashMap<>();
        String num = codeView.getAllNum();
        final String telephone = phoneNum.replace(" ", "");
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("areaCode", areaCode);
        params.put("telephone", telephone);
        params.put("verificationCode", num);
        ProgressDialogUtil.show(SMSCodeActivity.this, "正在校验验证码...");
        HttpUtils.request().url(coreManager.getConfig().CHANGE_PHONE)
                .params(params)
                .build()
                .execute(new BaseCallback<SMSCheckCodeBean>(SMSCheckCodeBean.class) {
                    @Override
                    public void onResponse(ObjectResult<SMSCheckCodeBean> result) {
                        ProgressDialogUtil.dismiss();
                        if (result == null) {
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showErrorData(mContext);
                            codeView.clear();
                            return;
                        }
                        if (result.getResultCode() == 1) {
                            // On success the server's own message is shown as the toast.
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            ActivityStackUtil.finishActivity("BandAndChangePhoneActivity");
                            // The in-memory user and the stored user row both get the new number
                            // before the screen finishes, so later screens read the updated phone.
                            coreManager.getSelf().setPhone(telephone);
                            UserDao.getInstance().updatePhone(coreManager.getSelf().getUserId(), telephone);
                            // 关闭当前"绑定手机号页面"
                            finish();
                        } else {
                            String toastContent = getString(R.string.login_failed);
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                toastContent = result.getResultMsg();
                            }
                            ToastUtil.showToast(mContext, toastContent);

                            tipsText.setText(toastContent);
                            codeView.clear();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {//请求失败
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * The system broadcast action for a received SMS, registered in onResume.
     */
    private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Each entry in the "pdus" extra is decoded on its own and its body passed to extractCode. A
     * message split into several parts is therefore checked part by part, and only a part that
     * starts with the prefix can fill the code.
     */
    private void handleSmsIntent(Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        assert pdus != null;
        for (Object pdu : pdus) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
            smsMessage.getOriginatingAddress();
            String content = smsMessage.getMessageBody();
            extractCode(content);
        }
    }

    // 从验证码短信中取出4位验证码并填入
    private void extractCode(String content) {
        // Bodies that do not start with this exact prefix are ignored, so other SMS never change
        // the code view.
        String prefix = "【示例】您的验证码";
        if (content.startsWith(prefix)) {
            // Finds the first run of four digits anywhere in the body; a body containing "5678"
            // after the prefix fills the view with "5678".
            Pattern pattern = Pattern.compile("(\\d{4})");
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String extractedSequence = matcher.group(0);
                codeView.setAllNum(extractedSequence);
            }
        }
    }

    /**
     * A non-static inner class, so onReceive can call the activity's handleSmsIntent directly.
     */
    public class SMSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleSmsIntent(intent);
        }
    }
}
