package com.evrinia.yueliao.module_base.base.view.fragment;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

/**
 * DialogFragment whose dialog lets go of the fragment when the fragment's view goes: the dialog's
 * cancel and dismiss listeners (this fragment) are cleared before it is torn down, so a dialog
 * message still held elsewhere does not keep the fragment and its activity alive.
 */
public abstract class LeakDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        super.onDestroyView();
    }
}
