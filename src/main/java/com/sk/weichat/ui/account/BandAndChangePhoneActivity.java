/*
 * A screen for entering a phone number to bind or change, asking the server to send an SMS code,
 * and on success opening SMSCodeActivity. Clicks flow from onClick to requestVerificationCode,
 * then to the server callback, then to goToSmsCode, which forwards openId, type, loginType and the
 * profile extras this screen received. The shared areaCode field (default 86) drives validation,
 * the 3-4-4 space formatting, the send button style and the input length limit. The activity
 * registers itself in ActivityStackUtil under its class name and removes that entry whenever the
 * user leaves with the back arrow or back key.
 */
package com.sk.weichat.ui.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.sk.weichat.util.ActivityStackUtil;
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

public class BandAndChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    String openId;
    String type;
    private String loginType;

    private int areaCode = 86;

    private TextView prefixView;
    private EditText phoneEdit;
    private ImageView clearButton;
    private Button sendButton;

    public BandAndChangePhoneActivity() {
        initFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lets the layout draw under the status bar; the mergerStatus view below is made fully
            // transparent so the background shows through.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_phone_change);
        openId = getIntent().getStringExtra("openId");
        type = getIntent().getStringExtra("type");
        loginType = getIntent().getStringExtra("loginType");
        getSupportActionBar().hide();
        View view = findViewById(R.id.mergerStatus);
        view.setBackgroundColor(Color.parseColor("#00000000"));

        prefixView = findViewById(R.id.tv_prefix_phone);
        prefixView.setOnClickListener(this);
        phoneEdit = findViewById(R.id.phone_num_phone);
        clearButton = findViewById(R.id.iv_clear_phone);
        clearButton.setOnClickListener(this);
        sendButton = findViewById(R.id.btn_send_phone);
        sendButton.setOnClickListener(this);
        ImageView mIvTitleLeftBack = findViewById(R.id.iv_title_left);
        TextView textView = findViewById(R.id.tv_phone_title);
        String from = getIntent().getStringExtra("from");
        // When the caller passes from="change", the title switches to the change-number wording;
        // goToSmsCode uses the same extra to pick isLogin.
        if (from != null && from.equals("change")) {
            textView.setText("更换手机号");
        }
        mIvTitleLeftBack.setImageResource(R.mipmap.ic_back_white);
        mIvTitleLeftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityStackUtil.remove("BandAndChangePhoneActivity");
                finish();
            }
        });
        // setupPhoneInput must run after phoneEdit, clearButton and sendButton are looked up,
        // because it styles and watches them.
        setupPhoneInput();
        requestSmsPermissions();

        StatusBarUtil.setupStatusBar(this);
        ActivityStackUtil.add(this, "BandAndChangePhoneActivity");
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onFinishEvent(FinishEvent FinishEvent) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prefix_phone:
                startActivityForResult(new Intent(this, SelectPrefixActivity.class), 11123);
                break;
            case R.id.iv_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.btn_send_phone:
                requestVerificationCode();
                break;
        }
    }


    private void goToSmsCode() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_phone_number));
            return;
        }
        // For +86 the typed text must be 13 characters including the two separators, e.g. "138
        // 1234 5678", and must start with 1. Other area codes only need to be non-empty.
        if (areaCode == 86 && (phoneNum.length() != 13 || !phoneNum.startsWith("1"))) {
            ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");
            return;
        }
        Intent intent = new Intent(this, SMSCodeActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("areaCode", areaCode + "");

        String from = getIntent().getStringExtra("from");
        // The value is "2" for the change-number flow and "1" otherwise.
        intent.putExtra("isLogin", from != null && from.equals("change") ? "2" : "1");

        intent.putExtra("openId", openId);
        intent.putExtra("type", type);
        intent.putExtra("loginType", loginType);
        intent.putExtra("nickname", getIntent().getStringExtra("nickname"));
        intent.putExtra("sex", getIntent().getStringExtra("sex"));
        intent.putExtra("imgurl", getIntent().getStringExtra("imgurl"));

        startActivity(intent);
    }

    private void requestSmsPermissions() {
        String[] permissions = {
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };
        boolean hasPermission = PermissionUtil.hasPermissions(this, permissions);
        if (!hasPermission) {
            // The permissions are requested with request code 2, and only when at least one of the
            // two SMS permissions is missing.
            PermissionUtil.requestPermissions(this, 2, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode 110 from the prefix picker, not by the 11123 request
        // code. The area code falls back to 86 if the extra is absent.
        switch (resultCode) {
            case 110:
                areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
                prefixView.setText("+" + areaCode);
                // The text is cleared because the formatting and length rules change with the area
                // code.
                phoneEdit.setText("");
                if (areaCode == 86) {
                    // A limit of 13 fits 11 digits plus two spaces for +86; other codes get 11
                    // characters with no separators.
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                } else {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                break;
        }
    }

    private void setupPhoneInput() {
        // Sets the initial clear-button visibility and send-button style, which the watcher below
        // updates later.
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
            sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
            sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
            sendButton.setBackgroundResource(R.drawable.bg_round_white);
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text == null || text.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
                    sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
                    return;
                }
                clearButton.setVisibility(View.VISIBLE);

                StringBuilder sb = new StringBuilder(text.toString());
                // The send button is highlighted only at the full formatted length for +86; for
                // other codes it is highlighted whenever any text is present.
                if (areaCode == 86) {
                    if (text.length() == 13) {
                        sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                        sendButton.setBackgroundResource(R.drawable.bg_round_white);
                    } else {
                        sendButton.setTextColor(mContext.getResources().getColor(R.color.white));
                        sendButton.setBackgroundResource(R.drawable.bg_round_white_35);
                    }
                    // format the number as 3-4-4 digits separated by spaces
                    if (before == 0 && (sb.length() == 3 || sb.length() == 8)) {
                        sb.append(' ');
                    }
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                } else {
                    sendButton.setTextColor(mContext.getResources().getColor(R.color.deep_purple));
                    sendButton.setBackgroundResource(R.drawable.bg_round_white);
                }
                if (!sb.toString().equals(text.toString())) {
                    // setText fires this watcher again. The second pass produces the same text, so
                    // the comparison stops the recursion. The cursor is moved to the end.
                    phoneEdit.setText(sb.toString());
                    phoneEdit.setSelection(sb.toString().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void requestVerificationCode() {
        String phoneNum = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(mContext, getString(R.string.please_input_phone_number));
            return;
        }
        if (areaCode == 86 && (phoneNum.length() != 13 || !phoneNum.startsWith("1"))) {
            ToastUtil.showToast(mContext, "请输入正确的中国大陆区域手机号码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("areaCode", areaCode + "");
        // Separators are stripped so the server receives digits only.
        params.put("telephone", phoneEdit.getText().toString().replace(" ", ""));

        params.put("openId", openId);
        params.put("type", type);
        // The progress dialog is dismissed in both the response and the error callback.
        ProgressDialogUtil.show(this, "正在请求验证码...");
        String url = CoreManager.getConfig().sendSmsCodeUrl;
        HttpUtils.builder().url(url).params(params)
                .build().execute(new BaseCallback<Code>(Code.class) {
            @Override
            public void onResponse(ObjectResult<Code> result) {
                ProgressDialogUtil.dismiss();
                // A result code of 1 means the SMS was sent. Otherwise the server message is
                // shown, or a default failure text when that message is empty.
                if (result.getResultCode() == 1) {
                    // goToSmsCode reads the current field again and repeats the same validation
                    // before starting SMSCodeActivity.
                    goToSmsCode();
                } else {
                    String msg = TextUtils.isEmpty(result.getResultMsg()) ? "验证码获取失败" : result.getResultMsg();
                    ToastUtil.showToast(mContext, msg);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ProgressDialogUtil.dismiss();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the back arrow: it removes the stack entry,
        // finishes, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStackUtil.remove("BandAndChangePhoneActivity");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
