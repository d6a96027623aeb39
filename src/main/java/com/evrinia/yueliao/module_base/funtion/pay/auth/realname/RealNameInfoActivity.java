/*
 * Collects a real name and an ID number and checks them with PayManager.verifyRealNameAndIDCard.
 * On success it opens SetIdentifyQuestionActivity. The confirm button follows the name field. A
 * click must still pass an empty-field check for each input before the request is sent. A progress
 * dialog covers the request, and its subscription is kept in the activity's CompositeDisposable
 * until onDestroy. From onStart the screen listens for String events on EventBus and closes itself
 * when "set_question" arrives.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.realname;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.EditBaseActivity;
import com.evrinia.yueliao.module_base.base.view.define.ClearEditText;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SetIdentifyQuestionActivity;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

public class RealNameInfoActivity extends EditBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tv_title_center;

    private ClearEditText edit_input_name;
    private ClearEditText edit_input_idcard;
    private Button btn_sure;
    /**
     * Holds the verification request subscription so it can be disposed in onDestroy, after which
     * its result and error callbacks no longer run.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        // The screen shows its own title bar from the layout, using iv_title_left and
        // tv_title_center, in place of the action bar.
        getSupportActionBar().hide();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen returns to the foreground, and greenrobot EventBus
        // rejects registering the same subscriber twice, so registration only happens the first
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any String posted on the bus reaches this method on the main thread, where calling finish()
     * is allowed. Only "set_question" closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String str) {
        if (str.equals("set_question")) {
            finish();
        }
    }


    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.idcar_infor));
        edit_input_name = (ClearEditText) findViewById(R.id.edit_input_name);
        edit_input_idcard = (ClearEditText) findViewById(R.id.edit_input_idcard);

        ivBack.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        // Change events from both fields are merged, so editing either field updates the button,
        // but only the name decides its state. RxBinding also emits an event on subscribe, so the
        // button starts disabled while the name is empty. For example, name "A" with an empty ID
        // enables the button, and onClick then catches the empty ID.
        RxTextView.afterTextChangeEvents(edit_input_name).mergeWith(RxTextView.afterTextChangeEvents(edit_input_idcard)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                if (!TextUtils.isEmpty(edit_input_name.getText())) {
                    btn_sure.setEnabled(true);
                    btn_sure.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                } else {
                    btn_sure.setEnabled(false);
                    btn_sure.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                }
            }
        }, new Consumer<Throwable>() {
            // Giving an error consumer, even an empty one, means a stream error is ignored instead
            // of being raised as an unhandled RxJava error.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

        // Opens the soft keyboard on entry. Together with the focus request below, the user can
        // type the name right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        edit_input_name.setFocusable(true);
        edit_input_name.setFocusableInTouchMode(true);
        edit_input_name.requestFocus();



    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initView.
        if (v == ivBack) {
            this.finish();
        } else if (v == btn_sure) {
            // The name is checked first, so only one missing field is reported per click.
            if (TextUtils.isEmpty(edit_input_name.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.tips_input_Id_name));
            } else if (TextUtils.isEmpty(edit_input_idcard.getText().toString())) {
                ToastUtil.showToast(this, getString(R.string.tips_input_idcard));
            } else {
                verifyRealNameAndIDCard(edit_input_name.getText().toString(), edit_input_idcard.getText().toString());
            }
        }
    }

    @SuppressLint("CheckResult")
    public void verifyRealNameAndIDCard(String name, String id) {
        disposables.add(PayManager.getInstance().verifyRealNameAndIDCard(name, id)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The dialog appears when the subscription starts, before any response can
                        // come back.
                        DialogUtil.showDefaulteMessageProgressDialog(RealNameInfoActivity.this);
                    }
                })
                .subscribe(result -> {
                    // The dialog is dismissed first in both the success and the error path, so it
                    // never stays open after a reply.
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The question screen is started without asking for a result. This screen
                        // stays underneath until the "set_question" event or Back closes it.
                        startActivity(new Intent(mContext, SetIdentifyQuestionActivity.class));
                    } else {
                        ToastUtil.showToast(this, result.getResultMsg());
                    }
                }, throwable -> {
                    DialogUtil.dismissProgressDialog(getSupportFragmentManager());
                    ToastUtil.showToast(this, throwable.getMessage());
                }));
    }

}
