/*
 * General settings screen for chat: it toggles the stored speakerphone flag, opens the chat font
 * and chat background screens, and clears all chat history. Clearing runs after a confirmation
 * dialog and does two things: a request asking the server to empty messages, and a background job
 * that deletes sessions, messages and friend and group notices from local storage before
 * refreshing the message UI on the main thread. The screen registers as a background-change
 * listener under "DefaultChatID" in onCreate and removes that registration in onDestroy.
 */
package com.evrinia.yueliao.module_mine.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.AppBroadcast;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.NewFriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.okhttp.callback.BaseCallback;
import com.evrinia.yueliao.module_base.base.okhttp.result.ObjectResult;
import com.evrinia.yueliao.module_base.base.okhttp.utils.HttpUtil;
import com.evrinia.yueliao.module_base.base.thread.AsyncUtils;
import com.evrinia.yueliao.module_base.base.util.ChangeBackgroundHelper;
import com.evrinia.yueliao.module_base.base.util.DialogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.base.util.tools.ToastUtil;
import com.evrinia.yueliao.module_base.base.view.activity.BaseActivity;
import com.evrinia.yueliao.module_base.base.view.dialog.SelectionFrameDialog;
import com.suke.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

// 设置聊天的字体背景等
public class SettingGeneralActivity extends BaseActivity implements
        View.OnClickListener, ChangeBackgroundHelper.OnBackgroundChangeListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_general);
        initActionBar();
        initView();
        // The listener is keyed by "DefaultChatID", the same ID passed to the background screen
        // and to the unregister call in onDestroy; the keys must match for the registration to be
        // removed.
        ChangeBackgroundHelper.registOnBackgroundChangeListener(getApplicationContext(), this, "DefaultChatID");
    }


    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.mergerStatus).setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        final TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(R.string.setting_general);

        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.layout_general_chat_background).setOnClickListener(this);
    }


    private void initView() {
        findViewById(R.id.layout_general_clear_history).setOnClickListener(this);
        findViewById(R.id.layout_general_chat_font).setOnClickListener(this);


        // The switch state is stored under "SPEAKERPHONE_OFF": checked writes true and unchecked
        // writes false.
        SwitchButton switch_speakon = (SwitchButton) findViewById(R.id.switch_speakon);

        switch_speakon.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

                if (isChecked) {
                    SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", true);

                } else {
                    SPUtils.putBoolean(mContext, "SPEAKERPHONE_OFF", false);

                }
            }
        });

        // The stored value, default false, is applied after the listener is set, so the switch
        // shows the saved state each time the screen opens.
        boolean open_speakon = SPUtils.getBoolean(mContext, "SPEAKERPHONE_OFF", false);
        switch_speakon.setChecked(open_speakon);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_left) {
            finish();
        } else if (id == R.id.layout_general_clear_history) {
            SelectionFrameDialog dialog = new SelectionFrameDialog(this);
            dialog.setSomething(null, getString(R.string.is_empty_all_chat), new SelectionFrameDialog.OnSelectionFrameClickListener() {

                @Override
                public void confirmClick() {
                    // Confirming clears both server and local history; the server request is
                    // started first but runs asynchronously, and the local deletion neither waits
                    // for it nor depends on its result.
                    emptyServerMessage();
                    delAllChatRecord();
                }

                @Override
                public void cancelClick() {
                }
            });
            dialog.show();
        } else if (id == R.id.layout_general_chat_font) {
            //聊天字体大小
            startActivity(new Intent(mContext, FontSizeActivity.class));
        } else if (id == R.id.layout_general_chat_background) {
            //更换聊天背景
            ARouter.getInstance()
                    .build("/im/ChatBackgroundActivity")
                    .withString("chatID", "DefaultChatID")
                    .navigation();
        }
    }


    /**
     * 清空服务器消息记录
     */
    private void emptyServerMessage() {
        // A failed server clear is reported to the user but not retried.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(mContext).accessToken);
        // A successful response is ignored here; completion is reported to the user by the local
        // clear instead.
        params.put("type", String.valueOf(1));
        HttpUtil.get().url(CoreManager.getConfig().EMPTY_SERVER_MESSAGE)
                .params(params)
                .build()
                .execute(new BaseCallback<Void>(Void.class) {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mContext);
                    }

                    @Override
                    public void onResponse(ObjectResult<Void> result) {

                    }
                });
    }

    /**
     * 清空所有聊天记录
     */
    private void delAllChatRecord() {
        // The progress dialog is shown before the background work and dismissed only inside the
        // runOnUiThread block, after every local deletion has run.
        DialogUtil.showDefaulteMessageProgressDialog(this);
        // Deletes sessions, single-chat messages, new-friend messages and group messages off the
        // main thread and records the delete-all time through SPUtils; requireSelf supplies the
        // current user ID for the two per-user deletions.
        AsyncUtils.doAsync(this, c -> {
            BaseHttpManager.getDBDao(SessionDao.class).deleteAllSession();

            ChatMessageDao.getInstance().deleteAllMessage();

            SPUtils.saveDeleteAllChatHistoryTime(mContext);
            NewFriendDao.getInstance().removeAllNewFriendMsg(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());
            GroupMessageDao.getInstance().removeAllGroupMsg(CoreManager.requireSelf(ModuleBase.getContext()).getUserId());

            // UI work returns to the main thread: the broadcasts tell the message list to refresh
            // and its unread count to reset, then a toast confirms the deletion.
            runOnUiThread(() -> {
                dismissProgressDialog();
                // 刷新消息界面
                AppBroadcast.broadcastMsgUiUpdate(SettingGeneralActivity.this);
                // 重置消息数量
                AppBroadcast.broadcastMsgNumReset(SettingGeneralActivity.this);
                ToastUtil.showToast(SettingGeneralActivity.this, R.string.delete_ok);
            });

        });
    }


    @Override
    public void handle(boolean success, Drawable drawable) {

    }

    @Override
    protected void onDestroy() {
        ChangeBackgroundHelper.unRegistOnBackgroundChangeListener("DefaultChatID");
        super.onDestroy();
    }
}
