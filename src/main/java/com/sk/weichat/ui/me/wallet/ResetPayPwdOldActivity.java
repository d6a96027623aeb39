/*
 * Starts a payment password reset by checking the current password with the server, then opens
 * ResetPayPwdNewActivity on success. When the server answers with the forget-password code, a
 * dialog offers a recovery path. That path fetches the account's auth type and starts SMS
 * identification, using this activity's hashCode as a LiveDataBus channel name. An event on that
 * channel then opens either Alipay or real-name verification, depending on the stored auth type.
 * Alipay verification reports back on a second channel, which opens the new-password screen. A
 * RESULT_OK from the new-password screen closes this one.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.SmsCodeForIdentifyActivity;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PasswordInputEditText;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class ResetPayPwdOldActivity extends BaseActivity {

    /**
     * Result code from the password check that shows the forget-password dialog instead of a plain
     * error toast.
     */
    private static final int FORGET_PSWD_CODE = 1040313;
    /**
     * Request code for the new-password screen, checked in onActivityResult.
     */
    private static final int REQUEST_NEW_PSWD = 0x4E7;
    /**
     * Event name passed to AlipayAuthActivity and observed in onCreate to continue after Alipay
     * verification.
     */
    private static final String EVENT_ALIPAY_AUTH = ResetPayPwdOldActivity.class.getSimpleName() + "_event_request_alipay_auth";

    PasswordInputEditText pswdInput;
    SelectionFrame forgetPswdDialog;
    /**
     * Set by requestAuthType and read when the hashCode channel fires. While it is empty, neither
     * branch of that observer runs.
     */
    private String authType = "";
    private String aliPayNickName = "";
    String forgetPswdMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_old);

        // Forwarded to AlipayAuthActivity; it is null when the extra is absent.
        aliPayNickName = getIntent() != null ?getIntent().getStringExtra("aliPayNickName") : "";
        pswdInput = findViewById(R.id.edt_pswd);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.reset_pwd_title));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pswdInput.setTextWatcher(new Observer(){
            @Override
            public void onNext(Object value) {
                onPswdInput((CharSequence) value);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void onPswdInput(CharSequence charSequence) {
                String pswd = charSequence.toString();
                // Verification fires only at exactly six characters; shorter input sends nothing.
                if (pswd.length() == 6) {
                    verifyOldPswd(pswd, coreManager.getSelf().accessToken);
                }
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The channel name is this instance's hashCode as a string, the same value passed to
        // SmsCodeForIdentifyActivity in requestAuthType. Passing this activity as lifecycle owner
        // ties delivery to its lifecycle.
        LiveDataBus.get().with("" + hashCode()).observe(this, new android.arch.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Any auth type other than these two values leaves the user on this screen.
                if (authType.equals("ALIPAY_AUTH")) {
                    AlipayAuthActivity.start(aliPayNickName, EVENT_ALIPAY_AUTH, ResetPayPwdOldActivity.this);
                } else if (authType.equals("ALIYUN_AUTH")) {
                    Intent intent = new Intent(mContext, VerifyRealNameInfoActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the new-password screen without EXTRA_FIRST_SET_PSWD, so it keeps its default tip.
        // Its RESULT_OK still closes this screen through onActivityResult.
        LiveDataBus.get().with(EVENT_ALIPAY_AUTH).observe(this, new android.arch.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                Intent intent = new Intent(mContext, ResetPayPwdNewActivity.class);
                startActivityForResult(intent, REQUEST_NEW_PSWD);
            }
        });
    }

    private void verifyOldPswd(String pswd, String accessToken) {
        Map<String, String> params = new HashMap();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("oldPassword", pswd);
        params.put("access_token", accessToken);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(coreManager.getConfig().checkPayPasswordUrl)
                .params(params).build().execute(new BaseCallback<Void>(Void.class) {
            @Override
            public void onError(Call call, Exception e) {
                // Clearing the field lets the user retype all six characters after a network
                // failure.
                pswdInput.setText("");
                ToastUtil.showToast(mContext, String.valueOf(e));
            }

            @Override
            public void onResponse(ObjectResult<Void> result) {
                if (result.getResultCode() == 1) {
                    Intent intent = new Intent(mContext, ResetPayPwdNewActivity.class);
                    // Tells the new-password screen to show its new-password prompt.
                    intent.putExtra(ResetPayPwdNewActivity.EXTRA_FIRST_SET_PSWD, true);
                    startActivityForResult(intent, REQUEST_NEW_PSWD);
                } else if(result.getResultCode() == FORGET_PSWD_CODE) {
                    // Must be stored before the dialog is built, because showForgetPswdDialog
                    // reads this field.
                    forgetPswdMessage = result.getResultMsg();
                    // A fresh dialog is created on every such response and then shown.
                    showForgetPswdDialog();
                    forgetPswdDialog.show();
                } else {
                    // Any other code resets the input and shows the server's message.
                    pswdInput.setText("");
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        });
    }

    private void showForgetPswdDialog() {
        forgetPswdDialog = new SelectionFrame(this);
        forgetPswdDialog.setContent(null, forgetPswdMessage, "取消", "忘记密码", new SelectionFrame.OnSelectionActionListener() {
            @Override
            public void onCancel() {
                forgetPswdDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Confirming starts the auth-type lookup; the dialog itself is not dismissed here.
                requestAuthType(coreManager.getSelf().accessToken);
            }
        });
    }

    private void requestAuthType(String accessToken) {
        Map<String, String> params = new HashMap();
        params.put("language", Locale.getDefault().getLanguage());
        params.put("access_token", accessToken);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(coreManager.getConfig().authTypeUrl)
                .params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showToast(mContext, String.valueOf(e));
            }

            @Override
            public void onResponse(ObjectResult<String> result) {
                if (result.getResultCode() == 1) {
                    // Must be set before the hashCode channel fires, since that observer branches
                    // on it.
                    authType = result.getData();
                    // Passes the channel name that onCreate observes.
                    SmsCodeForIdentifyActivity.start(ResetPayPwdOldActivity.this.hashCode() + "", mContext);
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a canceled new-password screen, keep this screen open.
        if (requestCode == REQUEST_NEW_PSWD && resultCode == RESULT_OK) {
            finish();
        }
    }
}
