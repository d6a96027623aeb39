/*
 * Takes the second entry of the new pay password and compares it with the first entry, which
 * arrives as the pswd extra. A match at six characters enables the confirm button and colours it.
 * The first mismatch clears the field and warns the user, and a later mismatch cancels and closes
 * the screen. Confirm sends the password through PayManager.setPayPassWord with the
 * PayPasswordType extra, showing a progress dialog during the request. On success it posts
 * set_pay_psd_success on EventBus so SetPayPwdActivity closes as well, then returns RESULT_OK.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SetPayPwdInputAgainActivity extends EditBaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TextView tv_title_center;
    private PasswordInputEditText edtPswd;
    /**
     * First entry from SetPayPwdActivity; if the extra is missing it is null, and equals then
     * never reports a match.
     */
    private String newPswd;
    /**
     * Set after the first mismatch and never reset, so any later mismatch ends the screen.
     */
    private boolean once;
    private Button btnConfirm;
    private String PayPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd_input_again);

        getSupportActionBar().hide();

        newPswd = getIntent() != null ? getIntent().getStringExtra("pswd") : "";
        PayPasswordType = getIntent().getStringExtra("PayPasswordType");
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_title_left);
        tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(this.getString(R.string.set_pay_pwd));
        ivBack.setOnClickListener(this);
        edtPswd = findViewById(R.id.edt_pswd);
        edtPswd.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence s) {
                String string = s.toString();
                if (string.length() == 6) {
                    // Example: with a first entry of 123456, typing 123456 enables confirm. Typing
                    // 123457 once clears the field and warns; a second wrong six-digit entry
                    // finishes the screen with RESULT_CANCELED.
                    if (string.equals(newPswd)) {
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    } else {
                        if (once) {
                            ToastUtil.showToast(mContext, getString(R.string.confirm_two_failed));

                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            once = true;
                            btnConfirm.setEnabled(false);
                            // Clearing makes the user retype all six digits for the second
                            // attempt.
                            edtPswd.setText("");
                            ToastUtil.showToast(mContext, getString(R.string.input_pswd_confirm_incorrect));
                            btnConfirm.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                        }
                    }
                } else {
                    // Any length other than six disables confirm, so deleting a digit after a
                    // match turns the button off again.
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
        btnConfirm = findViewById(R.id.btn_confirm);
        // Starts disabled until the second entry matches the first.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btnConfirm) {
            setPayPassWord();
        }
    }

    @SuppressLint("CheckResult")
    private void setPayPassWord() {
        // The confirmed text fills both password arguments, and PayPasswordType is passed through
        // from the intent.
        PayManager.getInstance().setPayPassWord(edtPswd.getText(), edtPswd.getText(), PayPasswordType).doOnSubscribe(disposable -> {
            DialogUtil.showDefaulteMessageProgressDialog(this);
        }).subscribe(bean -> {
            // The progress dialog is dismissed in both the result handler and the error handler.
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
            if (bean.getResultCode() == Result.CODE_SUCCESS) {
                // Posting this string makes SetPayPwdActivity finish through its EventBus
                // subscriber.
                EventBus.getDefault().post("set_pay_psd_success");
                ToastUtil.showToast(this, R.string.set_pay_psd_success);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showToast(this, bean.getResultMsg());
            }
        }, throwable -> {
            ToastUtil.showToast(this, throwable.getMessage());
            DialogUtil.dismissProgressDialog(getSupportFragmentManager());
        });
    }
}
