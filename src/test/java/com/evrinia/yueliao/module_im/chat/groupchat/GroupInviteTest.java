package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomMembereBean;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.contacts.TabSelectContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Inviting friends into a group (I28). */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteTest {

    @Test
    public void theOwnerPicksAFriendWhoJoinsTheGroup() {
        TestApp.start();
        String b = TestApp.signIn("乙").getUserId();
        TestApp.signIn("甲");
        // A new friend, as the program downloads its friends after signing in.
        GroupTestKit.befriend(b);
        GroupTestKit.syncFriends();
        MucRoomBean created = GroupTestKit.createRoom("茶话会");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        // The member count shows first from the phone; the maximum comes with the server's members.
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).contains("共1人")
                && ((TextView) info.get().findViewById(R.id.tv_group_max_member)).length() > 0, "the group from the server");
        info.get().findViewById(R.id.rl_invite_member).performClick();
        ActivityController<TabSelectContactsActivity> pick = GroupTestKit.started(TabSelectContactsActivity.class);
        GroupTestKit.await(() -> GroupTestKit.texts(pick.get()).contains("乙"), "the friends");
        GroupTestKit.clickRow(pick.get(), "乙");
        pick.get().findViewById(R.id.btn_title_right).performClick();
        GroupTestKit.await(() -> pick.get().isFinishing(), "the invitation");
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.loadRoomMembers(created.getId())).getData();
        assertEquals(2, room.getMembers().size());
        MucRoomMembereBean joined = room.getMembers().stream().filter(m -> m.getUserId().equals(b)).findFirst().get();
        assertEquals(3, joined.getRole());
    }
}
