package com.evrinia.yueliao.module_im.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.singlechat.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Voice call from a friend (I16), the friend's side: the invitation (X:chat 11011) opens the answer screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /** 乙's phone invites 甲 (the program, signed in with its chat connection) to the channel "<caller>to<callee>". */
    private static void invite(ImTestKit.Peer caller, String callee) throws Exception {
        ChatMessage invite = ImTestKit.message(11011, caller.userId, "乙", callee, null);
        invite.setObjectId(caller.userId + "to" + callee);
        caller.send(invite);
    }

    private static ActivityController<VoiceAcceptChatViewActivity> answerScreen() {
        GroupTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the answer screen");
        return GroupTestKit.started(VoiceAcceptChatViewActivity.class);
    }

    @Test
    public void anIncomingCallThatCannotConnectIsRefusedAndTheCallerTold() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        ImTestKit.Peer caller = new ImTestKit.Peer(b, GroupTestKit.token());
        String a = TestApp.signIn("甲").getUserId();
        GroupTestKit.befriend(b);
        GroupTestKit.syncFriends();
        ActivityController<Activity> host = GroupTestKit.connect();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // 甲 has the chat with 乙 open, as the contacts list opens it.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", b)).setup();
        try {
            invite(caller, a);
            ActivityController<VoiceAcceptChatViewActivity> call = answerScreen();
            assertEquals("乙", ((TextView) call.get().findViewById(R.id.tv_user_name)).getText().toString());

            // Answering fetches the channel's token; the call engine here reaches no channel, so the call never connects.
            ShadowToast.reset();
            call.get().findViewById(R.id.tv_voice_accept).performClick();
            long settled = System.currentTimeMillis() + 1500;
            GroupTestKit.await(() -> System.currentTimeMillis() > settled, "the token's answer");
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(call.get().getString(R.string.tips_voice_wait_accept),
                    ((TextView) call.get().findViewById(R.id.tv_voice_dsc)).getText().toString());
            assertFalse(call.get().isFinishing());

            // Another invitation while this screen rings is answered busy, and no second screen opens.
            invite(caller, a);
            assertEquals(call.get().getString(R.string.tips_voice_busy), caller.next(11012).getContent());
            assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            // Hanging up before it connects refuses the call: 乙 is told, 甲's open chat shows the record and keeps it.
            call.get().findViewById(R.id.tv_voice_end).performClick();
            GroupTestKit.await(() -> call.get().isFinishing(), "the answer screen to close");
            String refused = call.get().getString(R.string.tips_voice_accept_refuse);
            ChatMessage got = caller.next(11012);
            assertEquals(refused, got.getContent());
            assertEquals(a, got.getFromUserId());
            assertEquals(refused, ChatMessageDao.getInstance().getSingleMessage(got.getPacketId()).getContent());
            String record = call.get().getString(R.string.tips_voice_call) + " " + refused;
            GroupTestKit.await(() -> GroupTestKit.texts(chat.get()).contains(record), "the record in the open chat");
        } finally {
            chat.pause().stop().destroy();
            caller.close();
            GroupTestKit.disconnect(host);
        }
    }
}
