/*
 * A bottom-sheet dialog that lists ChatRecordBean options, each shown by its timeout label. The
 * list and the listener come in through the constructor, and the list is handed as-is to a
 * BaseQuickAdapter. Tapping an item's tv_roam view dismisses the dialog and passes that item's
 * timeout value and label to the listener.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;
import com.evrinia.yueliao.module_base.funtion.message.ChatRecordBean;

import java.util.List;

public class MsgSaveDaysDialog extends Dialog {

    private final List<ChatRecordBean> mChatRecordList;
    private ChatRecordAdapter mChatRecordAdapter;
    private OnMsgSaveDaysDialogClickListener mOnMsgSaveDaysDialogClickListener;

    /**
     * Only stores its arguments. The list is not read until onCreate builds the adapter, so
     * changes made to it before the dialog is shown will appear.
     */
    public MsgSaveDaysDialog(Context context, List<ChatRecordBean> chatRecordList, OnMsgSaveDaysDialogClickListener onMsgSaveDaysDialogClickListener) {
        super(context, R.style.BottomDialog);
        this.mOnMsgSaveDaysDialogClickListener = onMsgSaveDaysDialogClickListener;
        this.mChatRecordList = chatRecordList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_sync_days_dialog);
        // Lets a tap outside the dialog close it without calling the listener.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        RecyclerView recyclerRoam = findViewById(R.id.recycler_roam);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerRoam.setLayoutManager(mLinearLayoutManager);

        mChatRecordAdapter = new ChatRecordAdapter(R.layout.item_roam_recyclerview, mChatRecordList);
        recyclerRoam.setAdapter(mChatRecordAdapter);
        mChatRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Only tv_roam is registered as a child-click target in convert, so this check
                // matches the single registered id.
                if (view.getId() == R.id.tv_roam) {
                    dismiss();
                    // Position i indexes the same list the adapter was built on, so it points to
                    // the tapped item.
                    mOnMsgSaveDaysDialogClickListener.itemClick(mChatRecordList.get(i).getChatRecordTimeOut(),mChatRecordList.get(i).getChatRecordTimeOutStr());
                }
            }
        });


        // Window attributes are set after setContentView, stretching the dialog to full screen
        // width and anchoring it at the bottom.
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ScreenUtil.getScreenWidth(getContext());
        win.setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

    }


    public interface OnMsgSaveDaysDialogClickListener {
        /**
         * day receives getChatRecordTimeOut and dayStr its display label.
         */
        void itemClick(long day,String dayStr);
    }


    /***
     * 聊天记录保存天数适配器
     */
    private class ChatRecordAdapter extends BaseQuickAdapter<ChatRecordBean, BaseViewHolder> {

        public ChatRecordAdapter(int layoutResId, @Nullable List<ChatRecordBean> data) {
            super(layoutResId, data);

        }

        @Override
        protected void convert(BaseViewHolder helper, ChatRecordBean item) {
            // Registering tv_roam here is what makes onItemChildClick fire; without it, taps on
            // the row do nothing.
            helper.addOnClickListener(new int[]{R.id.tv_roam});
            helper.setText(R.id.tv_roam, item.getChatRecordTimeOutStr());
        }
    }
}
