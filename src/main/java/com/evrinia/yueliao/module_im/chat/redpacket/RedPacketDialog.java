/*
 * A centred dialog that confirms sending a red packet. It calls back the listener only when the
 * payment checkbox is ticked, and the close button dismisses it with no callback. onCreate sets
 * the width to 80% of the screen before initView looks up and wires the views.
 */
package com.evrinia.yueliao.module_im.chat.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;

public class RedPacketDialog extends Dialog {
    private OnSendRedPacketListener mOnSendRedPacketListener;
    private CheckBox check_alipaly;
    private Button btn_send_redpacket;
    private Context context;
    private ImageView img_close;

    /**
     * The listener is called without a null check when sending is confirmed, so callers must
     * supply one.
     */
    public RedPacketDialog(Context context, OnSendRedPacketListener onSendRedPacketListener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        mOnSendRedPacketListener = onSendRedPacketListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_redpacket);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 80% of the screen, e.g. 864 px on a 1080 px wide screen.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        lp.gravity = Gravity.CENTER;//居中
        dialogWindow.setAttributes(lp);
        initView();
    }

    private void initView() {
        img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPacketDialog.this.dismiss();
            }
        });

        check_alipaly = (CheckBox) findViewById(R.id.check_alipaly);
        btn_send_redpacket = (Button) findViewById(R.id.btn_send_redpacket);
        btn_send_redpacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ticked, the dialog is dismissed before the listener runs. When not ticked,
                // a toast asks the user to pick a payment method and the dialog stays open.
                if (check_alipaly.isChecked()) {
                    dismiss();
                    mOnSendRedPacketListener.senRedPacketClick();
                } else {
                    ToastUtil.showToast(context, "请选择支付方式");
                }
            }
        });

    }


    /**
     * Fired once for each send click made while the payment checkbox is ticked.
     */
    public interface OnSendRedPacketListener {
        void senRedPacketClick();
    }
}
