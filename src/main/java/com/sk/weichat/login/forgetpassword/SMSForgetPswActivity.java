/*
 * Collects a phone number for a password reset and asks ForgetPswPresenter to send the SMS code.
 * The presenter is built with this activity as its view, attached in onCreate and detached in
 * onDestroy. The ForgetPswContract methods at the end expose the number and prefix and show
 * toasts, progress, closing and the code screen for it. A text watcher formats +86 numbers as
 * 3-4-4 digits and lights the send button only when all 11 digits are present. Other prefixes,
 * picked through SelectPrefixActivity, light it for any non-empty input.
 */
package com.sk.weichat.login.forgetpassword;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.sk.weichat.login.loginbycode.LoginByCodeActivity;
import com.sk.weichat.login.verifycode.SMSCodeActivity;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.ToastUtils;

/**
 * 获取短信验证码
 */
public class SMSForgetPswActivity extends BaseActivity implements View.OnClickListener, ForgetPswContract.ForgetPswView {

    private TextView tvPrefix;          // 国家或地区代码
    private TextView tvVerifyLogin;
    private EditText sms_phone_num;     // 输入手机号EditText
    private ImageView iv_clear_forget;  // 清空输入手机号
    private Button btn_send_forget;     // 获取手机验证码

    /**
     * The country code defaults to 86. Only a result from the prefix picker changes it, and the
     * input formatting depends on it.
     */
    private int mobilePrefix = 86;
    private ForgetPswPresenter forgetPswPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above the layout extends under the status bar, which initActionBar then
        // makes transparent.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 布局延伸到状态栏下
        }
        setContentView(R.layout.activity_sms_forget_psw);

        // The presenter is attached before any view exists. It is only used from clicks, which
        // come after initViews.
        forgetPswPresenter = new ForgetPswPresenter(SMSForgetPswActivity.this);
        forgetPswPresenter.attach();

        initActionBar();
        initViews();
        setListener();
        requestSmsPermissions();
    }

    private void initViews() {
        tvPrefix = findViewById(R.id.tv_prefix_forget);
        tvVerifyLogin = findViewById(R.id.tv_verify_login_forget);
        sms_phone_num = findViewById(R.id.phone_num_sms_forget);
        iv_clear_forget = findViewById(R.id.iv_clear_forget);
        btn_send_forget = findViewById(R.id.btn_send_forget);

        // This sets the button state for the initial text and registers the formatting watcher. It
        // must run only once, since each call adds another watcher.
        setSendBtnState();
    }

    private void setListener() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        tvPrefix.setOnClickListener(this);
        tvVerifyLogin.setOnClickListener(this);
        iv_clear_forget.setOnClickListener(this);
        btn_send_forget.setOnClickListener(this);
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        View mView = findViewById(R.id.mergerStatus);
        mView.setBackgroundColor(Color.parseColor("#00000000"));
        ImageView mBack = findViewById(R.id.iv_title_left);
        mBack.setImageResource(R.mipmap.ic_back_white);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_forget: {
                forgetPswPresenter.sendSmsCode();
                break;
            }
            case R.id.iv_clear_forget: {
                sms_phone_num.setText("");
                break;
            }
            case R.id.iv_title_left: {
                finish();
                break;
            }
            case R.id.tv_prefix_forget: {
                Intent intent = new Intent(this, SelectPrefixActivity.class);
                // The picker's answer arrives in onActivityResult, which checks resultCode 110
                // rather than this request code.
                startActivityForResult(intent, 11123);
                break;
            }

            case R.id.tv_verify_login_forget: {
                Intent intent = new Intent(SMSForgetPswActivity.this, LoginByCodeActivity.class);
                // The raw field text is passed along, spaces included, and this screen is closed.
                intent.putExtra("phoneNum", sms_phone_num.getText().toString());
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached after super.onDestroy, so it stays attached until the
        // activity's own teardown has run.
        forgetPswPresenter.detach();
    }

    // 设置发送验证码按钮的隐藏和颜色
    private void setSendBtnState() {
        // These are the same two button styles the watcher applies later: a grey style for empty
        // input and a lit style for usable input.
        if (TextUtils.isEmpty(sms_phone_num.getText().toString())) {
            // 隐藏清空输入的手机号 X按钮
            iv_clear_forget.setVisibility(View.INVISIBLE);
            // 获取手机验证码按钮置灰
            btn_send_forget.setTextColor(context.getResources().getColor(R.color.white));
            btn_send_forget.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            // 显示清空输入的手机号 X按钮
            iv_clear_forget.setVisibility(View.VISIBLE);
            // 获取手机验证码按钮点亮
            btn_send_forget.setTextColor(context.getResources().getColor(R.color.deep_purple));
            btn_send_forget.setBackgroundResource(R.drawable.bg_round_white);
        }

        // 输入变化时更新按钮样式并格式化手机号
        sms_phone_num.addTextChangedListener(new TextWatcher() {

            // Calling setText below re-enters this method with the reformatted text. The recursion
            // stops because that text comes back unchanged on the second pass.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s == null || s.length() == 0) {
                    // 隐藏清空输入的手机号 X按钮
                    iv_clear_forget.setVisibility(View.INVISIBLE);
                    // 获取手机验证码按钮置灰
                    btn_send_forget.setTextColor(context.getResources().getColor(R.color.white));
                    btn_send_forget.setBackgroundResource(R.drawable.bg_round_white_35);

                } else {
                    // 显示清空输入的手机号 X按钮
                    iv_clear_forget.setVisibility(View.VISIBLE);
                    StringBuilder str = new StringBuilder(s.toString());

                    if (mobilePrefix == 86) {
                        // +86，11个数字加2个空格共13位
                        if (s.length() == 13) {
                            // 获取手机验证码按钮点亮
                            btn_send_forget.setTextColor(context.getResources().getColor(R.color.deep_purple));
                            btn_send_forget.setBackgroundResource(R.drawable.bg_round_white);
                        } else {
                            // 获取手机验证码按钮置灰
                            btn_send_forget.setTextColor(context.getResources().getColor(R.color.white));
                            btn_send_forget.setBackgroundResource(R.drawable.bg_round_white_35);
                        }

                        // 中国：这里例如输入15，当字符长度到3和8时，赋值添加空格
                        // 中国：在删除时倒数第二个字符不需要添加空格
                        if (before == 0 && (str.length() == 3 || str.length() == 8)) {
                            // Typing "138" (before is 0, length 3) becomes "138 ", and "138 1234"
                            // becomes "138 1234 ". When deleting, before is not 0, so no space is
                            // added back.
                            str.append(' ');
                        }

                        // 中国：在增加时到最后两个字符自动补上前面空格
                        if ((str.length() == 4 || str.length() == 9)
                                && str.charAt(str.length() - 1) != ' ') {
                            // 在要倒数第一个字符之前加
                            str.insert(str.length() - 1, ' ');
                        }
                    } else {
                        // 获取手机验证码按钮点亮
                        btn_send_forget.setTextColor(context.getResources().getColor(R.color.deep_purple));
                        btn_send_forget.setBackgroundResource(R.drawable.bg_round_white);
                    }

                    // Only a changed string is written back. Writing unconditionally would
                    // re-enter the watcher without end.
                    if (!str.toString().equals(s.toString())) {
                        sms_phone_num.setText(str.toString());
                        // 光标移到末尾
                        sms_phone_num.setSelection(str.toString().length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 110 is handled. A null data with that code would fail on getIntExtra,
        // which falls back to 86 when the extra is absent.
        switch (resultCode) {
            case 110:
                mobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86);
                tvPrefix.setText("+" + mobilePrefix);
                // The field is cleared because text formatted for one prefix does not fit the
                // other's length limit.
                sms_phone_num.setText("");
                if (mobilePrefix == 86) {
                    // The limit for +86 is 13, which is 11 digits plus the two inserted spaces.
                    // Other prefixes get no spaces, so 11 characters.
                    sms_phone_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    sms_phone_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                break;
        }
    }

    private void requestSmsPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };
        // Nothing is asked when both SMS permissions are already granted. Otherwise both are
        // requested with request code 2.
        if (!PermissionUtils.hasPermissions(this, permissions)) {
            // 没有授权，编写申请权限代码
            PermissionUtils.requestPermissions(this, 2, permissions);
        }
    }

    @Override
    public String getPhoneNumber() {
        // trim removes only outer whitespace. A +86 number keeps its inner spaces, as in "138 1234
        // 5678".
        return sms_phone_num.getText().toString().trim();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(SMSForgetPswActivity.this, msg);
    }

    @Override
    public void showProgressDialog(String msg) {
        super.showProgressDialog(msg);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public void openSmsCode(String userName) {
        Intent intent = new Intent(SMSForgetPswActivity.this, SMSCodeActivity.class);
        intent.putExtra("phoneNum", getPhoneNumber());
        // The prefix is sent as a string, for example "86".
        intent.putExtra("areaCode", getMobilePrefix() + "");
        intent.putExtra("isLogin", "0");    // isLogin为0表示这是忘记密码进入验证码界面
        intent.putExtra("isResetPsw", userName);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public int getMobilePrefix() {
        return mobilePrefix;
    }
}
