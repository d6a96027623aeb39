/*
 * Verifies the user by an SMS code before a pay-password step and reports success on a LiveDataBus
 * channel named by the "event" extra. Tapping send asks PayManager for a code, and a success
 * response starts a countdown that keeps the send button disabled. The four-character code field
 * calls the server check by itself once four characters are entered. When the check succeeds, the
 * screen sets RESULT_OK, posts code_success to the channel and finishes.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.identify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataTimer;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.RoundRectInputEditText;
import com.evrinia.yueliao.module_base.funtion.user.bean.CodeBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 *身份验证短信验证码
 */
public class SmsCodeForIdentifyActivity extends EditBaseActivity {
    /**
     * Value posted on the event channel when the code is accepted.
     */
    public static final int code_success = 76821;
    private Button btnSend;
    private TextView tvTips;
    private RoundRectInputEditText roundRectInputEditText;
    private LiveDataTimer liveDataTimer = new LiveDataTimer();
    /**
     * Channel key for LiveDataBus, read from the launching intent in onCreate.
     */
    private String event = "";


    /**
     * Launches the screen with the channel key that success will be posted on.
     */
    public static void startSmsCodeForIdentifyActivity(String eventStr, Context context){
        Intent intent = new Intent(context, SmsCodeForIdentifyActivity.class);
        intent.putExtra("event",eventStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_for_identify);
        // getStringExtra returns null when the extra was never set, so event can end up null.
        event =  getIntent() != null ? getIntent().getStringExtra("event") : "";
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.title_sms_code_for_identify));
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        tvTips = findViewById(R.id.tv_tips_phone);
        roundRectInputEditText = findViewById(R.id.edt_code);
        roundRectInputEditText.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CharSequence s) {
                // Checks only when the length is exactly four, e.g. typing the fourth digit sends
                // one request, while a fifth character does not trigger another.
                if (s.length() == 4){
                    checkSms(s.toString());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        initTimer();
    }


    private void initTimer(){
        // The countdown runs from 0 up to 60, and the observer below maps each value to the button
        // state.
        liveDataTimer.setEndTime(60);
        liveDataTimer.setStartTime(0);
        liveDataTimer.getTime().observe(this, new android.arch.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // Values from 1 to 60 count as running: the button stays disabled and shows the
                // remaining count, e.g. 15 shows "(45)".
                if (integer > 0 && integer <= 60){
                    btnSend.setEnabled(false);
                    btnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                    btnSend.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                    btnSend.setText(mContext.getString(R.string.send_again) + " (" + (60 - integer) + ")");
                }else {
                    btnSend.setTextColor(mContext.getResources().getColor(R.color.white));
                    btnSend.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                    btnSend.setEnabled(true);
                    btnSend.setText(mContext.getString(R.string.send_again));
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep running after the screen is gone.
        liveDataTimer.stop();
        super.onDestroy();
    }

    public void sendCodeResult(ObjectResult<CodeBean> codeBeanObjectResult){
        if (codeBeanObjectResult.getResultCode() == Result.CODE_SUCCESS){
            // The timer starts only after a successful send, so a failed request leaves the button
            // enabled for another try; the tip shows the signed-in user's phone with a +86 prefix.
            liveDataTimer.start();
            tvTips.setText(getResources().getString(R.string.title_send_sms_code_to) + " +86 " + CoreManager.requireSelf(ModuleBase.getContext()).getPhone());
        }else {
            // Falls back to a generic send-error string when the server gives no message.
            showLoadFailMsg(TextUtils.isEmpty(codeBeanObjectResult.getResultMsg()) ? getResources().getString(R.string.title_send_sms_code_error) : codeBeanObjectResult.getResultMsg());
        }
    }

    public void checkSmsResult(ObjectResult<String> objectResult){
        if (objectResult.getResultCode() == Result.CODE_SUCCESS){
            // Success is reported two ways: as an activity result for callers waiting on one, and
            // on the LiveDataBus channel keyed by event.
            setResult(RESULT_OK);
            System.out.println("livedata:" + event);
            LiveDataBus.get().with(event, Integer.class).setValue(code_success);
            finish();

        }else {
            // Clearing the field lets the user type a fresh code, and reaching four characters
            // again starts a new check.
            roundRectInputEditText.setText("");
            showLoadFailMsg(objectResult.getResultMsg());
        }
    }

    public void showProgress(){
        DialogUtil.showDefaulteMessageProgressDialog(this);
    }

    public void hideProgress(){
        DialogUtil.dismissProgressDialog(getSupportFragmentManager());
    }

    public void showLoadFailMsg(String msg){
        ToastUtil.showToast(mContext,msg);
    }

    /**
     * Requests a new SMS code, with the progress dialog shown on subscription and hidden after
     * either outcome.
     */
    @SuppressLint("CheckResult")
    public void sendCode(){
        PayManager.getInstance().sendPayPasswordSMSCode()
                .doOnSubscribe(disposable -> {
                    showProgress();
                })
                .subscribe(codeBeanObjectResult -> {
                   sendCodeResult(codeBeanObjectResult);
                   hideProgress();
                },throwable -> {
                    showLoadFailMsg(throwable.getMessage());
                    hideProgress();
                });
    }

    @SuppressLint("CheckResult")
    public void checkSms(String code){
        // Sends the entered code for checking; the result is handled by checkSmsResult, and a
        // network error is shown as a toast.
        PayManager.getInstance().verifyPayPasswordSMSCode(code)
                .subscribe(objectResult -> {
                    checkSmsResult(objectResult);
                    hideProgress();
                },throwable -> {
                    showLoadFailMsg(throwable.getMessage());
                    hideProgress();
                });
    }


}
