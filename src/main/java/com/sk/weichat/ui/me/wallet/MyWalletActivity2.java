/*
 * Shows the user's wallet screen: it fetches wallet info through YuewanSDK, keeps it in walletInfo
 * and fills the real-name and payment-account status texts from it. Clicks on the rows either open
 * other activities with fields from walletInfo, or start an SMS-code step that later posts a
 * LiveEventBus key this activity observes, so the next screen is chosen only after that step
 * reports back. Face verification runs through WalletPresenter, which calls back into
 * handleAuthResult and onResetResult through the WalletView interface. String events on EventBus,
 * received from onStart until onDestroy, trigger a reload of the wallet info.
 */
package com.sk.weichat.ui.me.wallet;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.sk.thridsdk.net.http.api.response.ApiResponse;
import com.sk.weichat.R;
import com.sk.weichat.bean.WalletInfoBean;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.LoginUserHelper;
import com.sk.weichat.ui.me.SmsCodeForIdentifyActivity;
import com.sk.weichat.ui.me.wallet.presenter.WalletPresenter;
import com.sk.weichat.ui.me.wallet.view.WalletView;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.LiveEventBus;
import com.sk.weichat.util.ToastUtils;
import com.sk.weichat.yuewansdk.manager.YuewanSDK;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MyWalletActivity2 extends BaseActivity implements View.OnClickListener, WalletView {
    /**
     * LiveEventBus key handed to AlipayAuthActivity.start; when it is posted, the observer
     * registered in initViews opens ResetPayPwdNewActivity.
     */
    private static final String ALIPAY_AUTH_EVENT = "request_alipay_auth_for_forget_pay_pswd_event";
    private ImageView titleBackImage;
    private TextView realNameAuthText, alipayAuthText, identifyText, setPayPswdText, alipayText, resetPswdText, forgetPswdText, tradeRecordText;

    /**
     * Last successful wallet response; null until the first load succeeds, and each handler that
     * reads it checks for null first, so taps before the data arrives do nothing.
     */
    private WalletInfoBean walletInfo;
    private WalletPresenter walletPresenter;
    /**
     * Keys passed to SmsCodeForIdentifyActivity.start; the observers registered in initViews react
     * when the matching key is posted after the SMS step.
     */
    private String forgetPwdEvent = "eventForgetPwd";
    private String setPwdEvent = "eventSetPwd";

    /**
     * Grouping pattern with exactly two decimals, e.g. 1234567.5 formats as 1,234,567.50.
     */
    NumberFormat balanceFormat = new DecimalFormat("###,###,###,##0.00");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet2);
        getSupportActionBar().hide();

        // initViews must run first so the text views and the presenter exist before any response
        // reaches handleWalletInfo.
        initViews();
        // 加载用户钱包信息
        loadWalletInfo();

    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the isRegistered check prevents a
        // second registration; unregistering waits until onDestroy, so events posted while the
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
        ((TextView) findViewById(R.id.tv_title_center)).setText("悦玩钱包");
        titleBackImage = (ImageView) findViewById(R.id.iv_title_left);
        realNameAuthText = (TextView) findViewById(R.id.tv_real_name_auth);
        alipayAuthText = (TextView) findViewById(R.id.tv_alipay_auth);
        identifyText = (TextView) findViewById(R.id.tv_identify);
        setPayPswdText = (TextView) findViewById(R.id.tv_set_pswd_for_pay);
        alipayText = (TextView) findViewById(R.id.tv_alipay);
        resetPswdText = (TextView) findViewById(R.id.tv_reset);
        forgetPswdText = (TextView) findViewById(R.id.tv_forget_pswd);
        tradeRecordText = (TextView) findViewById(R.id.tv_trade_record);
        //点击事件
        tradeRecordText.setOnClickListener(this);
        forgetPswdText.setOnClickListener(this);

        titleBackImage.setOnClickListener(this);
        identifyText.setOnClickListener(this);
        alipayText.setOnClickListener(this);
        resetPswdText.setOnClickListener(this);
        setPayPswdText.setOnClickListener(this);

        // The presenter gets this activity as its WalletView, so its results come back through
        // handleAuthResult, onResetResult and the loading and toast methods.
        walletPresenter = new WalletPresenter(this);

        //忘记支付密码事件
        LiveEventBus.get().with(forgetPwdEvent).observe(this, new Observer<Object>() {
            // Runs when forgetPwdEvent is posted after the SMS step: getSetPayPasswordType picks
            // the next screen, "ALIYUN_AUTH" leading to the question-based identity check and
            // "ALIPAY_AUTH" to AlipayAuthActivity with ALIPAY_AUTH_EVENT as its completion key;
            // any other value, or no wallet info yet, does nothing.
            @Override
            public void onChanged(@Nullable Object o) {
                if (walletInfo != null && walletInfo.getSetPayPasswordType().equals("ALIYUN_AUTH")) {
                    Intent intent = new Intent(context, IdentifyThroughAnswerQuestionActivity.class);
                    intent.putExtra("AlipayName", walletInfo.getAliPayNickName());
                    context.startActivity(intent);
                } else if (walletInfo != null && walletInfo.getSetPayPasswordType().equals("ALIPAY_AUTH")) {
                    AlipayAuthActivity.start(walletInfo.getAliPayNickName(), ALIPAY_AUTH_EVENT, MyWalletActivity2.this);
                }
            }
        });
        //设置支付密码事件
        LiveEventBus.get().with(setPwdEvent).observe(this, new Observer<Object>() {
            // Passes the real-name status on to SetpswAuthenticationActivity; skipped until wallet
            // info has loaded.
            @Override
            public void onChanged(@Nullable Object o) {
                if (walletInfo != null) {
                    startActivity(new Intent(context, SetpswAuthenticationActivity.class)
                            .putExtra("RealNameAuthStatus", walletInfo.getRealNameAuthStatus()));
                }
            }
        });
        // Completion of the account auth step posts ALIPAY_AUTH_EVENT, which leads to the
        // new-password screen; all three observers are bound to this activity's lifecycle and stop
        // when it is destroyed.
        LiveEventBus.get().with(ALIPAY_AUTH_EVENT).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                // 重置密码界面
                startActivity(new Intent(context, ResetPayPwdNewActivity.class));
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields assigned in initViews.
        if (view == titleBackImage) {
            finish();
        } else if (view == identifyText) {
            // Status 0 shows the authenticate prompt in handleWalletInfo, so here it starts
            // verification: the presenter requests a token and handleAuthResult continues; any
            // other status opens the stored identity details.
            if (walletInfo != null && walletInfo.getRealNameAuthStatus() == 0) {
                // 先刷脸
                walletPresenter.requestVerifyToken();
            } else if (walletInfo != null) {
                // 查看身份信息
                startActivity(new Intent(this, IDInformationActivity.class)
                        .putExtra("name", walletInfo.getName())
                        .putExtra("idCard", walletInfo.getIdCard())
                        .putExtra("cardType", walletInfo.getCardType()));
            }
        } else if (view == alipayText) {
            // 绑定支付宝
            if (walletInfo != null) {
                startActivity(new Intent(this, IdentityAuthenticationActivity.class)
                        .putExtra("aliPayNickName", walletInfo.getAliPayNickName()));
            }
        } else if (view == setPayPswdText) {
            //设置支付密码
            SmsCodeForIdentifyActivity.start(setPwdEvent, context);
        } else if (view == resetPswdText) {
            // 修改支付密码
            if (walletInfo != null) {
                startActivity(new Intent(this, ResetPayPwdOldActivity.class)
                        .putExtra("aliPayNickName", walletInfo.getAliPayNickName()));
            }
        } else if (view == forgetPswdText) {
            //忘记支付密码
            SmsCodeForIdentifyActivity.start(forgetPwdEvent, context);
        } else if (view == tradeRecordText) {
            //交易记录
            openWebView(LoginUserHelper.getConfig().tradeRecordUrl + "?access_token=" + LoginUserHelper.getUserStatus(context).accessToken + "&time=" + System.currentTimeMillis() / 1000);
        }

    }

    /**
     * Callers pass the complete URL; the trade record URL carries the access token and the current
     * time in whole seconds, e.g. 1000123 ms becomes time=1000.
     */
    private void openWebView(String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("feedback", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @SuppressLint("CheckResult")
    public void loadWalletInfo() {
        // Each call fires a new request; on success handleWalletInfo replaces walletInfo, and on
        // failure ignoreError drops the error so the views keep their last values.
        YuewanSDK.getWalletInfo()
                .subscribe(response -> handleWalletInfo(response), MyWalletActivity2::ignoreError);
    }

    private void handleWalletInfo(ApiResponse response) throws Exception {

        // Only code 1 with non-null data counts as success; any other response leaves walletInfo
        // and the views unchanged.
        if (response.getCode() == 1 && response.getData() != null) {
            walletInfo = (WalletInfoBean) response.getData();

            // 账户余额
            balanceFormat.format(walletInfo.getBalance());
            // 实名认证状态，显示
            if (walletInfo.getRealNameAuthStatus() == 0) {
                // Status 0 shows the prompt to authenticate; every other value is shown as
                // authenticated.
                realNameAuthText.setText(getString(R.string.please_go_auth));
            } else {
                realNameAuthText.setText(getString(R.string.authenticated));
            }
            // 支付宝账户，显示
            if (TextUtils.isEmpty(walletInfo.getAliPayNickName())) {
                // An empty or null nickname means no account is bound and shows the bind prompt;
                // otherwise the nickname itself is shown with a different color resource.
                alipayAuthText.setText(getString(R.string.please_bind_alipay));
                alipayAuthText.setTextColor(getResources().getColor(R.color.color_919298));
            } else {
                alipayAuthText.setText(walletInfo.getAliPayNickName());
                alipayAuthText.setTextColor(getResources().getColor(R.color.color_FF27A2FF));
            }
        }
    }

    /**
     * Every String posted on the default EventBus reaches this method while it is registered,
     * delivered on the main thread; only the five listed values reload the wallet, any other
     * string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWalletEvent(String typeString) {
        // 钱包相关状态变化时，实时更新钱包信息
        if (typeString.equals("bind_success") ||
                typeString.equals("unbind_success") ||
                typeString.equals("set_pay_psd_success") ||
                typeString.equals("auth_success") ||
                typeString.equals("event_recharge_success")) {
            loadWalletInfo();
        }
    }

    @Override
    public void handleAuthResult(ApiResponse<String> response) {
        if (response.getCode() == 1) {
            // Code 1 carries the verification token as its data; RPSDK runs the face check and its
            // callback submits the outcome through the presenter.
            RPSDK.start(response.getData(), this, new RPSDK.RPCompletedListener() {
                @Override
                public void onAuditResult(RPSDK.AUDIT audit, String s) {
                    // When the SDK reports a null or empty string, "1" is submitted instead, so
                    // submitVerifyResult never gets an empty token.
                    String token = "1";
                    if (!TextUtils.isEmpty(s)) {
                        token = s;
                    }
                    walletPresenter.submitVerifyResult(token);
                }
            });
        } else {
            ToastUtils.showToast(this, response.getMessage());
        }
    }

    @Override
    public void onResetResult(ApiResponse<String> response) {
        // A successful reset reloads wallet info so the status texts refresh; the server message
        // is shown either way.
        if (response.getCode() == 1) {
            loadWalletInfo();
        }
        showToast(response.getMessage());
    }

    @Override
    public void hideLoading(String msg) {
        // The message argument is not displayed; only the loading dialog is dismissed.
        DialogHelper.dismissLoading(this);
    }

    @Override
    public void showLoading() {
        DialogHelper.showLoading(getSupportFragmentManager());
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * Error handler for loadWalletInfo; errors are dropped without any message to the user.
     */
    private static void ignoreError(Throwable e) throws Exception {}
}
