/*
 * Runs the forgot-password screen: the user picks a dial prefix, types a phone number and taps
 * send, which hands off to ForgetPswPresenter. For prefix 86 a TextWatcher groups the digits 3-4-4
 * with spaces while typing. It tints the send button only when the 13-character form is complete.
 * The presenter reads the number and prefix back through the UiView methods and, after the server
 * answers, calls goToVerifyCode to open the code screen. The presenter is started in onCreate and
 * stopped in onDestroy, which unregisters it from the event bus.
 */
package com.evrinia.yueliao.module_login.login.password.forget;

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

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_login.account.SelectPrefixActivity;
import com.evrinia.yueliao.module_login.login.code.LoginByCodeActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener, ForgetPswContract.UiView {

    private TextView mTvPrefix;
    private TextView mTvVerify;
    private EditText mEditPhone;
    private ImageView mImgClear;
    private Button mBtnSend;
    private ForgetPswPresenter mForgetPswPresenter;
    /**
     * Dial prefix used by the formatter, the length filter and the request; it starts at 86 and
     * changes only in onActivityResult.
     */
    private int mMobilePrefix = 86;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_forget_psw);
        // Registering the presenter here lets a login or forgot-password event close this screen;
        // stop in onDestroy undoes it.
        mForgetPswPresenter = new ForgetPswPresenter(this);
        mForgetPswPresenter.start();
        initActionBar();
        initView();
        initEvent();
    }

    private void initView() {
        mTvPrefix = (TextView) findViewById(R.id.tv_prefix_forget);
        mTvVerify = (TextView) findViewById(R.id.tv_verify_login_forget);
        mEditPhone = (EditText) findViewById(R.id.phone_num_sms_forget);
        mImgClear = (ImageView) findViewById(R.id.iv_clear_forget);
        mBtnSend = (Button) findViewById(R.id.btn_send_forget);
        // Sets the clear icon and button look for the current, normally empty, text and attaches
        // the single TextWatcher, so it must run after the views above are found.
        chinaNumInput();// 输入负责验证电话校验
    }

    private void initEvent() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mTvPrefix.setOnClickListener(this);
        mTvVerify.setOnClickListener(this);
        mImgClear.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
    }

    private void initActionBar() {
        getSupportActionBar().hide();// 隐藏actionbar
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));// 沉浸式状态栏,透明
        ImageView leftBtn = (ImageView) findViewById(R.id.iv_title_left);
        leftBtn.setImageResource(R.mipmap.ic_back_white);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.tv_prefix_forget) {//启动前缀选择
            // The answer is matched by RESULT_MOBILE_PREFIX_SUCCESS in onActivityResult, not by this request
            // code.
            startActivityForResult(new Intent(this, SelectPrefixActivity.class), SelectPrefixActivity.REQUEST_MOBILE_PREFIX_LOGIN);
        } else if (id == R.id.tv_verify_login_forget) {//验证码登录
            // The number is passed as shown, formatting spaces included, and this screen is
            // finished after the new one starts.
            Intent intent = new Intent(this, LoginByCodeActivity.class);
            intent.putExtra("phoneNum", mEditPhone.getText().toString());
            startActivity(intent);// 使用key跳转验证码登录
            finish();
        } else if (id == R.id.iv_clear_forget) {//清除电话号码
            mEditPhone.setText("");
        } else if (id == R.id.btn_send_forget) {//请求验证码
            mForgetPswPresenter.requestAuthCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus and drops the presenter's references, so a late success
        // callback finds a null view and returns.
        mForgetPswPresenter.stop();
    }

    private void permissionRequest() {
        boolean hasPermission = PermissionUtil.checkSelfPermissions(this, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        if (!hasPermission) {
            PermissionUtil.requestPermissions(this, 2, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case SelectPrefixActivity.RESULT_MOBILE_PREFIX_SUCCESS:

                // This result carries the chosen prefix. A missing extra falls back to 86.
                mMobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86);
                mTvPrefix.setText("+" + mMobilePrefix);
                // The old text is cleared because its spacing was made for the previous prefix.
                mEditPhone.setText("");
                //暂时限制手机号的输入
                if (mMobilePrefix == 86) {
                    // 13 is 11 digits plus two spaces. Other prefixes get no spacing from the
                    // watcher, hence 11. setFilters replaces the filter list rather than adding to
                    // it.
                    mEditPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    mEditPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                break;
        }
    }

    private void chinaNumInput() {
        // Mirrors the empty and non-empty branches of onTextChanged so the first look matches what
        // typing would produce.
        if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            mImgClear.setVisibility(View.INVISIBLE);
            mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
            mBtnSend.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            mImgClear.setVisibility(View.VISIBLE);
            mBtnSend.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            mBtnSend.setBackgroundResource(R.drawable.bg_round_white);
        }
        //输入监听
        mEditPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    mImgClear.setVisibility(View.INVISIBLE);
                    mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                    mBtnSend.setBackgroundResource(R.drawable.bg_round_white_35);
                    return;
                } else {
                    mImgClear.setVisibility(View.VISIBLE);
                }
                // Formatting works on a copy; the field is rewritten only when the copy differs
                // from the input.
                StringBuilder sb = new StringBuilder(s.toString());
                if (mMobilePrefix == 86) {
                    // Only the full length gets the active look; the leading-1 check is left to
                    // the presenter.
                    if (s.length() == 13) {//11位号码加两个空格
                        mBtnSend.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                        mBtnSend.setBackgroundResource(R.drawable.bg_round_white);
                    } else {
                        mBtnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                        mBtnSend.setBackgroundResource(R.drawable.bg_round_white_35);
                    }
                    // Typing "138" (before is 0) appends a space, giving "138 ". When deleting,
                    // before is nonzero, so the trailing space is not re-added and backspace can
                    // remove it.
                    if (before == 0) {//如果是新增输入
                        if (sb.length() == 3 || sb.length() == 8) {//在3位或是8位后添加一个空格
                            sb.append(' ');
                        }
                    }
                    // Repairs a missing separator. Backspacing "138 " to "138" and then typing 5
                    // gives "1385": length 4, last char not a space. A space goes in at index 3,
                    // giving "138 5".
                    if (sb.length() == 4 || sb.length() == 9) {//在3位或是8位插入一个空格,判断不是空格
                        if (sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                } else {
                    mBtnSend.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                    mBtnSend.setBackgroundResource(R.drawable.bg_round_white);
                }
                if (!sb.toString().equals(s.toString())) {
                    // setText re-enters onTextChanged. For text that is already formatted the copy
                    // equals the input, so the nested pass writes nothing and the recursion stops.
                    mEditPhone.setText(sb.toString());//必须要添加到editview中才会生效
                    mEditPhone.setSelection(sb.toString().length());//设置到最后一位
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public String getPhone() {
        // trim removes only leading and trailing whitespace. The inner formatting spaces stay,
        // which is why the presenter checks for 13 characters.
        return mEditPhone.getText().toString().trim();
    }

    @Override
    public void showToast(String string) {
        ToastUtil.showToast(this, string);
    }

    /**
     * Forwards to BaseActivity so the presenter can reach the dialog through UiView.
     */
    @Override
    public void showProgressDialog(String msg) {
        super.showProgressDialog(msg);
    }

    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
    }

    @Override
    public int getMobilePrefix() {
        return mMobilePrefix;
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public void goToVerifyCode(String hasSetPassword) {
        // Called by the presenter after the code request succeeds. hasSetPassword is forwarded
        // unchanged as isResetPsw, and the number keeps its spaces. This screen is not finished
        // here; a login or forgot-password event closes it.
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        intent.putExtra("phoneNum", getPhone());
        intent.putExtra("areaCode", String.valueOf(getMobilePrefix()));
        intent.putExtra("isLogin", "0");
        intent.putExtra("isResetPsw", hasSetPassword);
        intent.putExtra("type", "1");
        startActivity(intent);
    }


}
