/*
 * A bottom-sheet menu of actions on a post (edit scope, report, delete, cancel). Which buttons
 * appear depends on a flag that newInstance stores in the arguments and onCreate reads back before
 * onCreateView builds the layout. Taps go to an ActionListener held through a weak reference, and
 * the sheet then closes. Delete first opens a confirmation dialog as a child fragment and hides
 * the sheet's own content until that dialog ends. showDialog replaces any sheet already shown
 * under the same tag.
 */
package com.sk.weichat.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.sk.weichat.R;
import com.sk.weichat.view.MyAlertDialogFragment;

import java.lang.ref.WeakReference;

/**
 * 动态维权的 BottomSheetDialog
 */
public class DynamicActionBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Used as the fragment tag in showDialog, both to find an earlier instance and to add the new
     * one.
     */
    private static final String TAG = "DynamicActionBottomSheetDialogFragment";
    BottomSheetDialog dialog;
    View contentView;

    /**
     * Held weakly, so the sheet does not keep the listener alive. Every use checks both the
     * reference and its referent for null, so with no live listener a tap only dismisses.
     */
    WeakReference<ActionListener> listener;

    /**
     * True shows only report and cancel; false shows edit scope, delete and cancel, and hides
     * report.
     */
    boolean shouldShowReport;

    public void setListener(ActionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The flag travels in the arguments Bundle rather than a field, so a recreated fragment gets
     * it back in onCreate.
     */
    public static final DynamicActionBottomSheetDialogFragment newInstance(boolean shouldShowReport) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shouldShowReport", shouldShowReport);
        DynamicActionBottomSheetDialogFragment instance = new DynamicActionBottomSheetDialogFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the flag is false, which gives the edit-scope/delete layout.
        shouldShowReport = getArguments() == null ? false : getArguments().getBoolean("shouldShowReport");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new BottomSheetDialog(getActivity(), R.style.bottomDialogNoBg);
        //设置点击外部是否可以关闭
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the container passed in is not used.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_dialog_dynamic_action, null);
        TextView tv_edit_scope = (TextView) contentView.findViewById(R.id.tv_edit_scope);
        TextView tv_report = (TextView) contentView.findViewById(R.id.tv_report);
        TextView tv_delete = (TextView) contentView.findViewById(R.id.tv_delete);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_edit_scope.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_report.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // The report and delete/edit sets never show together; cancel is always visible.
        if (shouldShowReport) {
            tv_delete.setVisibility(View.GONE);
            tv_edit_scope.setVisibility(View.GONE);
        } else {
            tv_delete.setVisibility(View.VISIBLE);
            tv_edit_scope.setVisibility(View.VISIBLE);
            tv_report.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_edit_scope == view.getId()) {
            if (listener != null && listener.get() != null) {
                listener.get().onEditScopeClick(view);
            }
            dismiss();
        } else if (R.id.tv_report == view.getId()) {
            if (listener != null && listener.get() != null) {
                listener.get().onReportClick(view);
            }
            dismiss();
        } else if (R.id.tv_delete == view.getId()) {
            // Delete does not act at once: onDeleteClick runs only from the confirmation's
            // onConfirm.
            MyAlertDialogFragment deleteDialog = MyAlertDialogFragment.newInstance("", "", "", "确定要删除此动态吗？", true);

            deleteDialog.setListener(new MyAlertDialogFragment.ButtonClickListener() {
                @Override
                public void onConfirm() {
                    deleteDialog.dismiss();
                    if (listener != null && listener.get() != null) {
                        listener.get().onDeleteClick(view);
                    }

                    dismiss();
                    dismiss();// 关闭自己
                }

                @Override
                public void onCancel() {
                    deleteDialog.dismiss();
                    dismiss();// 关闭自己
                }
            });
            // Shown through the child fragment manager, so the confirmation belongs to this sheet.
            // The dismiss listener is set after showing, and any dismissal of the confirmation
            // also closes the sheet.
            MyAlertDialogFragment.showDialog(deleteDialog, getChildFragmentManager());
            deleteDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dismiss();
                }
            });

            // Hides this sheet's own buttons so that only the confirmation is visible while it is
            // open.
            contentView.setVisibility(View.GONE);
        } else if (R.id.tv_cancel == view.getId()) {
            dismiss();
        }
    }

    /**
     * Removing the old fragment and showing the new one happen in a single transaction, so only
     * one sheet with this tag stays attached. Any exception, such as showing after state has been
     * saved, is swallowed, and then the sheet simply does not appear.
     */
    public static final void showDialog(DynamicActionBottomSheetDialogFragment dialogFragment, FragmentManager manager) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();

            Fragment post_short_dialog = manager.findFragmentByTag(TAG);
            if (post_short_dialog != null) {
                transaction.remove(post_short_dialog);
            }
            dialogFragment.show(transaction, TAG);
        } catch (Exception e) {

        }
    }


    /**
     * Callbacks receive the tapped view; onDeleteClick fires only after the user confirms.
     */
    public interface ActionListener {
        void onDeleteClick(View view);

        void onReportClick(View view);

        void onEditScopeClick(View view);
    }
}
