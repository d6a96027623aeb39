/*
 * Asks for the stored six-character device lock code and closes with RESULT_OK once
 * DeviceLockHelper accepts it. Each full entry is checked 200 ms after it is typed. Wrong entries
 * go through the helper's error counter, and from three errors on a dialog offers a forgotten-code
 * path instead. That path opens SMS identity verification keyed by this activity's hashCode; a
 * matching value posted back under that key opens SetDeviceLockActivity in reset mode, whose
 * RESULT_OK is passed on before finishing. Without canReturn the screen cannot be left with the
 * back arrow or the back key.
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

public class UnLockDeviceLockActivity extends BaseActivity {
    /**
     * Static bus key; the observer registered in onCreate finishes the activity on any value
     * posted under it.
     */
    private static final String FINISH = "UnLockDeviceLockActivity_FINISH";

    /**
     * Leaves canReturn false, so the user cannot go back out of this screen.
     */
    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, UnLockDeviceLockActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    /**
     * Decides whether the back arrow and back key may leave the screen.
     */
    private boolean canReturn;

    public static void start(Activity activity, int requestCode, boolean canReturn) {
        Intent starter = new Intent(activity, UnLockDeviceLockActivity.class);
        starter.putExtra("canReturn", canReturn);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_lock);
        getSupportActionBar().hide();
        DeviceLockHelper.unlock();
        // Example: start(activity, code) sends no extra, so this is false; start(activity, code,
        // true) makes it true.
        canReturn = (getIntent() != null) && getIntent().hasExtra("canReturn") ? getIntent().getBooleanExtra("canReturn", false) : false;

        // The back arrow is hidden, and onBackPressed moves the task to the background instead of
        // finishing.
        if (!canReturn) {

            findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        } else {


            findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnLockDeviceLockActivity.this.finish();
                }
            });
        }

        TextView tvTitle = findViewById(R.id.tv_title_center);

        tvTitle.setText(getString(R.string.device_lock));

        final PasswordInputEditText passwordInputEditText = findViewById(R.id.edt_pswd);
        passwordInputEditText.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(final CharSequence charSequence) {
                // Shorter entries are ignored; nothing is checked until six characters are
                // present.
                if (charSequence.length() == 6) {
                    passwordInputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once getInputErrorTime() is 3 or more, entries are no longer
                            // checked. The dialog with the forgotten-code choice is shown instead,
                            // and the field is cleared.
                            if (DeviceLockHelper.getInputErrorTime() >= 3) {
                                selectionFrame.show();
                                passwordInputEditText.setText("");
                                return;
                            }
                            // On a match the result is set before the FINISH post, so the observer
                            // below finishes with RESULT_OK already in place.
                            if (DeviceLockHelper.checkPassword(charSequence.toString())) {

                                setResult(RESULT_OK);
                                DeviceLockHelper.unlock();
                                LiveDataBus.get().with(FINISH).setValue("");
                            } else {
                                passwordInputEditText.setText("");
                                // Each wrong full entry goes through inputErrorTimeIncreate, which
                                // feeds the count checked at the top of this runnable.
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
        // Assigned in onCreate; the delayed check above shows it once the error count reaches
        // three.
        selectionFrame = new SelectionFrameDialog(mContext);
        // The confirm button starts identity verification; the cancel button does nothing here.
        selectionFrame.setSomething("温馨提示", getString(R.string.tip_device_lock_password_incorrect_three_time), "取消", "忘记密码", new SelectionFrameDialog.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {//重置密码

                // The string form of hashCode is the same bus key observed below, tying the
                // verification result to this instance.
                SmsCodeForIdentifyActivity.startSmsCodeForIdentifyActivity("" + UnLockDeviceLockActivity.this.hashCode(), mContext);
            }

            @Override
            public void cancelClick() {
//取消

            }
        });

        LiveDataBus.get().with(hashCode() + "", Integer.class)
                .observe(this, new android.arch.lifecycle.Observer<Integer>() {
                    @Override
                    public void onChanged(@Nullable Integer integer) {
                        // Any other Integer posted under this key is ignored.
                        if (integer == 76821) {
                            SetDeviceLockActivity.reset(UnLockDeviceLockActivity.this, reset_pswd);
                        }
                    }
                });
        LiveDataBus.get().with(FINISH, String.class).observe(this, new android.arch.lifecycle.Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                UnLockDeviceLockActivity.this.finish();
            }
        });
    }

    SelectionFrameDialog selectionFrame;
    /**
     * Request code that routes the reset screen's result back into onActivityResult.
     */
    private static final int reset_pswd = 4562;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful code reset counts as unlocking, so RESULT_OK is passed to this screen's
        // caller as well.
        if (requestCode == reset_pswd && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background without finishing, so this
        // lock screen is still on top when the task returns.
        if (!canReturn) {
            moveTaskToBack(true);
        } else
            super.onBackPressed();
    }
}
