/*
 * Shows a full-width dialog anchored to the bottom of the screen with six tappable rows, and turns
 * each tap into one listener call. onCreate inflates the layout and calls initViews, which sends
 * every row's clicks to this dialog's onClick and then sizes and places the window. onClick closes
 * the dialog first, then maps the tapped row either to onNewValueClick with a fixed code or to
 * onWhitelistClick or onBlacklistClick. The listener passed to the constructor is kept for the
 * dialog's lifetime and is called without a null check, so it must not be null.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.crash.ReportUtil;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

/**
 * Bottom-sheet chooser that reports one of four type codes or a whitelist/blacklist choice to the
 * listener.
 */
public class AllowTypeDialog extends Dialog implements View.OnClickListener {
    /**
     * Assigned only in initViews, so they stay null until onCreate has run.
     */
    private TextView firstTypeView, secondTypeView, thirdTypeView, fourthTypeView;

    private OnAllowTypeClickListener listener;

    public AllowTypeDialog(Context context, OnAllowTypeClickListener listener) {
        // The BottomDialog theme is applied here, but the bottom gravity, full width and animation
        // are set later in initViews.
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allow_type_dialog);
        // Tapping outside closes the dialog without calling any listener method.
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        firstTypeView = (TextView) findViewById(R.id.tv1);
        secondTypeView = (TextView) findViewById(R.id.tv2);
        thirdTypeView = (TextView) findViewById(R.id.tv3);
        fourthTypeView = (TextView) findViewById(R.id.tv4);
        firstTypeView.setOnClickListener(this);
        secondTypeView.setOnClickListener(this);
        thirdTypeView.setOnClickListener(this);
        fourthTypeView.setOnClickListener(this);
        findViewById(R.id.tvAllow).setOnClickListener(this);
        findViewById(R.id.tvBlock).setOnClickListener(this);

        // These window attributes are set after setContentView, so the width here replaces the
        // layout's own; it becomes the full screen width that ScreenUtil reports.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(getContext());
        window.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means every recognized tap closes the dialog, whatever the
        // listener then does.
        dismiss();
        switch (v.getId()) {
            // The row codes are not sequential: tv1 gives -1, while tv2 to tv4 give 1, 2 and 3,
            // and no row gives 0.
            case R.id.tv1:
                listener.onNewValueClick(-1);
                break;
            case R.id.tv2:
                listener.onNewValueClick(1);
                break;
            case R.id.tv3:
                listener.onNewValueClick(2);
                break;
            case R.id.tv4:
                listener.onNewValueClick(3);
                break;
            case R.id.tvAllow:
                listener.onWhitelistClick();
                break;
            case R.id.tvBlock:
                listener.onBlacklistClick();
                break;
            default:
                // Any other view id reaches here only if a view was wired to this listener without
                // a case; it is reported and no listener method is called.
                ReportUtil.unreachable();
                break;
        }
    }

    /**
     * Exactly one of these methods is called for each recognized tap, after the dialog has been
     * dismissed.
     */
    public interface OnAllowTypeClickListener {
        void onWhitelistClick();

        void onNewValueClick(int value);

        void onBlacklistClick();
    }
}
