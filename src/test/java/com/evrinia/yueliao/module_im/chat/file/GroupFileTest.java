/*
 * Covers group files from the group info screen through MucFileListActivity in four tests. The
 * owner uploads through AddMucFileActivity and deletes the file. A member downloads, opens and
 * previews a picture another member shared. Send with nothing picked does nothing. A plain member
 * is refused when deleting the owner's file. openFileList opens the list the way a user would, and
 * share puts a file on the server directly: UploadingHelper uploads it, then uploadGroupFile
 * registers it with the room. Server state is checked with getMucAllFile(roomId, 0, 10). The tests
 * switch the signed-in user with signIn(phone, name), so the room is always created by the user
 * signed in last before the switch.
 */
package com.evrinia.yueliao.module_im.chat.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.bean.FileBean;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.base.thread.download.DownloadManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupInfoActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Group files (I34): upload one from the group's file list, see it listed, open it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTest {

    @Test
    public void theOwnerUploadsAFileThatIsListedThenDeletesIt() throws Exception {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("读书会");
        ActivityController<MucFileListActivity> list = openFileList(created);

        // The title's right button starts the picker. Robolectric only records the started intent,
        // so the test builds AddMucFileActivity from that intent itself.
        list.get().findViewById(R.id.iv_title_right).performClick();
        ShadowActivity shadow = Shadows.shadowOf(list.get());
        Intent pick = shadow.getNextStartedActivity();
        ActivityController<AddMucFileActivity> add = Robolectric.buildActivity(AddMucFileActivity.class, pick).setup();
        // A document ticked in the picker's list (the list tells the screen by its local broadcast).
        File doc = new File(add.get().getCacheDir(), "会议纪要.pdf");
        // A small file with PDF-like content is enough for the upload.
        Files.write(doc.toPath(), "%PDF-1.4 minutes".getBytes("UTF-8"));
        FileBean bean = new FileBean();
        bean.setFile(doc);
        bean.setChecked(true);
        // The picker screen listens for this local broadcast when a row is ticked, so sending it
        // stands in for a tap on the row.
        LocalBroadcastManager.getInstance(add.get()).sendBroadcast(
                new Intent(AddMucFileActivity.Action_Click).putExtra(FileBean.FileBean_Key, bean));
        // The send button counts the picked files, so one ticked file turns its label into "发送
        // (1)". Waiting for that label makes sure the broadcast was handled before send is tapped.
        GroupTestKit.await(() -> "发送 (1)".contentEquals(((android.widget.Button) add.get().findViewById(R.id.btn_send)).getText()),
                "the pick");
        add.get().findViewById(R.id.btn_send).performClick();
        // The add screen finishes itself after the upload, so finishing is the sign that the
        // upload is done.
        GroupTestKit.await(() -> add.get().isFinishing(), "the upload");
        // Robolectric does not pass a result between activities built by hand, so the add screen's
        // result code and intent are handed back to the list as its reply to the pick intent.
        shadow.receiveResult(pick, Shadows.shadowOf(add.get()).getResultCode(), Shadows.shadowOf(add.get()).getResultIntent());
        GroupTestKit.await(() -> GroupTestKit.texts(list.get()).contains("会议纪要.pdf"), "the file in the list");
        // The server holds exactly one file for the room, so the upload was not sent twice.
        assertEquals(1, GroupTestKit.first(BaseHttpManager.getMucAllFile(created.getId(), 0, 10)).getData().size());

        // Taps the delete icon in the row that shows this file's name.
        GroupTestKit.inRow(list.get(), "会议纪要.pdf", R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_muc_file).performClick();
        // The server is polled until it holds no files, and only then is the list expected to drop
        // the row.
        GroupTestKit.await(() -> GroupTestKit.first(BaseHttpManager.getMucAllFile(created.getId(), 0, 10)).getData().isEmpty(),
                "the file gone from the server");
        GroupTestKit.await(() -> !GroupTestKit.texts(list.get()).contains("会议纪要.pdf"), "the file gone from the list");
    }

    @Test
    public void aMemberOpensAPictureAnotherMemberShared() throws Exception {
        TestApp.start();
        // 乙 signs in first only to record its phone number and id. 甲 then signs in and creates the
        // room with 乙 as a member.
        User b = TestApp.signIn("乙");
        String phone = b.getTelephone();
        String bId = b.getUserId();
        User a = TestApp.signIn("甲");
        String aPhone = a.getTelephone();
        MucRoomBean created = GroupTestKit.createRoom("读书会", bId);

        // 乙 shares a picture with the group from its own phone (UPLOAD_URL, then UPLOAD_MUC_FILE_ADD).
        TestApp.signIn(phone, "乙");
        // The picture is written into the app's cache directory.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合影.png");
        // A 40 by 30 bitmap compressed to PNG gives real image bytes, so the preview at the end
        // has a genuine picture to open.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These bytes are kept so the downloaded file can be compared with them.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // The type string "1" is passed through to uploadGroupFile.
        share(created, bId, picture, "1");
        // The local copy is deleted, so the file that 甲 later opens can only come from the
        // download.
        picture.delete();

        // 甲 opens it from the group's file list: the details screen downloads it, then hands it on.
        TestApp.signIn(aPhone, "甲");
        // This runs as 甲 again after the switch back.
        ActivityController<MucFileListActivity> list = openFileList(created);
        GroupTestKit.await(() -> GroupTestKit.texts(list.get()).contains("合影.png"), "the shared picture in the list");
        GroupTestKit.inRow(list.get(), "合影.png", R.id.tv_doc_name).performClick();
        ActivityController<MucFileDetailsActivity> details = GroupTestKit.started(MucFileDetailsActivity.class);
        TextView action = details.get().findViewById(R.id.tv_action);
        // A file not yet downloaded offers download_file on the action button.
        assertEquals(details.get().getString(R.string.download_file), action.getText().toString());
        action.performClick();
        // When the download ends, the same button changes to open_file.
        GroupTestKit.await(() -> details.get().getString(R.string.open_file).contentEquals(action.getText()), "the download");
        // The download is saved under its own name in DownloadManager.getFileDir(), and its bytes
        // must match the uploaded ones exactly.
        File saved = new File(DownloadManager.getFileDir(), "合影.png");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // The second tap opens the file with ACTION_VIEW through a content URI.
        action.performClick();
        Intent open = Shadows.shadowOf(details.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        // The details screen is torn down before the row is tapped again.
        details.pause().stop().destroy();

        // Downloaded, the picture opens in the preview.
        GroupTestKit.inRow(list.get(), "合影.png", R.id.tv_doc_name).performClick();
        // Since the picture is now downloaded, tapping its row starts MucFilePreviewActivity.
        ActivityController<MucFilePreviewActivity> preview = GroupTestKit.started(MucFilePreviewActivity.class);
        // The preview stays open, which means it loaded the saved picture.
        assertFalse(preview.get().isFinishing());
        assertEquals("合影.png", ((TextView) preview.get().findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void sendWithNothingPickedLeavesTheButtonUsable() {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("读书会");
        ActivityController<MucFileListActivity> list = openFileList(created);
        list.get().findViewById(R.id.iv_title_right).performClick();
        Intent pick = Shadows.shadowOf(list.get()).getNextStartedActivity();
        ActivityController<AddMucFileActivity> add = Robolectric.buildActivity(AddMucFileActivity.class, pick).setup();

        // Send is tapped without any file ticked.
        add.get().findViewById(R.id.btn_send).performClick();
        // The button stays enabled and the screen stays open, so the user can still pick a file
        // and send.
        assertTrue(add.get().findViewById(R.id.btn_send).isEnabled());
        assertFalse(add.get().isFinishing());
    }

    @Test
    public void aMemberCannotDeleteAFileTheOwnerShared() throws Exception {
        TestApp.start();
        User b = TestApp.signIn("乙");
        String phone = b.getTelephone();
        String bId = b.getUserId();
        // 甲 signs in last, so 甲 creates the room and owns it.
        String aId = TestApp.signIn("甲").getUserId();
        MucRoomBean created = GroupTestKit.createRoom("读书会", bId);
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "会议纪要.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 minutes".getBytes("UTF-8"));
        // 甲 shares the file as owner with type "3".
        share(created, aId, doc, "3");

        // 乙, a plain member, tries to delete the owner's file from the group's file list.
        TestApp.signIn(phone, "乙");
        // The member's local room list is synced so that the group info screen can find the group.
        GroupTestKit.syncRooms();
        // Here the info screen is opened directly rather than through openFileList, and only the
        // file row is tapped.
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        info.get().findViewById(R.id.rl_group_file).performClick();
        ActivityController<MucFileListActivity> list = GroupTestKit.started(MucFileListActivity.class);
        GroupTestKit.await(() -> GroupTestKit.texts(list.get()).contains("会议纪要.pdf"), "the file in the list");
        GroupTestKit.inRow(list.get(), "会议纪要.pdf", R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_muc_file).performClick();
        // The server refuses the delete, and the list shows delete_failed as a toast.
        GroupTestKit.await(() -> list.get().getString(R.string.delete_failed).equals(ShadowToast.getTextOfLatestToast()),
                "the refusal");
        // After the refusal the row is still listed, and the server still holds exactly one file.
        assertTrue(GroupTestKit.texts(list.get()).contains("会议纪要.pdf"));
        assertEquals(1, GroupTestKit.first(BaseHttpManager.getMucAllFile(created.getId(), 0, 10)).getData().size());
    }

    /** The group's file list, opened from the group's info screen once the group has come from the server. */
    private static ActivityController<MucFileListActivity> openFileList(MucRoomBean created) {
        // The info screen is given the room's jid as userId and isGroupChat true.
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        // The group-manage row being shown is taken as the sign that the group's data has loaded
        // from the server.
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the group from the server");
        info.get().findViewById(R.id.rl_group_file).performClick();
        // started picks up the MucFileListActivity that the tap launched.
        return GroupTestKit.started(MucFileListActivity.class);
    }

    /** The signed-in user shares a file with the group from its own phone (UPLOAD_URL, then UPLOAD_MUC_FILE_ADD). */
    private static void share(MucRoomBean created, String userId, File file, String type) {
        // The reference stays null until a callback runs. A failure stores an empty string, so the
        // wait also ends on failure.
        AtomicReference<String> url = new AtomicReference<>();
        UploadingHelper.upfile(GroupTestKit.token(), userId, file, new UploadingHelper.OnUpFileListener() {
            @Override
            public void onSuccess(String u, String filePath) {
                url.set(u);
            }

            @Override
            public void onFailure(String msg, String filePath) {
                url.set("");
            }
        });
        GroupTestKit.await(() -> url.get() != null, "the upload");
        // The uploaded URL, together with the type and the file, registers the file with the room.
        GroupTestKit.first(BaseHttpManager.uploadGroupFile(created.getId(), url.get(), type, file));
    }
}
