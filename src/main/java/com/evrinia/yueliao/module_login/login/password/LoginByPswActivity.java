/*
 * Password login screen: it shows the login layout and passes its phone and password fields to a
 * LoginByPwPresenter through the LoginView contract. It also handles taps that clear fields, start
 * WeChat or QQ login, open the agreement pages or switch to SMS-code login. The presenter is
 * created and started in onCreate and stopped in onDestroy. In between, it reads input through
 * getPhone and getPassword and controls the login button, toasts and closing through the view
 * methods. The back key, the title back icon and a user-error callback all replace this screen
 * with the code-login screen, passing along the typed phone text.
 */
package com.evrinia.yueliao.module_login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_login.account.PasswordUtil;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_login.login.password.forget.ForgetPswActivity;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@Route(path = "/login/LoginByPswActivity")
public class LoginByPswActivity extends BaseActivity implements View.OnClickListener, LoginByPwContract.LoginView {

    private AutoCompleteTextView mEditPhone;
    private AutoCompleteTextView mEditPassword;
    private ImageView mImgClearPhone;
    private ImageView mImgClearPsw;
    private Button mBtnLogin;
    private Button mBtnForgetPassword;

    /**
     * initView reassigns this from the "phoneNum" intent extra before it is used, so its value
     * comes from the launching intent.
     */
    @Autowired(name = "phoneNum")
    public  String phoneGet;

    /**
     * Holds references back to this activity. It is created in onCreate and stopped in onDestroy,
     * which releases them.
     */
    private LoginByPwPresenter mLoginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the content is laid out under the status bar; initActionBar makes
        // the status placeholder view transparent to match.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }

        setContentView(R.layout.activity_login);
        mLoginPresenter = new LoginByPwPresenter(this);
        // start() registers the presenter for the logged-in event and prepares the QQ manager,
        // which loginByQQ and onActivityResult depend on.
        mLoginPresenter.start();

        initActionBar();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a location fix on every resume until the helper reports that an update has
        // happened.
        if (!ModuleBase.getBdLocationHelper().isLocationUpdate()) {
            ModuleBase.getBdLocationHelper().requestLocation();
        }
    }

    @Override
    public void onClick(View v) {
        // The ids handled here are registered in initActionBar and setListener. The login button
        // is not among them, because it goes through a throttled RxView subscription instead.
        int i = v.getId();
        if (i == R.id.iv_title_left) { // 返回
            startSmsLogin();
        } else if (i == R.id.wx_login_btn) { // 微信登录
            BaseHttpManager.wxLogin();
        } else if (i == R.id.forget_password_btn) { // 忘记密码
            Intent intent = new Intent(LoginByPswActivity.this, ForgetPswActivity.class);
            startActivity(intent);

        } else if (i == R.id.main_content) { // 收起键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0);
            }

        } else if (i == R.id.iv_clear_num) { // 清除手机号
            mEditPhone.setText("");

        } else if (i == R.id.iv_clear_psw) {// 清除密码
            mEditPassword.setText("");

        } else if (i == R.id.btn_verify_code_login) {// 切换短信验证码登录
            startSmsLogin();

        } else if (i == R.id.iv_wei_xin_login) {
            BaseHttpManager.wxLogin();

        } else if (i == R.id.iv_qq_login) {
            mLoginPresenter.loginByQQ();

        } else if (i == R.id.tv_user_agreement) {
            goToWeb("悦玩用户协议", CoreManager.getConfig().GET_USER_AGREEMENT);
        } else if (i == R.id.tv_privacy_policy) {
            goToWeb("悦玩隐私政策", CoreManager.getConfig().GET_POLICY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QQ manager first so a QQ authorization can complete; the result
        // code is checked only afterwards.
        mLoginPresenter.onTencentResultData(this,requestCode,resultCode,data);

        switch (resultCode) {
            // A result code of 110 from any screen started by this activity clears the phone
            // field.
            case 110:
                mEditPhone.setText("");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Opens code login and finishes this screen. The key event still reaches
                // super.onKeyDown afterwards.
                startSmsLogin();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop unregisters the presenter from the event bus and nulls its references, so request
        // callbacks arriving later find a null view and do nothing.
        mLoginPresenter.stop();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        // Fully transparent, so the background drawn under the status bar stays visible.
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        ImageView mImgBack = (ImageView) findViewById(R.id.iv_title_left);
        mImgBack.setImageResource(R.mipmap.ic_back_white);
        mImgBack.setOnClickListener(this);
    }

    private void initView() {
        mEditPhone = (AutoCompleteTextView) findViewById(R.id.phone_number_edit);
        mEditPassword = (AutoCompleteTextView) findViewById(R.id.password_edit);
        mImgClearPhone = (ImageView) findViewById(R.id.iv_clear_num);
        mImgClearPsw = (ImageView) findViewById(R.id.iv_clear_psw);
        mBtnLogin = (Button) findViewById(R.id.login_btn);
        mBtnForgetPassword = (Button) findViewById(R.id.forget_password_btn);

        // Reads the same extra that startSmsLogin on the code screen side would fill; null or
        // empty leaves the field untouched.
        phoneGet=getIntent().getStringExtra("phoneNum");

        if(!TextUtils.isEmpty(phoneGet)){
            mEditPhone.setText(phoneGet);
            // Places the cursor after the prefilled number.
            mEditPhone.setSelection(phoneGet.length());
        }


        PasswordUtil.bindPasswordEye(mEditPassword, (ToggleButton) findViewById(R.id.tbEye));

        mBtnLogin.setText(getString(R.string.login));
        mBtnForgetPassword.setText(getString(R.string.forget_pass_word));
        setListener();
    }

    @SuppressLint("CheckResult")
    private void setListener() {
        // throttleFirst lets only the first tap in each 2-second window through. For example, taps
        // at 0 s, 1 s and 2.5 s call login at 0 s and 2.5 s. The empty error consumer swallows
        // stream errors instead of letting RxJava report them as unhandled. The returned
        // Disposable is dropped, which is why the lint warning is suppressed.
        RxView.clicks(mBtnLogin).throttleFirst(2, TimeUnit.SECONDS).subscribe(v -> mLoginPresenter.login(), throwable -> {
        });
        // Runs after any prefill in initView. The text watcher is attached only here, so prefilled
        // text is styled by the initial check inside chinaNumInput rather than by the watcher.
        chinaNumInput();
        pswInputEvent();
        findViewById(R.id.forget_password_btn).setOnClickListener(this);

        findViewById(R.id.main_content).setOnClickListener(this);
        findViewById(R.id.iv_clear_num).setOnClickListener(this);
        findViewById(R.id.iv_clear_psw).setOnClickListener(this);
        findViewById(R.id.btn_verify_code_login).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.iv_wei_xin_login).setOnClickListener(this);
        findViewById(R.id.iv_qq_login).setOnClickListener(this);
    }

    private void pswInputEvent() {
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus change, the clear icon shows only when the field is focused and not
                // empty; otherwise it is removed from layout (GONE).
                if (hasFocus && !TextUtils.isEmpty(mEditPassword.getText())) {
                    mImgClearPsw.setVisibility(View.VISIBLE);
                } else {
                    mImgClearPsw.setVisibility(View.GONE);
                }
            }
        });
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, the icon's visibility follows only whether text is present,
                // regardless of focus. Empty text hides it with INVISIBLE, which keeps its space.
                if (s == null || s.length() == 0) {
                    mImgClearPsw.setVisibility(View.INVISIBLE);

                } else {
                    mImgClearPsw.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void chinaNumInput() {
        // Sets the starting style once, since the field may already hold a prefilled number.
        if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            mImgClearPhone.setVisibility(View.INVISIBLE);
            mBtnLogin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mBtnLogin.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            mImgClearPhone.setVisibility(View.VISIBLE);
            mBtnLogin.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
            mBtnLogin.setBackgroundResource(R.drawable.bg_round_white);

        }

        mEditPhone.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !TextUtils.isEmpty(mEditPhone.getText())) {
                mImgClearPhone.setVisibility(View.VISIBLE);
            } else {
                mImgClearPhone.setVisibility(View.GONE);
            }
        });

        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text gives the white text on bg_round_white_35 style; any character
                // switches to deep purple text on bg_round_white. Validation happens in the
                // presenter, not here.
                if (s == null || s.length() == 0) {
                    // 没有信息
                    mImgClearPhone.setVisibility(View.INVISIBLE);
                    mBtnLogin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mBtnLogin.setBackgroundResource(R.drawable.bg_round_white_35);
                } else {
                    // 有信息
                    mImgClearPhone.setVisibility(View.VISIBLE);
                    mBtnLogin.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                    mBtnLogin.setBackgroundResource(R.drawable.bg_round_white);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void startSmsLogin(){
        Intent intent = new Intent(this, LoginByCodeActivity.class);
        // Passes the raw field text, spaces included, so the code-login screen can prefill it.
        intent.putExtra("phoneNum", mEditPhone.getText().toString());
        startActivity(intent);
        // Finishing prevents this screen from staying on the back stack under the code-login
        // screen.
        finish();
    }

    private void goToWeb(String title, String url) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public String getPhone() {
        // Removes every space, then trims the ends. For example, "123 4567 " becomes "1234567".
        return mEditPhone.getText().toString().replace(" ", "").trim();
    }

    @Override
    public String getPassword() {
        // Only the ends are trimmed; spaces inside the password are kept.
        return mEditPassword.getText().toString().trim();
    }

    @Override
    public void onLoginError() {
        // Called when the presenter gets a user error from the password request; the user is sent
        // to code login instead of the button being re-enabled.
        startSmsLogin();
    }

    @Override
    public void setLoginEnabled(boolean isEnabled) {
        // The presenter disables the button before a password request and enables it again on
        // success or failure.
        mBtnLogin.setEnabled(isEnabled);
    }

    @Override
    public void showToast(String toast) {
        ToastUtil.showToast(this, toast);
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
    public void finishSelf() {
        // Triggered by the presenter when the logged-in event arrives.
        finish();
    }

}
