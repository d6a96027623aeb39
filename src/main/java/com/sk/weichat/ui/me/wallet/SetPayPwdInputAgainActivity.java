/*
 * Second step of setting the payment password: the user retypes the six digits, and the confirm
 * button is enabled only while the retyped text equals the first entry passed in as "pswd". One
 * mismatch clears the field and allows one more try; a second mismatch shows a toast and finishes
 * with RESULT_CANCELED. Pressing confirm sends the password and the PayPasswordType extra to the
 * set-pay-password URL. On result code 1 it posts "set_pay_psd_success" on EventBus so the first
 * step closes as well, then finishes with RESULT_OK.
 */
package com.sk.weichat.ui.me.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PasswordInputEditText;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 微信钱包—>支付密码—>设置支付密码—>确认支付密码
 */
public class SetPayPwdInputAgainActivity extends EditBaseActivity implements View.OnClickListener {


    private ImageView backIcon;
    private TextView titleView;
    private PasswordInputEditText pwdInput;
    private Button confirmButton;
    /**
     * Text typed on the first screen; it falls back to the empty string only when getIntent()
     * returns null.
     */
    private String firstPwd;
    /**
     * Set on the first mismatch so that the next wrong six-digit entry ends the flow instead of
     * clearing the field again.
     */
    private boolean hasFailedOnce;
    private String payPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd_input_again);
        getSupportActionBar().hide();
        firstPwd = getIntent() != null ? getIntent().getStringExtra("pswd") : "";
        payPasswordType = getIntent().getStringExtra("PayPasswordType");
        initView();
    }

    private void initView() {
        backIcon = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.set_pay_pwd));
        backIcon.setOnClickListener(this);

        pwdInput = findViewById(R.id.edt_pswd);
        pwdInput.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence s) {
                String pwd = s.toString();
                // Only a full six-character entry is compared; any shorter text takes the else
                // branch and keeps the button disabled, so deleting a digit after a match disables
                // it again.
                if (pwd.length() == 6) {
                    if (pwd.equals(firstPwd)) {
                        confirmButton.setEnabled(true);
                        confirmButton.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    } else {
                        if (hasFailedOnce) {
                            ToastUtil.showToast(mContext, getString(R.string.confirm_two_failed));
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // Example: first entry 123456, retyped 123457 sets this flag and
                            // clears the field; if the user then types another six digits that
                            // differ from 123456, the screen finishes.
                            hasFailedOnce = true;
                            confirmButton.setEnabled(false);
                            pwdInput.setText("");
                            ToastUtil.showToast(mContext, getString(R.string.input_pswd_confirm_incorrect));
                            confirmButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                        }
                    }
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });

        // onNext uses confirmButton, which is only assigned here, after the watcher has been
        // attached.
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        // 始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }



    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            finish();
        } else if (v == confirmButton) {
            submitPayPassword();
        }
    }


    private void submitPayPassword() {
        // The dialog is shown only if none is already showing; both the response and error paths
        // dismiss it.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mCoreManager.getSelfStatus().accessToken);
        // Both the password and its confirmation take the current field text; the button can only
        // be enabled while that text equals firstPwd.
        params.put("payPassword", pwdInput.getText());
        params.put("affirmPassword", pwdInput.getText());
        params.put("setPayPasswordType", payPasswordType);
        HttpUtils.request().url(mCoreManager.getConfig().setPayPasswordUrl).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                ProgressDialogUtil.dismiss();
                if (result.getResultCode() == 1) {
                    // Posting before finish lets SetPayPwdActivity, still registered underneath
                    // this screen, finish as well.
                    EventBus.getDefault().post("set_pay_psd_success");
                    ToastUtil.showToast(SetPayPwdInputAgainActivity.this, R.string.set_pay_psd_success);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On any code other than 1 the screen stays open with the entered text, so
                    // confirm can be pressed again.
                    ToastUtil.showToast(SetPayPwdInputAgainActivity.this, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.e("AlipayAutoMsg", "Exception", e);
                ToastUtil.showToast(SetPayPwdInputAgainActivity.this, e.toString());
                ProgressDialogUtil.dismiss();
            }
        });

    }
}
