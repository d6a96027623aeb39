/*
 * Shows a full-width bottom dialog listing URL strings and hands the tapped one to a listener. The
 * constructor stores the caller's list. setupViews, run from onCreate, gives that same list to
 * UrlAdapter for display and reads it again on each tap, so row positions and list indices must
 * stay in step.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.util.BaseListAdapter;
import com.sk.weichat.util.ScreenUtil;
import com.sk.weichat.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectURLDialog extends Dialog {

    private ListView urlList;
    private List<String> urls = new ArrayList<>();
    private OnUrlSelectedListener listener;

    private UrlAdapter adapter;
    private Context context;

    public SelectURLDialog(Context context, List<String> urls, OnUrlSelectedListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        // Replaces the empty default list with the caller's own list object rather than a copy, so
        // later changes the caller makes to it are seen by both the adapter and the click handler.
        this.urls = urls;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_dialog);
        setCanceledOnTouchOutside(true);

        setupViews();
    }

    private void setupViews() {
        urlList = (ListView) findViewById(R.id.report_list);
        adapter = new UrlAdapter(context, urls);
        urlList.setAdapter(adapter);
        urlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String url = urls.get(i);
                // With no listener or a null entry, the tap does nothing and the dialog stays
                // open.
                if (listener != null && url != null) {
                    dismiss();
                    listener.onUrlSelected(url);
                }
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width; the gravity and the window animation style are then set on the window
        // after these attributes are applied.
        lp.width = ScreenUtil.getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    class UrlAdapter extends BaseListAdapter<String> {
        public UrlAdapter(Context ctx, List<String> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder helper = ViewHolder.get(context, view, parent, R.layout.row_report, index);
            TextView item = (TextView) helper.getView(R.id.report_tv);
            // Reads the outer urls field, not the list handed to the constructor; both refer to
            // the same list here.
            item.setText(urls.get(index));
            return helper.getConvertView();
        }
    }

    public interface OnUrlSelectedListener {
        void onUrlSelected(String url);
    }
}
