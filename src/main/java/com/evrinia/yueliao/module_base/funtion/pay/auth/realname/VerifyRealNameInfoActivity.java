/*
 * Checks a real name and an ID number through PayManager.verifyIdentifyInfo and, on success,
 * starts SetIdentifyQuestionActivity for a result. Unlike RealNameInfoActivity, it shows no
 * progress dialog. A click also performs no empty-field checks, so the ID may be sent as an empty
 * string. When the question screen returns RESULT_OK, this screen passes RESULT_OK on to its own
 * caller before closing.
 */
package com.evrinia.yueliao.module_base.funtion.pay.auth.realname;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.PayManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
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

/**
 * Name and ID check that continues to SetIdentifyQuestionActivity. Finishes on the "set_question"
 * event, or when the started screen returns RESULT_OK for the question request code.
 */
public class VerifyRealNameInfoActivity extends EditBaseActivity implements View.OnClickListener {


    private static final int request_set_pay_pswd = 0xc92;
    /**
     * This request code is used both when starting the question screen and in onActivityResult, so
     * the two values must stay the same.
     */
    private static final int request_set_pay_question = 0xf09;
    private ImageView ivBack;

    private ClearEditText edtInputName;
    private ClearEditText edtInputIdcard;
    private Button btnConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_real_name);
        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        TextView tv_title_center = (TextView) findViewById(R.id.tv_title_center);
        tv_title_center.setText(getString(R.string.idcar_infor));
        edtInputName = (ClearEditText) findViewById(R.id.edit_input_name);
        edtInputIdcard = (ClearEditText) findViewById(R.id.edit_input_idcard);

        ivBack.setOnClickListener(this);
        btnConfirm = (Button) findViewById(R.id.btn_sure);
        btnConfirm.setOnClickListener(this);
        // The soft keyboard is shown on entry, and focus is placed on the name field below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        // Both fields' change events are merged, but only a non-empty name enables the button.
        // RxBinding's initial event disables the button at startup while the name is empty.
        RxTextView.afterTextChangeEvents(edtInputIdcard).mergeWith(RxTextView.afterTextChangeEvents(edtInputName)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                if (!TextUtils.isEmpty(edtInputName.getText())) {
                    btnConfirm.setEnabled(true);
                    btnConfirm.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                } else {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                }
            }
        }, new Consumer<Throwable>() {
            // The empty error consumer keeps a stream error from being raised as an unhandled
            // RxJava error.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

        edtInputName.setFocusable(true);
        edtInputName.setFocusableInTouchMode(true);
        edtInputName.requestFocus();
    }


    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id. Both ids come from the layout lookups in onCreate.
        int id = view.getId();
        if (id == R.id.btn_sure) {
            verifyInfomation(edtInputName.getText().toString(), edtInputIdcard.getText().toString());
        } else if (id == R.id.iv_title_left) {
            finish();
        }
    }

    /**
     * 验证身份信息
     *
     * @param name
     * @param id
     */
    @SuppressLint("CheckResult")
    private void verifyInfomation(String name, String id) {

        // Errors from the request are caught by the error consumer below, and errors from the
        // server come back as a non-success result code.
        PayManager.getInstance().verifyIdentifyInfo(name, id)
                .subscribe(result -> {
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        // The question screen is started for a result with
                        // request_set_pay_question, so onActivityResult can tell when it has
                        // finished.
                        startActivityForResult(new Intent(mContext, SetIdentifyQuestionActivity.class), request_set_pay_question);
                    } else {
                        ToastUtil.showToast(mContext, result.getResultMsg());
                    }
                }, throwable -> {
                    // A throwable with a null or empty message falls back to toString(), so the
                    // toast always has text. For example, an exception with no message shows its
                    // class name.
                    ToastUtil.showToast(mContext, TextUtils.isEmpty(throwable.getMessage()) ? throwable.toString() : throwable.getMessage());
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus refuses a second registration of the same object, and onStart can run several
        // times, so the check keeps registration to once.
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

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String str) {
        // Any String event arrives here on the main thread, and only "set_question" finishes the
        // screen.
        if (str.equals("set_question")) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. A cancelled question screen leaves this
        // one open so the user can try again. setResult is called before finish so the caller
        // receives RESULT_OK.
        if (requestCode == request_set_pay_question && resultCode == RESULT_OK) {
            //从设置问题返回，证明设置已完成，
            setResult(RESULT_OK);
            this.finish();
        }
    }
}
