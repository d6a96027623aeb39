/*
 * Bottom-sheet dialog that lists RoamBean choices and reports the one the user taps. The
 * constructor stores the list and the listener. onCreate inflates the layout, and initView binds
 * the list to RoamAdapter, sizes the window to the screen width and docks it at the bottom. A tap
 * on an item's tv_roam closes the dialog and passes that item's roaming time and its label to the
 * listener.
 */
package com.evrinia.yueliao.module_mine.setting;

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
import com.evrinia.yueliao.module_base.base.bean.RoamBean;
import com.evrinia.yueliao.module_base.base.util.tools.ScreenUtil;

import java.util.List;

/**
 * 选择消息同步天数对话框
 */
public class MsgSyncDaysDialog extends Dialog {

    private RoamAdapter mRoamAdapter;
    private OnMsgSaveDaysDialogClickListener mOnMsgSaveDaysDialogClickListener;
    /**
     * The same list is given to the adapter and indexed by position in the click handler, so each
     * position matches the row that was tapped.
     */
    private List<RoamBean> mRoamList;

    public MsgSyncDaysDialog(Context context, List<RoamBean> roamList, OnMsgSaveDaysDialogClickListener onMsgSaveDaysDialogClickListener) {
        super(context, R.style.BottomDialog);
        mOnMsgSaveDaysDialogClickListener = onMsgSaveDaysDialogClickListener;
        mRoamList = roamList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_sync_days_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        RecyclerView recyclerRoam = findViewById(R.id.recycler_roam);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerRoam.setLayoutManager(linearLayoutManager);
        mRoamAdapter = new RoamAdapter(R.layout.item_roam_recyclerview, mRoamList);
        recyclerRoam.setAdapter(mRoamAdapter);
        // Fires only for child views registered in convert, here tv_roam; the dialog is dismissed
        // before the listener is called.
        mRoamAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_roam) {
                    dismiss();
                    mOnMsgSaveDaysDialogClickListener.itemClick(mRoamList.get(position).getRoamingTime(),
                            mRoamList.get(position).getRoamingTimeStr());
                }
            }
        });
        // 控制Dialog对话框的宽度
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting the width to the screen width makes the sheet span the whole screen
        // horizontally.
        params.width = ScreenUtil.getScreenWidth(getContext());
        window.setAttributes(params);
        // 显示在底部
        getWindow().setGravity(Gravity.BOTTOM);
        // 弹出/关闭动画
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * Receives the chosen item's roaming time and its display string.
     */
    public interface OnMsgSaveDaysDialogClickListener {
        void itemClick(double roamingTime, String roamingTimeStr);
    }

    private class RoamAdapter extends BaseQuickAdapter<RoamBean, BaseViewHolder> {

        public RoamAdapter(int layoutResId, @Nullable List<RoamBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoamBean item) {
            // Registering tv_roam here is what sends its clicks to the item child click listener
            // set in initView.
            helper.addOnClickListener(new int[]{R.id.tv_roam});
            helper.setText(R.id.tv_roam, item.getRoamingTimeStr());
        }

    }
}
