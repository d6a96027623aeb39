/*
 * Takes the first entry of a new six-digit pay password. When the field reaches six characters, it
 * opens SetPayPwdInputAgainActivity with the digits and passes the PayPasswordType extra through
 * unchanged. The field is cleared in onPause, so it is empty when the user comes back. The
 * EventBus string "set_pay_psd_success", which the confirm screen posts after saving, finishes
 * this screen too.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SetPayPwdActivity extends EditBaseActivity implements View.OnClickListener {


    private ImageView ivBack;
    private TextView tv_title_center;
    private PasswordInputEditText edtPswd;
    /**
     * Verification type from the caller, such as ALIPAY_AUTH from SetpswAuthenticationActivity,
     * which is forwarded to the confirm screen.
     */
    private String PayPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);

        getSupportActionBar().hide();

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
            public void onNext(CharSequence charSequence) {
                String string = charSequence.toString();
                // Every time the length reaches six, a new confirm screen is started.
                if (string.length() == 6) {
                    startActivity(new Intent(SetPayPwdActivity.this, SetPayPwdInputAgainActivity.class)
                            .putExtra("pswd", string).putExtra("PayPasswordType", PayPasswordType));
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here means a user who backs out of the confirm screen starts over with an empty
        // field, and six new digits launch the next confirm screen.
        edtPswd.setText("");
    }


    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //这里注册EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String str) {
        // Every String event on the default bus arrives here, and only this value closes the
        // screen.
        if (str.equals("set_pay_psd_success")) {
            finish();
        }
    }
}
