/*
 * Identity-check screen: shows the bound Alipay name, and a tap on verify fetches auth info from
 * the server, runs the SDK authorisation with it, then asks the server whether the returned auth
 * code belongs to the same Alipay account. On a match it posts an empty value on the LiveDataBus
 * channel named by the launch extra "event", then sets RESULT_OK and finishes 200 ms later. The
 * activity is both the view for AliPayViewMode and the AuthCallback for AlipayAuth.
 */
package com.evrinia.yueliao.module_base.funtion.pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.pay.auth.AuthCallback;

/**
 * desc:支付宝身份授权
 */
public class AlipayAuthActivity extends BaseActivity implements AliPayView, AuthCallback {

    /**
     * Intent extra key for the displayed account name; the event name travels under the literal
     * key "event".
     */
    private static final String alipayNameKey = "alipayNameKey";
    AliPayViewMode aliPayViewMode;
    TextView tvAlipayName;
    /**
     * LiveDataBus channel notified on a successful match; replaced in onCreate by the launch
     * extra.
     */
    private String event = "";

    /**
     * Entry point that packs both extras; the name is shown after the fixed prefix.
     */
    public static void startAlipayAuthActivity(String alipayName, String event, Context context) {
        Intent intent = new Intent(context, AlipayAuthActivity.class);
        intent.putExtra(alipayNameKey, alipayName);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_auth);

        // When the extra is absent, getStringExtra yields null rather than the empty default.
        event = getIntent() != null ? getIntent().getStringExtra("event") : "";
        String alipayName = getIntent() != null ? getIntent().getStringExtra(alipayNameKey) : "";
        SpannableString spannableString = new SpannableString("支付宝: " + alipayName);
        // Colours from index 4 to the end; the prefix "支付宝: " is five characters long, so the span
        // starts at the space before the name.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_27A2FF))
                , 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tvAlipayName = findViewById(R.id.tv_alipay_name);
        tvAlipayName.setText(spannableString);

        ((TextView) findViewById(R.id.tv_title_center)).setText("身份验证");
        findViewById(R.id.tv_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPayViewMode.getAlipayAutoInfo();
            }
        });
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created after the listeners are set, but before any click can arrive, so the verify
        // listener always sees it.
        aliPayViewMode = new AliPayViewMode(this);
    }

    @Override
    public void showProgress(String text) {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void AlipayAuthMsgResult(ObjectResult<String> data) {
        // On success the data is the order-info string passed to the SDK; false selects the verify
        // wording for its failure toast.
        if (data.getResultCode() == Result.CODE_SUCCESS) {
            AlipayAuth alipayAuth = new AlipayAuth(this);
            alipayAuth.callAuth(this, data.getData(), false);
        } else {
            ToastUtil.showToast(this, data.getResultMsg());
        }
    }

    @Override
    public void AlipayAutoCodeResult(ObjectResult<String> data) {

    }

    @Override
    public void AlipayUnbindResult(ObjectResult<String> data) {

    }

    @Override
    public void AlipayAuthCallbackResult(String authCode) {
        // An empty or null code goes to showLoadFailMsg instead of the server comparison.
        if (TextUtils.isEmpty(authCode)) {
            showLoadFailMsg(getString(R.string.alipay_auth_cancle));
        } else {
            compareAlipay(authCode);
        }
    }

    @SuppressLint("CheckResult")
    public void compareAlipay(String AuthCode) {
        // This call has no progress hook, and a throwable shows the auth-failed toast.
        PayManager.getInstance().verifySameAlipay(AuthCode)
                .subscribe(
                        result -> {
                            if (result.getResultCode() == Result.CODE_SUCCESS) {
                                try {
                                    // parseBoolean returns true only for "true" in any letter
                                    // case; any other text, null included, counts as a mismatch.
                                    if (Boolean.parseBoolean(result.getData())) {
                                        LiveDataBus.get().with(event).postValue("");
                                        // Posted on the name view, so setResult and finish run on
                                        // the UI thread 200 ms after the bus post.
                                        tvAlipayName.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        }, 200);
                                    } else {
                                        ToastUtil.showToast(mContext, getString(R.string.tips_alipay_auth_failed));
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                ToastUtil.showToast(mContext, result.getResultMsg());
                            }
                        },
                        throwable -> {
                            ToastUtil.showToast(mContext, getString(R.string.tips_alipay_auth_failed));
                        }
                );

    }

    @Override
    public void showLoadFailMsg(String countMsg) {

    }


}
