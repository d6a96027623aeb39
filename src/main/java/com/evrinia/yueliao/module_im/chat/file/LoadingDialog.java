/*
 * Wraps an AlertDialog that shows the dialog_loading layout. The dialog is built once in the
 * constructor and reused by show and dismiss. show sizes the window to a fixed 120 dp square with
 * no background dim, and the user can cancel it.
 */
package com.evrinia.yueliao.module_im.chat.file;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evrinia.yueliao.module_base.R;

public class LoadingDialog {

    AlertDialog alertDialog;

    Context context;

    public LoadingDialog(Context context){
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
        alertDialog = new AlertDialog.Builder(context).setView(view).create();


    }
    /**
     * Converts dp to pixels. Adding 0.5 before the int cast rounds to the nearest pixel, so at
     * density 2.0, 120 dp gives 240.
     */
    public int dip2Px(int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
    public void show(){
        alertDialog.show();
        // The window attributes are changed after show() so they apply to the window the dialog
        // has just displayed.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = dip2Px(120);
        params.height = dip2Px(120);
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setDimAmount(0f);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

    }

    public void dismiss(){
        if(alertDialog != null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }

    }
}
