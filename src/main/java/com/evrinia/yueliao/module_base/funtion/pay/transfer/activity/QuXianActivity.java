/*
 * Reads a yuan amount typed by the user and turns it into whole fen. If the result is positive, it
 * stores it in the shared static amount and starts WeChat authorisation with state "withdraw".
 * Empty, unparsable or non-positive input only shows the limit toast.
 */
package com.evrinia.yueliao.module_base.funtion.pay.transfer.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Withdraws wallet money to WeChat. The amount is kept in amount, in fen, while WeChat
 * authorises; the WeChat answer screen then asks for the pay password and sends the withdrawal.
 */
public class QuXianActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The amount being withdrawn, in fen.
     */
    public static String amount;

    private EditText edtMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qu_xian);
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.withdraw));
        edtMoney = findViewById(R.id.edt_money);
        findViewById(R.id.btn_withdraw).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.btn_withdraw) {
            String text = edtMoney.getText().toString().trim();
            int fen;
            try {
                // Yuan become fen by multiplying by 100 and rounding to the nearest int. "12.34"
                // gives 1234. "0.004" gives 0.4, which rounds to 0 and is rejected. "abc" throws
                // and falls back to 0.
                fen = TextUtils.isEmpty(text) ? 0 : Math.round(Float.parseFloat(text) * 100);
            } catch (NumberFormatException e) {
                fen = 0;
            }
            // Zero and negative amounts both stop here, so amount keeps whatever value it held
            // before.
            if (fen <= 0) {
                ToastUtil.showToast(mContext, getString(R.string.withdraw_money_limit));
                return;
            }
            amount = String.valueOf(fen);
            authWeChat();
        }
    }

    /**
     * Asks WeChat for an auth code; its answer goes to the WeChat answer screen.
     */
    private void authWeChat() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ModuleBase.getContext(), "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Without WeChat installed no request is sent, yet amount still holds the value just
        // stored.
        if (iwxapi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // scope "snsapi_userinfo" asks for user info access, and state "withdraw" is sent
            // along with the request.
            req.scope = "snsapi_userinfo";
            req.state = "withdraw";
            iwxapi.sendReq(req);
        } else {
            ToastUtil.showToast(ModuleBase.getContext(), "请确认手机是否安装微信客户端");
        }
    }
}
