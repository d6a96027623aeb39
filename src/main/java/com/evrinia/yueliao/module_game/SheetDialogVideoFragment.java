/*
 * Offers a bottom-sheet menu of actions on a post: edit visibility scope, report, collect or
 * uncollect, delete and cancel. newIntsance stores the report flag in the arguments and the
 * collect state in a static field. onCreateView uses those two values to choose which rows to show
 * and which collect icon and label to use. onClick forwards the chosen action to the listener and
 * closes the sheet. Delete first opens a confirmation dialog and calls the listener only after it
 * is confirmed.
 */
package com.evrinia.yueliao.module_game;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.view.fragment.AlertDialogFragment;

public class SheetDialogVideoFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private static final String TAG = "DynamicActionBottomSheetDialogFragment";
    boolean shouldShowReport;
    /**
     * Receives every action and may be null; without it, scope, report and collect clicks only
     * close the sheet.
     */
    OnDynamicActionClickListener listener;
    /**
     * Because this field is static, it holds the value from the most recent newIntsance call
     * across all instances. It is not kept in the arguments bundle, and onCreateView reads it when
     * the view is built.
     */
    private static int  type_collect;

    public OnDynamicActionClickListener getListener() {
        return listener;
    }

    public void setListener(OnDynamicActionClickListener listener) {
        this.listener = listener;
    }


    public static final SheetDialogVideoFragment newIntsance(boolean shouldShowReport,int  type_collect) {
        Bundle args = new Bundle();
        args.putBoolean("shouldShowReport", shouldShowReport);
        SheetDialogVideoFragment fragment = new SheetDialogVideoFragment();
        fragment.setArguments(args);
        SheetDialogVideoFragment.type_collect=type_collect;
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldShowReport = getArguments() == null ? false : getArguments().getBoolean("shouldShowReport");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), com.evrinia.yueliao.module_dynamic.R.style.bottomDialogNoBg);

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(com.evrinia.yueliao.module_dynamic.R.layout.bottom_sheet_dialog_video, null);
        TextView ll_scope =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_edit_scope);
        LinearLayout ll_report =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_report);
        TextView ll_delete =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_delete);
        TextView ll_cancel =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_cancel);
        TextView  tv_collect=dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_collect_name);
        LinearLayout ll_collect=dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_collect);
        ImageView  im_collect=dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.im_collect);
        // A value of 1 means the post is already collected and shows the filled icon with the
        // uncollect label. Any other value, such as 0, shows the plain icon with the collect
        // label.
        if(type_collect==1){
            im_collect.setBackground(getResources().getDrawable(com.evrinia.yueliao.module_dynamic.R.drawable.icon_collected));
            tv_collect.setText("取消收藏");
        }else{
            im_collect.setBackground(getResources().getDrawable(com.evrinia.yueliao.module_dynamic.R.drawable.icon_collect));
            tv_collect.setText("收藏");
        }

        ll_scope.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        ll_report.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_collect.setOnClickListener(this);

        // True keeps report visible and hides delete and scope; false shows delete and scope and
        // hides report. Collect and cancel stay visible in both modes.
        if (shouldShowReport) {
            //显示举报
            ll_delete.setVisibility(View.GONE);
            ll_scope.setVisibility(View.GONE);
        } else {
            ll_delete.setVisibility(View.VISIBLE);
            ll_scope.setVisibility(View.VISIBLE);
            ll_report.setVisibility(View.GONE);
        }
        return dialogView;
    }





    @Override
    public void onClick(View v) {
        //修改可见范围
        if (com.evrinia.yueliao.module_dynamic.R.id.tv_edit_scope == v.getId()) {
            if (listener != null) {
                listener.onEditScopeClick(v);
            }
            // The listener is called before dismiss, so the callback runs while the sheet is still
            // shown.
            dismiss();
            //举报
        } else if (com.evrinia.yueliao.module_dynamic.R.id.tv_report == v.getId()) {
            if (listener != null) {
                listener.onReportClick(v);
            }
            dismiss();
            //收藏
        } else if (com.evrinia.yueliao.module_dynamic.R.id.tv_collect == v.getId()) {
            if (listener != null) {
                listener.onCollectClick(v);
            }
            dismiss();
        //删除
        } else if (com.evrinia.yueliao.module_dynamic.R.id.tv_delete == v.getId()) {
            // The confirmation is hosted in this sheet's child fragment manager, so it belongs to
            // the sheet rather than to the activity.
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance("", "", "", "确定要删除此动态吗？", true);
            dialog.setListener(new AlertDialogFragment.OnAlertDialogClickListener() {
                @Override
                public void onConfirmClick() {
                    // Without a listener, confirming does nothing and the confirmation stays open.
                    // With a listener, the confirmation closes first, then the delete is reported,
                    // then the sheet itself closes.
                    if (listener != null) {
                        dialog.dismiss();
                        listener.onDeleteClick(v);
                        dismiss();
                    }
                }

                @Override
                public void onCancelClick() {
                    dialog.dismiss();

                }
            });

            AlertDialogFragment.show(dialog, getChildFragmentManager());

        }
        //取消
        else if (com.evrinia.yueliao.module_dynamic.R.id.tv_cancel == v.getId()) {
            dismiss();

        }
    }


    public static final void show(SheetDialogVideoFragment dialog, FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment prev = fragmentManager.findFragmentByTag(TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            // Uses the same replace-then-show step and silent failure as
            // SheetDialogTitleFragment.show, under the same shared tag.
            dialog.show(ft, TAG);
        } catch (Exception ignore) {
        }
    }

    /**
     * Each method receives the view that was clicked; onDeleteClick fires only from the
     * confirmation dialog's confirm button.
     */
    public interface OnDynamicActionClickListener {

        void onEditScopeClick(View view);
        void onReportClick(View view);
        void onDeleteClick(View view);
        void onCollectClick(View view);
    }
}
