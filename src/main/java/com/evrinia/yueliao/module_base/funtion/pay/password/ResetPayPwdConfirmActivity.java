/*
 * Second step of resetting the pay password: it receives the first-entered password as an intent
 * extra, asks for it again, and submits it only when the retyped six characters match. The static
 * starter puts the password under pswd_key and starts this screen for a result. The password
 * field's watcher turns the confirm button on or off and counts mismatches. The confirm click
 * sends the text through PayManager, and the outcome is reported back to the caller through
 * setResult.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

/**
 * 添加新密码二次确认页面
 */

public class ResetPayPwdConfirmActivity extends BaseActivity {

    /**
     * The static starter and onCreate must use this same key to pass the password.
     */
    static private final String pswd_key = "pswd";
    /**
     * The caller gets RESULT_OK or RESULT_CANCELED in onActivityResult under request_code.
     */
    static public void startResetPayPwdConfirmActivityForResult(String pswd, int request_code, Activity activity) {
        Intent intent = new Intent(activity, ResetPayPwdConfirmActivity.class);
        intent.putExtra(pswd_key, pswd);
        activity.startActivityForResult(intent, request_code);
    }
    /**
     * Set on the first mismatch and never cleared, so every later mismatch closes the screen with
     * RESULT_CANCELED.
     */
    private boolean once;   //第一次确认失败后  第二次确认失败 重新添加密码页面
    private String newPswd;
    PasswordInputEditText edtPswd;
    Button btnConfirm;
    /**
     * The result code that, besides success, also closes this screen, but without setting a
     * result.
     */
    private int code_pswd = 1040318;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_confirm);

        // With no intent the target is empty, so no six-character entry can match it.
        newPswd = getIntent() != null ? getIntent().getStringExtra(pswd_key) : "";

        edtPswd = (PasswordInputEditText) findViewById(R.id.edt_pswd);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.reset_pwd_title));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPayPwdConfirmActivity.this.finish();
            }
        });
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // The button stays disabled until the watcher sees a matching six-character entry, so
        // resetPayPswd only runs on confirmed input.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPayPswd(edtPswd.getText());
            }
        });
        edtPswd.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                String str = charSequence.toString();
                // Only a full six-character entry is checked; anything shorter keeps the button
                // disabled and gray.
                if (str.length() == 6) {

                    if (str.equals(newPswd)) {
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    } else {
                        // For example, with target 123456, typing 123457 clears the field and sets
                        // once; typing 123457 again shows a toast and returns RESULT_CANCELED.
                        if (once) {//第一次设置失败时，在确认密码时 还是不对，则返回重新设置。
                            ToastUtil.showToast(mContext, getString(R.string.confirm_two_failed));
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            once = true;
                            btnConfirm.setEnabled(false);
                            ToastUtil.showToast(mContext, getString(R.string.input_pswd_confirm_incorrect));
                            edtPswd.setText("");
                            btnConfirm.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                        }
                    }
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        //始终弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @SuppressLint("CheckResult")
    private void resetPayPswd(String pswd) {
        final Activity activity = this;
        // The entered text is passed as both arguments. Success returns RESULT_OK; code_pswd shows
        // the server message and closes; any other code shows the message and leaves the screen
        // open for another try.
        PayManager.getInstance().resetPayPassword(pswd, pswd).subscribe(new Consumer<ObjectResult<Void>>() {
            @Override
            public void accept(ObjectResult<Void> result) throws Exception {
                if (result.getResultCode() == Result.CODE_SUCCESS) {
                    ToastUtil.showToast(mContext, "重置支付密码成功");
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else if (result.getResultCode() == code_pswd) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    activity.finish();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a stream error only a toast is shown; the screen stays open and the button
                // stays enabled.
                ToastUtil.showToast(mContext, "重置支付密码失败");
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
