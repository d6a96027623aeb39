package com.evrinia.yueliao.module_mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;

/**
 * Bottom sheet of the about screen that shares the app: the same text as the "share the app" row
 * of the mine tab (the invitation with the user's account and the site link), sent through the
 * system share sheet.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;

    public SharePopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popu_share_app, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        getContentView().findViewById(R.id.tv_share_app_system).setOnClickListener(this);
        getContentView().findViewById(R.id.tv_share_app_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tv_share_app_system) {
            String text = mActivity.getString(R.string.sms_content,
                    CoreManager.requireSelf(ModuleBase.getContext()).getAccount()) + CoreManager.getConfig().website;
            Intent textIntent = new Intent();
            textIntent.setType("text/plain");
            textIntent.setAction(Intent.ACTION_SEND);
            textIntent.putExtra(Intent.EXTRA_TEXT, text);
            mActivity.startActivity(Intent.createChooser(textIntent, text));
        }
    }
}
