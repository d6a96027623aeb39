/*
 * Runs a phone-number login screen. The user picks an area code and types a number, which is
 * spaced as 3-4-4 when the code is 86, then asks for an SMS code; the code-entry screen takes over
 * from there. The screen also offers password login, WeChat login and QQ login through the Tencent
 * SDK: the SDK token fetches the QQ profile, which is posted to the server's QQ login URL, and the
 * returned status picks phone binding, registration or a finished login. A separate field points
 * the app at a server domain and saves the fetched config through coreManager. The areaCode field
 * is shared by the number formatter, the prefix result handler and the SMS request.
 */
package com.sk.weichat.ui.account;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.wxapi.WXEntryActivity;
import com.sk.weichat.Logger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FinishEvent;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.preference.PreferenceHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.BaseActivity2;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.PrefUtil;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.DeviceUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSLoginActivity extends BaseActivity implements View.OnClickListener {
    private Tencent mTencent;
    private QqLoginListener qqLoginListener;
    private UserInfo mUserInfo;
    /**
     * Read from the "thirdToken" intent extra and passed on to the password login and registration
     * screens.
     */
    private String thirdToken;
    private TextView tvPrefix, tvPasswordLogin, tvUserAgreement, tvPrivacyPolicy;
    private ImageView ivClearText, ivWeiXinLogin, ivQqLogin;
    private EditText etPhoneNum, etIpInput;
    private Button btnSendSms, btnConnect;
    /**
     * Defaults to 86 and is changed only by the prefix picker result. It sets the spacing rule,
     * the length filter and the areaCode sent with the SMS request.
     */
    private int areaCode = 86;

    public SMSLoginActivity() {
        noLoginRequired();
    }

    /**
     * onCreate reassigns thirdToken from the intent, so a value set here before onCreate runs is
     * replaced.
     */
    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On API 23 and up, the layout is allowed to extend under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_login);
        getSupportActionBar().hide();

        // mTencent is null on the first onCreate, so the Tencent instance is made here. Both the
        // QQ button and handleQqToken depend on it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        thirdToken = getIntent().getStringExtra("thirdToken");

        tvPrefix = (TextView) findViewById(R.id.tv_prefix);
        tvPrefix.setOnClickListener(this);

        etPhoneNum = (EditText) findViewById(R.id.phone_num_sms_login);

        // The number comes from the "phoneNum" extra and falls back to the phone number saved in
        // preferences.
        String phoneNum = getIntent().getStringExtra("phoneNum");
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = PreferenceHelper.getInstance(context).getPhoneNumber("");
        }

        if (!TextUtils.isEmpty(phoneNum)) {
            try {
                // An 11-character value gets spaces before index 3 and index 7, so "12345678901"
                // becomes "123 4567 8901". That is 13 characters, which matches the 13-character
                // length check used for area code 86. The cursor is then put at the end.
                if (phoneNum.length() == 11) {
                    // 如果手机账号长度为11位，说明是手机号，就将在11为手机号中间加上两个空格
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < phoneNum.length(); i++) {
                        if (i == 3 || i == 7) {
                            sb.append(" ");
                        }
                        sb.append(phoneNum.charAt(i));
                    }
                    etPhoneNum.setText(sb.toString());
                    etPhoneNum.setSelection(sb.toString().length());
                } else {
                    etPhoneNum.setText(phoneNum);
                    etPhoneNum.setSelection(phoneNum.length());
                }
            } catch (Exception e) {
            }
        }

        ivClearText = (ImageView) findViewById(R.id.iv_clear_text);
        ivClearText.setOnClickListener(this);
        btnSendSms = (Button) findViewById(R.id.btn_send_sms);
        btnSendSms.setOnClickListener(this);
        tvPasswordLogin = (TextView) findViewById(R.id.tv_password_login);
        tvPasswordLogin.setOnClickListener(this);
        ivWeiXinLogin = (ImageView) findViewById(R.id.iv_wei_xin_login);
        ivWeiXinLogin.setOnClickListener(this);
        ivQqLogin = (ImageView) findViewById(R.id.iv_qq_login);
        ivQqLogin.setOnClickListener(this);
        tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebAgreement("星语用户协议", coreManager.getConfig().userAgreementUrl);
            }
        });
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebAgreement("星语隐私政策", coreManager.getConfig().privacyPolicyUrl);
            }
        });

        // Must run after etPhoneNum has its initial text and after ivClearText and btnSendSms are
        // found, because it reads the text to style those views.
        initPhoneInput();
        requestSmsPermissions();

        etIpInput = (EditText) findViewById(R.id.et_ip_input);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        // The connect button fetches a server config from the domain or URL the user typed and
        // then applies it through useConfig.
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etIpInput.getText().toString())) {
                    ToastUtil.showToast(SMSLoginActivity.this, "请填写域名");
                    return;
                }
                final String configUrl;
                if (!etIpInput.getText().toString().contains("http")) {
                    configUrl = "https://" + etIpInput.getText().toString().replace(" ", "") + ":8092/config";
                } else {
                    configUrl = etIpInput.getText().toString().replace(" ", "");
                }
                Map<String, String> params = new HashMap<>();
                Logger.log("configUrl", configUrl);
                ProgressDialogUtil.showLoading(SMSLoginActivity.this, "正在连接...");
                HttpUtils.request().url(configUrl)
                        .params(params)
                        .build()
                        .execute(new ObjectCallback<ConfigBean>(ConfigBean.class) {
                            @Override
                            public void onResponse(ObjectResult<ConfigBean> result) {
                                ProgressDialogUtil.dismiss();

                                // Only a reply with data and resultCode 1 replaces the saved
                                // config. In that case a non-empty address is stored under
                                // "cluster_area", and the cluster flag is set when isOpenCluster
                                // is 1. Every other outcome reuses the config already saved.
                                ConfigBean config = null;
                                if (result != null && result.getData() != null) {
                                    if (result.getResultCode() == 1) {// 请求服务端成功
                                        Log.e("zq", "获取网络配置成功，使用服务端返回的配置并更新本地配置");
                                        ToastUtil.showToast(context, "获取网络配置成功");
                                        config = result.getData();

                                        // 保存服务端返回的地址
                                        if (!TextUtils.isEmpty(config.getAddress())) {
                                            PrefUtil.putString(SMSLoginActivity.this, "cluster_area", config.getAddress());
                                        }
                                        coreManager.saveConfigBean(config);
                                        MyApplication.isOpenCluster = config.getIsOpenCluster() == 1;
                                    } else {
                                        Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                                        ToastUtil.showToast(context, "获取网络配置失败");
                                        config = coreManager.readConfigBean();
                                    }
                                } else {
                                    Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                                    ToastUtil.showToast(context, "获取网络配置失败");
                                    config = coreManager.readConfigBean();
                                }
                                useConfig(config);
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                ProgressDialogUtil.dismiss();

                                Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                                ToastUtil.showToast(context, "获取网络配置失败");
                                ConfigBean config = coreManager.readConfigBean();
                                useConfig(config);
                            }
                        });
            }
        });
        StatusBarUtil.init(this);
    }

    /**
     * A non-null config is left as it is. A null one is replaced by the default config, which is
     * saved. If the default is also null, a failure tip is shown and nothing is saved.
     */
    private void useConfig(ConfigBean config) {
        if (config == null) {
            config = BaseActivity2.loadDefaultConfig(this);
            if (config == null) {
                ProgressDialogUtil.showTip(this, getString(R.string.tip_get_config_failed));
                return;
            } else {
                coreManager.saveConfigBean(config);
            }
        }
    }

    // 收到事件后关闭页面
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onCloseEvent(FinishEvent event) {
        // Runs on the main thread whenever a FinishEvent is posted, so other screens can close
        // this one.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two request codes are handed to the Tencent SDK with the same qqLoginListener that
        // started the login. The early return keeps them out of the prefix handling below.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);// 腾讯
            return;
        }
        // The prefix picker is matched by result code 110, not by its request code. The new prefix
        // comes from "MOBILE_PREFIX", defaulting to 86.
        switch (resultCode) {
            case 110:
                areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
                tvPrefix.setText("+" + areaCode);
                // The number is cleared because the old spacing may not fit the new area code. For
                // 86 the limit is 13, which is 11 digits plus two spaces; other codes allow 11
                // characters with no spaces.
                etPhoneNum.setText("");
                if (areaCode == 86) {
                    etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});// 带空格
                } else {
                    etPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                break;
        }
    }

    /**
     * Sets the first state of the clear icon and send button from the current text, then installs
     * a watcher that keeps them updated. Deep purple text on bg_round_white marks the button as
     * ready; white text on bg_round_white_35 marks it as not ready.
     */
    private void initPhoneInput() {
        if (TextUtils.isEmpty(etPhoneNum.getText().toString())) {
            ivClearText.setVisibility(View.INVISIBLE);
            btnSendSms.setTextColor(context.getResources().getColor(R.color.white));
            btnSendSms.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            ivClearText.setVisibility(View.VISIBLE);
            btnSendSms.setTextColor(context.getResources().getColor(R.color.deep_purple));
            btnSendSms.setBackgroundResource(R.drawable.bg_round_white);
        }
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear icon and dims the button. The early return skips the
                // formatting step.
                if (s == null || s.length() == 0) {
                    ivClearText.setVisibility(View.INVISIBLE);
                    btnSendSms.setTextColor(context.getResources().getColor(R.color.white));
                    btnSendSms.setBackgroundResource(R.drawable.bg_round_white_35);
                    return;
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                StringBuilder sb = new StringBuilder(s.toString());
                // For area code 86 the button is ready only at the full spaced length of 13.
                if (areaCode == 86) {
                    if (s.length() == 13) {// 13位
                        btnSendSms.setTextColor(context.getResources().getColor(R.color.deep_purple));
                        btnSendSms.setBackgroundResource(R.drawable.bg_round_white);
                    } else {
                        btnSendSms.setTextColor(context.getResources().getColor(R.color.white));
                        btnSendSms.setBackgroundResource(R.drawable.bg_round_white_35);
                    }
                    // before == 0 means characters were added without replacing any. Reaching 3 or
                    // 8 characters appends a space so the next digit lands after it, so typing
                    // "123" gives "123 ".
                    if (before == 0) {
                        if (sb.length() == 3 || sb.length() == 8) {
                            sb.append(' ');
                        }
                    }
                    // Covers text that reaches 4 or 9 characters without its space, such as pasted
                    // digits. For example, "1234" becomes "123 4". Deleting from "123 " to "123"
                    // has before == 1, so no space is appended and the user can delete past a
                    // space.
                    if (sb.length() == 4 || sb.length() == 9) {
                        if (sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }

                } else {
                    // Other area codes get no spacing, and any non-empty input makes the button
                    // ready.
                    btnSendSms.setTextColor(context.getResources().getColor(R.color.deep_purple));
                    btnSendSms.setBackgroundResource(R.drawable.bg_round_white);
                }
                // setText fires onTextChanged again. The formatted text maps to itself, so this
                // check ends the repeat after one pass. The cursor goes to the end because setText
                // moves it.
                if (!sb.toString().equals(s.toString())) {
                    etPhoneNum.setText(sb.toString());
                    etPhoneNum.setSelection(sb.toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 请求监听短信的权限
     */
    private void requestSmsPermissions() {
        // Asks for READ_SMS and RECEIVE_SMS together under request code 2, and only when
        // PermissionUtil reports they are not both held.
        String[] permissions = new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};
        boolean ok = PermissionUtil.hasPermissions(this, permissions);
        if (!ok) {
            PermissionUtil.requestPermissions(this, 2, permissions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prefix:
                // Opens the prefix picker. Its answer is handled in onActivityResult by result
                // code 110.
                startActivityForResult(new Intent(this, SelectPrefixActivity.class), 11123);
                break;
            case R.id.iv_clear_text:
                etPhoneNum.setText("");
                break;
            case R.id.btn_send_sms:
                // Spaces are removed before the empty check, so input made only of spaces counts
                // as empty and no request is sent.
                if (TextUtils.isEmpty(etPhoneNum.getText().toString().replace(" ", ""))) {
                    ToastUtil.showToast(context, getString(R.string.please_input_phone_number));
                } else {
                    requestSmsCode();
                }
                break;
            case R.id.tv_password_login:// 跳转到密码登录界面
                // The password screen gets the thirdToken under "thirdTokenLogin" and the number
                // with spaces removed. This activity stays open underneath.
                Intent intent = new Intent(SMSLoginActivity.this, LoginActivity.class);
                intent.putExtra("thirdTokenLogin", thirdToken);
                intent.putExtra("phoneNum",etPhoneNum.getText().toString().replace(" ", ""));
                startActivity(intent);
                overridePendingTransition(R.anim.up_show_anim,R.anim.up_out_anim);
                break;
            case R.id.iv_wei_xin_login:// 微信登录
                WXEntryActivity.login(this);
                break;
            case R.id.iv_qq_login:// QQ登录
                // QQ login starts only when the QQ client is installed. A fresh listener is kept
                // in qqLoginListener so onActivityResult hands the same object to the SDK.
                if (AppInstallUtil.isQQClientInstalled(getApplicationContext())) {
                    qqLoginListener = new QqLoginListener();
                    mTencent.login(this, "all", qqLoginListener);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "请确认手机是否安装QQ客户端");
                }
                break;
        }
    }

    // 打开用户协议&隐私协议
    private void openWebAgreement(String title, String url) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // Qq登录
    private class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // A null reply or an empty JSON object counts as a failed login, and a toast is shown.
            if (null == response) {
                ToastUtil.showToast(SMSLoginActivity.this, "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                ToastUtil.showToast(SMSLoginActivity.this, "登录失败");
                return;
            }
            handleQqToken(jsonResponse);
        }

        /**
         * Reads openid, access_token and expires_in and sets them on mTencent, so the QQToken used
         * for the profile request carries them. The loading dialog shown here is closed by the
         * profile error or cancel callbacks, or by loginWithQq's server callback.
         */
        protected void handleQqToken(JSONObject values) {
            try {
                ProgressDialogUtil.showLoading(SMSLoginActivity.this, "正在登录...");

                final String openId = values.getString("openid");
                String accessToken = values.getString("access_token");
                String expires = values.getString("expires_in");
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e(TAG, "登录成功" + response.toString());
                        loginWithQq(openId, response);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        ProgressDialogUtil.dismiss();
                        Log.e(TAG, "登录失败" + uiError.toString());
                    }

                    @Override
                    public void onCancel() {
                        ProgressDialogUtil.dismiss();
                        Log.e(TAG, "登录取消");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes the loading dialog and shows a failure toast.
         */
        @Override
        public void onError(UiError e) {
            ProgressDialogUtil.dismiss();
            ToastUtil.showToast(SMSLoginActivity.this, "登录失败");
        }

        @Override
        public void onCancel() {
            // Closes the loading dialog and reports the cancel.
            ProgressDialogUtil.dismiss();
            ToastUtil.showToast(SMSLoginActivity.this, "登录取消");
        }
    }

    // 通过QQ号登录
    private void loginWithQq(String openId, Object response) {
        // Sends the openid as loginInfo with type "3", together with the QQ profile, device serial
        // and model, and the current location. optString returns "" for a missing key, so absent
        // profile fields are sent as empty strings.
        JSONObject jsonObject = (JSONObject) response;
        Map<String, String> params = new HashMap<>();
        params.put("loginInfo", openId);
        params.put("type", "3");
        params.put("nickname", jsonObject.optString("nickname"));
        // Sex is "1" only when the QQ gender text is "男" (male). Any other value, including an
        // empty one, sends "0".
        params.put("sex", jsonObject.optString("gender").equals("男") ? "1" : "0");
        params.put("imgurl", jsonObject.optString("figureurl_qq_2")); // 头像
        params.put("province", jsonObject.optString("province"));
        params.put("city", jsonObject.optString("city"));
        params.put("serial", DeviceUtil.getSerial(context));
        params.put("model", DeviceUtil.getModel());
        params.put("latitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLatitude()));
        params.put("longitude", String.valueOf(MyApplication.getInstance().getLocationHelper().getLongitude()));

        HttpUtils.request().url(coreManager.getConfig().qqLoginUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        // The dialog is closed before the status is read, so every branch starts
                        // with it already closed. A status other than -1, 0, 1 or 2 does nothing
                        // after that.
                        ProgressDialogUtil.dismiss();
                        if (Result.checkSuccess(getApplicationContext(), result)) {
                            switch (result.getData().getStatus()) {
                                case -1:// 该账号已经被禁
                                    ToastUtil.showToast(SMSLoginActivity.this, "用户已被禁用");
                                    break;
                                case 0:// 跳转绑定手机号
                                    Intent intent = new Intent(getApplicationContext(), BandAndChangePhoneActivity.class);
                                    // Opens phone binding with type "4" and loginType "3", passing
                                    // the openId and profile returned by the server.
                                    intent.putExtra("type", "4");
                                    intent.putExtra("loginType", "3");
                                    intent.putExtra("openId", result.getData().getOpenId());
                                    intent.putExtra("nickname", result.getData().getNickName());
                                    intent.putExtra("sex", result.getData().getSex());
                                    intent.putExtra("imgurl", result.getData().getHeadImgUrl());
                                    startActivity(intent);
                                    break;
                                case 1:// 直接登录
                                    handleLoginResult(result);
                                    break;
                                case 2:// 跳转注册
                                    // Opens registration with the server's area code and
                                    // telephone, an empty invite code and password, the QQ
                                    // profile, and this screen's thirdToken.
                                    Intent toRegisterIntent = new Intent(getApplicationContext(), RegisterUserBasicInfoActivity.class);
                                    toRegisterIntent.putExtra("auth_code", result.getData().getAreaCode());
                                    toRegisterIntent.putExtra("phone_number", result.getData().getTelephone());
                                    toRegisterIntent.putExtra("invite_code", "");
                                    toRegisterIntent.putExtra("password", "");
                                    toRegisterIntent.putExtra("nickname", result.getData().getNickName());
                                    toRegisterIntent.putExtra("sex", result.getData().getSex());
                                    toRegisterIntent.putExtra("imgurl", result.getData().getHeadImgUrl());
                                    toRegisterIntent.putExtra("thirdToken", thirdToken);
                                    startActivity(toRegisterIntent);
                                    break;
                            }
                        } else {
                            ToastUtil.showToast(SMSLoginActivity.this, "登录失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    /**
     * Does nothing unless isRegister is 1. The user is saved only when resultCode is also 1, and
     * that save's outcome decides between the success path and the error toast.
     */
    private void handleLoginResult(ObjectResult<LoginRegisterResult> result) {
        if (result.getData().getIsRegister() == 1) {
            boolean loginSuccess = false;
            if (result.getResultCode() == 1) {
                loginSuccess = LoginHelper.saveLoginUser(context, coreManager, "888", result.getData().getPassword(), result);
            }
            if (loginSuccess) {
                // On success, the user id is recorded, the "login_conflict" flag is cleared, and
                // the pay password and login settings are stored before the next screen is chosen.
                AccountListHelper.saveUserId(context, result.getData().getUserId());
                PrefUtil.putBoolean(SMSLoginActivity.this, "login_conflict", false);
                LoginRegisterResult.Settings settings = result.getData().getSettings();
                MyApplication.getInstance().savePayPassword(result.getData().getUserId(), result.getData().getPayPassword());
                LoginSettingsHelper.saveSettings(this, settings);

                LoginRegisterResult.Login mLogin = result.getData().getLogin();
                // The data download screen opens when there is no login record, when its serial is
                // missing or differs from this device's serial, or when userStatus is 3 or 0.
                // Otherwise onLoginSuccess runs and the main screen opens in a new task. Both
                // paths close this screen.
                if (mLogin == null || mLogin.getSerial() == null || !mLogin.getSerial().equals(DeviceUtil.getSerial(context))
                        || MyApplication.getInstance().userStatus == 3 || MyApplication.getInstance().userStatus == 0) {
                    Intent dataIntent = new Intent(this, DataDownloadActivity.class);
                    startActivity(dataIntent);
                } else {
                    LoginHelper.onLoginSuccess(SMSLoginActivity.this);
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
                finish();
            } else {
                // Shows the server's message, or the generic login-failed string when that message
                // is empty.
                String msg = TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.login_failed) : result.getResultMsg();
                ToastUtil.showToast(context, msg);
            }
        }
    }

    /**
     * Sends the language, type "0", areaCode and the number with spaces removed to
     * sendAuthCodeUrl. On resultCode 1 it opens the code-entry screen.
     */
    private void requestSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("type", "0");
        params.put("areaCode", "" + areaCode); // 区域编码
        params.put("telephone", etPhoneNum.getText().toString().replace(" ", "")); // 电话号码
        ProgressDialogUtil.showLoading(this, "正在请求验证码...");
        HttpUtils.request().url(coreManager.getConfig().sendAuthCodeUrl)
                .params(params)
                .build()
                .execute(new ObjectCallback<Code>(Code.class) {
                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogUtil.dismiss();
                        if (result.getResultCode() == 1) {
                            Intent intent = new Intent(SMSLoginActivity.this, SMSCodeActivity.class);
                            // The code screen gets the number as displayed, spaces included,
                            // unlike the telephone value sent to the server. It also gets the area
                            // code as a string and the flags isLogin "1" and type "0".
                            intent.putExtra("phoneNum", etPhoneNum.getText().toString());
                            intent.putExtra("areaCode", areaCode + "");
                            intent.putExtra("isLogin", "1");
                            intent.putExtra("type", "0");
                            startActivity(intent);
                        } else {
                            // Shows the server's message, or a default "failed to get code" text
                            // when that message is empty.
                            String msg = TextUtils.isEmpty(result.getResultMsg()) ? "验证码获取失败" : result.getResultMsg();
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // A transport failure closes the loading dialog and shows the
                        // network-error toast, and the user stays on this screen.
                        ToastUtil.showNetworkError(context);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // AccountListHelper.setActive(false) is called before the base class finishes destruction.
        AccountListHelper.setActive(false);
        super.onDestroy();
    }


}
