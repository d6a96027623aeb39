/*
 * Runs the SMS-code login screen, where the user picks a country calling code and types a phone
 * number before asking for a code. For the +86 prefix, the phone field is shown in three groups by
 * spacing spans laid over the text, and the send button only takes its active look at exactly 11
 * characters. Taps on send and QQ login go to the presenter, which calls back through
 * requestSmsCode to open the code-entry screen. onActivityResult hands every result to the
 * presenter first and then updates the prefix or finishes. A typed domain can also be turned into
 * a config URL and fetched.
 */
package com.sk.weichat.login.loginbycode;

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
import android.widget.TextView;

import com.evrinia.yueliao.wxapi.WXEntryActivity;
import com.sk.weichat.R;
import com.sk.weichat.helper.ConfigRequester;
import com.sk.weichat.prefs.UserPrefs;
import com.sk.weichat.login.loginbypassword.LoginActivity;
import com.sk.weichat.login.verifycode.SMSCodeActivity;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.account.AccountModeHelper;
import com.sk.weichat.ui.account.SelectPrefixActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.util.PermissionUtils;
import com.sk.weichat.util.PreferenceHelper;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.view.MergerStatus;

/**
 * 短信验证码登录
 */
public class LoginByCodeActivity extends BaseActivity implements View.OnClickListener, LoginByCodeContract.CodeLoginView {

    /**
     * Request codes that onActivityResult checks: the code-entry screen only finishes this one
     * when it returns RESULT_OK, while a return from password login finishes it with any result.
     */
    private static final int SMS_CODE_REQUEST = 7823;
    private static final int PASSWORD_LOGIN_REQUEST = 4613;

    private TextView prefixText;
    private EditText phoneEdit;
    private ImageView clearTextIcon;
    private Button sendSmsButton;
    private TextView passwordLoginText;
    private EditText ipInput;
    private Button connectButton;
    private LoginByCodePresenter presenter;

    private MergerStatus statusBar;
    /**
     * Country calling code without the plus sign, defaulting to 86. It decides the length filter,
     * the digit spacing and when the send button looks active. It is loaded from preferences in
     * initViews and replaced by a picker result.
     */
    private int mobilePrefix = 86;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and above, content is laid out under the status bar, and initTitleBar makes
        // the status view transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_login);
        initTitleBar();
        // The presenter is created and started before initViews, so the view fields are still null
        // while start runs.
        presenter = new LoginByCodePresenter(this);
        presenter.start();
        initViews();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        statusBar = findViewById(R.id.mergerStatus);
        statusBar.setBackgroundColor(Color.parseColor("#00000000"));
        // The status placeholder takes space only in account mode. Otherwise it is GONE and the
        // layout moves up.
        if (AccountModeHelper.isEnabled()) {
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        ImageView leftImage = findViewById(R.id.iv_title_left);
        leftImage.setImageResource(R.mipmap.ic_back_white);
        leftImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_prefix:
                // The picker's reply is matched by its result code 110 in onActivityResult, not by
                // this request code.
                startActivityForResult(new Intent(this, SelectPrefixActivity.class), 11123);
                break;
            case R.id.iv_clear_text:
                phoneEdit.setText("");
                break;
            case R.id.btn_send_sms:
                presenter.sendSmsCode();
                break;
            case R.id.tv_password_login:
                Intent intent = new Intent(this, LoginActivity.class);
                // Removes only spaces the user typed. The gaps added by the spans are drawn, not
                // stored in the text.
                intent.putExtra("phoneNum", phoneEdit.getText().toString().replace(" ", ""));
                startActivityForResult(intent, PASSWORD_LOGIN_REQUEST);
                // Without account mode this screen closes at once. With it, the screen stays open
                // and closes in onActivityResult when password login returns.
                if (!AccountModeHelper.isEnabled()) {
                    finish();
                }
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
            case R.id.btn_connect:
                checkServerConfig();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result before this screen's own handling.
        presenter.onActivityResult(this, requestCode, resultCode, data);

        switch (resultCode) {
            case 110:
                // Result 110 comes from the prefix picker. It resets the field and its length
                // limit: 13 characters for +86, 11 for any other prefix.
                mobilePrefix = data.getIntExtra("MOBILE_PREFIX", 86);
                prefixText.setText("+" + mobilePrefix);
                phoneEdit.setText("");
                if (mobilePrefix == 86) {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                break;
        }
        // && binds before ||, so this reads (code screen returned OK) or (password login returned
        // with any result).
        if (requestCode == SMS_CODE_REQUEST && resultCode == RESULT_OK || requestCode == PASSWORD_LOGIN_REQUEST) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the account-mode flag before the presenter is torn down.
        AccountModeHelper.setEnabled(false);
        presenter.destroy();
        super.onDestroy();
    }

    private void initViews() {
        getSupportActionBar().hide();
        prefixText = findViewById(R.id.tv_prefix);
        phoneEdit = findViewById(R.id.phone_num_sms_login);
        clearTextIcon = findViewById(R.id.iv_clear_text);
        sendSmsButton = findViewById(R.id.btn_send_sms);
        passwordLoginText = findViewById(R.id.tv_password_login);
        ipInput = findViewById(R.id.et_ip_input);
        connectButton = findViewById(R.id.btn_connect);

        // Restores the last saved prefix, or 86 if none is stored.
        mobilePrefix = PreferenceHelper.getInt(mContext, "MOBILE_PREFIX", 86);
        prefixText.setText("+" + mobilePrefix);

        // Sets the starting look before the text watcher is attached, so any text already in the
        // field is shown correctly.
        refreshSendState();
        bindListeners();
        requestSmsPermissions();
    }

    private void bindListeners() {
        // 监听手机号输入框
        addPhoneTextWatcher();
        passwordLoginText.setOnClickListener(this);
        prefixText.setOnClickListener(this);
        clearTextIcon.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        findViewById(R.id.iv_wei_xin_login).setOnClickListener(this);
        findViewById(R.id.iv_qq_login).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
    }

    private void refreshSendState() {
        // When no phoneNum extra was passed in, the stored phone number is cleared.
        if (TextUtils.isEmpty(getIntent().getStringExtra("phoneNum"))) {
            UserPrefs.getInstance(mContext).setPhoneNum("");
        }

        // The starting look only checks whether the field is empty. The 11-character rule for +86
        // applies only once the watcher runs.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            clearTextIcon.setVisibility(View.INVISIBLE);
            sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            sendSmsButton.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            clearTextIcon.setVisibility(View.VISIBLE);
            sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
            sendSmsButton.setBackgroundResource(R.drawable.bg_round_white);
        }
    }

    private void addPhoneTextWatcher() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            // A single span object is kept for each gap. Calling setSpan again with the same
            // object moves it instead of adding a second one, so the gaps never pile up.
            private PrefixSpacingSpan spanAfterThree = new PrefixSpacingSpan(" ");
            private PrefixSpacingSpan spanAfterSeven = new PrefixSpacingSpan(" ");

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence == null || charSequence.length() == 0) {
                    clearTextIcon.setVisibility(View.INVISIBLE);
                    sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    sendSmsButton.setBackgroundResource(R.drawable.bg_round_white_35);
                } else {
                    clearTextIcon.setVisibility(View.VISIBLE);
                    if (mobilePrefix == 86) {
                        // For +86 the button looks active only at exactly 11 characters. For
                        // example, 7 digits typed gives the faded look.
                        if (charSequence.length() == 11) {
                            sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                            sendSmsButton.setBackgroundResource(R.drawable.bg_round_white);
                        } else {
                            sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                            sendSmsButton.setBackgroundResource(R.drawable.bg_round_white_35);
                        }
                        // Spans can only be placed on the editable buffer. Any other CharSequence
                        // gets the button colouring but no spacing.
                        if (!(charSequence instanceof SpannableStringBuilder)) {
                            return;
                        }
                        SpannableStringBuilder builder = (SpannableStringBuilder) charSequence;
                        // For 13812345678, one span covers index 3 and another covers index 7.
                        // Each draws a space before its digit, giving 138 1234 5678, while the
                        // stored text stays 11 digits.
                        if (builder.length() > 3) {
                            builder.setSpan(spanAfterThree, 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.removeSpan(spanAfterThree);
                        }

                        if (builder.length() > 7) {
                            builder.setSpan(spanAfterSeven, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            builder.removeSpan(spanAfterSeven);
                        }
                    } else {
                        // Prefixes other than 86 get the active look for any non-empty input, and
                        // no new gaps are placed.
                        sendSmsButton.setTextColor(ContextCompat.getColor(mContext, R.color.deep_purple));
                        sendSmsButton.setBackgroundResource(R.drawable.bg_round_white);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void requestSmsPermissions() {
        // 动态申请短信读取权限
        boolean hasPermission = PermissionUtils.hasPermissions(this, new String[]{"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"});
        if (!hasPermission) {
            PermissionUtils.requestPermissions(this, 2, new String[]{"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"});
        }
    }

    private void openSmsCodeScreen() {
        Intent intent = new Intent(this, SMSCodeActivity.class);
        // The raw field text is passed here, and areaCode is the numeric prefix turned into a
        // string.
        intent.putExtra("phoneNum", phoneEdit.getText().toString());
        intent.putExtra("areaCode", "" + mobilePrefix);
        intent.putExtra("isLogin", "1");
        intent.putExtra("type", "0");
        // Started for a result so that a RESULT_OK reply can finish this screen.
        startActivityForResult(intent, SMS_CODE_REQUEST);
    }

    private void openWebPage(String title, String path) {
        Intent intent = new Intent(this, WebAgreementActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", path);
        startActivity(intent);
    }

    /**
     * Replaces the characters it covers with the prefix string followed by those same characters,
     * with spacing on each side of the prefix. The underlying text is left unchanged.
     */
    public class PrefixSpacingSpan extends ReplacementSpan {

        private String prefix;

        private float spacing;

        /**
         * Measured in getSize and read in draw. Text layout measures a replacement span before
         * drawing it, so the value is set by the time draw runs.
         */
        private float prefixWidth;

        public PrefixSpacingSpan(@NonNull CharSequence prefix) {
            this.prefix = prefix.toString();
        }

        public PrefixSpacingSpan(@NonNull CharSequence prefix, float spacing) {
            this.prefix = prefix.toString();
            this.spacing = spacing;
        }

        public void setSpacing(float spacing) {
            this.spacing = spacing;
        }

        /**
         * 核心设置合适的前缀宽度
         */
        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is text + spacing + prefix + spacing, rounded by adding 0.5 and
            // truncating. With text 10.3, prefix 4.2 and spacing 0 (the one-argument constructor's
            // default), 14.5 + 0.5 gives 15.
            float textWidth = paint.measureText(text, start, end);
            prefixWidth = paint.measureText(prefix, 0, prefix.length());
            return (int) (textWidth + spacing + prefixWidth + spacing + 0.5f);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            CharSequence subText = text.subSequence(start, end);
            // The prefix is drawn at x + spacing on the baseline y. The covered text follows after
            // the prefix width and a second spacing.
            canvas.drawText(prefix, spacing + x, y, paint);
            canvas.drawText(subText.toString(), spacing + prefixWidth + spacing + x, y, paint);
        }
    }

    @Override
    public int getMobilePrefix() {
        return mobilePrefix;
    }

    @Override
    public String getPhoneNumber() {
        // Spaces are removed and the ends trimmed, so formatted input comes back as plain digits.
        return phoneEdit.getText().toString().replace(" ", "").trim();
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

    @Override
    public void requestSmsCode() {
        openSmsCodeScreen();
    }

    private void checkServerConfig() {
        String url;
        // An empty domain only shows a toast and stops here.
        if (TextUtils.isEmpty(ipInput.getText().toString())) {
            ToastUtils.showToast(this, "请填写域名");
            return;
        }
        if (!ipInput.getText().toString().contains("http")) {
            url = "https://" + ipInput.getText().toString().replace(" ", "") + ":8092/config";
        } else {
            url = ipInput.getText().toString().replace(" ", "");
        }
        ConfigRequester configRequester = new ConfigRequester(this);
        configRequester.requestConfig(url, new ConfigRequester.ConfigCallback() {
            @Override
            public void onResult() {
            }
        });
    }
}
