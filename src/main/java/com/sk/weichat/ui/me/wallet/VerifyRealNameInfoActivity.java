/*
 * Real-name verification by name and ID card number before setting security questions. The confirm
 * button's state follows the text of the name field. The inputs are posted with the access token
 * to the real-name verify URL, and result code 1 opens SetIdentifyQuestionActivity for a result.
 * The screen closes when that activity returns RESULT_OK, also returning RESULT_OK to its caller.
 * It also closes when a "set_question" string arrives on EventBus while it is registered.
 */
package com.sk.weichat.ui.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.b.ax;
import com.jakewharton.rxbinding2.b.bi;
import com.sk.weichat.R;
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

public class VerifyRealNameInfoActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * Request code of the question screen started from here.
     */
    private static final int requestCodeSetQuestion = 3849;
    private ImageView backIcon;
    private Button confirmButton;
    private ClearEditText nameInput;
    private ClearEditText idCardInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_real_name);
        backIcon = findViewById(R.id.iv_title_left);
        TextView titleView = findViewById(R.id.tv_title_center);
        titleView.setText(getString(R.string.idcar_infor));

        nameInput = findViewById(R.id.edit_input_name);
        idCardInput = findViewById(R.id.edit_input_idcard);
        backIcon.setOnClickListener(this);

        confirmButton = findViewById(R.id.btn_sure);
        confirmButton.setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); // 始终显示软键盘

        // The consumer below ignores the event object and re-reads the name field each time; the
        // ID card text plays no part, so a typed name alone enables the button even with an empty
        // ID card.
        ax.f(idCardInput).n(ax.f(nameInput)).a(AndroidSchedulers.mainThread())
                .b(new Consumer<bi>() {
                    @Override
                    public void accept(bi textChangeEvent) throws Exception {
                        // 姓名不为空时才可提交
                        if (!TextUtils.isEmpty(nameInput.getText())) {
                            confirmButton.setEnabled(true);
                            confirmButton.setBackgroundResource(R.drawable.shape_corner_26dp_solid_primary);
                        } else {
                            confirmButton.setEnabled(false);
                            confirmButton.setBackgroundResource(R.drawable.shape_corner_26_solid_gray_bdc2c8);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

        // Focus goes to the name field so the always-visible keyboard types into it first.
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();

    }


    @Override
    public void onClick(View v) {
        // Views are matched by id here, not by the stored references as in the other wallet
        // screens.
        switch (v.getId()) {
            case R.id.btn_sure:
                // Both fields are sent exactly as typed, with no trimming or format check in this
                // class.
                submitRealNameInfo(nameInput.getText().toString(), idCardInput.getText().toString(), mCoreManager.getSelfStatus().accessToken);
                break;
            case R.id.iv_title_left:
                finish();
                break;
        }
    }


    private void submitRealNameInfo(final String name, final String idCard, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("name", name);
        params.put("idCard", idCard);
        HttpUtils.request().url(mCoreManager.getConfig().realNameVerifyUrl)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        // Only code 1 moves on; any other code shows the returned message and
                        // keeps the inputs for another try.
                        if (result.getResultCode() == 1) {
                            Intent intent = new Intent(mContext, SetIdentifyQuestionActivity.class);
                            // Started for a result so onActivityResult can pass RESULT_OK on to
                            // this screen's caller.
                            startActivityForResult(intent, requestCodeSetQuestion);
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Failures only show the exception message and leave the screen and inputs
                        // as they are.
                        ToastUtil.showToast(mContext, e.getMessage());
                    }
                });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart and unregistered only in onDestroy, so "set_question" is still
        // received while SetIdentifyQuestionActivity is on top.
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
    public void onSetQuestionEvent(String flag) {
        if (flag.equals("set_question")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, such as the user backing out of the question screen
        // with RESULT_CANCELED, leaves this screen open.
        if (requestCode == requestCodeSetQuestion && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
