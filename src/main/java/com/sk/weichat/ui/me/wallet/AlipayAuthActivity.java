/*
 * Lets the user confirm their Alipay identity, then notifies whichever screen opened it. Tapping
 * verify asks AuthPresenter for auth info. onAuthResult passes that info to AlipayAuthSdk, which
 * returns an auth code through onAuthCode. verifyAuthCode sends the code with the user's access
 * token to the configured alipayAuthUrl. When the server reports success with a data value of
 * "true", an empty value is posted on the LiveDataBus channel named by the "event" extra, and the
 * activity finishes with RESULT_OK 200 ms later.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.pay.sk.AlipayAuthSdk;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.wallet.contract.AuthCodeCallback;
import com.sk.weichat.ui.me.wallet.contract.AuthView;
import com.sk.weichat.ui.me.wallet.presenter.AuthPresenter;
import com.sk.weichat.util.LiveDataBus;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 支付宝身份验证
 */
public class AlipayAuthActivity extends BaseActivity implements AuthView, AuthCodeCallback {
    /**
     * Intent key for the Alipay name shown on screen; the event channel name travels under the
     * literal key "event".
     */
    private static final String ALIPAY_NAME_KEY = "alipayNameKey";
    TextView alipayNameView;
    /**
     * Name of the LiveDataBus channel that verifyAuthCode posts to on success; the caller supplies
     * it through start().
     */
    private String eventName = "";

    /**
     * name is only displayed; event must match the channel the caller observes, or the success
     * notification reaches nobody.
     */
    public static void start(String name, String event, Context context) {
        Intent intent = new Intent(context, AlipayAuthActivity.class);
        intent.putExtra(ALIPAY_NAME_KEY, name);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_auth);
        eventName = getIntent() == null ? "" : getIntent().getStringExtra("event");
        String alipayName = getIntent() == null ? "" : getIntent().getStringExtra(ALIPAY_NAME_KEY);
        // The prefix "支付宝: " is five characters, so a name "Li" gives a seven-character title.
        String alipayTitle = "支付宝: " + alipayName;
        SpannableString ss = new SpannableString(alipayTitle);
        // The span covers indexes 4 to the end: the space after the colon plus the name, e.g.
        // [4,7) for the name "Li".
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_27A2FF)),
                4, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        alipayNameView = findViewById(R.id.tv_alipay_name);
        alipayNameView.setText(ss);

        TextView titleView = findViewById(R.id.tv_title_center);
        titleView.setText("身份验证");

        findViewById(R.id.tv_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // authPresenter is assigned at the end of onCreate, before any click can be
                // delivered, so it is set by the time this runs.
                authPresenter.requestAuth();
            }
        });

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Passing this as the AuthView makes the presenter report back through onAuthResult and
        // the other view callbacks below.
        authPresenter = new AuthPresenter(coreManager, this);
    }

    AuthPresenter authPresenter;

    @Override
    public void onAuthResult(ObjectResult<String> result) {
        // Result code 1 is success; the data string is the auth info the SDK needs. False is
        // passed here, while the bind screen passes true.
        if (result.getResultCode() == 1) {
            AlipayAuthSdk authSdk = new AlipayAuthSdk(this);
            authSdk.authenticate(this, result.getData(), false);
        } else {
            ToastUtil.show(this, result.getResultMsg());
        }
    }

    @Override
    public void onAuthStart() {

    }

    @Override
    public void onAuthCode(String authCode) {
        // An empty or null code is treated as the user cancelling and goes to onAuthError, which
        // is empty in this class.
        if (TextUtils.isEmpty(authCode)) {
            onAuthError(getString(R.string.alipay_auth_cancle));
        } else {
            verifyAuthCode(authCode);
        }
    }

    @Override
    public void onAuthError(String message) {

    }

    @Override
    public void onAuthDone() {

    }

    /**
     * Exchanges the auth code with the server; the server decides whether this Alipay account
     * matches the user.
     */
    public void verifyAuthCode(final String authCode) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelf().accessToken);
        params.put("code", authCode);
        HttpUtils.get().url(coreManager.getConfig().alipayAuthUrl).params(params)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (result.getResultCode() == 1) {
                    try {
                        // Boolean.valueOf is true only for "true" in any letter case; null or any
                        // other text falls through to the failure toast.
                        if (Boolean.valueOf(result.getData())) {
                            // The bus is notified before the activity closes, so the observer can
                            // react even though this screen is finishing.
                            LiveDataBus.getInstance().with(eventName).postValue("");
                            // The view's handler delays setResult and finish by 200 ms after the
                            // bus post.
                            alipayNameView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, 200);
                        } else {
                            ToastUtil.show(mContext, getString(R.string.tips_alipay_auth_failed));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Any result code other than 1 shows the server's own message.
                    ToastUtil.show(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network or parse failure shows the generic auth-failed text.
                ToastUtil.show(mContext, getString(R.string.tips_alipay_auth_failed));
            }
        });
    }

    @Override
    public void onBindResult(ObjectResult<String> result) {

    }

    @Override
    public void onUnbindResult(ObjectResult<String> result) {

    }
}
