/*
 * Shows a bottom-sheet dialog with a title and a body text taken from its arguments. The sheet
 * closes from its close control or from a tap outside. newIntsance packs the flag and both strings
 * into the arguments bundle, and onCreateView reads the strings back into the views. show replaces
 * any fragment already registered under the shared tag before displaying this one.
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
import android.widget.LinearLayout;
import android.widget.TextView;

public class SheetDialogTitleFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * SheetDialogVideoFragment uses the same tag string, so show in either class also removes an
     * open sheet of the other class.
     */
    private static final String TAG = "DynamicActionBottomSheetDialogFragment";
    boolean shouldShowReport;
    private TextView tv_title;
    private LinearLayout ll_close;
    private TextView tv_content;


    /**
     * Name and content go into the arguments bundle, so each instance keeps its own values.
     */
    public static final SheetDialogTitleFragment newIntsance(boolean shouldShowReport, String name, String content ) {
        Bundle args = new Bundle();
        args.putBoolean("shouldShowReport", shouldShowReport);
        SheetDialogTitleFragment fragment = new SheetDialogTitleFragment();
        fragment.setArguments(args);
        args.putString("name_tv", name);
        args.putString("content_tv", content);

        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the flag falls back to false.
        shouldShowReport = getArguments() == null ? false : getArguments().getBoolean("shouldShowReport");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), com.evrinia.yueliao.module_dynamic.R.style.bottomDialogNoBg);

        // A tap outside the sheet cancels it, in addition to the close control handled in onClick.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(com.evrinia.yueliao.module_dynamic.R.layout.bottom_sheet_dialog_title, null);
        tv_title =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_title);
        ll_close =  dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.ll_close);
        tv_content=dialogView.findViewById(com.evrinia.yueliao.module_dynamic.R.id.tv_content);
        Bundle args = getArguments();
        // String concatenation turns a missing bundle or a missing name into the literal text
        // "@null"; a name "abc" shows as "@abc".
        tv_title.setText("@"+(args == null ? null : args.getString("name_tv")));
        // Unlike the title, a missing content passes null straight to setText, which leaves the
        // text empty.
        tv_content.setText(args == null ? null : args.getString("content_tv"));

        ll_close.setOnClickListener(this);
        return dialogView;
    }





    @Override
    public void onClick(View v) {
        //取消
        if (com.evrinia.yueliao.module_dynamic.R.id.ll_close == v.getId()) {
            dismiss();

        }
    }


    public static final void show(SheetDialogTitleFragment dialog, FragmentManager fragmentManager) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The earlier fragment with this tag is removed in the same transaction that shows the
            // new one, so a second call does not stack a second sheet.
            Fragment prev = fragmentManager.findFragmentByTag(TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            // DialogFragment.show commits the transaction. Any exception from it or from the
            // lookup is swallowed, so a failed show leaves nothing on screen and reports nothing.
            dialog.show(ft, TAG);
        } catch (Exception ignore) {
        }
    }

}
