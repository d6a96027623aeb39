/*
 * Lets the user bind or unbind an Alipay account. The screen has two states, chosen by whether
 * aliPayNickName is empty: unbound (row hidden, bind button) and bound (nickname shown, unbind
 * button). Binding runs as a chain. The bind button asks AliPayViewMode for auth info, and
 * AlipayAuthMsgResult hands that string to AlipayAuth. AlipayAuth answers through
 * AlipayAuthCallbackResult with a code, which is uploaded, and AlipayAutoCodeResult then finishes
 * the bind. Unbinding goes through a confirmation dialog and AlipayUnbindResult. The red-packet
 * extras decide whether a successful bind closes the screen and how other parts are told.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AliPayView;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AliPayViewMode;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AlipayAuth;
import com.evrinia.yueliao.module_base.funtion.pay.auth.AuthCallback;

import de.greenrobot.event.EventBus;

/**
 * 实名认证
 */
public class IdentifyAuthenticationActivity extends BaseActivity implements View.OnClickListener, AliPayView, AuthCallback {
    private ImageView ivBack;
    private LinearLayout ll_alipay_bind;
    private TextView tv_title_center, tv_alipay_nickname, tv_alipay_hint;
    private Button btn_bind;
    /**
     * Created in initView with this activity as its view, so every server reply comes back through
     * the AliPayView callbacks below.
     */
    private AliPayViewMode mAliPayViewMode;
    private String aliPayNickName;
    private boolean isRedpacket;//是否来源发红包
    private boolean isReceiveRedpack;//是否来源收红包
    private ChatMessage message;

    /**
     * Starts this screen with extras that initData reads back; the two booleans select which
     * red-packet flow, if any, launched it.
     */
    public static void start(Context ctx, String aliPayNickName, ChatMessage message, boolean isReceiveRedpack, boolean isRedpacket) {
        Intent intent = new Intent(ctx, IdentifyAuthenticationActivity.class);
        intent.putExtra("aliPayNickName", aliPayNickName);
        intent.putExtra("isRedpacket", isRedpacket);
        intent.putExtra("isReceiveRedpack", isReceiveRedpack);
        intent.putExtra("mChatMessage", message);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication);
        getSupportActionBar().hide();
        initView();
        initData();

    }

    private void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.alipay));

        ll_alipay_bind = findViewById(R.id.ll_alipay_bind);
        tv_alipay_nickname = findViewById(R.id.tv_alipay_nickname);
        tv_alipay_hint = findViewById(R.id.tv_alipay_hint);
        btn_bind = findViewById(R.id.btn_bind);

        ivBack.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        mAliPayViewMode = new AliPayViewMode(this);
    }

    /**
     * Must run after initView, since it sets visibility and text on the views initView looked up.
     */
    private void initData() {
        aliPayNickName = getIntent().getStringExtra("aliPayNickName");
        isRedpacket = getIntent().getBooleanExtra("isRedpacket",false);
        isReceiveRedpack = getIntent().getBooleanExtra("isReceiveRedpack",false);
        // The chat message is only read when the screen was opened from receiving a red packet,
        // because only that branch of AlipayAutoCodeResult uses it.
        if(isReceiveRedpack){
            message = getIntent().getParcelableExtra("mChatMessage");
        }
        // An empty or null nickname means no account is bound; this same test later decides what
        // the bind button does.
        if (TextUtils.isEmpty(aliPayNickName)) {
            ll_alipay_bind.setVisibility(View.GONE);
            tv_alipay_hint.setText(getResources().getText(R.string.please_bind_alipay));
            btn_bind.setText(getString(R.string.alipay_bind));
        } else {
            ll_alipay_bind.setVisibility(View.VISIBLE);
            tv_alipay_nickname.setText(aliPayNickName);
            tv_alipay_hint.setText(getResources().getText(R.string.bind_alipay_hint));
            btn_bind.setText(getString(R.string.unbind));
        }

    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btn_bind) {
            if (TextUtils.isEmpty(aliPayNickName)) {
                // Unbound: this starts the bind chain, whose reply arrives in AlipayAuthMsgResult.
                mAliPayViewMode.getAlipayAutoInfo();
            } else {
                final SelectionFrameDialog dialog = new SelectionFrameDialog(this);
                dialog.setSomething(getString(R.string.dialog_title), getString(R.string.unbind_alipay_dialog),
                        getString(R.string.cancel), getString(R.string.sure), new SelectionFrameDialog.OnSelectionFrameClickListener() {
                            @Override
                            public void confirmClick() {
                                // The unbind request runs only after the user confirms; cancelling
                                // does nothing.
                                mAliPayViewMode.unBindAlipay();
                            }

                            @Override
                            public void cancelClick() {
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * First server step of binding: on success the returned string is passed to AlipayAuth, with
     * this activity as the AuthCallback that receives the code.
     */
    @Override
    public void AlipayAuthMsgResult(ObjectResult<String> result) {

        if (result.getResultCode() == Result.CODE_SUCCESS) {
            new AlipayAuth(this).callAuth(this, result.getData(), true);
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    @Override
    public void AlipayAutoCodeResult(ObjectResult<String> result) {
        // The sending-red-packet flow takes precedence if both flags are set; both red-packet
        // flows close the screen without updating the views.
        if (result.getResultCode() == Result.CODE_SUCCESS) {
            if (isRedpacket) {
                EventBus.getDefault().post("bind_success");
                finish();
            } else if(isReceiveRedpack){
                // Receiving flow: the stored chat message goes out in a broadcast instead of an
                // EventBus post.
                AppBroadcast.broadcastMsgBindAlipayUpdate(mContext,message);
                finish();
            }else {
                // Direct use: the screen stays open and switches to the bound state, taking the
                // nickname from the reply data.
                EventBus.getDefault().post("bind_success");
                ToastUtil.showToast(this, R.string.bind_success);
                aliPayNickName = result.getData();
                ll_alipay_bind.setVisibility(View.VISIBLE);
                tv_alipay_nickname.setText(aliPayNickName);
                tv_alipay_hint.setText(getResources().getText(R.string.bind_alipay_hint));
                btn_bind.setText(getString(R.string.unbind));
            }

        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    @Override
    public void AlipayUnbindResult(ObjectResult<String> result) {
        // On success, resets to the unbound state and posts "unbind_success" for other listeners.
        if (result.getResultCode() == Result.CODE_SUCCESS) {
            ToastUtil.showToast(this, R.string.unbind_success);
            // Setting the nickname to empty makes the next button press start a bind rather than
            // another unbind.
            aliPayNickName = "";
            ll_alipay_bind.setVisibility(View.GONE);
            tv_alipay_hint.setText(getResources().getText(R.string.please_bind_alipay));
            btn_bind.setText(getString(R.string.alipay_bind));
            EventBus.getDefault().post("unbind_success");
        } else {
            ToastUtil.showToast(this, result.getResultMsg());
        }
    }

    @Override
    public void AlipayAuthCallbackResult(String authCode) {
        // An empty code is reported as a cancelled authorization; only a non-empty code is
        // uploaded, and that upload leads to AlipayAutoCodeResult.
        if (TextUtils.isEmpty(authCode)) {
            showLoadFailMsg(getString(R.string.alipay_auth_cancle));
        } else {
            mAliPayViewMode.uploadAlipayAutoCode(authCode);
        }
    }

    @Override
    public void showProgress(String msg) {

        DialogUtil.showDefaulteMessageProgressDialog(IdentifyAuthenticationActivity.this);
    }

    @Override
    public void hideProgress() {
        DialogUtil.dismissProgressDialog(getSupportFragmentManager());
    }

    @Override
    public void showLoadFailMsg(String msg) {
        ToastUtil.showToast(IdentifyAuthenticationActivity.this, msg);
    }

}
