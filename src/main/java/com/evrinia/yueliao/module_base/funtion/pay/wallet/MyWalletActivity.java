/*
 * Shows the wallet screen: it loads wallet info through PayManager, fills the real-name and
 * payment-account status rows, and routes each tapped row to its activity. The forgot-password and
 * set-password flows are chained through LiveDataBus keys. Each key is handed to
 * SmsCodeForIdentifyActivity or AlipayAuthActivity, and the observer registered in initView under
 * that same key opens the next screen. Most branches read mWalletInfoBean, so they do nothing
 * until the first successful load. String events on the default EventBus and a successful RPSDK
 * audit both trigger a reload through onLoadWalletInfo.
 */
package com.evrinia.yueliao.module_base.funtion.pay.wallet;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.security.rp.RPSDK;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebViewActivity;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayAuthActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IDInformationActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyAuthenticationActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.IdentifyThroughAnswerQuestionActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SmsCodeForIdentifyActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameAuthenticationView;
import com.evrinia.yueliao.module_base.funtion.pay.auth.realname.RealNameAuthenticationViewMode;
import com.evrinia.yueliao.module_base.funtion.pay.password.ResetPayPwdNewActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.ResetPayPwdOldActivity;
import com.evrinia.yueliao.module_base.funtion.pay.password.SetpswAuthenticationActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.text.NumberFormat;

@Route(path = "/pay/MyWalletActivity2")
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, RealNameAuthenticationView {

    /**
     * LiveDataBus key handed to AlipayAuthActivity in the forget-password flow; the observer under
     * this key then opens ResetPayPwdNewActivity.
     */
    private static final String request_alipay_auth_for_forget_pay_pswd_event = "request_alipay_auth_for_forget_pay_pswd_event";
    private ImageView ivBack;
    private TextView tvAlipay, tvIdentify, tvTradeRecode;
    private RealNameAuthenticationViewMode mRealNameAuthenticationViewMode;
    private TextView tvReset, tvForgetPswd, tvSetPswdPpay, tvRealNameAuth, tvAlipayAuth;
    private WalletInfoBean mWalletInfoBean;
    /**
     * Keys passed to SmsCodeForIdentifyActivity; the observers registered under the same strings
     * in initView decide the next step.
     */
    private String eventForgetPwd = "eventForgetPwd";
    private String eventSetPwd = "eventSetPwd";
    /**
     * Groups thousands and keeps two decimals, e.g. 1234567.5 formats as "1,234,567.50" and 0 as
     * "0.00".
     */
    NumberFormat numberFormat = new DecimalFormat("###,###,###,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet2);
        getSupportActionBar().hide();
        // initView must run before onLoadWalletInfo because the load callback writes into
        // tvRealNameAuth and tvAlipayAuth, which must already be bound.
        initView();
        onLoadWalletInfo();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, and EventBus rejects a
        // second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only here means events posted while the screen is stopped still trigger a
        // reload.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title_center)).setText("悦玩钱包");
        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tvRealNameAuth = (TextView) findViewById(R.id.tv_real_name_auth);
        tvAlipayAuth = (TextView) findViewById(R.id.tv_alipay_auth);
        tvIdentify = (TextView) findViewById(R.id.tv_identify);
        tvSetPswdPpay = (TextView) findViewById(R.id.tv_set_pswd_for_pay);
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvForgetPswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tvTradeRecode = (TextView) findViewById(R.id.tv_trade_record);

        tvTradeRecode.setOnClickListener(this);
        tvForgetPswd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvIdentify.setOnClickListener(this);
        tvAlipay.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvSetPswdPpay.setOnClickListener(this);
        // The view mode receives this activity as its RealNameAuthenticationView and reports back
        // through getAliyunTokenResult and AiyunAuthBackResult.
        mRealNameAuthenticationViewMode = new RealNameAuthenticationViewMode(this);

        // Observers are tied to this activity's lifecycle. The next step depends on
        // getSetPayPasswordType: "ALIYUN_AUTH" opens the question screen, "ALIPAY_AUTH" opens
        // AlipayAuthActivity, and any other value, or no loaded wallet info, does nothing.
        LiveDataBus.get().with(eventForgetPwd).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (mWalletInfoBean != null) {
                    if (mWalletInfoBean.getSetPayPasswordType().equals("ALIYUN_AUTH")) {
                        Intent intent = new Intent(mContext, IdentifyThroughAnswerQuestionActivity.class);
                        intent.putExtra("AlipayName", mWalletInfoBean.getAliPayNickName());
                        mContext.startActivity(intent);
                    } else if (mWalletInfoBean.getSetPayPasswordType().equals("ALIPAY_AUTH")) {
                        // The request key passed here is the one observed below, so completion of
                        // that step lands in the ResetPayPwdNewActivity observer.
                        AlipayAuthActivity.startAlipayAuthActivity(mWalletInfoBean.getAliPayNickName(), request_alipay_auth_for_forget_pay_pswd_event, MyWalletActivity.this);
                    }
                }
            }
        });

        LiveDataBus.get().with(eventSetPwd).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                if (mWalletInfoBean != null) {
                    // Forwards the loaded real-name status so the password-setting screen receives
                    // it as the "RealNameAuthStatus" extra.
                    startActivity(new Intent(mContext, SetpswAuthenticationActivity.class).putExtra("RealNameAuthStatus", mWalletInfoBean.getRealNameAuthStatus()));
                }
            }
        });

        LiveDataBus.get().with(request_alipay_auth_for_forget_pay_pswd_event).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // Needs no wallet info, unlike the two observers above.
                startActivity(new Intent(mContext, ResetPayPwdNewActivity.class));
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            finish();
        } else if (view == tvIdentify) {
            // Status 0 is the case shown as please_go_auth, so it starts a token request; any
            // other status opens the stored ID details; without loaded info the tap is ignored.
            if (mWalletInfoBean != null && mWalletInfoBean.getRealNameAuthStatus() == 0) {
                mRealNameAuthenticationViewMode.getAliyunToken();
            } else if (mWalletInfoBean != null) {
                startActivity(new Intent(this, IDInformationActivity.class)
                        .putExtra("name", mWalletInfoBean.getName())
                        .putExtra("idCard", mWalletInfoBean.getIdCard())
                        .putExtra("cardType", mWalletInfoBean.getCardType()));
            }
        } else if (view == tvAlipay) {
            if (mWalletInfoBean != null) {
                startActivity(new Intent(this, IdentifyAuthenticationActivity.class)
                        .putExtra("aliPayNickName", mWalletInfoBean.getAliPayNickName()));
            }
        } else if (view == tvSetPswdPpay) {
            // Password setup starts with SMS verification; the observer on eventSetPwd continues
            // it.
            SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity(eventSetPwd, mContext);
        } else if (view == tvReset) {
            if (mWalletInfoBean != null) {
                startActivity(new Intent(this, ResetPayPwdOldActivity.class)
                        .putExtra("aliPayNickName", mWalletInfoBean.getAliPayNickName()));
            }
        } else if (view == tvForgetPswd) {
            SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity(eventForgetPwd, mContext);
        } else if (view == tvTradeRecode) {
            // The access token and the current time in seconds go in the query, e.g. 1234567 ms
            // gives time=1234.
            goToWeb(CoreManager.getConfig().TRADE_RECORDE + "?access_token=" + CoreManager.getSelfStatus(mContext).accessToken
                    + "&time=" + System.currentTimeMillis() / 1000);
        }
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("feedback", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CheckResult")
    public void onLoadWalletInfo() {
        // The first callback handles the response. The second shows the failure message; the views
        // keep their previous text and mWalletInfoBean stays as it was.
        PayManager.getInstance().getWalletInfo().subscribe(new Consumer<ObjectResult<WalletInfoBean>>() {
            @Override
            public void accept(ObjectResult<WalletInfoBean> result) {
                // Only a success code with non-null data updates the screen; other responses
                // change nothing and show no message.
                if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                    mWalletInfoBean = result.getData();
                    String temp = numberFormat.format(mWalletInfoBean.getBalance());
                    //实名认证
                    if (mWalletInfoBean.getRealNameAuthStatus() == 0) {
                        tvRealNameAuth.setText(getString(R.string.please_go_auth));
                    } else {
                        tvRealNameAuth.setText(getString(R.string.authenticated));
                    }
                    //支付宝账户
                    if (TextUtils.isEmpty(mWalletInfoBean.getAliPayNickName())) {
                        tvAlipayAuth.setText(getString(R.string.please_bind_alipay));
                        tvAlipayAuth.setTextColor(getResources().getColor(R.color.color_919298));
                    } else {
                        tvAlipayAuth.setText(mWalletInfoBean.getAliPayNickName());
                        tvAlipayAuth.setTextColor(getResources().getColor(R.color.color_FF27A2FF));
                    }

                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                String msg = throwable.getMessage();
                // Falls back to toString when the message is null or empty, so the toast is never
                // blank.
                showLoadFailMsg(TextUtils.isEmpty(msg) ? throwable.toString() : msg);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String s) {
        // Every String posted on the default bus reaches this method; only these five values
        // reload the wallet info, and the rest are ignored.
        if (s.equals("bind_success") || s.equals("unbind_success") || s.equals("set_pay_psd_success")
                || s.equals("auth_success") || s.equals("event_recharge_success")) {
            onLoadWalletInfo();
        }
    }

    @Override
    public void getAliyunTokenResult(ObjectResult<String> result) {
        if (result.getResultCode() == Result.CODE_SUCCESS) {
            // The returned data is the token RPSDK.start needs; a failed request only shows its
            // message.
            RPSDK.start(result.getData(), MyWalletActivity.this,
                    new RPSDK.RPCompletedListener() {
                        @Override
                        public void onAuditResult(RPSDK.AUDIT audit, String ext) {
                            String authResultCode = ext;
                            // An empty ext is replaced with "1" before it is reported through
                            // AiyunAuthBack.
                            if (TextUtils.isEmpty(authResultCode)) {
                                authResultCode = "1";
                            }
                            mRealNameAuthenticationViewMode.AiyunAuthBack(authResultCode);
                        }
                    });
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    @Override
    public void AiyunAuthBackResult(ObjectResult<String> result) {
        // On success the wallet info is reloaded so the real-name row updates; the result message
        // is shown in both cases.
        if (result.getResultCode() == Result.CODE_SUCCESS) {
            //刷新数据
            onLoadWalletInfo();
        }
        showLoadFailMsg(result.getResultMsg());
    }

    @Override
    public void showProgress(String msg) {
        // Paired with hideProgress, which dismisses the dialog through the support fragment
        // manager.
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
