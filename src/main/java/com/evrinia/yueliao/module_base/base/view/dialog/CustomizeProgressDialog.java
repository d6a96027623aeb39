/*
 * Shows a centred, untitled progress dialog whose optional message comes from the arguments bundle
 * under MSG_KEY. The factories store the arguments, and onCreate reads the message and creates the
 * inner cancel forwarder. onCreateView hides the text view when the message is empty, and
 * onCreateDialog sizes the window to two thirds of the screen width. On cancel, the event passes
 * through the forwarder to whichever listener setCancelListener last registered, which is held
 * only by a weak reference.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.base.view.fragment.LeakDialogFragment;

import java.lang.ref.WeakReference;

public class CustomizeProgressDialog extends LeakDialogFragment {

    public static final String TAG = "CustomizeProgressDialog";
    /**
     * Held weakly, so the fragment does not keep the caller's listener alive; if nothing else
     * holds it, it can be collected and cancellation then goes unreported.
     */
    private WeakReference<DialogInterface.OnCancelListener> cancelListenerRef;
    private TextView mCpTv;
    private String message;
    /**
     * Argument key for the message; callers of newInstance(Bundle) must put the text under this
     * key for it to appear.
     */
    public static final String MSG_KEY = TAG + "_Msg";
    /**
     * Created in onCreate; relays cancel events to the listener in cancelListenerRef.
     */
    CancelListener onCancelListener;

    public static CustomizeProgressDialog newInstance(Bundle args) {
        CustomizeProgressDialog fragment = new CustomizeProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static CustomizeProgressDialog newInstance(String message) {
        CustomizeProgressDialog fragment = new CustomizeProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString(MSG_KEY, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves message null, which onCreateView treats the same as an empty
            // string.
            message = bundle.getString(MSG_KEY);
        }
        onCancelListener = new CancelListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not applied;
        // onCreateDialog sets the window width instead.
        View view = inflater.inflate(R.layout.a_dialog_custimize_progress_dialog, null);
        mCpTv = view.findViewById(R.id.cp_tv);
        if (!TextUtils.isEmpty(message)) {
            mCpTv.setText(message);
            mCpTv.setVisibility(View.VISIBLE);
        } else {
            mCpTv.setVisibility(View.GONE);
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Browser_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Integer division runs before doubling, so a 1080-pixel screen gives 360 * 2 = 720 and a
        // 1000-pixel screen gives 333 * 2 = 666.
        lp.width = ScreenUtil.getScreenWidth(getContext()) / 3 * 2;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setWindowAnimations(R.style.dialogAnim);
        dialogWindow.setAttributes(lp);
        dialog.onWindowAttributesChanged(lp);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Runs after the base handling; the forwarder checks for a live listener, so an unset or
        // collected one is skipped.
        onCancelListener.onCancel(dialog);
    }

    /**
     * Replaces any earlier listener, and it may be called before or after showing, since the
     * reference is read only when cancel happens.
     */
    public void setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        cancelListenerRef = new WeakReference<>(onCancelListener);
    }

    private class CancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Both checks are needed: the reference is null until setCancelListener is called, and
            // get() returns null once the listener is collected.
            if (cancelListenerRef != null && cancelListenerRef.get() != null) {
                cancelListenerRef.get().onCancel(dialog);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
