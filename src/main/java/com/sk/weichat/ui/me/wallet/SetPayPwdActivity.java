/*
 * First step of setting a six-digit payment password. As soon as the input holds six characters,
 * it opens SetPayPwdInputAgainActivity with that text as "pswd" and the PayPasswordType extra it
 * was started with. The field is cleared in onPause, so coming back from the confirm screen shows
 * an empty input. The screen stays registered on EventBus from onStart until onDestroy. That lets
 * it receive the success string the confirm screen posts while that screen is on top, and then
 * close itself.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.view.PasswordInputEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 微信钱包—>支付密码—>设置支付密码
 */
public class SetPayPwdActivity extends EditBaseActivity implements View.OnClickListener {


    private ImageView backIcon;
    private TextView titleView;
    private PasswordInputEditText pwdInput;
    private String payPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_pwd);
        getSupportActionBar().hide();
        // Null if the caller set no such extra; it is only passed through to the confirm screen.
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
                // Exactly six characters starts the next step; shorter text does nothing, so the
                // empty text left by the clear in onPause never reopens the confirm screen.
                if (pwd.length() == 6) {
                    SetPayPwdActivity.this.startActivity(new Intent(SetPayPwdActivity.this, SetPayPwdInputAgainActivity.class).putExtra("pswd", pwd).putExtra("PayPasswordType",payPasswordType));
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
        // 始终显示软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        pwdInput.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            finish();
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a later onStart, such as after returning from the confirm
        // screen, from registering this activity a second time.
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
    public void onSetPayPwdSuccess(String flag) {
        // Other strings posted on the bus are ignored; only the confirm screen's success flag
        // closes this step.
        if (flag.equals("set_pay_psd_success")) {
            finish();
        }
    }
}
