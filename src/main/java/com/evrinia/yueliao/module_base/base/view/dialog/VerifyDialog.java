/*
 * Shows a prompt dialog with a text field and cancel and send buttons. The setters only store
 * values until onCreate builds the views; then initViews copies the message, hint, default text,
 * length limit, send label and input type onto the inflated views, and bindClickListeners wires
 * the buttons to the VerifyClickListener. setSendText and setInputType also work after showing,
 * because they update the live view when it exists. The other setters must be called before the
 * dialog is first shown.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

public class VerifyDialog extends Dialog {
    private String message;
    private String defaultText;
    @StringRes
    private Integer sendTextRes;
    private TextView tipView;
    private EditText inputView;
    private TextView cancelView;

    private TextView sendView;
    private VerifyClickListener callback;
    private CharSequence hint;
    /**
     * Zero, the default, means no length filter is installed.
     */
    private int maxLength;
    /**
     * Zero leaves the layout's own input type untouched.
     */
    private int inputType;     //EditText的  输入框类型
   /**
    * Returns null until onCreate has run, since the field is only assigned in initViews.
    */
   public  EditText getInputView(){
    return inputView;
    }

    public VerifyDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public void setMessage(String message, VerifyClickListener callback) {
        this.message = message;
        this.callback = callback;
    }

    public void setMessageWithHint(String message, String hint, VerifyClickListener callback) {
        this.message = message;
        this.hint = hint;
        this.callback = callback;
    }

    public void setMessageWithHint(String message, CharSequence hint, VerifyClickListener callback) {
        this.message = message;
        this.hint = hint;
        this.callback = callback;
    }

    /**
     * Sets every input option at once; passing maxLength 0 or an empty defaultText leaves that
     * option off.
     */
    public void setupInput(String message, String hint, String defaultText, int maxLength, VerifyClickListener callback) {
        this.message = message;
        this.hint = hint;
        this.defaultText = defaultText;
        this.maxLength = maxLength;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_dialog);
        // Touching outside closes the dialog without running callback.cancel, so the callback only
        // hears about the cancel button.
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        tipView = findViewById(R.id.tip_tv);
        if (!TextUtils.isEmpty(message)) {
            tipView.setText(message);
        }
        inputView = findViewById(R.id.verify_et);
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }
        if (!TextUtils.isEmpty(defaultText)) {
            inputView.setText(defaultText);
        }
        // Replaces any filters set in the layout, so typing stops at maxLength characters, e.g.
        // five characters when 5 is passed.
        if (maxLength != 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        cancelView = findViewById(R.id.cancel);
        sendView = findViewById(R.id.send);
        // Applies a label that setSendText stored before the views existed.
        if (sendTextRes != null) {
            sendView.setText(sendTextRes);
        }
        // Applies an input type that setInputType stored before onCreate; a later call goes
        // straight to the view.
        if (null != inputView && inputType != 0) {
            Log.e("lzs", "inputType:" + inputType);
            inputView.setInputType(inputType);
        }

//        获取布局参数
        WindowManager.LayoutParams params = getWindow().getAttributes();
//        将窗体宽度设置为手机屏幕宽度的0.8
//        得到屏幕的宽度
        params.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.8);
        // Listeners are bound last, after every view reference has been looked up.
        bindClickListeners();

    }

    private void bindClickListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before cancel runs.
                dismiss();
                if (callback != null) {
                    callback.cancel();
                }
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken as typed, without trimming, so whitespace-only input counts as
                // non-empty and closes the dialog.
                String inputText = inputView.getText().toString();
                if (callback != null) {
                    // Empty input keeps the dialog open, but send still runs with "", so the
                    // callback must handle empty text. With no callback, tapping send does
                    // nothing.
                    if (!TextUtils.isEmpty(inputText)) {
                        dismiss();
                    }
                    callback.send(inputText);
                }
            }
        });
    }

    /**
     * Stores the label for initViews and, if the dialog is already built, updates the button at
     * once.
     */
    public void setSendText(@StringRes int textRes) {
        sendTextRes = textRes;
        if (sendView != null) {
            sendView.setText(textRes);
        }
    }
    public  void setInputType (int inputType){
        this.inputType = inputType;
        Log.e("lzs","setInputType  :"+inputView);
    if(null!= inputView){
        Log.e("lzs","setInputType:"+inputType);
        inputView.setInputType(inputType);
    }
    }
    /**
     * Callback for the two buttons; cancel runs after dismissal, and send receives the raw field
     * text.
     */
    public interface VerifyClickListener {
        void cancel();

        void send(String text);
    }
}
