/*
 * A modal dialog that shows a title built from the app name, an author title and a round author
 * icon, then tells a listener which of its two buttons was tapped. Callers must call setDialogData
 * before the dialog is first shown. onCreate runs initViews once, and that is the only place where
 * authorTitle and iconUrl are copied into the views. Either button dismisses the dialog before
 * notifying the listener.
 */
package com.evrinia.yueliao.module_base.base.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.view.define.CircleImageView;

public class AuthorDialog extends Dialog {
    private String authorTitle;
    private TextView authorTitleView;
    private CircleImageView authorIconView;

    private String iconUrl;

    private ConfirmOnClickListener listener;

    public AuthorDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_author);
        initViews();
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.title_tv);
        // The title comes from the centent_bar string resource, formatted with the app name as its
        // argument.
        String appName = ModuleBase.getContext().getString(R.string.app_name);
        titleView.setText(ModuleBase.getContext().getString(R.string.centent_bar, appName));

        authorTitleView = findViewById(R.id.tv_author_title);
        authorIconView = findViewById(R.id.iv_author_icon);

        authorTitleView.setText(authorTitle);
        // Glide loads iconUrl into the round image view.
        Glide.with(getContext()).load(iconUrl).into(authorIconView);

        bindClickListeners();
    }

    /**
     * Only stores the values; calling this after the dialog's views exist does not refresh them.
     */
    public void setDialogData(String authorTitle, String iconUrl) {
        Log.d("AuthorDialog", "setDialogData: " + authorTitle + "," + iconUrl);
        this.authorTitle = authorTitle;
        this.iconUrl = iconUrl;
    }

    public void setmConfirmOnClickListener(ConfirmOnClickListener listener) {
        this.listener = listener;
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens first and does not depend on a listener, so both buttons still
                // close the dialog when none is set.
                AuthorDialog.this.dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });
        findViewById(R.id.tv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorDialog.this.dismiss();
                if (listener != null) {
                    listener.AuthorCancel();
                }
            }
        });
    }

    /**
     * confirm is called for tv_positive and AuthorCancel for tv_negative.
     */
    public interface ConfirmOnClickListener {
        void confirm();

        void AuthorCancel();
    }
}
