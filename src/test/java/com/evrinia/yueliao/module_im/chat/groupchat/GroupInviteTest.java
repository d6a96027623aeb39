package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;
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
        User friend = TestApp.signIn("乙");
        String b = friend.getUserId();
        String bPhone = friend.getTelephone();
        User me = TestApp.signIn("甲");
        String a = me.getUserId();
        String aPhone = me.getTelephone();
        // Friends who follow each other: the picker lists only those.
        GroupTestKit.befriend(b);
        GroupTestKit.first(BaseHttpManager.doAddAttention(b));
        TestApp.signIn(bPhone, "乙");
        GroupTestKit.first(BaseHttpManager.doAddAttention(a));
        TestApp.signIn(aPhone, "甲");
        GroupTestKit.syncFriends();
        MucRoomBean created = GroupTestKit.createRoom("茶话会");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("userId", created.getJid()).putExtra("isGroupChat", true)).setup();
        GroupTestKit.await(() -> GroupTestKit.texts(info.get()).contains("共1人"), "the group from the server");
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
