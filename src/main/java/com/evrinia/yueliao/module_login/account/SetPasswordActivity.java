/*
 * Sets or changes the login password. The intent's "from" value picks the mode: the two SMS modes
 * send phone, area code and sk to BaseHttpManager.setLoginPassword, and the other modes call
 * updateLoginPassword with the password alone. A text watcher gives live length and composition
 * hints, and setPassword checks the same rules again before any request is made. On success, both
 * request paths post EventForgetPassword, store the MD5 of the new password on the current user
 * and in UserSP, mark the user as having a password in UserDao, and close the screen. The screen
 * also closes when an EventHasLogin event arrives.
 */
package com.evrinia.yueliao.module_login.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrinia.yueliao.module_base.EventBusHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.dao.UserDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.util.decode.Md5Util;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.util.tools.StringUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 设置或修改登录密码
 * */
@Route(path = "/login/SetPasswordActivity")
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode values carried in the "from" extra; SET_FROM_SMS and SET_FROM_SMS_HAS_PSW go through
     * the SMS request, and the other two go through the update request.
     */
    public static final int SET_FROM_SMS = 0;
    public static final int SET_FROM_SMS_HAS_PSW = 1;
    public static final int SET_FROM_NEW = 2;
    public static final int SET_FROM_UPDATE = 3;
    /**
     * Whatever value is injected here is overwritten in initIntent by the "from" extra, which
     * falls back to 0 (SET_FROM_SMS).
     */
    @Autowired
    public  int mSetFrom;
    private EditText mEditPassword;
    private Button mBtnSetPassword;
    private String telephone;
    private String areaCode;
    /**
     * Forwarded unchanged, together with areaCode, to the SMS request only.
     */
    private String sk;
    private ImageView mImgClear;
    private TextView mTvTips;
    private View mViewEye;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initIntent();
        initActionBar();
        initView();
        EventBusHelper.register(this);
    }

    /**
     * Finishes this screen when a login event is delivered on the main thread; it relies on the
     * EventBusHelper.register call in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventHasLogin(EventMessageObj.EventHasLogin event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.iv_clear_psw) {
            mEditPassword.setText("");
        } else if (id == R.id.btn_send_forget) {
            setPassword();
        }
    }

    private void initIntent() {
        mSetFrom = getIntent().getIntExtra("from", 0);
        telephone = getIntent().getStringExtra("telephone");
        areaCode = getIntent().getStringExtra("areaCode");
        sk = getIntent().getStringExtra("sk");
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_password_title);
        // The title doubles as the success toast prefix in updateLoginPassword, so it reads
        // "change password" for the update and has-password SMS modes and the set-password hint
        // otherwise.
        if (mSetFrom == SetPasswordActivity.SET_FROM_UPDATE || mSetFrom == SetPasswordActivity.SET_FROM_SMS_HAS_PSW) {
            tvTitle.setText(getString(R.string.change_password));
        } else {
            tvTitle.setText(getString(R.string.hint_password));
        }

        mEditPassword =  findViewById(R.id.et_set_psw);
        mEditPassword.requestFocus();

        mViewEye = findViewById(R.id.tbEye);
        mImgClear = findViewById(R.id.iv_clear_psw);
        mTvTips = findViewById(R.id.tv_set_psw_tips);
        mBtnSetPassword =  findViewById(R.id.btn_send_forget);

        // 初始化密码可视框
        PasswordUtil.bindPasswordEye(mEditPassword, (ToggleButton) findViewById(R.id.tbEye));
        // Listeners are attached after the views are looked up, since the handlers use mImgClear,
        // mViewEye and mTvTips.
        initEvent();
    }

    private void initEvent() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        mImgClear.setOnClickListener(this);
        mBtnSetPassword.setOnClickListener(this);

        setEditChangedListener();
    }

    private void setEditChangedListener() {
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear and eye buttons, clears the hint and greys the
                // button. The button turns blue only when the text is at least 6 characters and
                // passes StringUtil.checkPassword. The watcher counts spaces, while setPassword
                // removes them before checking.
                if (s == null || s.length() == 0) {
                    mImgClear.setVisibility(View.GONE);
                    mViewEye.setVisibility(View.GONE);
                    mTvTips.setText("");
                    mBtnSetPassword.setBackgroundResource(R.drawable.bg_border_btn_gray);
                } else {
                    mImgClear.setVisibility(View.VISIBLE);
                    mViewEye.setVisibility(View.VISIBLE);

                    if (s.length() < 6) {
                        mTvTips.setText("登录密码长度需在6-15位字符之间");
                        mBtnSetPassword.setBackgroundResource(R.drawable.bg_border_btn_gray);
                        return;
                    }

                    if (!StringUtil.checkPassword(s.toString())) {
                        mTvTips.setText("登录密码不能是纯数字/字母");
                        mBtnSetPassword.setBackgroundResource(R.drawable.bg_border_btn_gray);
                        return;
                    }

                    if (s.length() >= 6) {
                        mTvTips.setText("");
                        mBtnSetPassword.setBackgroundResource(R.drawable.bg_border_btn_blue);
                    } else {
                        mBtnSetPassword.setBackgroundResource(R.drawable.bg_border_btn_gray);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setPassword() {
        // Spaces are removed before validation and sending. For example, "abc 12 3" shows 8
        // characters in the watcher but is submitted as "abc123", which is 6.
        String newPassword = mEditPassword.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            mTvTips.setTextColor(getResources().getColor(R.color.color_red));
            mTvTips.setText(getString(R.string.password_empty_error));
            return;
        }

        if (!StringUtil.checkPassword(newPassword)) {
            mTvTips.setTextColor(getResources().getColor(R.color.color_red));
            mTvTips.setText("登录密码不能是纯数字、字母");
            return;
        }
        // 通过验证码设置密码
        if (mSetFrom == SET_FROM_SMS || mSetFrom == SET_FROM_SMS_HAS_PSW) {
            // Spaces are also removed from the phone number before the SMS request.
            setLoginPassword(telephone.replace(" ", ""), newPassword);
        }
        else {
            updateLoginPassword(newPassword);
        }
    }

    @SuppressLint("CheckResult")
    private void updateLoginPassword(final String newPassword) {
        // The progress dialog opens on subscribe and is dismissed first in both the result and
        // error callbacks, so every outcome closes it.
        BaseHttpManager.updateLoginPassword(newPassword)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())// 请求开始
                .subscribe(result -> {
                    dismissProgressDialog();
                    // A null result counts as bad data and leaves the screen open.
                    if (result == null) {
                        ToastUtil.showErrorData(mContext);
                        return;
                    }
                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mContext, tvTitle.getText() + "成功");
                        EventBus.getDefault().post(new EventMessageObj.EventForgetPassword());
                        // The local user record is updated only when a current user exists; the
                        // stored password is the MD5 of the new plain text, and havePassword is
                        // set to 1 in memory and in the database.
                        if (CoreManager.requireSelf(ModuleBase.getContext()) != null) {
                            CoreManager.requireSelf(ModuleBase.getContext()).setPassword(Md5Util.toMD5(newPassword));
                            CoreManager.requireSelf(ModuleBase.getContext()).setHavePassword(1);
                            UserSP.getInstance(this).setPassword(Md5Util.toMD5(newPassword));
                            // 更新数据库
                            UserDao.getInstance().updateHavePassword(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), 1);
                        }
                        finish();
                    } else {
                        // The server message is preferred; the login_failed string is used only
                        // when the server message is empty. It is shown both as a toast and in the
                        // hint line.
                        String errMsg;
                        if (TextUtils.isEmpty(result.getResultMsg())) {
                            errMsg = getString(R.string.login_failed);
                        } else {
                            errMsg = result.getResultMsg();
                        }
                        ToastUtil.showToast(mContext, errMsg);
                        mTvTips.setText(errMsg);
                    }
                }, throwable -> {
                    // Any request error closes the dialog and shows the network-error toast, and
                    // the screen stays open so the user can retry.
                    dismissProgressDialog();
                    ToastUtil.showNetError(mContext);
                });
    }

    @SuppressLint("CheckResult")
    private void setLoginPassword(final String phone, final String password) {
        // Uses the same result handling as updateLoginPassword, but the request also carries the
        // phone, areaCode and sk from the intent, and the success toast is a fixed text.
        BaseHttpManager.setLoginPassword(phone, password, areaCode, sk)
                .doOnSubscribe(disposable -> showDefaultMessageProgressDialog())// 请求开始
                .subscribe(result -> {
                    dismissProgressDialog();
                    if (result == null) {
                        ToastUtil.showErrorData(mContext);
                        return;
                    }

                    if (result.getResultCode() == Result.CODE_SUCCESS) {
                        ToastUtil.showToast(mContext, "密码设置成功");
                        EventBus.getDefault().post(new EventMessageObj.EventForgetPassword());
                        if (CoreManager.requireSelf(ModuleBase.getContext()) != null) {
                            CoreManager.requireSelf(ModuleBase.getContext()).setPassword(Md5Util.toMD5(password));
                            CoreManager.requireSelf(ModuleBase.getContext()).setHavePassword(1);
                            UserSP.getInstance(this).setPassword(Md5Util.toMD5(password));
                            // 更新数据库
                            UserDao.getInstance().updateHavePassword(CoreManager.requireSelf(ModuleBase.getContext()).getUserId(), 1);
                        }
                        finish();
                    } else
                    {
                                String errMsg;
                                if (TextUtils.isEmpty(result.getResultMsg())) {
                                    errMsg = getString(R.string.login_failed);
                                } else {
                                    errMsg = result.getResultMsg();
                                }
                                ToastUtil.showToast(mContext, errMsg);
                                mTvTips.setText(errMsg);

                    }
                }, throwable -> {
                    dismissProgressDialog();
                    ToastUtil.showNetError(mContext);
                });
    }
}
