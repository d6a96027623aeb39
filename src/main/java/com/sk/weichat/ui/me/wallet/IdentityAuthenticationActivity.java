/*
 * Binds or unbinds the user's Alipay account. The "aliPayNickName" extra sets the starting state:
 * empty means unbound, otherwise the nickname is shown. Binding runs AuthPresenter.requestAuth,
 * then onAuthResult, which calls AlipayAuthSdk with true. The SDK returns a code to onAuthCode,
 * which calls requestBind, and the outcome arrives in onBindResult. Unbinding asks for
 * confirmation, calls requestUnbind and gets its outcome in onUnbindResult. The entry flags decide
 * whether a successful bind closes the screen or updates it in place.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.broadcast.BroadcastHelper;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.pay.sk.AlipayAuthSdk;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.wallet.contract.AuthCodeCallback;
import com.sk.weichat.ui.me.wallet.contract.AuthView;
import com.sk.weichat.ui.me.wallet.presenter.AuthPresenter;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

/**
 * 绑定支付宝
 */
public class IdentityAuthenticationActivity extends BaseActivity implements
        View.OnClickListener, AuthView, AuthCodeCallback {
    private ImageView backView;
    private TextView titleView;
    private TextView nicknameView;
    private TextView hintView;
    private Button bindButton;
    private LinearLayout bindLayout;

    /**
     * Entry flags from the intent; they only change what onBindResult does after a successful
     * bind.
     */
    private boolean fromRedpacket; // 标记是通过红包跳入的
    private boolean receiveRedpacket; // 标记是点击收到的红包跳入的
    /**
     * Read from the intent only when receiveRedpacket is set, and broadcast again after a
     * successful bind.
     */
    private ChatMessage redpacketMessage;

    /**
     * Empty or null means unbound; onClick reads this to choose bind or unbind, and the bind and
     * unbind results keep it current.
     */
    private String aliPayNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication);
        getSupportActionBar().hide();
        // initViews must run first: loadIntentData writes into the views it finds, and the
        // presenter is created there.
        initViews();
        loadIntentData();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_title_left);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.alipay));

        bindLayout = (LinearLayout) findViewById(R.id.ll_alipay_bind);
        nicknameView = (TextView) findViewById(R.id.tv_alipay_nickname);
        hintView = (TextView) findViewById(R.id.tv_alipay_hint);
        bindButton = (Button) findViewById(R.id.btn_bind);

        backView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        authPresenter = new AuthPresenter(coreManager, this);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        aliPayNickName = intent.getStringExtra("aliPayNickName");
        fromRedpacket = intent.getBooleanExtra("isRedpacket", false);
        receiveRedpacket = intent.getBooleanExtra("isReceiveRedpack", false);
        if (receiveRedpacket) {
            redpacketMessage = intent.getParcelableExtra("ChatMessage");
        }

        // TextUtils.isEmpty treats a missing extra (null) the same as "", so both show the unbound
        // layout.
        if (TextUtils.isEmpty(aliPayNickName)) {
            bindLayout.setVisibility(View.GONE);
            hintView.setText(getResources().getText(R.string.unbind_alipay_hint));
            bindButton.setText(getString(R.string.alipay_bind));
        } else {
            bindLayout.setVisibility(View.VISIBLE);
            nicknameView.setText(aliPayNickName);
            hintView.setText(getResources().getText(R.string.bind_alipay_hint));
            bindButton.setText(getString(R.string.unbind));
        }
    }

    AuthPresenter authPresenter;

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (v == bindButton) {//绑定/解绑支付宝
            if (TextUtils.isEmpty(aliPayNickName)) {
                authPresenter.requestAuth();
            } else {
                SelectionFrame dialog = new SelectionFrame(this);
                dialog.setContentWithButtons(getString(R.string.dialog_title),
                        getString(R.string.unbind_alipay_dialog),
                        getString(R.string.cancel),
                        getString(R.string.sure),
                        new SelectionFrame.OnSelectionActionListener() {
                            @Override
                            public void onConfirm() {
                                // Unbinding happens only after the user confirms; cancel leaves
                                // the state unchanged.
                                authPresenter.requestUnbind();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                dialog.show();
            }
        }
    }

    @Override
    public void onAuthResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            AlipayAuthSdk authSdk = new AlipayAuthSdk(this);
            // True is passed here, while AlipayAuthActivity passes false for its verify-only flow.
            authSdk.authenticate(this, result.getData(), true);
        } else {
            ToastUtil.show(this, result.getResultMsg());
        }
    }

    @Override
    public void onBindResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            // fromRedpacket is checked first, so if both flags are set, the receive-redpacket
            // broadcast is skipped.
            if (fromRedpacket) {
                EventBus.getDefault().post("bind_success");
                finish();
            } else if (receiveRedpacket) {
                // Re-sends the stored red packet message through BroadcastHelper once binding
                // succeeds.
                BroadcastHelper.send(mContext, redpacketMessage);
                finish();
            } else {
                EventBus.getDefault().post("bind_success");
                ToastUtil.show(this, R.string.bind_success);
                // On success the server returns the bound account's nickname as the data, and the
                // screen switches to the bound layout.
                aliPayNickName = result.getData();
                bindLayout.setVisibility(View.VISIBLE);
                nicknameView.setText(aliPayNickName);
                hintView.setText(getResources().getText(R.string.bind_alipay_hint));
                bindButton.setText(getString(R.string.unbind));
            }
        } else {
            ToastUtil.show(this, result.getResultMsg());
        }
    }

    @Override
    public void onUnbindResult(ObjectResult<String> result) {
        if (result.getResultCode() == 1) {
            ToastUtil.show(this, R.string.unbind_success);
            // Resetting to "" makes the next button tap start binding again.
            aliPayNickName = "";
            bindLayout.setVisibility(View.GONE);
            hintView.setText(getResources().getText(R.string.unbind_alipay_hint));
            bindButton.setText(getString(R.string.alipay_bind));
            EventBus.getDefault().post("unbind_success");
        } else {
            ToastUtil.show(this, result.getResultMsg());
        }
    }

    @Override
    public void onAuthCode(String auth_code) {
        // An empty code means the user cancelled; onAuthError shows the cancel text.
        if (TextUtils.isEmpty(auth_code)) {
            onAuthError(getString(R.string.alipay_auth_cancle));
        } else {
            authPresenter.requestBind(auth_code);
        }
    }

    @Override
    public void onAuthStart() {
        // The check avoids opening a second progress dialog when one is already showing.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }
    }

    @Override
    public void onAuthDone() {
        ProgressDialogUtil.dismiss();
    }

    @Override
    public void onAuthError(String message) {
        ToastUtil.show(this, message);
    }
}
