/*
 * Phone-number login screen: it takes an area code and a number, asks the presenter to send an SMS
 * code, and on success opens VerifyCodeActivity. Clicks are routed through onClick. SMS and QQ
 * actions go to LoginByCodePresenter, which answers through the LoginByCodeContract.View methods
 * at the end of the class. The presenter is created and started in onCreate before initView, and
 * stopped in onDestroy. mMobilePrefix is shared state: it is loaded from SPUtils, changed by the
 * prefix picker result, and read by the text watcher, the presenter and goToCodeLogin.
 */
package com.evrinia.yueliao.module_login.login.code;

import android.Manifest;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppConstant;
import com.evrinia.yueliao.module_base.base.config.ConfigUtil;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.peimisson.PermissionUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.toolbar.MergerStatus;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_base.funtion.user.MultiAccountHelper;
import com.evrinia.yueliao.module_base.utils.CommonUtils;
import com.evrinia.yueliao.module_login.account.SelectPrefixActivity;
import com.evrinia.yueliao.module_login.login.password.LoginByPswActivity;
import com.evrinia.yueliao.module_login.verifycode.VerifyCodeActivity;

/**
 * Registers the screen under this ARouter path so other modules can navigate to it by path.
 */
@Route(path = "/login/LoginByCodeActivity")
public class LoginByCodeActivity extends BaseActivity implements View.OnClickListener,LoginByCodeContract.View {

    private TextView mTvPrefix;
    private EditText mEditPhone;
    private ImageView mImgClear;
    private Button mBtnSendSMS;
    private TextView mTvLoginPassword;
    private EditText mEditIp;
    private Button mBtnConnect;
    private LinearLayout mLlIpInput;

    private LoginByCodePresenter mLoginPresenter;

    /**
     * Used until initView reads the saved prefix, and again as the fallback when a picker result
     * carries none.
     */
    private int mMobilePrefix = 86;

    /**
     * Passed when opening VerifyCodeActivity; onActivityResult matches it to decide whether to
     * finish.
     */
    private static final int request_code_verif_code = 0x1e8f;

    /**
     * Passed when opening LoginByPswActivity; any result coming back under this code closes this
     * screen.
     */
    private static final int request_code_login_by_pswd = 0x1205;
    private MergerStatus mMergerStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Android M on, the layout draws behind the status bar. initActionBar then shows the
        // transparent MergerStatus view in that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_login);
        initActionBar();
        // The presenter casts this Activity to its View. It is started before initView, so the QQ
        // manager is ready before any click can reach loginByQQ.
        mLoginPresenter = new LoginByCodePresenter(this);
        mLoginPresenter.start();
        initView();
    }

    private void initActionBar() {
        mMergerStatus = findViewById(R.id.mergerStatus);
        mMergerStatus.setBackgroundColor(Color.parseColor("#00000000"));
        mMergerStatus.setVisibility(View.VISIBLE);
        ImageView iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        // This extra only picks the close icon or the back arrow; both finish the screen with the
        // same exit animation.
        boolean isNeed = getIntent().getBooleanExtra("KEY_IS_CANCEL_DEFAULT_TRANSITION", false);
        if (isNeed) {
            iv_title_left.setImageResource(R.drawable.icon_white_close);
        } else {
            iv_title_left.setImageResource(R.mipmap.ic_back_white);
        }
        iv_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_title_left) {
            finish();
            overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
        } else if (i == R.id.tv_prefix) {
            Intent prefixIntent = new Intent(this, SelectPrefixActivity.class);
            startActivityForResult(prefixIntent, SelectPrefixActivity.REQUEST_MOBILE_PREFIX_LOGIN);

        } else if (i == R.id.btn_send_sms) {
            mLoginPresenter.requestAuthCode();
        } else if (i == R.id.iv_clear_text) {
            mEditPhone.setText("");

        } else if (i == R.id.tv_password_login) {
            Intent pswdLogin = new Intent(this, LoginByPswActivity.class);
            // Spaces are stripped so the password screen gets only the typed characters.
            pswdLogin.putExtra("phoneNum", mEditPhone.getText().toString().replace(" ", ""));
            startActivityForResult(pswdLogin, request_code_login_by_pswd);
            // When an account is being added, the screen stays open so the password screen's
            // result comes back here. onActivityResult then finishes it.
            if (!MultiAccountHelper.getAddAccountFlag()) {
                finish();
            }

        } else if (i == R.id.iv_wei_xin_login) {
            BaseHttpManager.wxLogin();
        } else if (i == R.id.iv_qq_login) {
            mLoginPresenter.loginByQQ();
        } else if (i == R.id.tv_user_agreement) {
            goToWeb("悦玩用户协议", CoreManager.getConfig().GET_USER_AGREEMENT);
        } else if (i == R.id.tv_privacy_policy) {
            goToWeb("悦玩隐私政策", CoreManager.getConfig().GET_POLICY);
        } else if (i == R.id.btn_connect) {
            connectService();
        }
    }


    /**
     * Every result goes to the presenter first so the QQ login manager can read it. Only after
     * that is RESULT_MOBILE_PREFIX_SUCCESS checked, which carries a newly chosen area code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginPresenter.onTencentResultData(LoginByCodeActivity.this, requestCode, resultCode, data);
        switch (resultCode) {
            case SelectPrefixActivity.RESULT_MOBILE_PREFIX_SUCCESS:
                // The phone field is cleared and its length limit reset because the allowed length
                // depends on the prefix: 86 allows 13 characters, any other prefix 11.
                mMobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86);
                mTvPrefix.setText("+" + mMobilePrefix);
                mEditPhone.setText("");
                if (mMobilePrefix == 86) {
                    mEditPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    mEditPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }

                break;
            default:
                break;
        }
        // && binds tighter than ||, so the screen closes when the code screen returns RESULT_OK,
        // or when the password screen returns with any result code.
        if (requestCode == request_code_verif_code && resultCode == RESULT_OK
                || requestCode == request_code_login_by_pswd) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the add-account flag before the presenter is stopped. The presenter then
        // unregisters from EventBus and drops its references.
        MultiAccountHelper.setAddAccountFlag(false);
        mLoginPresenter.stop();
        super.onDestroy();
    }

    private void initView() {
        mTvPrefix = (TextView) findViewById(R.id.tv_prefix);
        mEditPhone = (EditText) findViewById(R.id.phone_num_sms_login);
        mImgClear = (ImageView) findViewById(R.id.iv_clear_text);
        mBtnSendSMS = (Button) findViewById(R.id.btn_send_sms);
        mTvLoginPassword = (TextView) findViewById(R.id.tv_password_login);
        mEditIp = (EditText) findViewById(R.id.et_ip_input);
        mBtnConnect = (Button) findViewById(R.id.btn_connect);
        mLlIpInput = (LinearLayout) findViewById(R.id.ll_ip_input);
        // 获取用户区号
        mMobilePrefix = SPUtils.getInt(mContext, "MOBILE_PREFIX", 86);
        // The saved value is the one the presenter stores after a successful code request.
        mTvPrefix.setText("+" + mMobilePrefix);
        setListener();
        // showView runs after the listeners are set, so its setText goes through the watcher and a
        // prefilled number gets its separators and button style.
        showView();
        // The IP input panel appears only when the app meta-data under KEY_PACKAGE_TIME is
        // non-empty.
        if (!TextUtils.isEmpty(CommonUtils.getAppMetaDataInfo(AppConstant.KEY_PACKAGE_TIME))){
            mLlIpInput.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        setEditChangedListener();
        mTvLoginPassword.setOnClickListener(this);
        mTvPrefix.setOnClickListener(this);
        mImgClear.setOnClickListener(this);
        mBtnSendSMS.setOnClickListener(this);
        mBtnConnect.setOnClickListener(this);
        findViewById(R.id.iv_wei_xin_login).setOnClickListener(this);
        findViewById(R.id.iv_qq_login).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    private void showView() {
        // The number passed in the intent comes first, then the saved phone. If both are empty,
        // the field starts empty.
        String phoneNum = getIntent().getStringExtra("phoneNum");
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = UserSP.getInstance(mContext).getSavePhone("");
        }
        if (TextUtils.isEmpty(phoneNum)) {
            mImgClear.setVisibility(View.INVISIBLE);
            mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            mImgClear.setVisibility(View.VISIBLE);
            mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
            mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white);
        }
        mEditPhone.setText(phoneNum);
    }

    private void setEditChangedListener() {
        mEditPhone.addTextChangedListener(new TextWatcher() {
            // Each separator has one span instance reused for every edit, so setSpan moves it
            // rather than adding another. removeSpan drops it once the text is too short.
            SeparatorSpan separatorSpan1 = new SeparatorSpan(" ");
            SeparatorSpan separatorSpan2 = new SeparatorSpan(" ");

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    mImgClear.setVisibility(View.INVISIBLE);
                    mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white_35);
                } else {
                    mImgClear.setVisibility(View.VISIBLE);
                    // Under prefix 86 the button is highlighted only at exactly 11 characters;
                    // under any other prefix, any non-empty text highlights it.
                    if (mMobilePrefix == 86) {
                        if (s.length() == 11) {
                            mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                            mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white);
                        } else {
                            mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white_35);
                        }
                        // For "13812345678", the span on index 3 draws " 1" and the one on index 7
                        // draws " 5". The field shows "138 1234 5678", while the text stays 11
                        // characters with no spaces inserted.
                        if (s instanceof SpannableStringBuilder) {
                            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) s;
                            if (spannableStringBuilder.length() > 3) {
                                spannableStringBuilder.setSpan(separatorSpan1, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableStringBuilder.removeSpan(separatorSpan1);
                            }
                            if (spannableStringBuilder.length() > 7) {
                                spannableStringBuilder.setSpan(separatorSpan2, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableStringBuilder.removeSpan(separatorSpan2);
                            }
                        }
                    } else {
                        mBtnSendSMS.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                        mBtnSendSMS.setBackgroundResource(R.drawable.bg_round_white);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Draws a separator string in front of the characters it covers, without changing the text.
     * Padding of fontSpacing goes on both sides of the separator.
     */
    public class SeparatorSpan extends ReplacementSpan {
        private String separator;
        private float separatorWidth;

        private float fontSpacing;

        public SeparatorSpan(@NonNull CharSequence separator) {
            this.separator = separator.toString();
        }

        public SeparatorSpan(@NonNull CharSequence separator, float fontSpacing) {
            this.separator = separator.toString();
            this.fontSpacing = fontSpacing;
        }

        public void setFontSpacing(float fontSpacing) {
            this.fontSpacing = fontSpacing;
        }


        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Reserved width is text + separator + 2*fontSpacing, rounded by adding 0.5 before the
            // int cast: 20.4 + 5.3 + 0 + 0.5 = 26.2 gives 26.
            float textWidth = paint.measureText(text, start, end);
            // The width is cached for draw, so draw relies on getSize having run for this span
            // first.
            this.separatorWidth = paint.measureText(separator, 0, separator.length());
            return (int) (textWidth + fontSpacing + separatorWidth + fontSpacing + 0.5f);
        }


        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            String subText = text.subSequence(start, end).toString();
            // The separator starts after one fontSpacing; the covered text starts after the
            // separator and a second fontSpacing.
            float x1 = x + fontSpacing;
            float x2 = x + fontSpacing + separatorWidth + fontSpacing;
            canvas.drawText(separator, x1, y, paint);
            canvas.drawText(subText, x2, y, paint);
        }
    }


    // 权限申请
    private void permissionRequest() {
        // Asks for both SMS permissions with request code 2 only when they are not already
        // granted.
        boolean isPermission = PermissionUtil.checkSelfPermissions(this, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS);
        if (!isPermission) {
            PermissionUtil.requestPermissions(this, 2, Manifest.permission.READ_SMS,
                    Manifest.permission.RECEIVE_SMS);
        }
    }

    // 验证码登录
    private void goToCodeLogin() {
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        // The raw field text is passed and the prefix is sent as a string. isLogin and type are
        // string flags that VerifyCodeActivity reads.
        intent.putExtra("phoneNum", mEditPhone.getText().toString());
        intent.putExtra("areaCode", "" + mMobilePrefix);
        intent.putExtra("isLogin", "1");
        intent.putExtra("type", "0");
        startActivityForResult(intent, request_code_verif_code);
    }

    // 去web
    private void goToWeb(String title, String url) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url",url);
        startActivity(intent);
    }

    // 输入IP切换服务
    private void connectService() {
        String value;
        // Empty input shows a toast and nothing is loaded.
        if (TextUtils.isEmpty(mEditIp.getText().toString())) {
            ToastUtil.showToast(this,"请填写域名");
            return;
        }else{
            if (!mEditIp.getText().toString().contains("http")){
                value = "https://"+mEditIp.getText().toString().replace(" ", "")+":8092/config";
            }else{
                value = mEditIp.getText().toString().replace(" ", "");
            }
        }
        ConfigUtil configUtil = new ConfigUtil(LoginByCodeActivity.this);
        // The completion callback is empty, so this screen takes no further step after the load.
        configUtil.loadConfig(value, new ConfigUtil.ConfigListener() {
            @Override
            public void onCompleted() {

            }
        });
    }

    //-----------------------------------interface-----------------------------------------

    @Override
    public int getMobilePrefix() {
        return mMobilePrefix;
    }

    @Override
    public String getPhone() {
        // Separator spans add no characters, but typed or pasted spaces are removed and the ends
        // trimmed before the presenter sends the number.
        return mEditPhone.getText().toString().replace(" ", "").trim();
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showToast(this, content);
    }

    @Override
    public void showProgressDialog(String content) {
        super.showProgressDialog(content);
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
    public void onAuthCodeSucceed() {
        // The presenter calls this only after the SMS code request succeeds.
        goToCodeLogin();
    }
}
