/*
 * Shows a bottom sheet of actions for one post: edit scope and delete, or report, plus cancel. The
 * newIntsance factory stores a boolean in the arguments, and onCreate reads it before onCreateView
 * decides which rows are visible. Every row click goes through onClick, which calls the matching
 * OnDynamicActionClickListener method and closes the sheet. Delete first opens a confirming
 * AlertDialogFragment in the child fragment manager and notifies the listener only on confirm. The
 * static show removes any fragment already under the same tag in the same transaction, so repeated
 * calls replace the sheet rather than stacking copies.
 */
package com.evrinia.yueliao.module_dynamic.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.view.fragment.AlertDialogFragment;
import com.evrinia.yueliao.module_base.funtion.user.utils.UserInfoUtil;
import com.evrinia.yueliao.module_dynamic.R;

public class SheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "DynamicActionBottomSheetDialogFragment";
    /**
     * Report mode flag, copied from the arguments in onCreate; true shows report, false shows edit
     * scope and delete.
     */
    boolean shouldShowReport;
    /**
     * Kept in a plain field rather than the arguments, so a fragment the system recreates comes
     * back with it null until setListener is called again; every call site checks for null.
     */
    OnDynamicActionClickListener listener;

    public OnDynamicActionClickListener getListener() {
        return listener;
    }

    public void setListener(OnDynamicActionClickListener listener) {
        this.listener = listener;
    }

    public interface OnDynamicActionClickListener {
        void onEditScopeClick(View view);

        void onReportClick(View view);

        void onDeleteClick(View view);
    }

    /**
     * The flag goes into a Bundle because the framework hands the same arguments back to a
     * recreated fragment, so the chosen mode survives recreation.
     */
    public final static SheetDialogFragment newIntsance(boolean shouldShowReport) {
        Bundle args = new Bundle();
        args.putBoolean("shouldShowReport", shouldShowReport);
        SheetDialogFragment actionBottomSheetDialogFragment = new SheetDialogFragment();
        actionBottomSheetDialogFragment.setArguments(args);
        return actionBottomSheetDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments default to false, which gives the edit-scope-and-delete layout.
        shouldShowReport = getArguments() == null ? false : getArguments().getBoolean("shouldShowReport");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.bottomDialogNoBg);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned view becomes the content of the dialog built in
        // onCreateDialog.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_dialog_dynamic_action, null);
        TextView tv_edit_scope = (TextView) view.findViewById(R.id.tv_edit_scope);
        TextView tv_report = (TextView) view.findViewById(R.id.tv_report);
        TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_edit_scope.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_report.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // Example: true hides delete and edit scope, leaving report and cancel with report at its
        // layout default; false shows edit scope, delete and cancel and hides report.
        if (shouldShowReport) {
            tv_delete.setVisibility(View.GONE);
            tv_edit_scope.setVisibility(View.GONE);
        } else {
            tv_delete.setVisibility(View.VISIBLE);
            tv_edit_scope.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.GONE);
        }
        return view;

    }

    @Override
    public void onClick(final View v) {
        // A report click for which isTouristJumpLogin returns true closes the sheet without
        // calling onReportClick.
        if (v.getId() == R.id.tv_report
                && UserInfoUtil.isTouristJumpLogin(getActivity())) {
            dismiss();
            return;
        }
        if (R.id.tv_edit_scope == v.getId()) {
            if (listener != null) {
                listener.onEditScopeClick(v);
            }
            dismiss();
        } else if (R.id.tv_report == v.getId()) {
            if (listener != null) {
                listener.onReportClick(v);
            }
            dismiss();
        } else if (R.id.tv_delete == v.getId()) {

            // Delete is not reported straight away; a dialog asks whether to delete this post, and
            // it is added to the child fragment manager so it belongs to this sheet.
            final AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance("", "", "", "确定要删除此动态吗？", true);
            dialogFragment.setListener(new AlertDialogFragment.OnAlertDialogClickListener() {
                @Override
                public void onConfirmClick() {
                    // On confirm, the confirmation closes, the listener receives the original
                    // delete view, and then the sheet itself closes; all three steps run only when
                    // a listener is set.
                    if (listener != null) {
                        dialogFragment.dismiss();
                        listener.onDeleteClick(v);
                        SheetDialogFragment.this.dismiss();
                    }
                }

                @Override
                public void onCancelClick() {
                    dialogFragment.dismiss();
                }
            });
            AlertDialogFragment.show(dialogFragment, getChildFragmentManager());
        } else if (R.id.tv_cancel == v.getId()) {
            dismiss();
        }

    }


    /**
     * Removing the old fragment and showing the new one share one transaction, so the swap happens
     * in a single commit; any exception thrown while doing this is caught and ignored.
     */
    public static final void show(SheetDialogFragment dialogFragment, FragmentManager manager) {
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
            }
            dialogFragment.show(fragmentTransaction, TAG);
        } catch (Exception e) {
        }
    }
}
