/*
 * Collects a name and an ID card number, sends them with the access token to the real-name
 * certification URL, and on success opens SetIdentifyQuestionActivity. The confirm button's
 * enabled state follows the name field alone; the ID card field is checked only when confirm is
 * tapped. This screen stays open behind the question screen and closes itself when the string
 * "set_question" arrives on EventBus.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.b.bi;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.sk.weichat.R;
import com.sk.weichat.helper.ProgressDialogUtil;
import com.sk.weichat.ui.base.EditBaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RealNameInfoActivity extends EditBaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private ClearEditText inputName, inputIdCard;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);
        getSupportActionBar().hide();
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded because onStart can run several times, and it is removed only in
        // onDestroy, so the closing event is still received while the question screen covers this
        // one.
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
    public void onBusEvent(String loginStatus) {
        // Any other string event is ignored.
        if (loginStatus.equals("set_question")) {
            finish();
        }
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(getString(R.string.idcar_infor));

        inputName = (ClearEditText) findViewById(R.id.edit_input_name);
        inputIdCard = (ClearEditText) findViewById(R.id.edit_input_idcard);

        ivBack.setOnClickListener(this);

        btnSure = (Button) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);

        // enable the confirm button only while a name is entered
        RxTextView.f(inputName)
                .n(RxTextView.f(inputIdCard))
                .a(AndroidSchedulers.mainThread())
                .b(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The incoming value is cast to bi only to match the handler's parameter;
                        // the handler never reads it.
                        onInputChanged((bi) o);
                    }

                    public void onInputChanged(bi event) throws Exception {
                        // Only the name decides the button state, so an empty ID card field still
                        // leaves the button enabled.
                        if (!TextUtils.isEmpty(inputName.getText())) {
                            btnSure.setEnabled(true);
                            btnSure.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                        } else {
                            btnSure.setEnabled(false);
                            btnSure.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onInputError((Throwable) o);
                    }

                    public void onInputError(Throwable error) throws Exception {
                    }
                });

        // Forces the keyboard to show on entry, and the focus requests that follow put the cursor
        // in the name field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputName.setFocusable(true);
        inputName.setFocusableInTouchMode(true);
        inputName.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == btnSure) {
            // Name is checked before ID card, so with both empty only the name prompt is shown.
            if (TextUtils.isEmpty(inputName.getText().toString())) {
                ToastUtil.show(this, getString(R.string.tips_input_Id_name));
            } else if (TextUtils.isEmpty(inputIdCard.getText().toString())) {
                ToastUtil.show(this, getString(R.string.tips_input_idcard));
            } else {
                submitRealName(inputName.getText().toString(), inputIdCard.getText().toString());
            }
        }
    }

    public void submitRealName(String name, String idCard) {
        // The dialog is dismissed in both onResponse and onError, so it closes however the request
        // ends.
        if (!ProgressDialogUtil.isShowing()) {
            ProgressDialogUtil.show(this);
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("name", name);
        params.put("idCard", idCard);

        // Sends name and ID number as parameters of a GET request.
        HttpUtils.get().url(coreManager.getConfig().realNameCertifyUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        ProgressDialogUtil.dismiss();
                        // Result code 1 means accepted; any other code shows the server message
                        // and leaves the form filled in.
                        if (result.getResultCode() == 1) {
                            startActivity(new Intent(mContext, SetIdentifyQuestionActivity.class));
                        } else {
                            ToastUtil.show(RealNameInfoActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ProgressDialogUtil.dismiss();
                        // Network failures show the exception's text as the toast.
                        ToastUtil.show(RealNameInfoActivity.this, e.toString());
                    }
                });
    }
}
