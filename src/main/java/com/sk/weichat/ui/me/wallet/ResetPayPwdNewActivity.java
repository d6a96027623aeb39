/*
 * Collects a new six-character payment password and hands it to ResetPayPwdConfirmActivity for
 * re-entry. When the confirm screen returns RESULT_OK, this screen also returns RESULT_OK and
 * closes. A canceled confirm clears the input so the user types a new value from scratch.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 重建支付密码，输入新密码
 */
public class ResetPayPwdNewActivity extends BaseActivity {

    /**
     * Request code that ties the confirm screen's result back to onActivityResult.
     */
    private static final int RESET_REQUEST_CODE = 0x1933;
    /**
     * Boolean extra; when it is true the tip text switches to the new-password prompt. Only the
     * tip differs between the two cases.
     */
    public static final String EXTRA_FIRST_SET_PSWD = "ResetPayPwdNewActivity_FIRST_SET_PSWD";

    PasswordInputEditText pswdInput;
    boolean isFirstSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pay_pwd_new);
        pswdInput = findViewById(R.id.edt_pswd);
        // Without the extra the flag stays false and the layout's default tip is kept.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_FIRST_SET_PSWD)) {
            this.isFirstSet = getIntent().getBooleanExtra(EXTRA_FIRST_SET_PSWD, false);
        }
        if (isFirstSet) {
            ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.input_new_pswd));
        }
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
                Log.e("devlog", "charSequence length:" + charSequence.length());
                String pswd = charSequence.toString();
                // Each time the entry reaches exactly six characters, the confirm screen is
                // started with that value.
                if (pswd.length() == 6) {
                    ResetPayPwdConfirmActivity.start(pswd, RESET_REQUEST_CODE, ResetPayPwdNewActivity.this);
                }
            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Propagates success so the screen that launched this one can finish as well.
        if (requestCode == RESET_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // RESULT_CANCELED also arrives when the confirm screen is closed with its back button,
        // since that path sets no result.
        if (requestCode == RESET_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            pswdInput.setText("");
        }

    }

}
