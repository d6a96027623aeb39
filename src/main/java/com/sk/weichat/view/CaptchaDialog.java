/*
 * Runs a two-step check: a Captcha view inside a bottom-themed alert dialog, then, after success,
 * a real-person check through RPSDK. Each of the three a callbacks on the Captcha listener shows a
 * toast and returns a message. The long overload handles success with the elapsed time, the int
 * overload handles a failure with a running count, and the no-argument one handles the lockout.
 * Only the success path closes the dialog and starts RPSDK, whose audit result is shown as a
 * toast.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.security.rp.RPSDK;
import com.luozm.captcha.Captcha;
import com.sk.weichat.R;
import com.sk.weichat.util.ToastUtil;

public class CaptchaDialog extends AlertDialog {
    private Captcha captcha;
    /**
     * Kept so that toasts and RPSDK.start run against the Activity given to the constructor.
     */
    private Activity activity;

    public CaptchaDialog(Activity context) {
        super(context, R.style.BottomDialog);
        this.activity = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        captcha = (Captcha) findViewById(R.id.captCha);
        captcha.setCaptchaListener(new Captcha.a_2() {
            @Override
            public String a(long time) {
                Toast.makeText(activity, "验证成功", Toast.LENGTH_SHORT).show();
                // The dialog closes before the real-person check starts, but the text returned
                // below still goes back to the Captcha view.
                CaptchaDialog.this.dismiss();
                // once the captcha passes, start the real-person verification
                RPSDK.start("YOUR_RPSDK_VERIFY_TOKEN", activity, new RPSDK.RPCompletedListener() {
                    @Override
                    public void onAuditResult(RPSDK.AUDIT audit, String s) {
                        // Results other than pass, fail and not-verified show no toast, and each
                        // toast puts the enum name before the message.
                        if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                            ToastUtil.showToast(activity, audit + "认证通过");
                        } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                            ToastUtil.showToast(activity, audit + "认证不通过");
                        } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                            ToastUtil.showToast(activity, audit + "未认证");
                        }
                    }
                });
                // With a time of 850, this returns 验证通过,耗时850毫秒.
                return "验证通过,耗时" + time + "毫秒";
            }

            @Override
            public String a(int errorCount) {
                Toast.makeText(activity, "验证失败", Toast.LENGTH_SHORT).show();
                // The dialog stays open here, so the user can try the captcha again.
                return "验证失败,已失败" + errorCount + "次";
            }

            @Override
            public String a() {
                Toast.makeText(activity, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show();
                // The dialog is not dismissed on lockout either; only the toast and the returned
                // text report it.
                return "验证失败,帐号已封锁";
            }
        });
    }
}
