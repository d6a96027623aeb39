/*
 * Shows a dialog-styled screen telling the user that their login state is abnormal, and offers
 * either logging out or leaving the app. initView reads the user status from CoreManager: statuses
 * 2, 3 and 4 each pick a title and message, and for 2 and 4 a message from the server, or a fresh
 * query through getCurrentLoginInformation, can replace the default text. Any other status logs
 * out at once. Confirm and Back both run loginAgain, which clears the stored user data and routes
 * to the main screen in a fresh task, while cancel exits every activity on the stack.
 */
package com.evrinia.yueliao.module_base.funtion.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.ActivityStack;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.result.Result;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.sp.UserSP;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.other.lock.DeviceLockHelper;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账号异常提示页
 */
public class UserCheckedActivity extends BaseActivity {
    private static final String TAG = "UserCheckedActivity";
    private TextView mTitleTv;
    private TextView mDesTv;
    private TextView cancel;
    private TextView confirm;
    private Disposable mLoginInfoDisposable;
    /**
     * Formats the current time into the default status messages.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化当前系统日期

    /**
     * 打开该页面的入口
     */
    public static void start(Context context) {
        // The event is posted before the guard, so it goes out even when the screen does not open.
        EventBus.getDefault().post(new EventMessageObj.EventViocePhoneOffHook());
        LogUtil.i("异常退出登录 启动UserCheckedActivity:" + ModuleBase.getmActivityCount());// 没有启动activitymActivityCount=0
        // The screen does not open while getmActivityCount() returns zero.
        if (context == null || ModuleBase.getmActivityCount() == 0)
            return;
        Intent intent = new Intent(context, UserCheckedActivity.class);
        // NEW_TASK lets callers pass a context that is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final String FLAG_XMPP = "flag_xmpp";
    public static final String FLAG_HTTP = "flag_http";

    /**
     * 该方法传两个参数，可以由服务器返回提示话语
     */
    public static void start(Context context, String flag, String resultMsg) {
        EventBus.getDefault().post(new EventMessageObj.EventViocePhoneOffHook());
        LogUtil.i("异常退出登录 启动UserCheckedActivity1:" + ModuleBase.getmActivityCount());// 没有启动activitymActivityCount=0
        if (context == null || ModuleBase.getmActivityCount() == 0)
            return;
        Intent intent = new Intent(context, UserCheckedActivity.class);
        intent.putExtra("flag", flag);// 启动方式
        // initView and onNewIntent show resultMsg instead of the default description whenever it
        // is non-empty.
        intent.putExtra("resultMsg", resultMsg);//返回信息
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        View view = getWindow().getDecorView();
        // Clears the window background so that the fillet_dialog_bg drawable on the decor view
        // gives the visible shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.setBackgroundResource(R.drawable.fillet_dialog_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_checked);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Touches outside this dialog-styled window do not close it.
            this.setFinishOnTouchOutside(false);
        }
        initView();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mDesTv = (TextView) findViewById(R.id.des_tv);
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);
        String resultMsg = getIntent().getStringExtra("resultMsg");
        int status = -1;
        if (CoreManager.getSelfStatus(ModuleBase.getContext()) != null) {
            status = CoreManager.getSelfStatus(ModuleBase.getContext()).getUserStatus();
        } else {
            // With no stored self status, status becomes 0 and falls through to the last branch,
            // which logs out immediately.
            status = 0;
        }
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        if (status == 2) {
            mTitleTv.setText(R.string.overdue_title);
            mDesTv.setText(getString(R.string.token_overdue_des, simpleDateFormat.format(curDate)));
            // A non-empty server message replaces the timestamped text; otherwise the server is
            // asked for the current login state, and the answer may change the text or close the
            // screen.
            if (!TextUtils.isEmpty(resultMsg)) {
                mDesTv.setText(resultMsg);
            } else {
                getCurrentLoginInformation();
            }
        } else if (status == 3) {
            mTitleTv.setText(R.string.overdue_title);
            mDesTv.setText(R.string.deficiency_data_des);
        } else if (status == 4) {
            mTitleTv.setText(R.string.logout_title);
            mDesTv.setText(getString(R.string.logout_des, simpleDateFormat.format(curDate), "其它"));
            if (!TextUtils.isEmpty(resultMsg)) {
                mDesTv.setText(resultMsg);
            } else {
                getCurrentLoginInformation();
            }
        } else {
            LogUtil.i("异常退出登录" + "status=" + status);
            // Returns before the buttons get listeners, because loginAgain has already finished
            // the activity.
            loginAgain();
            return;
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the login_conflict flag before closing every activity; this path does not
                // clear any user data.
                SPUtils.putBoolean(UserCheckedActivity.this, "login_conflict", true);
                ActivityStack.getInstance().exit();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loginAgain();
            }
        });
    }

    /**
     * 清除登录信息并返回主页重新登录
     */
    private void loginAgain() {
        MultiAccountHelper.setAddAccountFlag(false);
        MobclickAgent.onProfileSignOff();//友盟注销
        DeviceLockHelper.clearPassword();
        UserSP.getInstance(mContext).clearUserInfo();
        if (CoreManager.getSelfStatus(ModuleBase.getContext()) != null) {
            // Status 1 is written so that later reads of the self status no longer land in the 2,
            // 3 or 4 branches.
            CoreManager.getSelfStatus(ModuleBase.getContext()).setUserStatus(1);
        }
        BaseHttpManager.releaseXMPP();
        LoginHelper.broadcastLogout(mContext);
        LoginHelper.setLoginUser(ModuleBase.getContext(), "", "", UserInfoUtil.getPublicAccount());
        // Local state is cleared and XMPP is released before navigating; CLEAR_TASK together with
        // NEW_TASK removes the existing activities so the main screen starts alone.
        ARouter.getInstance().build("/main/MainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
        finish();
    }

    /**
     * 获取当前的登录信息,重新登录
     */
    @SuppressLint("CheckResult")
    private void getCurrentLoginInformation() {
        LogUtil.i("getCurrrentLoginInfomation()");
        // Without a user id or an access token there is nothing to query, so the screen just
        // closes.
        if (CoreManager.requireSelf(ModuleBase.getContext()) == null || TextUtils.isEmpty(CoreManager.requireSelf(ModuleBase.getContext()).getUserId())
                || TextUtils.isEmpty(CoreManager.getSelfStatus(mContext).accessToken)) {
            finish();
            return;
        }
        // The disposable is kept so that onDestroy can cancel the request before its callbacks
        // touch the views.
        mLoginInfoDisposable = BaseHttpManager.getCurrentLoginInformation()
                .subscribe(result -> {
                    // Two result codes keep the screen open with the server's message under
                    // different titles; success closes the screen without logging out, and every
                    // other code logs out.
                    if (result.getResultCode() == 1030102) {
                        mTitleTv.setText(R.string.overdue_title);
                        mDesTv.setText(result.getResultMsg());
                    } else if (result.getResultCode() == 104332) {
                        mTitleTv.setText(R.string.logout_title);
                        mDesTv.setText(result.getResultMsg());
                    } else if (result.getResultCode() == Result.CODE_SUCCESS) {
                        finish();
                    } else {
                        loginAgain();
                    }
                }, throwable -> {
                    // On an error, the description falls back to the timestamped logout text.
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    mDesTv.setText(getString(R.string.logout_des, simpleDateFormat.format(curDate), "其它"));
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i("onNewIntent");
        String onReceiverResultMsg = intent.getStringExtra("resultMsg");
        if (!TextUtils.isEmpty(onReceiverResultMsg)) {
            // Updates the description of the screen already showing when it receives a new intent
            // carrying a message.
            mDesTv.setText(onReceiverResultMsg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i("onActivityStarted-->UserCheckedActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("onActivityStopped-->UserCheckedActivity");
    }

    @Override
    protected void onDestroy() {
        // Cancels any running login-information request so that its callbacks do not run after
        // destruction.
        if (mLoginInfoDisposable != null && !mLoginInfoDisposable.isDisposed()) {
            mLoginInfoDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close the screen; it runs the same logout as confirm.
        loginAgain();
    }
}
