/*
 * Tests the open-group and join flows under Robolectric. The owner makes a group public on
 * SetOpenGroupActivity; the avatar pick and crop are simulated by answering the started intents
 * with receiveResult. The join mode is changed through openManage and AddGroupTypeActivity.
 * Another user then signs back in by phone and reaches the group through join() on
 * OpenGroupInfoActivity. In these tests, status "1" leads straight to the chat and status "2" to
 * the application screen. After each step the server's state is read back through room() and
 * roleOf().
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.roleOf;
import static com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.AddGroupTypeActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;
import com.suke.widget.SwitchButton;
import com.zhihu.matisse.ui.MatisseActivity;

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
import java.util.ArrayList;
import java.util.Collections;

/** Opening a group to the public (I32), how people join it (I31), and finding and joining or applying (I36). */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {

    /** The group page as a search result opens it, with its join status; tapping "join". */
    private static ActivityController<OpenGroupInfoActivity> join(MucRoomBean room, String status) {
        // The extras are those a search result passes: the room id, the join status given by the
        // caller, and type "search".
        ActivityController<OpenGroupInfoActivity> page = Robolectric.buildActivity(OpenGroupInfoActivity.class,
                new Intent().putExtra("RoomId", room.getId()).putExtra("status", status).putExtra("type", "search")).setup();
        GroupTestKit.await(() -> page.get().findViewById(R.id.btn_add_group).isShown(), "the join button of an open group");
        page.get().findViewById(R.id.btn_add_group).performClick();
        // The started activity is only peeked, not taken, so callers can still read it with
        // getNextStartedActivity or GroupTestKit.started.
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the next screen");
        return page;
    }

    @Test
    public void theOwnerOpensTheGroupAndAStrangerJoinsItAtOnce() throws Exception {
        TestApp.start();
        User c = TestApp.signIn("丙");
        // 丙's phone is kept so that 丙 can sign back in after 甲 has set up the group.
        String phone = c.getTelephone();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("读书会");

        // The screen is keyed by the group's jid and its id, both taken from the created room.
        ActivityController<SetOpenGroupActivity> open = Robolectric.buildActivity(SetOpenGroupActivity.class,
                new Intent().putExtra("RoomJid", created.getJid()).putExtra("RoomId", created.getId())).setup();
        SetOpenGroupActivity screen = open.get();
        ((EditText) screen.findViewById(R.id.edit_input_name)).setText("一起读书");
        ((SwitchButton) screen.findViewById(R.id.sb_open_group)).toggle(false);
        // The avatar: picked from the album, then cropped (the picker and the crop app answer as they would).
        screen.findViewById(R.id.avatar_img).performClick();
        // Choosing a photo in the avatar dialog starts the picker, whose intent is taken next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent pick = shadow.getNextStartedActivity();
        // Writes an 8 by 8 PNG into the cache dir for the picker to hand back.
        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is a Uri list under EXTRA_RESULT_SELECTION, here holding the one
        // file's Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)))));
        // That result starts the crop. Its output path is read from EXTRA_OUTPUT, and the photo is
        // copied there the way a crop app would write it before RESULT_OK is sent.
        Intent crop = shadow.getNextStartedActivity();
        Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        screen.findViewById(R.id.btn_open_group).performClick();
        // The screen finishing marks the open settings as saved.
        GroupTestKit.await(screen::isFinishing, "the group to open");
        MucRoomBean opened = room(created.getId());
        // isLook 0 is the value the later test calls an open group, and the remark holds the text
        // typed into the name field.
        assertEquals(0, opened.getIsLook());
        assertEquals("一起读书", opened.getRemark());

        // 丙 signs back in by phone and becomes the user who joins.
        String me = TestApp.signIn(phone, "丙").getUserId();
        join(created, "1");
        // The chat intent is taken from the application shadow, where join() left it only peeked.
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(created.getJid(), chat.getStringExtra("userId"));
        // 丙 is expected to be a member at once, with role 3.
        assertEquals(3, roleOf(room(created.getId()), me));
    }

    @Test
    public void aPhotoWhoseCropIsCancelledDoesNotEnableTheSave() throws Exception {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("诗社");
        ActivityController<SetOpenGroupActivity> open = Robolectric.buildActivity(SetOpenGroupActivity.class,
                new Intent().putExtra("RoomJid", created.getJid()).putExtra("RoomId", created.getId())).setup();
        SetOpenGroupActivity screen = open.get();
        // With no group head yet, the save waits for a cropped photo.
        GroupTestKit.await(() -> !screen.findViewById(R.id.btn_open_group).isEnabled(), "the group details");
        screen.findViewById(R.id.avatar_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent pick = shadow.getNextStartedActivity();
        File photo = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(Uri.fromFile(photo)))));
        // The crop is answered with RESULT_CANCELED, so no cropped file is written.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        ((EditText) screen.findViewById(R.id.edit_input_name)).setText("一起写诗");
        assertFalse(screen.findViewById(R.id.btn_open_group).isEnabled());
    }

    @Test
    public void savingWhileTheGroupDetailsAreMissingStillTriesTheSave() throws Exception {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.createRoom("茶话会");
        // The port is kept so that finally can restart the API server on the same port. Stopping
        // the server makes the screen's requests fail.
        int port = ApiServer.port();
        ApiServer.stop();
        try {
            ActivityController<SetOpenGroupActivity> open = Robolectric.buildActivity(SetOpenGroupActivity.class,
                    new Intent().putExtra("RoomJid", created.getJid()).putExtra("RoomId", created.getId())).setup();
            SetOpenGroupActivity screen = open.get();
            // Loading the group details fails first, shown by the net_exception toast.
            GroupTestKit.await(() -> screen.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()),
                    "the group details to fail");
            ((EditText) screen.findViewById(R.id.edit_input_name)).setText("一起喝茶");
            // The save is still tried even without the details, and its failure shows as the
            // tips_set_outward_group_err toast.
            screen.findViewById(R.id.btn_open_group).performClick();
            GroupTestKit.await(() -> screen.getString(R.string.tips_set_outward_group_err).equals(ShadowToast.getTextOfLatestToast()),
                    "the save to fail as the network is down");
        } finally {
            // Restarted in finally so that later tests find the server again.
            ApiServer.start(port);
        }
    }

    @Test
    public void whenTheOwnerAsksForVerificationAStrangerCanOnlyApply() {
        TestApp.start();
        User c = TestApp.signIn("丙");
        String phone = c.getTelephone();
        TestApp.signIn("甲");
        // An open group (isLook 0) that anyone may join, as the create screen makes it.
        MucRoomBean created = GroupTestKit.first(BaseHttpManager.createGroupChat("棋友会", "", 0, 0, 0, 1, 1)).getData();
        // The group was created through the HTTP call directly, so the rooms are synced before the
        // info screen opens.
        GroupTestKit.syncRooms();

        ActivityController<GroupManagerActivity> manage = openManage(created);
        manage.get().findViewById(R.id.add_group_type).performClick();
        ActivityController<AddGroupTypeActivity> type = GroupTestKit.started(AddGroupTypeActivity.class);
        // choose_check and rl_check choose verification, and commit saves it.
        type.get().findViewById(R.id.choose_check).performClick();
        type.get().findViewById(R.id.rl_check).performClick();
        type.get().findViewById(R.id.commit).performClick();
        GroupTestKit.await(() -> type.get().isFinishing(), "the new join mode");
        // The server should now hold add-room status "2", the same status later passed to join().
        assertEquals("2", room(created.getId()).getAddRoomStatus());

        String me = TestApp.signIn(phone, "丙").getUserId();
        join(created, "2");
        ActivityController<ApplyForAddGroupActivity> apply = GroupTestKit.started(ApplyForAddGroupActivity.class);
        ((EditText) apply.get().findViewById(R.id.edit_apply_content)).setText("我也下棋");
        apply.get().findViewById(R.id.tv_title_right).performClick();
        GroupTestKit.await(() -> apply.get().isFinishing(), "the application");
        assertEquals(apply.get().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Applying leaves 丙's role at 0, so 丙 is not a member yet.
        assertEquals(0, roleOf(room(created.getId()), me));
    }

    @Test
    public void theInviteRightStaysOffWhenTheJoinModeIsSavedAgain() {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean created = GroupTestKit.first(BaseHttpManager.createGroupChat("书画会", "", 0, 0, 0, 1, 1)).getData();
        GroupTestKit.syncRooms();
        ActivityController<GroupManagerActivity> manage = openManage(created);

        // Verification, with members no longer allowed to invite.
        manage.get().findViewById(R.id.add_group_type).performClick();
        ActivityController<AddGroupTypeActivity> type = GroupTestKit.started(AddGroupTypeActivity.class);
        type.get().findViewById(R.id.choose_check).performClick();
        // Flips sb_show_member, the switch that the comment above turns into members no longer
        // being allowed to invite.
        ImTestKit.tapSwitch(type.get().findViewById(R.id.sb_show_member));
        type.get().findViewById(R.id.commit).performClick();
        GroupTestKit.await(() -> type.get().isFinishing(), "the new join mode");
        // The server now records allowInviteFriend as 0.
        assertEquals(0, room(created.getId()).getAllowInviteFriend());

        // The join mode opened again and saved as it is.
        manage.pause().resume();
        GroupTestKit.await(() -> GroupTestKit.texts(manage.get()).contains(manage.get().getString(R.string.user_judge)),
                "the join mode saved");
        manage.get().findViewById(R.id.add_group_type).performClick();
        ActivityController<AddGroupTypeActivity> again = GroupTestKit.started(AddGroupTypeActivity.class);
        // Committing without a change must keep allowInviteFriend at 0, so this screen has to open
        // with the stored switch state.
        again.get().findViewById(R.id.commit).performClick();
        GroupTestKit.await(() -> again.get().isFinishing(), "the join mode saved again");
        assertEquals(0, room(created.getId()).getAllowInviteFriend());
    }

    /** The owner's group management, opened from the group's info screen, showing the join mode. */
    private static ActivityController<GroupManagerActivity> openManage(MucRoomBean created) {
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        // Waits for the owner's manage row to be shown before clicking it.
        GroupTestKit.await(() -> info.get().findViewById(R.id.rl_group_manage).isShown(), "the owner's manage entry");
        info.get().findViewById(R.id.rl_group_manage).performClick();
        ActivityController<GroupManagerActivity> manage = GroupTestKit.started(GroupManagerActivity.class);
        // Waits for the all_add text, so callers get a manage screen that has already loaded the
        // join mode.
        GroupTestKit.await(() -> GroupTestKit.texts(manage.get()).contains(manage.get().getString(R.string.all_add)),
                "the join mode");
        return manage;
    }
}
