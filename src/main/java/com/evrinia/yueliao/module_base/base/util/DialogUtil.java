/*
 * Shows and dismisses a progress dialog per FragmentManager, found by CustomizeProgressDialog.TAG,
 * and opens plain tip and input dialogs. Showing is skipped once state is saved or while a tagged
 * dialog is already present. Dismissing first flushes pending transactions, so a dialog that was
 * just added is found as well.
 */
package com.evrinia.yueliao.module_base.base.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.dialog.CustomizeProgressDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.TipDialog;
import com.evrinia.yueliao.module_base.base.view.dialog.VerifyDialog;

/**
 * 对话框工具类：加载中对话框（CustomizeProgressDialog，以 TAG 加入 FragmentManager）、
 * 提示对话框与输入对话框
 */
public class DialogUtil {

    /**
     * 显示默认文字（"请稍候..."）的加载对话框
     */
    public static void showDefaulteMessageProgressDialog(Activity activity) {
        showDefaulteMessageProgressDialog(activity, activity.getString(R.string.please_wait));
    }

    /**
     * 显示加载对话框，message 为空时只显示进度
     */
    public static void showDefaulteMessageProgressDialog(Activity activity, String message) {
        // An activity that is not a FragmentActivity, or one that is finishing, gets no dialog.
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            showMessageProgressDialog(((FragmentActivity) activity).getSupportFragmentManager(), message);
        }
    }

    /**
     * 显示加载对话框；已经显示时不再显示第二个
     */
    public static void showMessageProgressDialog(FragmentManager fragmentManager, String message) {
        // Nothing is added once the manager has saved its state.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        // findFragmentByTag sees only fragments that have been added, so two calls made before the
        // first add runs can each add a dialog; dismissProgressDialog closes all of them.
        Fragment shown = fragmentManager.findFragmentByTag(CustomizeProgressDialog.TAG);
        if (shown != null) {
            return;
        }
        CustomizeProgressDialog dialog = CustomizeProgressDialog.newInstance(message);
        fragmentManager.beginTransaction().add(dialog, CustomizeProgressDialog.TAG).commitAllowingStateLoss();
    }

    public static void dismissProgressDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            dismissProgressDialog(((FragmentActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * 关闭加载对话框（两次显示在加入前各加入一个时，全部关闭），没有显示时什么也不做
     */
    public static void dismissProgressDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        // Without this flush, a dialog whose add is still pending would be missing from
        // getFragments and would stay on screen.
        fragmentManager.executePendingTransactions();
        for (Fragment shown : fragmentManager.getFragments()) {
            // Both the type and the tag must match, so other dialogs of the same class are left
            // open.
            if (shown instanceof CustomizeProgressDialog && CustomizeProgressDialog.TAG.equals(shown.getTag())) {
                ((CustomizeProgressDialog) shown).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 显示一条提示
     */
    public static void tip(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TipDialog dialog = new TipDialog(activity);
        dialog.setTip(message);
        dialog.show();
    }

    /**
     * 输入对话框
     *
     * @param title       标题
     * @param hint        输入框提示
     * @param defaultText 输入框中原有的文字
     */
    public static void input(Activity activity, String title, String hint, String defaultText, VerifyDialog.VerifyClickListener listener) {
        VerifyDialog dialog = new VerifyDialog(activity);
        dialog.setupInput(title, hint, defaultText, 0, listener);
        dialog.show();
    }
}
