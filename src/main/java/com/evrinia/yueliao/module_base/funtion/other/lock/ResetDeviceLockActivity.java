/*
 * Lets the user replace the device unlock password by entering the current one, or by passing an
 * SMS identity check. A six-character entry is checked through DeviceLockHelper after a short
 * delay: a match releases the lock and hands off to SetDeviceLockActivity, and a miss raises the
 * error count. Once three errors are recorded, a dialog leads to SmsCodeForIdentifyActivity, which
 * is keyed by this activity's hash code. A value sent back on that LiveDataBus key can also open
 * the reset screen, and the activity closes when that screen returns RESULT_OK.
 */
package com.evrinia.yueliao.module_base.funtion.other.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.livedata.LiveDataBus;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.pay.auth.identify.SmsCodeForIdentifyActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 重置设备解锁密码
 */
public class ResetDeviceLockActivity extends BaseActivity {
    /**
     * Request code passed to SetDeviceLockActivity.reset; onActivityResult matches it to recognise
     * the reset screen's result.
     */
    private static final int reset_pswd = 7624;
    PasswordInputEditText passwordInputEditText;
    private SelectionFrameDialog selectionFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_device_pswd);
        // The default action bar is hidden; the layout's own title views provide the back button
        // and the title text.
        getSupportActionBar().hide();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.change_device_password));
        passwordInputEditText = (PasswordInputEditText) findViewById(R.id.edt_pswd);
        passwordInputEditText.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final CharSequence charSequence) {
                // Only input of exactly six characters triggers a check; shorter input, and any
                // other change, is ignored.
                if (charSequence.length() == 6) {
                    // The check runs 200 ms later and uses the captured six-character value, not
                    // whatever the field holds by then.
                    passwordInputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After three recorded wrong attempts, no more checks run; the
                            // forgot-password dialog shows and the input is cleared.
                            if (DeviceLockHelper.getInputErrorTime() >= 3) {
                                selectionFrame.show();
                                passwordInputEditText.setText("");
                                return;
                            }
                            if (DeviceLockHelper.checkPassword(charSequence.toString())) {
                                // A correct password releases the lock before
                                // SetDeviceLockActivity.reset is called with reset_pswd, whose
                                // result onActivityResult handles.
                                DeviceLockHelper.unlock();
                                SetDeviceLockActivity.reset(ResetDeviceLockActivity.this, reset_pswd);
                            } else {
                                passwordInputEditText.setText("");
                                // A wrong entry clears the field and counts the failure; after
                                // the third, the next six-character entry goes to the dialog.
                                DeviceLockHelper.inputErrorTimeIncreate();
                                Toast.makeText(mContext, getString(R.string.tip_device_lock_password_incorrect), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 200);

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // The dialog is created after the watcher is attached; the delayed check reads
        // selectionFrame only when it runs.
        selectionFrame = new SelectionFrameDialog(mContext);
        selectionFrame.setSomething("温馨提示", getString(R.string.tip_device_lock_password_incorrect_three_time), "取消", "忘记密码",
                new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() {
                        // Confirm opens the SMS identity check, passing this activity's hash code
                        // as a string, the same key observed on LiveDataBus below.
                        SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity("" + ResetDeviceLockActivity.this.hashCode(), mContext);
                    }

                    @Override
                    public void cancelClick() {

                    }
                });
        // The observer is bound to this activity's lifecycle, so values on the hash-code key reach
        // it only while the activity is active.
        LiveDataBus.get().with("" + hashCode(), Integer.class).observe(this, new android.arch.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // Only the value 76821 opens the reset screen; any other value on this key is
                // ignored.
                if (integer == 76821) {
                    SetDeviceLockActivity.reset(ResetDeviceLockActivity.this, reset_pswd);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity closes only when the reset screen returns RESULT_OK for reset_pswd; any
        // other result leaves the user here.
        if (requestCode == reset_pswd) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }

    }
}
