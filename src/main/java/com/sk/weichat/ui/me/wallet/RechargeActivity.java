/*
 * Takes a recharge amount, asks the server for an order, and hands the returned order info to
 * PayUtil.pay together with payResultLiveData. When a successful PayResult is posted to that
 * LiveData, rechargeSuccessEvent is posted on EventBus, which MyWalletActivity handles by
 * reloading the wallet, and this screen then closes. Input passes through a MoneyInputFilter
 * capped at 5000, and a TextWatcher restyles the amount text, its margin, the recharge button and
 * the clear icon on every change.
 */
package com.sk.weichat.ui.me.wallet;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.pay.PayResult;
import com.sk.weichat.pay.PayUtil;
import com.sk.weichat.bean.OrderBean;
import com.sk.weichat.ui.WebAgreementActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DensityUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.MoneyInputFilter;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared EventBus string; MyWalletActivity.onBusEvent compares against this field, so both
     * sides always use the same value.
     */
    public static final String rechargeSuccessEvent = "event_recharge_success";

    private Button rechargeBtn;
    private EditText moneyInput;
    private TextView payByAlipayTv;
    private ImageView clearIv;

    /**
     * PayUtil.pay receives this LiveData and reports the payment outcome through it; the observer
     * in initViews reacts only to a successful result.
     */
    private MutableLiveData<PayResult> payResultLiveData = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initViews();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.title_recharge));
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        // the text from index 7 on links to the wallet contract page
        TextView contractTv = (TextView) findViewById(R.id.tv_contract);
        SpannableString contract = new SpannableString(getString(R.string.wallet_contract));
        contract.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openContractPage(coreManager.getConfig().walletContractUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.deep_purple));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 7, contract.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight set afterwards hides the tap highlight.
        contractTv.setMovementMethod(LinkMovementMethod.getInstance());
        contractTv.setText(contract);
        contractTv.setHighlightColor(getResources().getColor(android.R.color.transparent));

        payByAlipayTv = (TextView) findViewById(R.id.tv_pay_by_alipay);
        payByAlipayTv.setOnClickListener(this);

        clearIv = (ImageView) findViewById(R.id.iv_clear);
        clearIv.setOnClickListener(this);

        rechargeBtn = (Button) findViewById(R.id.btn_recharge);
        rechargeBtn.setOnClickListener(this);

        moneyInput = (EditText) findViewById(R.id.edt_money);
        MoneyInputFilter filter = new MoneyInputFilter();
        filter.setOnLimitListener(new MoneyInputFilter.OnLimitListener() {
            @Override
            public void onAboveLimit() {
                // Shown whenever the filter reports input above the limit; the other two callbacks
                // do nothing.
                ToastUtil.show(mContext, getString(R.string.recharge_limit_toast));
            }

            @Override
            public void onBelowLimit() {
            }

            @Override
            public void onLimitReset() {

            }
        });
        filter.setLimit(5000.0F);
        moneyInput.setFilters(new InputFilter[]{filter});
        moneyInput.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setTextWithSize calls setText, which runs afterTextChanged
            // again. For input "5", the first call clears the flag and sets "5" at 40dp, the
            // nested call finds the flag false and takes the last branch to set it back to true,
            // and the outer call then finishes. Without the flag each setText would trigger
            // another without end.
            boolean shouldFormat = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //控制样式

                if (!TextUtils.isEmpty(s) && shouldFormat) {
                    shouldFormat = false;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) moneyInput.getLayoutParams();
                    // Non-empty input uses a 19dp bottom margin and empty input uses 29dp, so the
                    // larger amount text and the smaller hint each get their own spacing.
                    layoutParams.bottomMargin = DensityUtil.dp2px(mContext, 19);
                    moneyInput.setLayoutParams(layoutParams);
                    setTextWithSize(moneyInput, s.toString(), 40);
                } else if (TextUtils.isEmpty(s)){
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) moneyInput.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtil.dp2px(mContext, 29);
                    moneyInput.setLayoutParams(layoutParams);
                } else {
                    shouldFormat = true;
                }

                // Runs on both the outer and the nested call, so after clearing the field the
                // button is disabled and the clear icon hidden.
                if (TextUtils.isEmpty(s.toString())) {
                    rechargeBtn.setEnabled(false);
                    rechargeBtn.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    clearIv.setVisibility(View.GONE);
                } else {
                    rechargeBtn.setEnabled(true);
                    rechargeBtn.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    clearIv.setVisibility(View.VISIBLE);
                }
            }
        });
        // The hint is set at 20dp, half the 40dp used for typed amounts.
        setHintWithSize(moneyInput, getString(R.string.recharge_limit), 20);

        payResultLiveData.observe(this, new Observer<PayResult>() {
            @Override
            public void onChanged(@Nullable PayResult result) {
                // A failed or cancelled result does nothing here, so the screen stays open for
                // another attempt.
                if (result.isSuccess()) {
                    EventBus.getDefault().post(rechargeSuccessEvent);
                    ToastUtil.show(mContext, getString(R.string.pay_success));
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            case R.id.btn_recharge:
                try {
                    // "0" and "0.00" both parse to 0f and show the limit toast. Text that is not a
                    // number throws inside the try, and nothing is sent.
                    float money = Float.valueOf(moneyInput.getText().toString());
                    if (money == 0f) {
                        ToastUtil.show(mContext, getString(R.string.recharge_limit_toast));
                    } else {
                        createOrder(money, coreManager.getSelfStatus().accessToken);
                    }
                } catch (Exception e) {
                    // input that is not a number is ignored
                }
                break;

            case R.id.iv_clear:
                // Clearing the text runs the TextWatcher, which disables the button and hides this
                // icon.
                moneyInput.setText("");
                break;
        }
    }

    private void openContractPage(String url) {
        Intent intent = new Intent(mContext, WebAgreementActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void createOrder(float money, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        // The float is turned into text with Java's own formatting, e.g. 12.5f becomes "12.5" and
        // 100f becomes "100.0".
        params.put("price", money + "");

        HttpUtils.get().url(coreManager.getConfig().rechargeOrderUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<OrderBean>(OrderBean.class) {

                    @Override
                    public void onResponse(ObjectResult<OrderBean> result) {
                        // Payment starts only for result code 1 with an order; any other response
                        // fails silently, while a network error shows the pay-failed toast.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            PayUtil.pay(result.getData().getOrderInfo(), RechargeActivity.this, payResultLiveData);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.show(mContext, getString(R.string.pay_failed));
                    }
                });
    }

    public static void setHintWithSize(EditText editText, String hint, int size) {
        SpannableString ss = new SpannableString(hint);
        // The second argument makes the size count in dip rather than raw pixels; the span covers
        // the whole text.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    public static void setTextWithSize(EditText editText, String text, int size) {
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(new SpannedString(ss));
        // Replacing the text would otherwise leave the cursor away from the end; this keeps typing
        // at the end of the amount.
        editText.setSelection(editText.length());
    }
}
