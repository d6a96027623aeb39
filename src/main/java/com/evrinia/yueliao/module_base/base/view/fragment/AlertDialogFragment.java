/*
 * Confirm/cancel dialog built as a support DialogFragment. newInstance packs the title, button
 * texts, content and cancel-button flag into the fragment's arguments Bundle, and onCreateView
 * reads them back to fill the layout. The click listener is not part of the arguments; it is a
 * plain field set through setListener on the instance that is shown.
 */
package com.evrinia.yueliao.module_base.base.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;

/**
 * Confirm/cancel dialog as a fragment. Empty texts keep the layout's own title and button texts.
 * The buttons only report to the listener; the listener dismisses the dialog.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Tag used by show(), so the shown dialog can be found again through the FragmentManager by
     * this name.
     */
    public static final String TAG = "AlertDialogFragment";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_CONFIRM = "confirm";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_SHOW_CANCEL = "show_cancel";

    private OnAlertDialogClickListener listener;

    public interface OnAlertDialogClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    /**
     * Values go into the arguments rather than fields, so onCreateView reads them from the Bundle.
     * Null or empty title, cancel or confirm texts keep the layout's own texts.
     */
    public static AlertDialogFragment newInstance(String title, String cancelText, String confirmText, String content, boolean showCancel) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_CANCEL, cancelText);
        args.putString(KEY_CONFIRM, confirmText);
        args.putString(KEY_CONTENT, content);
        args.putBoolean(KEY_SHOW_CANCEL, showCancel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows under the fixed TAG, so two dialogs shown this way share one tag.
     */
    public static void show(AlertDialogFragment dialog, FragmentManager manager) {
        dialog.show(manager, TAG);
    }

    /**
     * Must be set on this instance before a click, or the buttons do nothing.
     */
    public void setListener(OnAlertDialogClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog exists here only when the fragment is shown as a dialog; removing the title
        // bar leaves only the inflated layout.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_alert_fragment, container, false);
        // Without arguments an empty Bundle is used: texts stay as in the layout, content is
        // cleared and, since getBoolean defaults to false, cancel is hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView title = view.findViewById(R.id.tv_alert_title);
        TextView content = view.findViewById(R.id.tv_alert_content);
        TextView cancel = view.findViewById(R.id.tv_alert_cancel);
        TextView confirm = view.findViewById(R.id.tv_alert_confirm);
        // Only a non-empty title replaces the layout's title.
        if (!TextUtils.isEmpty(args.getString(KEY_TITLE))) {
            title.setText(args.getString(KEY_TITLE));
        }
        // Content is set even when null or empty, which clears any layout text.
        content.setText(args.getString(KEY_CONTENT));
        if (!TextUtils.isEmpty(args.getString(KEY_CANCEL))) {
            cancel.setText(args.getString(KEY_CANCEL));
        }
        if (!TextUtils.isEmpty(args.getString(KEY_CONFIRM))) {
            confirm.setText(args.getString(KEY_CONFIRM));
        }
        // GONE rather than INVISIBLE, so a hidden cancel takes no space and confirm can use it.
        cancel.setVisibility(args.getBoolean(KEY_SHOW_CANCEL) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
            }
        });
        return view;
    }
}
