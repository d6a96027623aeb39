/*
 * Two Robolectric tests post one announcement to a new room through BaseHttpManager, open the
 * announcement list with a given role and tap the delete control in that announcement's row. With
 * role 1 the deletion goes through: a toast, the empty view and a server count of zero. With role
 * 3 a dialog explains the refusal, the row stays and the server still holds one announcement. list
 * waits for the announcement text before returning, so both taps land on a drawn row, and notices
 * reads the count back from the server rather than from the screen.
 */
package com.evrinia.yueliao.module_im.chat.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.User;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting a group announcement (I30) from the announcement list, as the group info screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private static ActivityController<NoticeListActivity> list(MucRoomBean room, int role) {
        ActivityController<NoticeListActivity> screen = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent().putExtra("mRole", role).putExtra("mRoomId", room.getId())).setup();
        GroupTestKit.await(() -> GroupTestKit.texts(screen.get()).contains("周五聚餐"), "the announcement in the list");
        return screen;
    }

    private static int notices(MucRoomBean room) {
        // Counts the room's announcements as the server reports them along with the room's member
        // data, so the assertions check server state, not what the list shows.
        return GroupTestKit.first(BaseHttpManager.loadRoomMembers(room.getId())).getData().getNotices().size();
    }

    @Test
    public void theOwnerDeletesAnAnnouncement() {
        TestApp.start();
        TestApp.signIn("甲");
        MucRoomBean room = GroupTestKit.createRoom("公告群");
        GroupTestKit.first(BaseHttpManager.updateRoomNotice(room.getId(), "周五聚餐"));

        ActivityController<NoticeListActivity> screen = list(room, 1);
        GroupTestKit.inRow(screen.get(), "周五聚餐", R.id.item_delete_style1).performClick();
        GroupTestKit.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), "the deletion");
        GroupTestKit.await(() -> screen.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE, "the empty list");
        assertEquals(0, notices(room));
    }

    @Test
    public void aMemberIsToldOnlyManagersMayDelete() {
        TestApp.start();
        // 乙 signs in first only to get an account: its id makes it a member when 甲 creates the
        // room, and its phone lets the test sign back in as 乙 later.
        User b = TestApp.signIn("乙");
        String member = b.getUserId();
        String memberPhone = b.getTelephone();
        TestApp.signIn("甲");
        MucRoomBean room = GroupTestKit.createRoom("公告群", member);
        GroupTestKit.first(BaseHttpManager.updateRoomNotice(room.getId(), "周五聚餐"));

        // Back as 乙, so the list is opened by a member who did not create the room.
        TestApp.signIn(memberPhone, "乙");
        ActivityController<NoticeListActivity> screen = list(room, 3);
        GroupTestKit.inRow(screen.get(), "周五聚餐", R.id.item_delete_style1).performClick();
        // The refusal comes as a dialog rather than a toast, and its tip text must equal the app's
        // own string resource.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tip_tv);
        assertEquals(screen.get().getString(R.string.tip_cannot_remove_bulletin), tip.getText().toString());
        assertTrue(GroupTestKit.texts(screen.get()).contains("周五聚餐"));
        assertEquals(1, notices(room));
    }
}
