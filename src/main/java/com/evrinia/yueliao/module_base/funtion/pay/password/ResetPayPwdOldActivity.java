/*
 * Checks the current six-digit pay password before the user may set a new one. Once the input
 * reaches six characters, check sends it to PayManager. Success opens ResetPayPwdNewActivity for a
 * result. The result code Incorrect_Five_Times_Code instead shows a dialog whose confirm button
 * fetches the verification type, stores it in the type field and starts SMS identity verification
 * keyed by this activity's hashCode. When the LiveDataBus event under that key fires, type selects
 * Alipay authorization or real-name verification. Alipay authorization reports back on
 * event_request_alipay_auth, which also opens ResetPayPwdNewActivity, and an OK result from that
 * screen finishes this one.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayAuthActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SmsCodeForIdentifyActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.VerifyRealNameInfoActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ResetPayPwdOldActivity extends BaseActivity {

    /**
     * Request code shared by both launches of ResetPayPwdNewActivity, so onActivityResult treats
     * either path the same way.
     */
    private static final int request_reset_pay_pswd = 0x4e7;
    /**
     * Event key handed to AlipayAuthActivity; the observer registered on the same key in onCreate
     * opens ResetPayPwdNewActivity when it fires.
     */
    private static final String event_request_alipay_auth = "ResetPayPwdOldActivity_event_request_alipay_auth";
    /**
     * Server result code that shows the forgot-password dialog instead of a plain toast.
     */
    private static final int Incorrect_Five_Times_Code = 1040313;

    /**
     * Verification method set by _success; while it is still empty, the SMS observer matches
     * neither branch and starts nothing.
     */
    private String type = "";
    private String alipayname = "";
    /**
     * Dialog body text, copied from the failing check result before setupIncorrectDialog builds
     * the dialog.
     */
    String failedMsg = "";
    SelectionFrameDialog selectionFrame;
    PasswordInputEditText edtPswd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_old);

        // getStringExtra returns null when the extra is missing, so alipayname can end up null
        // rather than empty.
        alipayname = getIntent() != null ? getIntent().getStringExtra("aliPayNickName") : "";
        edtPswd = findViewById(R.id.edt_pswd);
        TextView tvTitleCenter = findViewById(R.id.tv_title_center);
        tvTitleCenter.setText(getString(R.string.reset_pwd_title));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtPswd.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                String string = charSequence.toString();
                // Only an exact length of six sends a request, and each time the text returns to
                // six characters a new request goes out.
                if (string.length() == 6) {
                    check(string);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //短信身份验证通过后，按验证方式继续
        LiveDataBus.get().with(hashCode() + "").observe(this, new android.arch.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Compares against the values the server returned in _success; any other value
                // launches nothing.
                if (type.equals("ALIPAY_AUTH")) {
                    AlipayAuthActivity.startAlipayAuthActivity(alipayname, event_request_alipay_auth, ResetPayPwdOldActivity.this);
                } else if (type.equals("ALIYUN_AUTH")) {
                    startActivity(new Intent(mContext, VerifyRealNameInfoActivity.class));
                }
            }
        });
        //用来接受支付宝授权后的回调
        LiveDataBus.get().with(event_request_alipay_auth).observe(this, new android.arch.lifecycle.Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // This path launches ResetPayPwdNewActivity without the first-set extra that the
                // correct-old-password path adds.
                startActivityForResult(new Intent(mContext, ResetPayPwdNewActivity.class), request_reset_pay_pswd);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void check(String pswd) {
        // Server replies go to _successCheck and request errors go to _failedCheck.
        PayManager.getInstance().checkOldPassword(pswd).subscribe(ResetPayPwdOldActivity.this::_successCheck, ResetPayPwdOldActivity.this::_failedCheck);
    }

    //旧密码校验请求返回
    private void _successCheck(ObjectResult<Void> oldResult) {
        if (oldResult.getResultCode() == Result.CODE_SUCCESS) {
            Intent intent = new Intent(mContext, ResetPayPwdNewActivity.class);
            // Adds ResetPayPwdNewActivity_FIRST_SET_PSWD as true, which the Alipay path in
            // onCreate does not add.
            intent.putExtra("ResetPayPwdNewActivity_FIRST_SET_PSWD", true);
            startActivityForResult(intent, request_reset_pay_pswd);
        } else if (oldResult.getResultCode() == Incorrect_Five_Times_Code) {
            failedMsg = oldResult.getResultMsg();
            // The dialog is rebuilt on every such result, so it always carries the latest
            // failedMsg.
            setupIncorrectDialog();
            selectionFrame.show();
        } else {
            // Clearing the field lets the user type a fresh six digits, which triggers the next
            // check.
            edtPswd.setText("");
            ToastUtil.showToast(mContext, oldResult.getResultMsg());
        }
    }

    //旧密码校验请求出错
    private void _failedCheck(Throwable throwable) {
        edtPswd.setText("");
        // Falls back to toString when the throwable has no message, so the toast text is not null.
        ToastUtil.showToast(mContext, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    private void setupIncorrectDialog() {
        selectionFrame = new SelectionFrameDialog(this);
        // The dialog has no title and uses failedMsg as its body; cancel only dismisses it, while
        // the forgot-password button starts the recovery flow.
        selectionFrame.setSomething(null, failedMsg, "取消",
                "忘记密码", new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                        selectionFrame.dismiss();
                    }

                    @Override
                    public void confirmClick() {
                        getSetPasswordType();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void getSetPasswordType() {
        PayManager.getInstance().getSetPasswordType().subscribe(ResetPayPwdOldActivity.this::_success, ResetPayPwdOldActivity.this::_failed);
    }

    private void _success(ObjectResult<String> data) {
        if (data.getResultCode() == Result.CODE_SUCCESS) {
            // Stored before the SMS screen opens, so the LiveDataBus observer can pick the method
            // when the SMS check reports back.
            type = data.getData();
            // hashCode as a string is the same key the observer in onCreate listens on.
            SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity("" + hashCode(), mContext);
        } else {
            ToastUtil.showToast(mContext, data.getResultMsg());
        }
    }

    private void _failed(Throwable throwable) {
        ToastUtil.showToast(mContext, throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes this screen; a cancelled new-password screen leaves the user
        // here.
        if (requestCode == request_reset_pay_pswd && resultCode == RESULT_OK) {
            finish();
        }
    }
}
