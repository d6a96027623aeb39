/*
 * Identity check screen that must be passed before a pay password is set, using either an Alipay
 * account or real-name verification. On start it asks SetpswAuthenticationViewMode whether an
 * Alipay account is bound. isBingAlipayResult then lays out the screen and sets aliPayNickName,
 * using the string "false" to mean no binding. The bind button fetches Alipay auth info and runs
 * AlipayAuth. The returned code is either uploaded to bind a new account or compared with the
 * bound one, depending on isBind, and success in either case opens SetPayPwdActivity with type
 * ALIPAY_AUTH. The underlined hint instead shows existing real-name info, or runs RPSDK
 * verification and then opens SetIdentifyQuestionActivity.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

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
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayAuth;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.IsBindAlipayBean;
import com.evrinia.yueliao.module_base.funtion.pay.auth.AuthCallback;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SetIdentifyQuestionActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameAuthenticationView;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameAuthenticationViewMode;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameInfoActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SetpswAuthenticationActivity extends BaseActivity implements View.OnClickListener,
        AuthCallback, RealNameAuthenticationView, SetpswAuthenticationView {

    private ImageView ivBack;
    private TextView tv_title_center;
    private LinearLayout ll_alipay_bind;
    private TextView tv_alipay_nickname;
    private TextView tv_alipay_hint;
    private Button btn_bind;
    /**
     * Bound account name, or the literal "false" when no binding was found. It stays empty until
     * isBingAlipayResult runs, and onClick treats an empty value like a bound account.
     */
    private String aliPayNickName = "";
    private TextView tv_no_bind_hint;
    /**
     * A value of 1 means real-name verification is done. It is read from the intent with 0 as the
     * default and set to 1 after AiyunAuthBackResult succeeds.
     */
    private int RealNameAuthStatus;

    private SetpswAuthenticationViewMode mSetpswAuthenticationViewMode;
    /**
     * Decides what AlipayAuthCallbackResult does with the code: true uploads it to bind a new
     * account, false compares it with the bound one. It is also passed to callAuth.
     */
    private boolean isBind = true;
    private RealNameAuthenticationViewMode mRealNameAuthenticationViewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_psw_authentication);

        getSupportActionBar().hide();

        RealNameAuthStatus = getIntent().getIntExtra("RealNameAuthStatus", 0);
        initView();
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
        // Only the set_question event closes this screen; other String events on the bus are
        // ignored.
        if (str.equals("set_question")) {
            finish();
        }
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_title_left);
        tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(this.getString(R.string.identity_auth));
        ll_alipay_bind = findViewById(R.id.ll_alipay_bind);
        tv_alipay_nickname = findViewById(R.id.tv_alipay_nickname);
        tv_alipay_hint = findViewById(R.id.tv_alipay_hint);
        btn_bind = findViewById(R.id.btn_bind);

        tv_no_bind_hint = findViewById(R.id.tv_no_bind_hint);
        // setFlags replaces the paint's existing flags, so anti-aliasing is included in the mask
        // alongside the underline.
        tv_no_bind_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_no_bind_hint.getPaint().setAntiAlias(true);

        ivBack.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        tv_no_bind_hint.setOnClickListener(this);

        mSetpswAuthenticationViewMode = new SetpswAuthenticationViewMode(this);
        mRealNameAuthenticationViewMode = new RealNameAuthenticationViewMode(this);

        // The layout depends on this answer; until isBingAlipayResult runs, the button and hints
        // keep their layout defaults.
        mSetpswAuthenticationViewMode.isBindAlipay();
    }


    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btn_bind) {
            // Example: with no binding, aliPayNickName is "false", so isBind becomes true and the
            // Alipay code will be uploaded. Any other value, such as a bound name, leads to a
            // comparison instead.
            if (aliPayNickName.equals("false")) {
                isBind = true;
                mSetpswAuthenticationViewMode.getAlipayAutoInfo();
            } else {
                isBind = false;
                mSetpswAuthenticationViewMode.getAlipayAutoInfo();
            }
        } else if (v == tv_no_bind_hint) {
            // Users who are already verified only view their info; others get a token and start
            // RPSDK in getAliyunTokenResult.
            if (RealNameAuthStatus == 1) {
                startActivity(new Intent(SetpswAuthenticationActivity.this, RealNameInfoActivity.class));
            } else {
                mRealNameAuthenticationViewMode.getAliyunToken();
            }
        }
    }

    @Override
    public void isBingAlipayResult(ObjectResult<IsBindAlipayBean> mIsBindAlipayBeanBeanObjectResult) {
        if (mIsBindAlipayBeanBeanObjectResult.getResultCode() == Result.CODE_SUCCESS) {
            // Only the state BINDING counts as bound; any other state gives the unbound layout.
            if (mIsBindAlipayBeanBeanObjectResult.getData().getState().equals("BINDING")) {
                aliPayNickName = mIsBindAlipayBeanBeanObjectResult.getData().getAliName();
                ll_alipay_bind.setVisibility(View.VISIBLE);
                tv_alipay_nickname.setText(aliPayNickName);
                tv_alipay_hint.setText(getString(R.string.again_bind_hint));
                tv_no_bind_hint.setVisibility(View.GONE);
                btn_bind.setText(getString(R.string.title_sms_code_for_identify));
            } else {
                aliPayNickName = "false";
                ll_alipay_bind.setVisibility(View.GONE);
                tv_alipay_hint.setText(this.getResources().getText(R.string.unbind_alipay_hint));
                tv_no_bind_hint.setVisibility(View.VISIBLE);
                btn_bind.setText(this.getString(R.string.alipay_bind));
            }
        } else {
            ToastUtil.showToast(this, mIsBindAlipayBeanBeanObjectResult.getResultMsg());
        }
    }


    @Override
    public void AlipayAuthMsgResult(ObjectResult<String> mStringObjectResult) {
        if (mStringObjectResult.getResultCode() == Result.CODE_SUCCESS) {

            AlipayAuth alipayAuth = new AlipayAuth(this);
            // The activity passes itself, which implements AuthCallback, together with the auth
            // info and the current isBind.
            alipayAuth.callAuth(this, mStringObjectResult.getData(), isBind);
        } else {
            ToastUtil.showToast(this, mStringObjectResult.getResultMsg());
        }
    }

    @Override
    public void AlipayAuthCallbackResult(String code) {
        // An empty or null code is reported with the authorization-cancelled message and goes no
        // further.
        if (TextUtils.isEmpty(code)) {
            showLoadFailMsg(getString(R.string.alipay_auth_cancle));
        } else {
            if (isBind) {
                mSetpswAuthenticationViewMode.uploadAlipayAutoCode(code);
            } else {
                mSetpswAuthenticationViewMode.compareAlipay(code);
            }
        }
    }

    @Override
    public void AlipayAutoCodeResult(ObjectResult<String> mStringObjectResult) {
        if (mStringObjectResult.getResultCode() == Result.CODE_SUCCESS) {
            // Posted for any EventBus subscriber of bind_success before this screen moves on to
            // setting the password.
            EventBus.getDefault().post("bind_success");
            aliPayNickName = mStringObjectResult.getData();
            ll_alipay_bind.setVisibility(View.VISIBLE);
            tv_alipay_nickname.setText(aliPayNickName);

            tv_alipay_hint.setText(getResources().getText(R.string.bind_alipay_hint));
            tv_no_bind_hint.setVisibility(View.GONE);
            btn_bind.setText(getString(R.string.unbind));

            showLoadFailMsg(getString(R.string.bind_success));
            startActivity(new Intent(SetpswAuthenticationActivity.this, SetPayPwdActivity.class).putExtra("PayPasswordType", "ALIPAY_AUTH"));
            finish();
        } else {
            showLoadFailMsg(mStringObjectResult.getResultMsg());
        }
    }

    @Override
    public void CompareAlipayResult(ObjectResult<String> mStringObjectResult) {
        if (mStringObjectResult.getResultCode() == Result.CODE_SUCCESS) {
            // Only the exact string "true" in the data passes; any other value shows the
            // account-mismatch toast.
            if (mStringObjectResult.getData().equals("true")) {
                startActivity(new Intent(SetpswAuthenticationActivity.this, SetPayPwdActivity.class).putExtra("PayPasswordType", "ALIPAY_AUTH"));
                finish();
            } else {
                showLoadFailMsg("支付宝帐号验证不通过");
            }
        } else {
            showLoadFailMsg(mStringObjectResult.getResultMsg());
        }
    }

    @Override
    public void getAliyunTokenResult(ObjectResult<String> aliyunToken) {
        if (aliyunToken.getResultCode() == Result.CODE_SUCCESS) {
            /**
             * 启动认证
             */
            RPSDK.start(aliyunToken.getData(), SetpswAuthenticationActivity.this, new RPSDK.RPCompletedListener() {
                @Override
                public void onAuditResult(RPSDK.AUDIT audit, String s) {
                    // Only AUDIT_PASS reports back to the server, sending "1". Fail and cancel
                    // only show a toast, and any other audit value does nothing.
                    if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                        mRealNameAuthenticationViewMode.AiyunAuthBack("1");
                    } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                        ToastUtil.showToast(SetpswAuthenticationActivity.this, R.string.auth_fail);
                    } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                        ToastUtil.showToast(SetpswAuthenticationActivity.this, R.string.auth_cancle);
                    }
                }
            });
        } else {
            ToastUtil.showToast(this, aliyunToken.getResultMsg());
        }
    }

    @Override
    public void AiyunAuthBackResult(ObjectResult<String> mStringObjectResult) {
        if (mStringObjectResult.getResultCode() == Result.CODE_SUCCESS) {
            // Updated locally, so a later tap on the hint opens RealNameInfoActivity instead of
            // verifying again.
            RealNameAuthStatus = 1;
            EventBus.getDefault().post("auth_success");
            showLoadFailMsg(getString(R.string.auth_success));
            // This screen stays open after launching the question screen and finishes only when
            // set_question arrives.
            startActivity(new Intent(mContext, SetIdentifyQuestionActivity.class));
        } else {
            showLoadFailMsg(mStringObjectResult.getResultMsg());
        }
    }

    @Override
    public void showProgress(String txt) {
        DialogUtil.showDefaulteMessageProgressDialog(this);
    }

    @Override
    public void hideProgress() {
        DialogUtil.dismissProgressDialog(getSupportFragmentManager());
    }

    @Override
    public void showLoadFailMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }
}
