/*
 * Shows a four-option menu that slides up from the bottom of the screen and reports which option
 * was tapped. The constructor stores a MenuListener, onCreate inflates the layout and wires each
 * option view to this dialog's onClick, and onClick closes the dialog before calling the listener
 * method that matches the tapped view.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.ScreenUtil;

public class NearSeachDialog extends Dialog implements View.OnClickListener {

    private TextView option1;
    private TextView option2;
    private TextView option3;
    private TextView option4;
    /**
     * Receives the chosen option; onClick calls it with no null check, so a non-null listener must
     * be passed to the constructor.
     */
    private MenuListener listener;

    public NearSeachDialog(Context context, MenuListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_near_seach);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {

        option1 = findViewById(R.id.tv1);
        option2 = findViewById(R.id.tv2);
        option3 = findViewById(R.id.tv3);
        option4 = findViewById(R.id.tv4);

        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);

        // Widens the window to the full screen width and anchors it to the bottom, so the menu
        // spans the screen like a sheet.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(getContext());
        window.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the dialog is closed whatever the listener then does; an id outside
        // the four options only closes it.
        dismiss();
        switch (v.getId()) {
            case R.id.tv1:
                listener.onFirstOption();
                break;
            case R.id.tv2:
                listener.onSecondOption();
                break;
            case R.id.tv3:
                listener.onThirdOption();
                break;
            case R.id.tv4:
                listener.onFourthOption();
                break;
            default:
                break;
        }
    }

    public interface MenuListener {

        void onFirstOption();

        void onSecondOption();

        void onThirdOption();

        void onFourthOption();
    }

}
