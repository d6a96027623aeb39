package com.evrinia.yueliao.module_im.chat.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_im.IMHttpManager;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import io.agora.rtc.IRtcEngineEventHandler;

/** Voice call to a friend (I16), caller side: the call screen with the server's channel token; cancelling tells the friend. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    private String a;
    private String b;
    private GroupTestKit.Peer peer;
    private ActivityController<Activity> host;

    /** 甲 calls the friend 乙, who is online; 甲's phone is connected. */
    @Before
    public void friends() throws Exception {
        TestApp.startProsody();
        b = TestApp.signIn("乙").getUserId();
        peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        a = TestApp.signIn("甲").getUserId();
        GroupTestKit.befriend(b);
        GroupTestKit.syncFriends();
        host = GroupTestKit.connect();
        // The phone plays its ring sounds (Robolectric's media player knows no sound by itself).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The caller allows the microphone when the call screen asks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void hangUp() {
        peer.close();
        GroupTestKit.disconnect(host);
    }

    /** As the chat's call button does: a token for the channel "<me>to<friend>", then the call screen. */
    private ActivityController<VoiceSendChatViewActivity> call() {
        String channel = a + "to" + b;
        String token = GroupTestKit.first(IMHttpManager.getInstance().getAgoraToken(channel)).getData();
        assertFalse(TextUtils.isEmpty(token));
        return Robolectric.buildActivity(VoiceSendChatViewActivity.class,
                new Intent().putExtra("channelId", channel).putExtra("userId", b).putExtra("accessToken", token)).setup();
    }

    @Test
    public void aCancelledCallReachesTheFriendAndStaysInTheChat() throws Exception {
        ActivityController<VoiceSendChatViewActivity> call = call();
        call.get().findViewById(R.id.tv_voice_end).performClick();
        GroupTestKit.await(() -> call.get().isFinishing(), "the call screen to close");

        String cancelled = call.get().getString(R.string.tips_voice_send_cancel);
        ChatMessage got = peer.next(11012);
        assertEquals(cancelled, got.getContent());
        assertEquals(a, got.getFromUserId());
        ChatMessage mine = ChatMessageDao.getInstance().getSingleMessage(got.getPacketId());
        assertEquals(cancelled, mine.getContent());
    }

    @Test
    public void aConnectionLostBeforeTheAnswerCancelsTheCall() throws Exception {
        ActivityController<VoiceSendChatViewActivity> call = call();
        // The call engine tells the screen that the network is gone while the friend's phone still rings.
        Field handler = VoiceSendChatViewActivity.class.getDeclaredField("mRtcEventHandler");
        handler.setAccessible(true);
        ((IRtcEngineEventHandler) handler.get(call.get())).onConnectionLost();
        GroupTestKit.await(() -> call.get().isFinishing(), "the call screen to close");

        assertEquals(call.get().getString(R.string.tips_voice_send_cancel), peer.next(11012).getContent());
    }
}
