/*
 * Lets the user choose a six-character device lock code by typing it twice. The code field passes
 * its text to the watcher's onNext, and once the text reaches six characters a delayed check
 * either stores it as the first entry and clears the field, or compares it with that first entry.
 * A match reveals the finish button, which saves the code through DeviceLockHelper, sets RESULT_OK
 * and closes. A mismatch returns everything to the first-entry state. start opens the screen for a
 * new code; reset opens it for a result-returning change, with its own title and prompts.
 */
package com.evrinia.yueliao.module_base.funtion.other.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SetDeviceLockActivity extends BaseActivity {
    /**
     * Holds the first full entry until it is confirmed; while empty, the next full entry is taken
     * as the first one.
     */
    private String firstPswd = "";
    private String secondPswd = "";

    public static void start(Context context) {
        Intent starter = new Intent(context, SetDeviceLockActivity.class);
        context.startActivity(starter);
    }

    /**
     * True whenever the intent carries a "reset" extra at all; reset always puts true.
     */
    private boolean isReset;//是否是重置密码

    /**
     * Opens the screen in change mode and expects RESULT_OK back under requestCode once the new
     * code is saved.
     */
    public static void reset(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, SetDeviceLockActivity.class);
        starter.putExtra("reset", true);
        activity.startActivityForResult(starter, requestCode);

    }

    private TextView tvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_lock);
        getSupportActionBar().hide();

        isReset = (getIntent() != null) && getIntent().hasExtra("reset");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetDeviceLockActivity.this.finish();
            }
        });

        tvFinish = findViewById(R.id.tv_finish);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden on every watcher path except a matching second entry, so
                // firstPswd here equals the confirmed code.
                DeviceLockHelper.setPassword(firstPswd);
                SetDeviceLockActivity.this.setResult(RESULT_OK);
                SetDeviceLockActivity.this.finish();
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTips = findViewById(R.id.tv_tip);
        tvTips.setText(getString(isReset ? R.string.tip_reset_device_lock_password_input_first : R.string.tip_set_device_lock_password_input_first));

        tvTitle.setText(getString(isReset ? R.string.change_device_password : R.string.device_lock));

        PasswordInputEditText passwordInputEditText = findViewById(R.id.edt_pswd);
        passwordInputEditText.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(final CharSequence charSequence) {
                // Only a full six-character entry is checked; any other length hides the finish
                // button, so an edited confirmation cannot be saved.
                if (charSequence.length() == 6) {
                    // The check runs 200 ms later on the view's thread, using the text captured
                    // when the sixth character arrived.
                    passwordInputEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Example: typing 123456 stores it here, switches to the second-entry
                            // prompt and clears the field for the confirmation.
                            if (TextUtils.isEmpty(firstPswd)) {//第一次输入密码
                                firstPswd = charSequence.toString();
                                tvTips.setText(getString(isReset ? R.string.tip_reset_device_lock_password_input_second : R.string.tip_set_device_lock_password_input_second));
                                passwordInputEditText.setText("");
                                tvFinish.setVisibility(View.GONE);
                            } else {//第二次输入密码
                                // Typing 123456 again shows the finish button; typing 654321
                                // instead falls to the mismatch branch.
                                if (firstPswd.equals(charSequence.toString())) {//密码输入一致
                                    tvFinish.setVisibility(View.VISIBLE);
                                    secondPswd = firstPswd;
                                } else {//密码输入不一致
                                    ToastUtil.showToast(mContext, getString(R.string.tip_change_device_lock_password_input_incorrect));
                                    // In reset mode the prompt shows the mismatch text; otherwise
                                    // it returns to the first-entry prompt.
                                    tvTips.setText(getString(isReset ? R.string.tip_change_device_lock_password_input_incorrect : R.string.tip_set_device_lock_password_input_first));
                                    passwordInputEditText.setText("");
                                    // Emptying firstPswd makes the next full entry count as a new
                                    // first entry.
                                    firstPswd = "";
                                    tvFinish.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 200);

                } else {
                    tvFinish.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });


    }

    private TextView tvTips;
}
