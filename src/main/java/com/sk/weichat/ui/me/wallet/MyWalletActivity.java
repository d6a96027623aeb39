/*
 * Shows the wallet screen: it fetches the user's wallet record over HTTP, formats the balance, and
 * sets labels and which password buttons are visible from that record. The fetched WalletInfoBean
 * is kept in walletInfo. Each click handler and LiveDataBus observer that reads it checks for null
 * first, so those do nothing until the first successful load. Password flows go out through
 * SmsCodeForIdentifyActivity with a bus key and resume when a value is posted on that same key,
 * which this activity observes. Identity checks run through AuthPresenter, which holds this
 * activity as its BindInfoCallback; certain EventBus string events and a successful password
 * result trigger a reload.
 */
package com.sk.weichat.ui.me.wallet;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.sk.weichat.R;
import com.sk.weichat.bean.WalletInfoBean;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.BaseLoginActivity;
import com.sk.weichat.ui.me.SmsCodeForIdentifyActivity;
import com.sk.weichat.ui.me.wallet.view.BindInfoCallback;
import com.sk.weichat.ui.me.wallet.presenter.AuthPresenter;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyWalletActivity extends BaseLoginActivity implements View.OnClickListener, BindInfoCallback {

    /**
     * LiveDataBus key passed to AlipayAuthActivity.start in the forget-password flow; a value
     * posted on it opens ResetPayPwdNewActivity, through the third observer in initViews.
     */
    private static final String forgetPwdAuthEvent = "request_alipay_auth_for_forget_pay_pswd_event";
    /**
     * Each of these two keys is given to SmsCodeForIdentifyActivity.start in onClick and observed
     * in initViews, so the same field ties the click to the observer that continues the flow.
     */
    private String forgetPwdEvent = "eventForgetPwd";
    private String setPwdEvent = "eventSetPwd";

    private TextView tvMoney, tvRealNameAuth, tvAlipayAuth,
            tvIdentify, tvSetPswdForPay, tvAlipay, tvReset, tvRecharge, tvWithdraw, tvForgetPswd, tvTradeRecord;
    private ImageView ivBack;
    private AuthPresenter walletPresenter;

    /**
     * Groups thousands and always shows two decimals, e.g. 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00".
     */
    NumberFormat moneyFormat = new DecimalFormat("###,###,###,##0.00");

    /**
     * Null until loadWalletInfo first gets result code 1 with data; each later successful load
     * replaces it.
     */
    private WalletInfoBean walletInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        getSupportActionBar().hide();
        initViews();
        // Loaded once here; later refreshes come only from onBusEvent and onSetPwdResult.
        loadWalletInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen returns to the foreground, so the check keeps it from
        // registering twice. Unregistering happens only in onDestroy, so events posted while the
        // screen is stopped still trigger a reload.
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

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvRealNameAuth = (TextView) findViewById(R.id.tv_real_name_auth);
        tvAlipayAuth = (TextView) findViewById(R.id.tv_alipay_auth);
        tvIdentify = (TextView) findViewById(R.id.tv_identify);
        tvSetPswdForPay = (TextView) findViewById(R.id.tv_set_pswd_for_pay);
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvRecharge = (TextView) findViewById(R.id.tv_recharge);
        tvWithdraw = (TextView) findViewById(R.id.tv_withdraw);
        tvForgetPswd = (TextView) findViewById(R.id.tv_forget_pswd);
        tvTradeRecord = (TextView) findViewById(R.id.tv_trade_record);

        tvTradeRecord.setOnClickListener(this);
        tvForgetPswd.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvIdentify.setOnClickListener(this);
        tvAlipay.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvSetPswdForPay.setOnClickListener(this);

        // move the back button below the status bar
        int statusBarHeight = 0;
        // Below API 19 the height stays 0 and the margin is left as the layout set it.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivBack.getLayoutParams();
        // Adds to the existing margin rather than replacing it; this is safe only because
        // initViews runs once per activity instance.
        lp.topMargin += statusBarHeight;
        ivBack.setLayoutParams(lp);

        walletPresenter = new AuthPresenter(coreManager, this);

        // Observers are bound to this activity's lifecycle, so LiveData removes them when it is
        // destroyed and delivers only while the activity is at least started.
        LiveDataBus.getInstance().with(forgetPwdEvent).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object obj) {
                // The password-setting type picks the recovery path: "ALIYUN_AUTH" opens the
                // question-answer check, "ALIPAY_AUTH" starts AlipayAuthActivity with
                // forgetPwdAuthEvent, and any other type does nothing.
                if (walletInfo != null && walletInfo.getSetPayPasswordType().equals("ALIYUN_AUTH")) {
                    Intent intent = new Intent(mContext, IdentifyThroughAnswerQuestionActivity.class);
                    intent.putExtra("AlipayName", walletInfo.getAliPayNickName());
                    mContext.startActivity(intent);
                } else if (walletInfo != null && walletInfo.getSetPayPasswordType().equals("ALIPAY_AUTH")) {
                    AlipayAuthActivity.start(walletInfo.getAliPayNickName(), forgetPwdAuthEvent, MyWalletActivity.this);
                }
            }
        });

        LiveDataBus.getInstance().with(setPwdEvent).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object obj) {
                // The real-name status is forwarded so the next screen can tell whether identity
                // still has to be verified.
                if (walletInfo != null)
                    startActivity(new Intent(mContext, SetpswAuthenticationActivity.class)
                            .putExtra("RealNameAuthStatus", walletInfo.getRealNameAuthStatus()));
            }
        });
        LiveDataBus.getInstance().with(forgetPwdAuthEvent).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                startActivity(new Intent(mContext, ResetPayPwdNewActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == tvIdentify) {
            // Status 0 means not yet verified, so the presenter requests a verification token; any
            // other status shows the stored name, ID number and card type instead.
            if (walletInfo != null && walletInfo.getRealNameAuthStatus() == 0) {
                walletPresenter.requestVerifyToken();
            } else if (walletInfo != null) {
                startActivity(new Intent(this, IDInformationActivity.class)
                        .putExtra("name", walletInfo.getName())
                        .putExtra("idCard", walletInfo.getIdCard())
                        .putExtra("cardType", walletInfo.getCardType()));
            }
        } else if (v == tvAlipay) {
            if (walletInfo != null)
                startActivity(new Intent(this, IdentityAuthenticationActivity.class)
                            .putExtra("aliPayNickName", walletInfo.getAliPayNickName()));
        } else if (v == tvSetPswdForPay) {
            // Needs no walletInfo; the flow continues only when a value is posted on setPwdEvent,
            // and that observer requires walletInfo.
            SmsCodeForIdentifyActivity.start(setPwdEvent, mContext);
        } else if (v == tvReset) {
            if (walletInfo != null)
                startActivity(new Intent(this, ResetPayPwdOldActivity.class)
                    .putExtra("aliPayNickName", walletInfo.getAliPayNickName()));
        } else if (v == tvRecharge) {
            showToast("充值功能正努力开发中");
        } else if (v == tvWithdraw) {
            showToast("提现功能正努力开发中");
        } else if (v == tvForgetPswd) {
            SmsCodeForIdentifyActivity.start(forgetPwdEvent, mContext);
        } else if (v == tvTradeRecord) {
            // The time parameter is in whole seconds, e.g. 5500 ms since the epoch gives time=5.
            String tradeRecordUrl = coreManager.getConfig().tradeRecordUrl + "?access_token=" + coreManager.getSelfStatus().accessToken
                    + "&time=" + System.currentTimeMillis() / 1000;
            openWebView(tradeRecordUrl);
        }
    }

    private void openWebView(String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("feedback", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a GET with the access token. Only result code 1 with non-null data updates the screen;
     * any other response changes nothing.
     */
    public void loadWalletInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.get().url(coreManager.getConfig().walletInfoUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<WalletInfoBean>(WalletInfoBean.class) {
                    @Override
                    public void onResponse(ObjectResult<WalletInfoBean> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            walletInfo = result.getData();
                            String money = moneyFormat.format(walletInfo.getBalance());
                            tvMoney.setText(money);

                            // A status of 0 shows the prompt to authenticate, and every other
                            // value counts as authenticated.
                            if (walletInfo.getRealNameAuthStatus() == 0) {
                                tvRealNameAuth.setText(getString(R.string.please_go_auth));
                            } else {
                                tvRealNameAuth.setText(getString(R.string.authenticated));
                            }

                            // A missing or empty nickname counts as unbound and is shown in grey;
                            // otherwise the nickname itself is shown in blue.
                            if (TextUtils.isEmpty(walletInfo.getAliPayNickName())) {
                                tvAlipayAuth.setText(getString(R.string.please_bind_alipay));
                                tvAlipayAuth.setTextColor(getResources().getColor(R.color.color_919298));
                            } else {
                                tvAlipayAuth.setText(walletInfo.getAliPayNickName());
                                tvAlipayAuth.setTextColor(getResources().getColor(R.color.color_FF27A2FF));
                            }

                            // With no pay password only the set button shows; once one exists,
                            // reset and forget replace it, so the three buttons never show
                            // together.
                            if (walletInfo.getHavePayPassword() == 0) {
                                tvSetPswdForPay.setVisibility(View.VISIBLE);
                                tvReset.setVisibility(View.GONE);
                                tvForgetPswd.setVisibility(View.GONE);
                            } else {
                                tvSetPswdForPay.setVisibility(View.GONE);
                                tvReset.setVisibility(View.VISIBLE);
                                tvForgetPswd.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed request is only logged, and the screen keeps whatever the last
                        // successful load showed.
                        Log.e("WalletInfo", "Exception", e);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onBusEvent(String event) {
        // Every listed event changes wallet data on the server, so the record is fetched again;
        // any other string is ignored. The recharge key comes from RechargeActivity, which posts
        // it after a successful payment.
        if (event.equals("bind_success") ||
                event.equals("unbind_success") ||
                event.equals("set_pay_psd_success") ||
                event.equals("auth_success") ||
                event.equals(RechargeActivity.rechargeSuccessEvent)) {
            loadWalletInfo();
        }
    }

    @Override
    public void startFaceVerify(ObjectResult<String> result) {
        // On result code 1 the returned data is handed to RPSDK.start as the verification token;
        // otherwise the server message is shown.
        if (result.getResultCode() == 1) {
            RPSDK.start(result.getData(), this, new RPSDK.RPCompletedListener() {
                @Override
                public void onAuditResult(RPSDK.AUDIT audit, String s) {
                    // An empty audit string is replaced by "1" so that submitVerifyResult always
                    // gets a non-empty value.
                    if (TextUtils.isEmpty(s)) {
                        s = "1";
                    }
                    walletPresenter.submitVerifyResult(s);
                }
            });
        } else {
            ToastUtil.show(this, result.getResultMsg());
        }
    }

    @Override
    public void onSetPwdResult(ObjectResult<String> result) {
        // The wallet reloads only on success, but the server message is shown in both cases.
        if (result.getResultCode() == 1) {
            loadWalletInfo();
        }
        showToast(result.getResultMsg());
    }

    @Override
    public void showLoading() {
        // The check stops a second progress dialog from opening over one already showing.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }
    }

    @Override
    public void hideLoading() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void showToast(String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }
}
