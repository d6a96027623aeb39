/*
 * Exercises group creation against the local API server and checks each outcome three ways: the
 * started MucChatActivity intent, the group stored in GroupDao and the server's room calls. Four
 * tests start from openWithTwoFriendsPicked, which signs in three users so that 甲 ends up signed
 * in, befriends the other two and ticks both of them. Those tests press create and vary what
 * happens around the request: a normal run, a retry after the server is stopped, and leaving the
 * screen at two different points. The crash tests swap the default uncaught exception handler and
 * restore it in finally. A fifth test creates a category group with a name and a cropped avatar.
 */
package com.evrinia.yueliao.module_im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Creating a group (I26): by picking friends, or by category with an avatar. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupChatActivityTest {

    @Test
    public void pickingTwoFriendsCreatesTheGroupWithThemAndOpensItsChat() {
        ActivityController<CreateGroupChatActivity> screen = openWithTwoFriendsPicked();
        // The confirm label counts the picked friends, so two ticks give "确定(2)".
        assertTrue(GroupTestKit.texts(screen.get()).contains("确定(2)"));
        screen.get().findViewById(R.id.ll_create_group).performClick();

        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the group chat to open");
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's userId extra is the group's jid, which is the key GroupDao looks up.
        String jid = chat.getStringExtra("userId");
        Group group = GroupDao.getInstance().getGroup(jid);
        assertNotNull(group);
        // The picked friends follow the creator in the order of the selection map.
        assertTrue(group.getRoomName(), group.getRoomName().equals("甲、乙、丙") || group.getRoomName().equals("甲、丙、乙"));
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.loadRoomMembers(group.getRoomId())).getData();
        // The count is three: the creator plus the two picked friends.
        assertEquals(3, room.getUserSize());
    }

    @Test
    public void aSecondTryAfterTheNetworkFailedNamesEachFriendOnce() throws Exception {
        ActivityController<CreateGroupChatActivity> screen = openWithTwoFriendsPicked();

        // The port is saved so the server restarts on the same address the app calls.
        int port = ApiServer.port();
        ApiServer.stop();
        try {
            screen.get().findViewById(R.id.ll_create_group).performClick();
            // The net_exception toast is the sign that the first attempt failed.
            GroupTestKit.await(() -> screen.get().getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()),
                    "the creation to fail");
        } finally {
            // The restart sits in finally, so the server comes back even if the wait above times
            // out.
            ApiServer.start(port);
        }
        // The second try reuses the same selection. The name check below then expects each friend
        // to appear once.
        screen.get().findViewById(R.id.ll_create_group).performClick();
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the group chat to open");
        Group group = GroupDao.getInstance().getGroup(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getStringExtra("userId"));
        assertTrue(group.getRoomName(), group.getRoomName().equals("甲、乙、丙") || group.getRoomName().equals("甲、丙、乙"));
    }

    @Test
    public void leavingWhileTheGroupIsBeingCreatedDoesNotCrash() {
        ActivityController<CreateGroupChatActivity> screen = openWithTwoFriendsPicked();

        // Handler callbacks may come from background threads while the test thread reads the list,
        // hence a copy-on-write list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler receives exceptions from any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The user leaves right after the tap; the server's answer comes once the screen is gone.
            screen.get().findViewById(R.id.ll_create_group).performClick();
            // The screen is destroyed right after the tap, before the server can answer.
            screen.pause().stop().destroy();
            // The test waits until the server lists a room, which shows the request finished after
            // the screen was gone.
            GroupTestKit.await(() -> !GroupTestKit.first(BaseHttpManager.loadRoomList(0, 10)).getData().isEmpty(),
                    "the group on the server");
            GroupTestKit.first(BaseHttpManager.loadRoomList(0, 10));
            assertTrue("no crash after leaving: " + crashes, crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void leavingWhileTheFriendsAreBeingInvitedDoesNotCrash() throws Exception {
        ActivityController<CreateGroupChatActivity> screen = openWithTwoFriendsPicked();
        // The number of rooms stored before the tap lets the loop below tell when the new group
        // has been stored.
        int known = GroupDao.getInstance().getAllRooms().size();

        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The group is created and stored, and the friends' invitation is sent; the user leaves before it is answered.
            screen.get().findViewById(R.id.ll_create_group).performClick();
            // The main looper is driven by hand, one queued task at a time. When it is idle the
            // test sleeps for 20 ms so that background work can post to it. The loop stops as soon
            // as GroupDao holds one more room, or after 60 seconds.
            ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 60000;
            while (GroupDao.getInstance().getAllRooms().size() == known && System.currentTimeMillis() < end) {
                if (main.isIdle()) {
                    Thread.sleep(20);
                } else {
                    main.runOneTask();
                }
            }
            // At this point the group is stored but the invitation has not been answered, so the
            // screen goes away in between.
            screen.pause().stop().destroy();
            // The wait ends when the server reports three members in the first stored room,
            // meaning the invitation completed after the screen was destroyed.
            GroupTestKit.await(() -> GroupTestKit.first(BaseHttpManager.loadRoomMembers(
                    GroupDao.getInstance().getAllRooms().get(0).getRoomId())).getData().getUserSize() == 3, "the friends in the group");
            GroupTestKit.first(BaseHttpManager.loadRoomList(0, 10));
            assertTrue("no crash after leaving: " + crashes, crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aCategoryGroupTakesItsNameAvatarAndCategoryThenOpensItsChat() throws Exception {
        // Only 甲 signs in, because a category group needs no picked friends.
        TestApp.start();
        TestApp.signIn("甲");
        ActivityController<CreateGroupChatActivity> screen = Robolectric.buildActivity(CreateGroupChatActivity.class).setup();
        // The categories arrive asynchronously, so the test waits for the "游戏" row before tapping
        // it.
        GroupTestKit.await(() -> GroupTestKit.texts(screen.get()).contains("游戏"), "the categories");
        GroupTestKit.inRow(screen.get(), "游戏", R.id.tv_title).performClick();
        ActivityController<CreateClassifyGroupActivity> form = GroupTestKit.started(CreateClassifyGroupActivity.class);
        CreateClassifyGroupActivity create = form.get();
        ((EditText) create.findViewById(R.id.edit_input_name)).setText("桌游会");

        // The avatar: picked from the album, then cropped (the picker and the crop app answer as they would).
        create.findViewById(R.id.avatar_img).performClick();
        // The latest dialog is the avatar chooser, and tv_select_photo takes the album path.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_photo).performClick();
        ShadowActivity shadow = Shadows.shadowOf(create);
        // The picker intent is captured but not launched. Its result is delivered by hand below.
        Intent pick = shadow.getNextStartedActivity();
        File photo = new File(create.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG is written to the cache directory as the photo the picker returns.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries one Uri under Matisse's EXTRA_RESULT_SELECTION key.
        Intent picked = new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION,
                new ArrayList<>(Collections.singletonList(Uri.fromFile(photo))));
        shadow.receiveResult(pick, Activity.RESULT_OK, picked);
        // After the pick, the screen starts a crop. Its EXTRA_OUTPUT names the file it expects the
        // crop to write.
        Intent crop = shadow.getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the crop's output file, as a crop app would, before reporting success.
        // Files.copy fails if that file already exists.
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The open button is expected to be enabled once a name and a cropped avatar are set.
        assertTrue(create.findViewById(R.id.btn_open_group).isEnabled());

        create.findViewById(R.id.btn_open_group).performClick();
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the group chat to open");
        Intent chat = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        Group group = GroupDao.getInstance().getGroup(chat.getStringExtra("userId"));
        assertEquals("桌游会", group.getRoomName());
        // The avatar is awaited rather than asserted at once, since it may reach the server after
        // the chat has opened.
        GroupTestKit.await(() -> !TextUtils.isEmpty(GroupTestKit.first(BaseHttpManager.loadRoomMembers(group.getRoomId()))
                .getData().getoGroupHeads()), "the avatar on the server");
    }

    /** 甲, with friends 乙 and 丙, opens the create screen and picks both. */
    private static ActivityController<CreateGroupChatActivity> openWithTwoFriendsPicked() {
        TestApp.start();
        // 乙 and 丙 sign in first so that their ids exist. 甲 signs in last and is the user the
        // screen runs as.
        String b = TestApp.signIn("乙").getUserId();
        String c = TestApp.signIn("丙").getUserId();
        TestApp.signIn("甲");
        GroupTestKit.befriend(b);
        GroupTestKit.befriend(c);
        ActivityController<CreateGroupChatActivity> screen = Robolectric.buildActivity(CreateGroupChatActivity.class).setup();
        // Seeing "丙" shows the friend list has loaded. The mergerStatus view in each row is what
        // the test taps to tick that friend.
        GroupTestKit.await(() -> GroupTestKit.texts(screen.get()).contains("丙"), "the friend list");
        GroupTestKit.inRow(screen.get(), "乙", R.id.mergerStatus).performClick();
        GroupTestKit.inRow(screen.get(), "丙", R.id.mergerStatus).performClick();
        return screen;
    }
}
