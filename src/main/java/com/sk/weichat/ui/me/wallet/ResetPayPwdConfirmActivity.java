/*
 * Confirms a new payment password by having the user type it a second time, then sends it to the
 * server's reset endpoint. The first entry arrives as an intent extra from the screen that
 * launched this one for a result. Each change of the six-character input is compared against that
 * entry. A match enables the confirm button, and one mismatch is forgiven before the screen gives
 * up with RESULT_CANCELED. A successful reset returns RESULT_OK so the launching screen can close
 * too.
 */
package com.sk.weichat.ui.me.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PasswordInputEditText;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ResetPayPwdConfirmActivity extends BaseActivity {

    /**
     * Intent key under which start() passes the first entry and onCreate reads it back.
     */
    private static final String EXTRA_PSWD = "pswd";

    PasswordInputEditText pswdInput;
    Button confirmButton;
    private String originalPswd;
    /**
     * Server result code for which the screen closes without calling setResult, so the caller
     * receives the default RESULT_CANCELED.
     */
    private int pswdMismatchCode = 1040318;
    /**
     * Allows exactly one retry after a mismatch; a second mismatch ends the screen.
     */
    private boolean hasFailedOnce;

    /**
     * Launched for a result so the caller's onActivityResult sees RESULT_OK after a successful
     * reset, and RESULT_CANCELED after two mismatches or a back press.
     */
    public static void start(String pswd, int requestCode, Activity context) {
        Intent intent = new Intent(context, ResetPayPwdConfirmActivity.class);
        intent.putExtra(EXTRA_PSWD, pswd);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_confirm);

        // If the extra is missing, getStringExtra gives null and String.equals(null) is false, so
        // every six-character entry then counts as a mismatch.
        originalPswd = getIntent() != null ? getIntent().getStringExtra(EXTRA_PSWD) : "";
        pswdInput = findViewById(R.id.edt_pswd);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.reset_pwd_title));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = findViewById(R.id.btn_confirm);
        // Stays disabled until a full entry matches the first one.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the typed text as the new password, together with the current user's
                // access token.
                resetPayPassword(pswdInput.getText(), coreManager.getSelf().accessToken);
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
                // Only an entry of exactly six characters is judged. For example, "12345" keeps
                // the button disabled, while "123456" against an original "123456" enables it.
                if (pswd.length() == 6) {
                    if (pswd.equals(originalPswd)) {
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);// 可用状态
                    } else {
                        // On the second mismatch the screen cancels and returns before the retry
                        // state below is touched.
                        if (hasFailedOnce) {
                            ToastUtil.showToast(mContext, getString(R.string.confirm_two_failed));
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                        hasFailedOnce = true;
                        confirmButton.setEnabled(false);
                        ToastUtil.showToast(mContext, getString(R.string.input_pswd_confirm_incorrect));
                        // Clearing the field lets the user start the single retry from an empty
                        // input.
                        pswdInput.setText("");
                        confirmButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);//不可用状态
                    }
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);//不可用状态
                }
            }
        });
        // Keeps the soft keyboard open, since the password field is the only input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void resetPayPassword(String newPswd, String accessToken) {
        Map<String, String> params = new HashMap();
        params.put("access_token", accessToken);
        params.put("newPassword", newPswd);
        // Both fields carry the same value because the two entries were already compared on this
        // screen.
        params.put("affirmPassword", newPswd);
        com.xuan.xuanhttplibrary.okhttp.HttpUtils.request().url(coreManager.getConfig().resetPayPasswordUrl)
                .params(params).build().execute(new BaseCallback<Void>(Void.class) {
            // Network failures show the error, and the screen stays open with the button enabled.
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showToast(mContext, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(ObjectResult<Void> result) {
                // A result code of 1 means the reset succeeded.
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(mContext, "重置支付密码成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (result.getResultCode() == pswdMismatchCode) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    finish();
                } else {
                    // Any other failure leaves the screen open, so the user can tap confirm again.
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
