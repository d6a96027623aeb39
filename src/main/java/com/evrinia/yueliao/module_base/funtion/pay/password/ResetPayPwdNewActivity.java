/*
 * First step of resetting the pay password: it collects six characters and passes them to
 * ResetPayPwdConfirmActivity, which asks for them a second time. A boolean intent extra under
 * FIRST_SET_PSWD changes the tip text. The confirm screen's result decides what happens next:
 * RESULT_OK is passed up and this screen closes, while RESULT_CANCELED clears the field for a
 * fresh entry.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 添加新密码页面
 */

public class ResetPayPwdNewActivity extends BaseActivity {
    /**
     * The boolean extra under this key, when true, switches the tip to the new-password prompt.
     */
    public static final String FIRST_SET_PSWD = "ResetPayPwdNewActivity_FIRST_SET_PSWD";
    /**
     * Request code used to launch the confirm screen and to check its result in onActivityResult.
     */
    private static final int request_confirm_pswd = 6451;
    PasswordInputEditText edtPswd;
    boolean isFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_new);
        edtPswd = (PasswordInputEditText) findViewById(R.id.edt_pswd);
        if (getIntent() != null && getIntent().hasExtra(FIRST_SET_PSWD)) {
            isFirst = getIntent().getBooleanExtra(FIRST_SET_PSWD, false);
        }
        if (isFirst) {
            ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.input_new_pswd));
        }
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.reset_pwd_title));

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetPayPwdNewActivity.this.finish();
            }
        });

        edtPswd.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence charSequence) {
                String stt = charSequence.toString();
                // Each time the text reaches six characters, the confirm screen is launched with
                // that text.
                if (stt.length() == 6) {
                    ResetPayPwdConfirmActivity.startResetPayPwdConfirmActivityForResult(stt, request_confirm_pswd, ResetPayPwdNewActivity.this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the success to whatever started this screen, so both steps close together.
        if (requestCode == request_confirm_pswd && resultCode == RESULT_OK) {   //设置密码成功
            setResult(RESULT_OK);
            finish();
        }
        // RESULT_CANCELED also arrives when the confirm screen closes by its back button or by the
        // code_pswd reply, and each of these clears the field.
        if (requestCode == request_confirm_pswd && resultCode == RESULT_CANCELED) {   //两次输入密码不一致
            edtPswd.setText("");
        }
    }
}
