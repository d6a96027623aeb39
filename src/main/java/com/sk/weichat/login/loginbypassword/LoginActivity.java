/*
 * Runs the password login screen, with phone and password fields that each have a clear icon.
 * Login taps go through an RxBinding chain to presenter.login. The presenter talks back through
 * the view methods: the field getters, setLoginEnabled, the progress dialog, toasts, and closeView
 * or onSwitchToCodeLogin. Back, the title arrow and the code-login button all open the SMS-code
 * screen with the current phone text and finish this one. Each resume makes sure the application's
 * manager has been initialized.
 */
package com.sk.weichat.login.loginbypassword;

import android.annotation.SuppressLint;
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

import com.evrinia.yueliao.wxapi.WXEntryActivity;
import com.jakewharton.rxbinding2.a.o;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.PasswordToggleHelper;
import com.sk.weichat.login.forgetpassword.SMSForgetPswActivity;
import com.sk.weichat.login.loginbycode.LoginByCodeActivity;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.ToastUtils;

import java.util.concurrent.TimeUnit;

/**
 * 密码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.LoginView {

    private AutoCompleteTextView phoneEdit;
    private AutoCompleteTextView passwordEdit;
    private ImageView clearPhoneIcon;
    private Button loginButton;
    private ImageView clearPasswordIcon;
    private Button forgetPasswordButton;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        //透明状态栏
        setContentView(R.layout.activity_login);
        // The presenter starts before initTitleBar and initViews, so the view fields are null
        // while start runs.
        presenter = new LoginPresenter(this);
        presenter.start();
        initTitleBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, but initialize is only called while the manager reports it is
        // not initialized.
        if (!MyApplication.getInstance().getAppManager().isInitialized()) {
            MyApplication.getInstance().getAppManager().initialize();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title arrow and the code-login button both go to openCodeLogin, which finishes
            // this screen.
            case R.id.iv_title_left:
                openCodeLogin();
                break;
            case R.id.btn_verify_code_login:
                openCodeLogin();
                break;
            case R.id.iv_wei_xin_login:
                WXEntryActivity.wxLogin(this);
                break;
            case R.id.iv_qq_login:
                presenter.qqLogin();
                break;
            case R.id.tv_user_agreement:
                openWebPage("\u793a\u4f8b\u7528\u6237\u534f\u8bae", LoginUserHelper.getConfig().userAgreementUrl);
                break;
            case R.id.tv_privacy_policy:
                openWebPage("\u793a\u4f8b\u9690\u79c1\u653f\u7b56", LoginUserHelper.getConfig().privacyPolicyUrl);
                break;
            case R.id.forget_password_btn:
                startActivity(new Intent(this, SMSForgetPswActivity.class));
                break;
            case R.id.wx_login_btn:
                WXEntryActivity.wxLogin(this);
                break;
            case R.id.iv_clear_num:
                phoneEdit.setText("");
                break;
            case R.id.main_content:
                // A tap on the background hides the soft keyboard. The service lookup is
                // null-checked before use.
                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                if (imm != null) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0);
                }
                break;
            case R.id.iv_clear_psw:
                passwordEdit.setText("");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter handles every result first. Result code 110 then clears the phone field.
        presenter.onActivityResult(this, requestCode, resultCode, data);

        switch (resultCode) {
            case 110:
                phoneEdit.setText("");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the code-login screen and finishes this one, and the key is still passed
            // on to the default handling.
            openCodeLogin();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        ImageView leftImage = findViewById(R.id.iv_title_left);
        leftImage.setImageResource(R.mipmap.ic_back_white);
        leftImage.setOnClickListener(this);
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.phone_number_edit);
        passwordEdit = findViewById(R.id.password_edit);
        clearPhoneIcon = findViewById(R.id.iv_clear_num);
        clearPasswordIcon = findViewById(R.id.iv_clear_psw);
        loginButton = findViewById(R.id.login_btn);
        forgetPasswordButton = findViewById(R.id.forget_password_btn);
        // A phone number passed in the intent is filled in, with the cursor placed at its end.
        String intentPhoneNum = getIntent().getStringExtra("phoneNum");
        if (!TextUtils.isEmpty(intentPhoneNum)) {
            phoneEdit.setText(intentPhoneNum);
            phoneEdit.setSelection(intentPhoneNum.length());
        }
        // Links the password field to the eye view so its visibility can be toggled.
        PasswordToggleHelper.bindPasswordToggle(passwordEdit, findViewById(R.id.tbEye));
        loginButton.setText(getString(R.string.login));
        forgetPasswordButton.setText(getString(R.string.forget_pass_word));
        bindListeners();
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Login taps do not use onClick. Each value the chain emits calls onLoginClicked, and
        // errors go to ignoreError.
        o.d(loginButton)
                .m(2, TimeUnit.SECONDS)
                .b((value) -> LoginActivity.this.onLoginClicked(value),
                        (throwable) -> LoginActivity.ignoreError(throwable));
        addPhoneWatcher();
        addPasswordWatchers();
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

    /**
     * The emitted click value is ignored. Only presenter.login is called.
     */
    private void onLoginClicked(Object value) throws Exception {
        presenter.login();
    }

    private void addPasswordWatchers() {
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // On focus change, the clear icon shows only when the field is focused and holds
                // text; otherwise it is GONE. The text watcher below uses INVISIBLE when the field
                // is empty.
                if (focused && !TextUtils.isEmpty(passwordEdit.getText())) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    clearPasswordIcon.setVisibility(View.INVISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void addPhoneWatcher() {
        // The phone may have been pre-filled in initViews before this watcher existed, so the icon
        // and button look are synced here first.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            clearPhoneIcon.setVisibility(View.INVISIBLE);
            loginButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            loginButton.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            clearPhoneIcon.setVisibility(View.VISIBLE);
            loginButton.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
            loginButton.setBackgroundResource(R.drawable.bg_round_white);
        }

        phoneEdit.setOnFocusChangeListener((view, focused) -> LoginActivity.this.onPhoneFocusChanged(view, focused));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty phone gives the active button look. Unlike the code screen, there
                // is no length check.
                if (charSequence == null || charSequence.length() == 0) {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                    loginButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    loginButton.setBackgroundResource(R.drawable.bg_round_white_35);
                } else {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                    loginButton.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                    loginButton.setBackgroundResource(R.drawable.bg_round_white);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void onPhoneFocusChanged(View view, boolean focused) {
        if (focused && !TextUtils.isEmpty(phoneEdit.getText())) {
            clearPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            clearPhoneIcon.setVisibility(View.GONE);
        }
    }

    private void openCodeLogin() {
        Intent intent = new Intent(this, LoginByCodeActivity.class);
        // The raw field text is passed on. The code screen clears the stored phone number only
        // when this extra is empty.
        intent.putExtra("phoneNum", phoneEdit.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Receives errors from the login tap chain and drops them without any action.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    private void openWebPage(String title, String path) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", path);
        startActivity(intent);
    }

    @Override
    public String getPhoneNumber() {
        // Spaces are removed and the ends trimmed, so the result matches what the code screen
        // returns for the same input.
        return phoneEdit.getText().toString().replace(" ", "").trim();
    }

    @Override
    public String getPassword() {
        // Only the ends are trimmed, so spaces inside a password are kept: " ab c " becomes "ab
        // c".
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void onSwitchToCodeLogin() {
        openCodeLogin();
    }

    @Override
    public void setLoginEnabled(boolean enabled) {
        // Turns the login button on or off. The tap chain only gets clicks while the button is
        // enabled.
        loginButton.setEnabled(enabled);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(this, message);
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
    public void closeView() {
        finish();
    }
}
