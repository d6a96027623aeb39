/*
 * Identity check before setting a payment password, either by Alipay account or by real-name
 * verification. On creation it asks BindPresenter for the bind status. That result decides whether
 * the button binds a new Alipay account or verifies the bound one. Either path requests auth info,
 * runs AlipayAuthSdk and gets an auth code back for the presenter. A successful bind or account
 * check opens SetPayPwdActivity with PayPasswordType "ALIPAY_AUTH" and finishes this screen. The
 * underlined hint leads instead to real-name verification through RPSDK and then
 * SetIdentifyQuestionActivity, and a "set_question" event on EventBus closes this screen.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.sk.weichat.R;
import com.sk.weichat.bean.IsBindAlipayBean;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.pay.sk.AlipayAuthSdk;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.wallet.callback.AlipayAuthInfoCallback;
import com.sk.weichat.ui.me.wallet.callback.AuthCodeCallback;
import com.sk.weichat.ui.me.wallet.callback.BindInfoCallback;
import com.sk.weichat.ui.me.wallet.presenter.AuthPresenter;
import com.sk.weichat.ui.me.wallet.presenter.BindPresenter;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 微信钱包—>支付密码—>身份验证
 */
public class SetpswAuthenticationActivity extends BaseActivity implements View.OnClickListener, AuthCodeCallback, BindInfoCallback, AlipayAuthInfoCallback {


    private ImageView backIcon;
    private TextView titleView;
    private LinearLayout bindLayout;
    private TextView aliNicknameView;
    private TextView bindHintView;
    private Button bindButton;
    private TextView noBindHintView;

    private BindPresenter bindPresenter ;
    /**
     * Chosen on every bind button tap and read again in onAuthCode: when true the code goes to
     * bindAlipay, when false to verifyAlipayAccount.
     */
    private boolean bindMode = true;
    private AuthPresenter authPresenter ;
    /**
     * Alipay nickname from the bind status or the bind result; null or the text "false" is treated
     * as no bound account.
     */
    private String aliName;
    /**
     * Taken from the RealNameAuthStatus extra with default 0; 1 means verified. It is set to 1
     * after a successful audit, so later taps open RealNameInfoActivity instead of starting
     * verification again.
     */
    private int realNameStatus; //实名认证状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_psw_authentication);
        getSupportActionBar().hide();
        realNameStatus = getIntent().getIntExtra("RealNameAuthStatus", 0);
        initView();
    }


    @Override
    public void onStart() {
        super.onStart();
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
    public void onSetQuestionEvent(String flag) {
        if (flag.equals("set_question")) {
            finish();
        }
    }

    private void initView() {
        backIcon = findViewById(R.id.iv_title_left);
        titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.identity_auth));
        bindLayout = findViewById(R.id.ll_alipay_bind);
        aliNicknameView = findViewById(R.id.tv_alipay_nickname);
        bindHintView = findViewById(R.id.tv_alipay_hint);
        bindButton = findViewById(R.id.btn_bind);
        noBindHintView = findViewById(R.id.tv_no_bind_hint);
        noBindHintView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
        noBindHintView.getPaint().setAntiAlias(true); //抗锯齿

        backIcon.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        noBindHintView.setOnClickListener(this);
        bindPresenter = new BindPresenter(mCoreManager , this);
        authPresenter = new AuthPresenter(mCoreManager , this);
        // The status request needs the presenters created above; its answer arrives in
        // onBindStatusResult and sets aliName, which decides what the bind button does.
        bindPresenter.checkBindStatus();
    }


    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            finish();
        } else if (v == bindButton) {
            //绑定支付宝，解绑定支付宝
            if(aliName == null || aliName.equals("false")){
                // No bound account starts the bind flow; otherwise the user proves control of the
                // bound account. Both branches request auth info and differ only in the mode.
                bindMode = true;
                bindPresenter.getAlipayAuthInfo();
            }else {
                bindMode = false;
                bindPresenter.getAlipayAuthInfo();
            }
        } else if (v == noBindHintView) {
            // Already verified users see their stored details; everyone else first gets an auth
            // token, which is answered in startRealNameAuth.
            if (realNameStatus == 1) {
                startActivity(new Intent(SetpswAuthenticationActivity.this, RealNameInfoActivity.class));
            } else {
                authPresenter.getAuthToken();
            }
        }
    }


    @Override
    public void onBindStatusResult(ObjectResult<IsBindAlipayBean> result) {
        if (result.getResultCode() == 1) {
            // Only the state "BINDING" counts as bound; any other state shows the unbound layout
            // and leaves aliName unchanged.
            if(result.getData().getState().equals("BINDING")){
                aliName=result.getData().getAliName();
                bindLayout.setVisibility(View.VISIBLE);
                aliNicknameView.setText(aliName);
                bindHintView.setText(getString(R.string.again_bind_hint));
                noBindHintView.setVisibility(View.GONE);
                bindButton.setText(getString(R.string.title_sms_code_for_identify));
            }else {
                bindLayout.setVisibility(View.GONE);
                bindHintView.setText(getResources().getText(R.string.unbind_alipay_hint));
                noBindHintView.setVisibility(View.VISIBLE);
                bindButton.setText(getString(R.string.alipay_bind));
            }
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    //获取支付宝绑定结果参数
    @Override
    public void onAlipayAuthInfo(ObjectResult<String> result) {
        // The returned data string is passed unchanged to AlipayAuthSdk together with bindMode;
        // the resulting code comes back through onAuthCode.
        if (result.getResultCode() == 1) {
            AlipayAuthSdk alipayAuthSdk = new AlipayAuthSdk(this);
            alipayAuthSdk.startAuth(this, result.getData(), bindMode);
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }




    // 调用支付宝绑定APP 后返回的 auth_code
    @Override
    public void onAuthCode(String code) {
        // An empty or null code is treated as the user cancelling the Alipay authorization.
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.alipay_auth_cancle));
        } else {
            if (bindMode) {
                bindPresenter.bindAlipay(code);
            } else {
                bindPresenter.verifyAlipayAccount(code);
            }
        }
    }
    //绑定支付宝
    @Override
    public void onBindResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            // Listeners on EventBus get "bind_success". The view updates below are followed at
            // once by finish, so the flow continues in SetPayPwdActivity.
            EventBus.getDefault().post("bind_success");
            aliName = result.getData();
            bindLayout.setVisibility(View.VISIBLE);
            aliNicknameView.setText(aliName);
            bindHintView.setText(getResources().getText(R.string.bind_alipay_hint));
            noBindHintView.setVisibility(View.GONE);
            bindButton.setText(getString(R.string.unbind));

            showToast(getString(R.string.bind_success));

            startActivity(new Intent(SetpswAuthenticationActivity.this, SetPayPwdActivity.class).putExtra("PayPasswordType","ALIPAY_AUTH"));
            finish();
        } else {
            showToast(result.getResultMsg());
        }
    }

    //验证账号
    @Override
    public void onAccountVerifyResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            // The check result arrives as the text "true"; any other data with code 1 means the
            // account did not pass.
            if(result.getData().equals("true")){
                startActivity(new Intent(SetpswAuthenticationActivity.this, SetPayPwdActivity.class).putExtra("PayPasswordType","ALIPAY_AUTH"));
                finish();
            }else {
                showToast("支付宝账号验证不通过");
            }
        } else {
            showToast(result.getResultMsg());
        }
    }


    @Override
    public void startRealNameAuth(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            RPSDK.start(result.getData(), SetpswAuthenticationActivity.this, new RPSDK.RPCompletedListener() {
                @Override
                public void onAuditResult(RPSDK.AUDIT audit, String s) {
                    // Only a pass is reported to the server, as "1"; fail and not-started only
                    // show toasts, and any other audit value is ignored.
                    if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                        authPresenter.submitAuthResult("1");
                    } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                        ToastUtil.showToast(SetpswAuthenticationActivity.this, R.string.auth_fail);
                    } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                        ToastUtil.showToast(SetpswAuthenticationActivity.this, R.string.auth_cancle);
                    }
                }
            });
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    @Override
    public void onRealNameAuthResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            // Recorded locally so a later tap on the hint opens RealNameInfoActivity; this screen
            // stays open and closes on the "set_question" event.
            realNameStatus = 1;
            EventBus.getDefault().post("auth_success");
            showToast(getString(R.string.auth_success));
            startActivity(new Intent(mContext, SetIdentifyQuestionActivity.class));
        } else {
            showToast(result.getResultMsg());
        }
    }

    @Override
    public void showLoading() {
        // Shows the progress dialog only when none is showing; hideLoading dismisses it.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }
    }

    @Override
    public void hideLoading() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }
}
