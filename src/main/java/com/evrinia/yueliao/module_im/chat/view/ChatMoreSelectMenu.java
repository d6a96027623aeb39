/*
 * Handles the bottom menu shown in chat multi-select mode. Forward asks, in a two-button dialog,
 * whether to send the messages one by one or merged, then opens InstantMessageActivity with flags
 * describing that choice. Collection and delete post an EventMoreSelected on EventBus tagged with
 * isGroup, so the single or group chat screen can handle them. The load action does nothing.
 */
package com.evrinia.yueliao.module_im.chat.view;

import android.app.Activity;
import android.content.Intent;

import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;

import de.greenrobot.event.EventBus;

/**
 * 聊天多选菜单：转发时选择逐条或合并，再到即时通知页面选择对象；收藏和删除交给聊天的presenter处理
 */
public class ChatMoreSelectMenu implements ChatBottomView.MoreSelectMenuListener {
    private final Activity mActivity;
    /**
     * Tags the posted events, so a receiver can tell whether they came from a group chat.
     */
    private final boolean isGroup;

    public ChatMoreSelectMenu(Activity activity, boolean isGroup) {
        mActivity = activity;
        this.isGroup = isGroup;
    }

    @Override
    public void clickForwardMenu() {
        SelectionFrameDialog dialog = new SelectionFrameDialog(mActivity);
        dialog.setSomething(mActivity.getString(R.string.forward), null,
                mActivity.getString(R.string.forward_one_by_one), mActivity.getString(R.string.forward_merge),
                new SelectionFrameDialog.OnSelectionFrameClickListener() {
                    @Override
                    public void cancelClick() {
                        forward(false);
                    }

                    @Override
                    public void confirmClick() {
                        forward(true);
                    }
                });
        dialog.show();
    }

    private void forward(boolean isMerge) {
        Intent intent = new Intent(mActivity, InstantMessageActivity.class);
        // The Intent carries no messages or ids, only the two flags.
        intent.putExtra("IS_MORE_SELECTED_INSTANT", true);
        intent.putExtra("IS_SINGLE_OR_MERGE", isMerge);
        mActivity.startActivity(intent);
    }

    @Override
    public void clickCollectionMenu() {
        // Collection and delete differ only in their tag string; the other two arguments are the
        // same.
        EventBus.getDefault().post(new EventMessageObj.EventMoreSelected("MoreSelectedCollection", false, isGroup));
    }

    @Override
    public void clickDeleteMenu() {
        EventBus.getDefault().post(new EventMessageObj.EventMoreSelected("MoreSelectedDelete", false, isGroup));
    }

    @Override
    public void clickLoadMenu() {
    }
}
