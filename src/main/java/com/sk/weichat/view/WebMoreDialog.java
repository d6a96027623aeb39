/*
 * Bottom-sheet menu of web page actions shown in a four-column grid, each cell an icon and a
 * label. The constructor builds the ActionItem list once, and onCreate inflates the layout,
 * attaches ActionAdapter and sizes the window to full width and half the screen height at the
 * bottom. Tapping an icon runs that item's Runnable, which dismisses the dialog and forwards to
 * the matching ActionListener method. buildItems fills the list and the adapter reads it, and it
 * does not change after construction.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.WebViewActivity;
import com.sk.weichat.util.ScreenUtil;

import java.util.Arrays;
import java.util.List;

public class WebMoreDialog extends Dialog {
    private Context context;
    private String providerName;
    private TextView browserProviderView;
    private RecyclerView recyclerView;
    private ActionAdapter adapter;
    private ActionListener listener;
    private List<ActionItem> items;

    /**
     * Items are built here, so the floating window entry reflects
     * WebViewActivity.floatingWindowShown at construction time, not when the dialog is shown; an
     * instance reused after toggling still shows the old state.
     */
    public WebMoreDialog(Context context, String providerName, ActionListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.providerName = providerName;
        this.listener = listener;
        items = buildItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_browser);
        browserProviderView = findViewById(R.id.browser_provide_tv);
        // String concatenation renders a null providerName as the text null.
        browserProviderView.setText("网页由 " + providerName + " 提供");
        recyclerView = findViewById(R.id.browser_ry);
        // Nine items in four columns lay out as rows of 4, 4 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new ActionAdapter();
        recyclerView.setAdapter(adapter);

        setCanceledOnTouchOutside(true);
        // 设置窗口大小
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 屏幕宽度
        lp.width = ScreenUtil.getScreenWidth(getContext());

        // 屏幕高度的一半
        lp.height = ScreenUtil.getScreenHeight(getContext()) / 2;
        // The edited width and height only take effect once written back here; for example, a 1920
        // px tall screen gives a 960 px high sheet.
        window.setAttributes(lp);
        //设置在底部
        getWindow().setGravity(Gravity.BOTTOM);
        //设置动画
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * Returns a fixed-size list from Arrays.asList whose order is the grid order; the first entry
     * picks its icon and label from the floating window flag, so it reads as either show or
     * cancel.
     */
    private List<ActionItem> buildItems() {
        List<ActionItem> actions = Arrays.asList(
                new ActionItem(!WebViewActivity.floatingWindowShown ? R.drawable.ic_wb_xf : R.drawable.ic_wb_xf_cancel, !WebViewActivity.floatingWindowShown ? R.string.floating_window : R.string.floating_window_cancel, this::onFloatingWindow),
                new ActionItem(R.drawable.ic_wb_fx, R.string.send_to_friend, this::onSendToFriend),
                new ActionItem(R.drawable.ic_wb_sc, R.string.collection, this::onCollection),
                new ActionItem(R.drawable.ic_wb_ss, R.string.search_paper_content, this::onSearchContent),
                new ActionItem(R.drawable.ic_wb_copy, R.string.copy_link, this::onCopyLink),
                new ActionItem(R.drawable.ic_wb_ldk, R.string.open_outside, this::onOpenOutside),
                new ActionItem(R.drawable.ic_wb_font_size, R.string.modify_font_size, this::onFontSize),
                new ActionItem(R.drawable.ic_wb_refresh, R.string.refresh, this::onRefresh),
                new ActionItem(R.drawable.ic_wb_ts, R.string.report, this::onReport)
        );
        return actions;
    }

    /**
     * Each handler below has the same shape: with no listener it returns and the dialog stays
     * open; otherwise it dismisses first and then calls the listener, so the listener runs with
     * the menu already closed.
     */
    private void onFloatingWindow() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.toggleFloatingWindow();
    }

    private void onSendToFriend() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.sendToFriend();
    }

    private void onCollection() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.collect();
    }

    private void onSearchContent() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.searchPageContent();
    }

    private void onCopyLink() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.copyLink();
    }

    private void onOpenOutside() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.openInBrowser();
    }

    private void onFontSize() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.modifyFontSize();
    }

    private void onRefresh() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.refresh();
    }

    private void onReport() {
        if (listener == null) {
            return;
        }
        dismiss();
        listener.report();
    }

    /**
     * Binds each ActionItem by position; holders are recycled, so onBindViewHolder sets the click
     * listener again on every bind to point at the current item.
     */
    class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {
        @Override
        public ActionViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            View itemView = getLayoutInflater().inflate(R.layout.item_browser, viewGroup, false);
            return new ActionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ActionViewHolder viewHolder, int i) {
            ActionItem item = items.get(i);
            viewHolder.iconView.setImageResource(item.iconRes);
            // Only the icon is clickable; tapping the label does nothing.
            viewHolder.iconView.setOnClickListener(v -> item.action.run());
            viewHolder.nameView.setText(item.textRes);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ActionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvActionName);
            iconView = itemView.findViewById(R.id.ivActionImage);
        }
    }

    /**
     * Implemented by the host page; each menu handler above calls exactly one of these methods.
     */
    public interface ActionListener {
        void toggleFloatingWindow();   // 悬浮窗口

        void sendToFriend();   // 发送给朋友

        void shareToMoments();   // 分享到朋友圈

        void collect();   // 收藏

        void searchPageContent();   // 搜索页面内容

        void copyLink();   // 复制链接

        void openInBrowser();   // 在默认浏览器打开

        void modifyFontSize();   // 修改字体大小

        void refresh(); // 刷新

        void report(); // 投诉
    }

    /**
     * Plain holder pairing a drawable, a string resource and the handler run on tap.
     */
    class ActionItem {
        @DrawableRes
        int iconRes;
        @StringRes
        int textRes;
        Runnable action;

        public ActionItem(int iconRes, int textRes, Runnable action) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.action = action;
        }
    }


}
