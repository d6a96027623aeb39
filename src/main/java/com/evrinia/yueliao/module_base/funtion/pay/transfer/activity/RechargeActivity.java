/*
 * Shows a screen where the user types a recharge amount and pays it through Alipay. Input goes
 * through a max-value filter and a text watcher, which sizes the text, moves the field and enables
 * the button and clear icon. Tapping recharge parses the amount and asks PayManager for an order.
 * It then hands the order info and the alipayResult LiveData to AliPayManager. When the observed
 * result has its flag set, the activity posts event_recharge_success on EventBus, shows a toast
 * and finishes.
 */
package com.evrinia.yueliao.module_base.funtion.pay.transfer.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.util.filter.MaxValueInputFilter;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.webview.WebAgreementActivity;
import com.evrinia.yueliao.module_base.funtion.pay.alipay.AliPayManager;
import com.evrinia.yueliao.module_base.funtion.pay.transfer.bean.PayResultBean;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Posted as a plain String on the default EventBus after a successful payment, so subscribers
     * match on this exact value.
     */
    public static final String event_recharge_success = "event_recharge_success";

    private EditText edtMoney;
    private TextView tvAlipay;
    private Button btnRecharge;
    private ImageView ivClear;
    /**
     * Handed to AliPayManager.pay and observed with this activity as lifecycle owner, so results
     * reach the observer only while the activity is active.
     */
    private MutableLiveData<PayResultBean> alipayResult = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initview();
        // Keeps the soft keyboard shown so the amount can be typed right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initview() {
        TextView tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText(getString(R.string.title_recharge));
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        TextView tvContract = (TextView) findViewById(R.id.tv_contract);
        SpannableString spannableString = new SpannableString(getString(R.string.wallet_contract));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToWeb(CoreManager.getConfig().WALLET_CONTRACT);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link styling: deep purple, no underline and no shadow.
                ds.setColor(getResources().getColor(R.color.deep_purple));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Only the text from index 7 on opens the contract page
        spannableString.setSpan(clickableSpan, 7, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan gets no taps; the transparent highlight set
        // below hides the tap background.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(spannableString);
        tvContract.setHighlightColor(getResources().getColor(android.R.color.transparent));

        tvAlipay = (TextView) findViewById(R.id.tv_pay_by_alipay);
        tvAlipay.setOnClickListener(this);

        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);

        btnRecharge = (Button) findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);

        edtMoney = (EditText) findViewById(R.id.edt_money);
        MaxValueInputFilter maxValueInputFilter = new MaxValueInputFilter();
        // Only the banned callback reacts, with the limit toast; the illegal and allowed callbacks
        // do nothing.
        maxValueInputFilter.setOnMaxValueInputListener(new MaxValueInputFilter.OnMaxValueInputListener() {
            @Override
            public void onIlegal() {

            }

            @Override
            public void onBaned() {
                ToastUtil.showToast(mContext, getString(R.string.recharge_limit_toast));
            }

            @Override
            public void onAllowed() {

            }
        });
        maxValueInputFilter.setMaxValue(5000f);
        edtMoney.setFilters(new InputFilter[]{maxValueInputFilter});
        edtMoney.addTextChangedListener(new TextWatcher() {
            // setEditTextTextSize calls setText, which runs this watcher again inside the first
            // pass. That nested pass finds once false and non-empty text, so it takes the last
            // branch and sets once back to true.
            boolean once = true;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable) && once) {
                    once = false;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)edtMoney.getLayoutParams();
                    // The bottom margin is 19dp while the field has text and 29dp when it is
                    // empty.
                    layoutParams.bottomMargin = ScreenUtil.dp2px(mContext, 19);
                    edtMoney.setLayoutParams(layoutParams);
                    setEditTextTextSize(edtMoney,editable.toString(),40);
                } else if(TextUtils.isEmpty(editable)) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)edtMoney.getLayoutParams();
                    layoutParams.bottomMargin = ScreenUtil.dp2px(mContext, 29);
                    edtMoney.setLayoutParams(layoutParams);
                } else {
                    once = true;
                }
                // Empty text disables the button, greys it and hides the clear icon; any text
                // reverses all three.
                if (TextUtils.isEmpty(editable.toString())) {
                    btnRecharge.setEnabled(false);
                    btnRecharge.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    ivClear.setVisibility(View.GONE);
                } else {
                    btnRecharge.setEnabled(true);
                    btnRecharge.setBackgroundResource(R.drawable.bg_btn_msg_send);
                    ivClear.setVisibility(View.VISIBLE);
                }

            }
        });
        // The hint is drawn at 20dp while typed text is drawn at 40dp by setEditTextTextSize.
        setEditTextHintSize(edtMoney, getString(R.string.recharge_limit), 20);
        alipayResult.observe(this, new Observer<PayResultBean>() {
            @Override
            public void onChanged(@Nullable PayResultBean payResultBean) {
                // Only a true result flag is handled; any other result leaves the screen open with
                // no message.
                if (payResultBean.isResultFlag()) {
                    EventBus.getDefault().post(event_recharge_success);
                    ToastUtil.showToast(mContext, getString(R.string.pay_success));
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.btn_recharge) {
            try {
                // Float.valueOf throws on text it cannot parse, such as ".", and the empty catch
                // below makes the tap do nothing.
                float money = Float.valueOf(edtMoney.getText().toString());
                // An amount such as "0" or "0.00" parses to 0f and gets the limit toast instead of
                // an order.
                if (money == 0f) {
                    ToastUtil.showToast(mContext, getString(R.string.recharge_limit_toast));
                    return;
                }
                addOrder(money);
            } catch (Exception e) {

            }
        } else if (id == R.id.iv_clear) {
            // Clearing runs the watcher's empty branch, which disables the button and hides this
            // icon.
            edtMoney.setText("");
        }
    }

    private void goToWeb(String url) {
        Intent intent = new Intent(mContext, WebAgreementActivity.class);
        // WebAgreementActivity reads the address from the "url" extra.
        intent.putExtra("url", url);
        startActivity(intent);
    }
    /**
     * The subscription returned by subscribe is not kept, so the CheckResult lint warning is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private void addOrder(float money) {
        // The amount is sent as String.valueOf(float), so 100 becomes "100.0" and 12.5 becomes
        // "12.5".
        PayManager.getInstance().rechargeAlipayOrder(String.valueOf(money))
                .subscribe(result -> {
                    // Alipay is started only when the code is CODE_SUCCESS and data is present;
                    // any other successful response shows nothing. A stream error shows the
                    // pay-failed toast.
                    if (result.getResultCode() == Result.CODE_SUCCESS && result.getData() != null) {
                        AliPayManager.pay(result.getData().getOrderInfo(), RechargeActivity.this,
                                alipayResult);
                    }
                }, e -> {
                    ToastUtil.showToast(mContext, getString(R.string.pay_failed));
                });
    }

    /**
     * The true argument makes the size density-independent pixels, and the span covers the whole
     * hint.
     */
    public static void setEditTextHintSize(EditText editText, String hintText, int textSize) {
        SpannableString spannableString = new SpannableString(hintText);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(spannableString));
    }

    /**
     * The whole text is replaced by a span-wrapped copy, so input filters and text watchers run
     * again on it.
     */
    public static void setEditTextTextSize(EditText editText, String text, int textSize) {
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textSize, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setText(new SpannedString(spannableString));
        // setText moves the cursor to the start, so it is put back after the last character.
        editText.setSelection(editText.length());
    }

}
