/*
 * Sets or changes the login password, with the flow picked by the "from" extra. While the user
 * types, a watcher checks the length (at least 6) and a letter/digit mix, updates the tip and
 * recolors the submit button. Tapping submit always runs submitPassword, which strips spaces,
 * checks again and encrypts the password. Register and forget flows post to the reset URL with
 * phone, area code and sk; the others post to the update URL with the access token. On success it
 * closes SMSForgetPswActivity if it is open, stores the encrypted password locally and finishes; a
 * delivered FinishEvent also closes the screen.
 */
package com.sk.weichat.ui.account;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sk.weichat.R;
import com.sk.weichat.adapter.FinishEvent;
import com.sk.weichat.helper.PasswordToggleUtil;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.preference.PreferenceHelper;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.EncryptUtil;
import com.sk.weichat.util.RegexUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 设置密码/修改密码
 */
public class SetPasswordActivity extends BaseActivity {

    // 从注册进入
    public static final int FROM_REGISTER = 0;
    // 从忘记密码进入
    public static final int FROM_FORGET = 1;
    // 从登陆进入
    public static final int FROM_LOGIN = 2;
    // 从修改密码进入
    public static final int FROM_CHANGE = 3;

    public static final int REQUEST_CODE = 102;

    /**
     * One of the FROM_ values; a missing extra gives 0, which is FROM_REGISTER.
     */
    private int from;
    private String telephone;
    private String areaCode;

    private TextView tipsText;
    private Button submitButton;
    /**
     * Value passed in by the previous screen; it is sent only with the reset request.
     */
    private String sk;
    private EditText passwordEdit;
    private ImageView clearButton;
    private View eyeToggle;

    public SetPasswordActivity(){
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        getSupportActionBar().hide();
        from = getIntent().getIntExtra("from", 0);
        telephone = getIntent().getStringExtra("telephone");
        areaCode = getIntent().getStringExtra("areaCode");
        sk = getIntent().getStringExtra("sk");
        initTitleBar();
        initViews();
        StatusBarUtil.init(this);
    }

    private void initTitleBar() {
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_password_title);
        // Forget and change flows show the change-password title; register and login show the
        // set-password title.
        if (from == FROM_CHANGE || from == FROM_FORGET) {
            titleView.setText(getString(R.string.change_password));
        } else {
            titleView.setText(getString(R.string.hint_password));
        }

        passwordEdit = (EditText) findViewById(R.id.et_set_psw);
        eyeToggle = findViewById(R.id.tbEye);
        clearButton = (ImageView) findViewById(R.id.iv_clear_psw);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        tipsText = (TextView) findViewById(R.id.tv_set_psw_tips);
        submitButton = (Button) findViewById(R.id.btn_send_forget);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        PasswordToggleUtil.bind(passwordEdit, (ToggleButton) findViewById(R.id.tbEye));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button color here is only a hint: the click handler does not check it, and
                // submitPassword repeats the checks. This watcher checks the raw text, spaces
                // included.
                if (s != null && s.length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    eyeToggle.setVisibility(View.VISIBLE);
                    if (s.length() < 6) {
                        tipsText.setText("登录密码长度需在6-15位字符之间");
                        submitButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    } else if (!RegexUtil.isLetterDigitMix(s.toString())) {
                        tipsText.setText("登录密码不能是纯数字/字母");
                        submitButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    } else if (s.length() >= 6) {
                        tipsText.setText("");
                        submitButton.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                    eyeToggle.setVisibility(View.GONE);
                    tipsText.setText("");
                    submitButton.setBackgroundResource(R.drawable.bg_border_btn_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void submitPassword() {
        // Spaces are removed before checking, so "ab 12 34" becomes "ab1234" (6 characters) and
        // passes the length check.
        final String password = passwordEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            tipsText.setTextColor(getResources().getColor(R.color.color_red));
            tipsText.setText(getString(R.string.password_empty_error));
            return;
        }

        if (!RegexUtil.isLetterDigitMix(password)) {
            tipsText.setTextColor(getResources().getColor(R.color.color_red));
            tipsText.setText("登录密码不能是纯数字、字母");
            return;
        }
        // Encrypted once; the same value is sent to the server and stored locally on success.
        final String encryptionPsw = EncryptUtil.encrypt(password);
        Map<String, String> params = new HashMap<>();
        String url;
        // Register and forget send the phone without spaces together with areaCode, sk and the new
        // password. FROM_LOGIN and FROM_CHANGE go to the update URL with the current session's
        // access token.
        if (from == FROM_REGISTER || from == FROM_FORGET) {
            url = coreManager.getConfig().resetPasswordUrl;
            params.put("telephone", telephone.replace(" ", ""));
            params.put("areaCode", areaCode);
            params.put("sk", sk);
            params.put("newPassword", encryptionPsw);
        } else {
            url = coreManager.getConfig().updatePasswordUrl;
            params.put("password", encryptionPsw);
            params.put("access_token", coreManager.getSelfStatus().accessToken);
        }
        // The dialog is dismissed in both callbacks, whatever the outcome.
        ProgressDialogUtil.show(this, "正在设置密码...");
        HttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        ProgressDialogUtil.dismiss();
                        // A null result only gets the generic data-error toast.
                        if (result == null) {
                            ProgressDialogUtil.dismiss();
                            ToastUtil.showErrorData(mContext);
                            return;
                        }

                        // Result code 1 is success; any other code shows the server's message.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "密码设置成功");

                            // Closes the forget-password SMS screen through its static instance so
                            // it is not left on the back stack.
                            if (SMSForgetPswActivity.instance != null) {
                                SMSForgetPswActivity.instance.finish();
                            }
                            // Skipped when no user is loaded. Otherwise the user object,
                            // preferences and UserDao all get the encrypted password and the
                            // has-password flag 1.
                            if (coreManager.getSelf() != null) {
                                coreManager.getSelf().setPassword(encryptionPsw);
                                coreManager.getSelf().setHavePassword(1);
                                PreferenceHelper.getInstance(SetPasswordActivity.this).savePassword(encryptionPsw);
                                UserDao.getInstance().updatePassword(coreManager.getSelf().getUserId(),encryptionPsw);
                                UserDao.getInstance().updateHavePassword(coreManager.getSelf().getUserId(),1);
                            }
                            finish();
                        } else {
                            // Falls back to the login_failed string when the server sends no
                            // message.
                            String errorMessage =
                                    TextUtils.isEmpty(result.getResultMsg()) ? getString(R.string.login_failed) : result.getResultMsg();
                            ToastUtil.showToast(mContext, errorMessage);
                            tipsText.setText(errorMessage);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * Runs on the main thread whenever a FinishEvent is delivered, closing this screen together
     * with the rest of the flow.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }
}
