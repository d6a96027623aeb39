/*
 * Lets a user who forgot their password ask for an SMS verification code for a phone number, then
 * opens the code-entry screen with that number. onCreate wires the views and installs, through
 * updateSendButtonState, a watcher that formats +86 numbers as "138 1234 5678" and switches the
 * send button style. A tap on send runs requestVerifyCode, which checks the number, strips spaces
 * and asks the server for a code; on success goToSmsCode validates again and starts
 * SMSCodeActivity. The selected area code lives in areaCode, which the watcher, both validations
 * and the request all read.
 */
package com.sk.weichat.ui.account;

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
import com.sk.weichat.adapter.FinishEvent;
import com.sk.weichat.bean.Code;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PermissionUtil;
import com.sk.weichat.util.StatusBarUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * 忘记密码页面
 */
public class SMSForgetPswActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the live screen between onCreate and onDestroy; it is null before creation and after
     * destruction.
     */
    public static SMSForgetPswActivity instance;
    private TextView prefixView;
    private TextView verifyLoginView;
    private EditText phoneEdit;
    private ImageView clearButton;
    private Button sendButton;
    /**
     * Dialling prefix of the chosen region; it starts at 86 and changes only when a region is
     * picked in onActivityResult.
     */
    private int areaCode = 86;

    public SMSForgetPswActivity() {
        noLoginRequired();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_sms_forget_psw);
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(Color.parseColor("#00000000"));
        instance = this;
        prefixView = (TextView) findViewById(R.id.tv_prefix_forget);
        prefixView.setOnClickListener(this);
        verifyLoginView = (TextView) findViewById(R.id.tv_verify_login_forget);
        verifyLoginView.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phone_num_sms_forget);
        clearButton = (ImageView) findViewById(R.id.iv_clear_forget);
        clearButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.btn_send_forget);
        sendButton.setOnClickListener(this);
        ImageView leftBack = (ImageView) findViewById(R.id.iv_title_left);
        leftBack.setImageResource(R.mipmap.ic_back_white);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This must run after phoneEdit, clearButton and sendButton are found, because it reads
        // all three and installs the formatting watcher.
        updateSendButtonState();
        checkSmsPermission();
        StatusBarUtil.setStatusBar(this);
    }

    /**
     * Closes this screen on the main thread when a FinishEvent is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_forget:
                requestVerifyCode();
                break;

            case R.id.tv_prefix_forget:
                // 选择地区
                Intent intent = new Intent(SMSForgetPswActivity.this, SelectPrefixActivity.class);
                // The returned region is recognised by result code RESULT_CODE_SELECT in
                // onActivityResult, not by this request code.
                startActivityForResult(intent, 11123);
                break;

            case R.id.tv_verify_login_forget:
                Intent verifyLoginIntent = new Intent(this, SMSLoginActivity.class);
                verifyLoginIntent.putExtra("thirdTokenLogin", "");
                // Hands over the text as displayed, so a +86 number still carries its two spaces.
                verifyLoginIntent.putExtra("phoneNum", phoneEdit.getText().toString());
                startActivity(verifyLoginIntent);
                overridePendingTransition(R.anim.up_show_anim, R.anim.up_out_anim);
                finish();
                break;

            case R.id.iv_clear_forget:
                phoneEdit.setText("");
                break;
        }
    }

    /**
     * Called only from a successful code request; it checks the current input again, because the
     * text can change while the request is running.
     */
    private void goToSmsCode(String havePassword) {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_phone_number));
            return;
        }
        if (areaCode == 86) {
            // 如果是+86，则只能是13个字符，且第一个字符只能是1
            if (!(phoneNum.length() == 13 && phoneNum.startsWith("1"))) {
                ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");
                return;
            }
        }

        Intent intent = new Intent(SMSForgetPswActivity.this, SMSCodeActivity.class);
        // The number is passed with its spaces, unlike the request, which removes them.
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("areaCode", "" + areaCode);
        intent.putExtra("isLogin", "0");
        // Forwards the server's havePassword value unchanged, which may be empty or null.
        intent.putExtra("isResetPsw", havePassword);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    /**
     * 未授予短信权限时申请读取和接收短信的权限
     */
    private void checkSmsPermission() {
        String[] perms = {"android.permission.READ_SMS", "android.permission.RECEIVE_SMS"};
        if (!PermissionUtil.hasPermissions(this, perms)) {
            // A request code for the permission dialog; when both permissions are already granted,
            // nothing is asked.
            int REQ_PERM = 2;
            PermissionUtil.requestPermissions(this, REQ_PERM, perms);
        }
    }

    private static final int RESULT_CODE_SELECT = 110;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_CODE_SELECT:
                // Falls back to 86 when the picker returns no prefix.
                areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
                prefixView.setText("+" + areaCode);
                // Clears the input so text formatted for the old region does not stay under the
                // new length limit.
                phoneEdit.setText("");// 清空一下输入框
                // 设置编辑框的最大长度
                if (areaCode == 86) {// 中国区域加了两个隔开手机号码的空格
                    phoneEdit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(13)
                    });
                } else {// 其它区域不会加空格，编辑框最大长度设置为11位
                    phoneEdit.setFilters(new InputFilter[]{
                            new InputFilter.LengthFilter(11)
                    });
                }
                break;
        }
    }

    /**
     * Sets the initial look for the current text and then attaches the watcher; calling it twice
     * would attach a second watcher.
     */
    private void updateSendButtonState() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            clearButton.setVisibility(View.INVISIBLE);
            sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
            sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            sendButton.setBackgroundResource(R.drawable.bg_round_white);
        }

        // Setting the text inside onTextChanged fires this watcher again; the second pass finds
        // nothing to change, so the recursion stops.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入时显示隐藏清除按钮
                if (s == null || s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
                    sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder(s.toString());
                    // For +86 the button turns active only at exactly 13 characters; other regions
                    // turn active as soon as any text is entered.
                    if (areaCode == 86) {
                        if (s.length() == 13) {
                            sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                            sendButton.setBackgroundResource(R.drawable.bg_round_white);
                        } else {
                            sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
                            sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
                        }
                        // When a character is added (before is 0), a space follows the 3rd and 8th
                        // characters, so typing "138" becomes "138 ". When deleting, before is
                        // greater than 0, so a user can backspace past a space without it being
                        // added back.
                        if (before == 0 && (stringBuilder.length() == 3 || stringBuilder.length() == 8)) {
                            stringBuilder.append(' ');
                        }
                        // Repairs input where a digit sits where a space belongs, for example
                        // "1381" becomes "138 1" and "138 12345" becomes "138 1234 5".
                        if ((stringBuilder.length() == 4 || stringBuilder.length() == 9) && stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                            stringBuilder.insert(stringBuilder.length() - 1, ' ');
                        }
                    } else {
                        sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                        sendButton.setBackgroundResource(R.drawable.bg_round_white);
                    }
                    // Text is written back only when formatting changed it, and the cursor moves
                    // to the end because setText resets it.
                    if (!stringBuilder.toString().equals(s.toString())) {
                        phoneEdit.setText(stringBuilder.toString());
                        // 把光标设置到文本最后
                        phoneEdit.setSelection(stringBuilder.toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestVerifyCode() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_phone_number));
            return;
        }
        // Same rule as goToSmsCode: 13 characters starting with 1, so a number without the spaces,
        // such as "13812345678", fails here.
        if (areaCode == 86 && (phoneNum.length() != 13 || !phoneNum.startsWith("1"))) {
            ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("type", "1");
        params.put("areaCode", areaCode + "");
        // Sends digits only, for example "138 1234 5678" becomes "13812345678"; the area code goes
        // as a separate parameter.
        params.put("telephone", phoneEdit.getText().toString().replace(" ", ""));
        // The dialog is dismissed in both onResponse and onError, so every result of the request
        // closes it.
        ProgressDialogUtil.showProgressDialog(this, "正在请求验证码...");

        HttpUtils.get().url(coreManager.getConfig().SEND_AUTH_CODE)
                .params(params)
                .build()
                .execute(new BaseCallback<Code>(Code.class) {

                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        ProgressDialogUtil.dismissProgressDialog();
                        // Result code 1 counts as success; the screen moves on to code entry even
                        // for accounts without a password, after first showing a toast for
                        // havePassword "0".
                        if (result.getResultCode() == 1) {
                            if (!TextUtils.isEmpty(result.getData().getHavePassword()) && result.getData().getHavePassword().equals("0")) {
                                ToastUtil.showToast(mContext, "您的账号未设置密码，请去设置");
                            }
                            goToSmsCode(result.getData().getHavePassword());
                        } else {
                            String str;
                            // Uses the server message when there is one, otherwise a generic
                            // "failed to get code" text.
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                str = "验证码获取失败";
                            } else {
                                str = result.getResultMsg();
                            }
                            ToastUtil.showToast(mContext, str);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismissProgressDialog();
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed screen is no longer reachable through
        // instance.
        if (instance != null) {
            instance = null;
        }
    }
}
