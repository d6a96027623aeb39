/*
 * Shows a centred dialog with the action and amount set before showing, a close icon, and a
 * password field whose text changes reach an Observer. When the text reaches exactly six
 * characters, the password goes to the optional listener and the dialog dismisses itself. Closing
 * through the icon reports nothing to the listener.
 */
package com.evrinia.yueliao.module_base.funtion.pay.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.funtion.user.PasswordInputEditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Asks for the six-digit pay password before money leaves the wallet, showing what is being done
 * and the amount. Once six digits are typed the password goes to the listener and the dialog
 * closes.
 */
public class PayPasswordVerifyDialog extends Dialog {

    /**
     * action and money are read only once, in onCreate, so they must be set before the dialog is
     * first shown; later calls do not change the displayed text.
     */
    private String action;
    private String money;
    private OnInputFinishListener onInputFinishListener;

    public PayPasswordVerifyDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password_verify);
        ((TextView) findViewById(R.id.tv_action)).setText(action);
        ((TextView) findViewById(R.id.tv_money)).setText(money);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        PasswordInputEditText edtPswd = findViewById(R.id.edt_pswd);
        edtPswd.setTextWatcher(new Observer<CharSequence>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CharSequence charSequence) {
                // Only a length of exactly six triggers, and shorter input keeps waiting, so the
                // password is handed over at the moment the sixth character arrives.
                if (charSequence.length() == 6) {
                    String password = charSequence.toString();
                    if (onInputFinishListener != null) {
                        onInputFinishListener.onInputFinish(password);
                    }
                    // The dialog closes after a full password even when no listener is set; in
                    // that case the password is dropped.
                    dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // The soft keyboard is asked to stay visible, so the password can be typed without
            // tapping the field first.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * What the password confirms, e.g. a withdrawal.
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The amount, in yuan.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
