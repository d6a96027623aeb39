package com.evrinia.yueliao.module_im.chat.file;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupInfoActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Group files (I34): upload one from the group's file list, see it listed, delete it. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTest {

    @Test
    public void theOwnerUploadsAFileThatIsListedThenDeletesIt() throws Exception {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("读书会");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the group from the server");
        info.get().findViewById(R.id.rl_group_file).performClick();
        ActivityController<MucFileListActivity> list = GroupTestKit.started(MucFileListActivity.class);

        list.get().findViewById(R.id.iv_title_right).performClick();
        ShadowActivity shadow = Shadows.shadowOf(list.get());
        Intent pick = shadow.getNextStartedActivity();
        ActivityController<AddMucFileActivity> add = Robolectric.buildActivity(AddMucFileActivity.class, pick).setup();
        // A document ticked in the picker's list (the list tells the screen by its local broadcast).
        File doc = new File(add.get().getCacheDir(), "会议纪要.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 minutes".getBytes("UTF-8"));
        FileBean bean = new FileBean();
        bean.setFile(doc);
        bean.setChecked(true);
        LocalBroadcastManager.getInstance(add.get()).sendBroadcast(
                new Intent(AddMucFileActivity.Action_Click).putExtra(FileBean.FileBean_Key, bean));
        GroupTestKit.await(() -> "发送 (1)".contentEquals(((android.widget.Button) add.get().findViewById(R.id.btn_send)).getText()),
                "the pick");
        add.get().findViewById(R.id.btn_send).performClick();
        GroupTestKit.await(() -> add.get().isFinishing(), "the upload");
        shadow.receiveResult(pick, Shadows.shadowOf(add.get()).getResultCode(), Shadows.shadowOf(add.get()).getResultIntent());
        GroupTestKit.await(() -> GroupTestKit.texts(list.get()).contains("会议纪要.pdf"), "the file in the list");
        assertEquals(1, GroupTestKit.first(BaseHttpManager.getMucAllFile(created.getId(), 0, 10)).getData().size());

        GroupTestKit.inRow(list.get(), "会议纪要.pdf", R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_muc_file).performClick();
        GroupTestKit.await(() -> GroupTestKit.first(BaseHttpManager.getMucAllFile(created.getId(), 0, 10)).getData().isEmpty(),
                "the file gone from the server");
        GroupTestKit.await(() -> !GroupTestKit.texts(list.get()).contains("会议纪要.pdf"), "the file gone from the list");
    }
}
