/*
 * Checks making friends against the live server: adding a stranger who needs no verification,
 * sending a verification note, answering the owner's question, and refusing or accepting a
 * request. The other account's side is played with `MineTestKit.other` and its `call`, and the
 * signed-in user's with `MineTestKit.call` and `selfToken`. Tests that start on the apply screen
 * first write the asker's local `Friend` row by hand. Each test ends by asking the server to add
 * the friend again, and reads the result code to learn whether a request was still waiting.
 */
package com.evrinia.yueliao.module_mine.personal.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.evrinia.yueliao.module_mine.personal.PersonalCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Asking to be friends straight from a stranger's profile, with a verification note or the owner's question (M5);
 * accepting or refusing a request (M6).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @Test
    public void aStrangerWhoNeedsNoVerificationIsAddedFromTheProfileAndTheChatOpens() {
        MineTestKit.routerOnThisApp();
        MineTestKit.Other target = MineTestKit.other("直接加的人");
        TestApp.signIn("加人的人");
        PersonalCenterActivity profile = MineTestKit.open(PersonalCenterActivity.class, new Intent().putExtra("userId", target.userId));
        TextView name = profile.findViewById(R.id.tv_center_name);
        TestApp.await(() -> "直接加的人".equals(name.getText().toString()), "the stranger's profile");

        // With no verification required, one click adds the friend, and the screen then starts the
        // chat with that user.
        MineTestKit.click(profile, R.id.layout_center_add_friend);
        TestApp.await(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()), "the friend to be added");
        Intent chat = MineTestKit.nextStartedInApp();
        // The chat screen is named by its class name string and checked with the user id it was
        // given.
        assertEquals("com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity", chat.getComponent().getClassName());
        assertEquals(target.userId, chat.getStringExtra("userId"));
    }

    @Test
    public void verificationNoteIsSentAndTheOtherCanAcceptIt() throws Exception {
        MineTestKit.Other target = MineTestKit.other("要验证的人");
        // Both accounts set `addFriendStatus` to 2, the setting the comments below treat as asking
        // for verification.
        target.call("add/friend/modify/type", "addFriendStatus", "2");
        TestApp.signIn("申请的人");
        String me = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        MineTestKit.call("add/friend/modify/type", MineTestKit.selfToken(), "addFriendStatus", "2");

        // A stranger's profile leads here with no relation between the two yet.
        IdentifyActivity screen = MineTestKit.open(IdentifyActivity.class, new Intent().putExtra("userid", target.userId)
                .putExtra("fromAddType", "6").putExtra("fromAddTypeNew", "16"));
        EditText note = screen.findViewById(R.id.edit_text_one);
        // The note is prefilled from the requester's nickname: signed in as "申请的人", the field
        // reads "我是申请的人".
        TestApp.await(() -> "我是申请的人".equals(note.getText().toString()), "the target's way of adding and the prefilled note");
        note.setText("我是你的同学");
        assertTrue(screen.findViewById(R.id.tv_title_right).isEnabled());
        MineTestKit.click(screen, R.id.tv_title_right);
        TestApp.await(screen::isFinishing, "the request to be sent");

        // The target accepts: only a waiting request lets that succeed, since the requester asks for verification too.
        assertEquals(1, target.call("friends/add", "toUserId", me).get("resultCode").getAsInt());
    }

    @Test
    public void onlyTheRightAnswerToTheOwnersQuestionMakesFriends() throws Exception {
        MineTestKit.Other owner = MineTestKit.other("设问题的人");
        // The owner sets a question and its answer, so the screen shows a question in place of a
        // note field.
        owner.call("add/friend/modify", "question", "我的生日是哪天？", "answer", "五月一日");
        TestApp.signIn("回答问题的人");

        IdentifyActivity screen = MineTestKit.open(IdentifyActivity.class, new Intent().putExtra("userid", owner.userId)
                .putExtra("fromAddType", "6").putExtra("fromAddTypeNew", "16"));
        TextView question = screen.findViewById(R.id.tv_question_one);
        TestApp.await(() -> "我的生日是哪天？".equals(question.getText().toString()), "the owner's question");
        EditText answer = screen.findViewById(R.id.edit_text_one);
        // With the answer still empty, the send button is disabled.
        assertFalse(screen.findViewById(R.id.tv_title_right).isEnabled());

        answer.setText("六月一日");
        MineTestKit.click(screen, R.id.tv_title_right);
        // The wrong answer is refused with a toast, and the screen stays open for another try.
        TestApp.await(() -> "答案不正确".equals(ShadowToast.getTextOfLatestToast()), "the wrong answer refused");
        assertFalse(screen.isFinishing());

        answer.setText("五月一日");
        MineTestKit.click(screen, R.id.tv_title_right);
        TestApp.await(screen::isFinishing, "the right answer accepted");
        // After the right answer, the owner's own add returns 104341 rather than 1, the same code
        // the acceptance test below gets once the two are friends.
        assertEquals(104341, owner.call("friends/add", "toUserId",
                CoreManager.getSelf(ModuleBase.getContext()).getUserId()).get("resultCode").getAsInt());
    }

    @Test
    public void refusedRequestCanNoLongerBeAccepted() throws Exception {
        MineTestKit.Other asker = MineTestKit.other("被拒绝的人");
        // Both sides require verification, so the asker's request waits for the signed-in user to
        // act on it.
        asker.call("add/friend/modify/type", "addFriendStatus", "2");
        TestApp.signIn("拒绝的人");
        String me = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        MineTestKit.call("add/friend/modify/type", MineTestKit.selfToken(), "addFriendStatus", "2");
        // The asker's request is sent with the note "你好" and the same add type 6 the screens pass.
        asker.call("add/friend/by/identify", "toUserId", me, "text", "你好", "fromAddType", "6");
        // Only the id and nickname are written, so the apply screen finds a local row to update.
        Friend friend = new Friend();
        friend.setUserId(asker.userId);
        friend.setNickName(asker.nickName);
        FriendDao.getInstance().createOrUpdateFriend(friend);

        // The extras match the request just sent: the same note as title, `addFriendStatus` 2, and
        // a source label.
        AddFriendApplyActivity screen = MineTestKit.open(AddFriendApplyActivity.class, new Intent()
                .putExtra("userId", asker.userId).putExtra("title", "你好").putExtra("addFriendStatus", 2)
                .putExtra("source", "来自搜索"));
        MineTestKit.click(screen, R.id.layout_center_refuse);
        // The refusal is confirmed through the `tv_invite` view of the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_invite).performClick();
        TestApp.await(screen::isFinishing, "the refusal");

        // After the refusal the local row's `statusFriend` is 32.
        assertEquals(32, FriendDao.getInstance().getFriend(asker.userId).getStatusFriend());
        // Nothing waits any more: accepting now is refused, since the asker wants verification too.
        assertTrue(MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", asker.userId)
                .get("resultCode").getAsInt() != 1);
    }

    @Test
    public void acceptingARequestMakesFriends() throws Exception {
        MineTestKit.Other asker = MineTestKit.other("请求者");
        TestApp.signIn("被请求者");
        String me = CoreManager.getSelf(ModuleBase.getContext()).getUserId();
        // Only the signed-in user requires verification here, so the asker's request must come
        // back with code 1.
        MineTestKit.call("add/friend/modify/type", MineTestKit.selfToken(), "addFriendStatus", "2");
        assertEquals(1, asker.call("add/friend/by/identify", "toUserId", me, "text", "加个好友吧", "fromAddType", "6")
                .get("resultCode").getAsInt());
        // As the new-friend notice leaves it here.
        Friend friend = new Friend();
        friend.setUserId(asker.userId);
        friend.setNickName(asker.nickName);
        FriendDao.getInstance().createOrUpdateFriend(friend);

        AddFriendApplyActivity screen = MineTestKit.open(AddFriendApplyActivity.class, new Intent()
                .putExtra("userId", asker.userId).putExtra("title", "加个好友吧").putExtra("addFriendStatus", 2)
                .putExtra("source", "来自搜索"));
        TextView name = screen.findViewById(R.id.tv_call_nickname);
        TestApp.await(() -> "请求者".equals(name.getText().toString()), "the asker's profile");
        assertEquals("加个好友吧", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The send-message row is what accepts the request on this screen.
        MineTestKit.click(screen, R.id.layout_center_msg_send);
        TestApp.await(screen::isFinishing, "the acceptance");

        // After acceptance the local row's `statusFriend` is 3, and a repeated add from the asker
        // returns 104341 instead of 1.
        assertEquals(3, FriendDao.getInstance().getFriend(asker.userId).getStatusFriend());
        assertEquals(104341, asker.call("friends/add", "toUserId", me).get("resultCode").getAsInt());
    }
}
