/*
 * Tests forwarding a stored chat message to another chat. setUp signs in, stores two friends each
 * with one received message so that the recent-chat list has two entries, registers an Outbox on
 * the default EventBus and builds a plain Activity to launch from; tearDown unregisters the
 * Outbox. Each test opens the forwarding screen for a message id and its chat, picks a target from
 * the recent list or the friend picker, and presses send in the dialog. It then checks the copy
 * stored in the target chat, the events in the Outbox and how the screens finish. Blocked friends,
 * a game share to a blacklisted user and a group whose mute has ended cover the refusal and group
 * cases.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.laidOut;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.returnResult;
import static com.evrinia.yueliao.module_base.funtion.Screens.row;
import static com.evrinia.yueliao.module_base.funtion.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.bean.RoomMember;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.db.dao.RoomMemberDao;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** B1: forwarding a chat message to a recent chat or to a friend picked from the list. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessageActivityTest {

    /** What the chat connection is asked to send (MainActivity hands these to XMPP). */
    public static class Outbox {
        /**
         * Both kinds of send event go into this one list in arrival order, so a test sees a single
         * count whichever of the two the send path posts.
         */
        final List<ChatMessage> sent = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessageObj.EventSendChatMessage event) {
            sent.add(event.getChatMessage());
        }

        @Subscribe
        public void onEvent(EventMessageObj.EventInstantResult event) {
            sent.add(event.getChatMessage());
        }
    }

    private final Outbox outbox = new Outbox();
    /**
     * The signed-in user's id, compared with the sender of each forwarded copy.
     */
    private String me;
    /**
     * A bare activity used as the chat the forward starts from; follow then finds the forwarding
     * screen it launches.
     */
    private Activity chat;

    /**
     * Stores the user as a friend with status 2 and reply status 2. createOrUpdateFriend also lets
     * a test fetch the friend, change it and save it again.
     */
    static void befriend(String userId, String nickName) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setNickName(nickName);
        friend.setStatus(2);
        friend.setReplyStatus(2);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    /** A text message received from a friend, stored as the chat stores what arrives. */
    static void receive(String from, String packetId, String text, long timeSend) {
        ChatMessage message = new ChatMessage();
        message.setType(1);
        message.setContent(text);
        message.setFromUserId(from);
        message.setToUserId(CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId());
        message.setPacketId(packetId);
        message.setTimeSend(timeSend);
        // Each chat saved this way becomes an entry of the recent list on the forwarding screen,
        // which is why setUp yields two.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(from, message);
    }

    @Before
    public void setUp() {
        me = TestApp.signIn("转发用户").getUserId();
        befriend("20001", "小红");
        befriend("20002", "小刚");
        receive("20001", "msg-hello", "在吗", 1700000000L);
        receive("20002", "msg-plan", "明天九点见", 1700000100L);
        // Registered after the set-up messages are stored, so the Outbox records only sends made
        // during the test itself.
        EventBus.getDefault().register(outbox);
        chat = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(outbox);
    }

    @Test
    public void messageIsForwardedToARecentChat() {
        InstantMessageActivity.startInstantMessageActivity(chat, "msg-plan", "20002");
        InstantMessageActivity forward = follow(InstantMessageActivity.class);
        RecyclerView recent = laidOut(forward.findViewById(R.id.lv_recently_message));
        assertEquals(2, recent.getChildCount());
        // The row is found by its name text, and the click goes to its rt_recently_contacts view.
        // That opens the send dialog, whose btn_send confirms the forward.
        row(recent, R.id.tv_recently_contacts_name, "小红").findViewById(R.id.rt_recently_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        awaitToast(forward.getString(R.string.send_success));
        assertTrue(forward.isFinishing());
        // The copy is the last message of the target chat. It has the same text, is sent by the
        // signed-in user to 20001, and has a new packet id, not the original msg-plan.
        ChatMessage copy = ChatMessageDao.getInstance().getLastChatMessage("20001");
        assertEquals("明天九点见", copy.getContent());
        assertEquals(me, copy.getFromUserId());
        assertEquals("20001", copy.getToUserId());
        assertNotEquals("msg-plan", copy.getPacketId());
        // Exactly one send event, carrying the stored copy's packet id, so the stored and the sent
        // message are one and the same.
        assertEquals(1, outbox.sent.size());
        assertEquals(copy.getPacketId(), outbox.sent.get(0).getPacketId());
    }

    @Test
    public void messageIsForwardedToAFriendFromTheList() {
        InstantMessageActivity.startInstantMessageActivity(chat, "msg-hello", "20001");
        InstantMessageActivity forward = follow(InstantMessageActivity.class);
        click(forward, R.id.tv_select_friend);
        // The picker is opened from its recorded intent so that its result can later be passed
        // back to the forwarding screen with returnResult.
        Intent pickIntent = started(SelectNewContactsActivity.class);
        SelectNewContactsActivity pick = open(pickIntent);
        RecyclerView friends = pick.findViewById(R.id.pull_refresh_list);
        // The friend list fills after the screen opens, so the test waits until both friends from
        // setUp are in the adapter before clicking a row.
        await(() -> friends.getAdapter().getItemCount() == 2, "the friends");
        row(laidOut(friends), R.id.nick_name_tv, "小刚").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        assertTrue(pick.isFinishing());
        // The picker finishes on send. Only when its result is handed back does the forwarding
        // screen finish with RESULT_OK.
        returnResult(forward, pickIntent, pick);
        assertTrue(forward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(forward).getResultCode());
        assertEquals("在吗", ChatMessageDao.getInstance().getLastChatMessage("20002").getContent());
        assertEquals("20002", outbox.sent.get(0).getToUserId());
    }

    @Test
    public void friendsWhoBlockedMeAreNotOfferedAndCannotBeSentTo() {
        // A third friend with a chat of its own, then flagged isBeBlack 1 and saved again.
        befriend("20003", "小黑");
        receive("20003", "msg-old", "以前的消息", 1700000200L);
        Friend blocker = FriendDao.getInstance().getFriend("20003");
        blocker.setIsBeBlack(1);
        FriendDao.getInstance().createOrUpdateFriend(blocker);

        InstantMessageActivity.startInstantMessageActivity(chat, "msg-plan", "20002");
        InstantMessageActivity forward = follow(InstantMessageActivity.class);
        RecyclerView recent = laidOut(forward.findViewById(R.id.lv_recently_message));
        // Still two recent chats although a third was stored, so the friend flagged isBeBlack is
        // left out of the recent list.
        assertEquals(2, recent.getChildCount());

        click(forward, R.id.tv_select_friend);
        SelectNewContactsActivity pick = follow(SelectNewContactsActivity.class);
        RecyclerView friends = pick.findViewById(R.id.pull_refresh_list);
        // The picker lists three friends, the flagged one included, so the refusal has to come at
        // send time.
        await(() -> friends.getAdapter().getItemCount() == 3, "the friends");
        row(laidOut(friends), R.id.nick_name_tv, "小黑").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
        // The send is refused with the blocked warning: the picker stays open, the chat's last
        // message is still msg-old, and nothing was sent.
        assertEquals(pick.getString(R.string.tip_beblack_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        assertEquals("msg-old", ChatMessageDao.getInstance().getLastChatMessage("20003").getPacketId());
        assertTrue(outbox.sent.isEmpty());
    }

    @Test
    public void aGameShareThatCannotBeSentIsNotReportedAsSent() {
        // 甲 is a user on the server whom this user has put on the blacklist.
        String phone = CoreManager.getSelf(RuntimeEnvironment.getApplication()).getTelephone();
        // Signs in as the other user only to learn their id, then signs back in as the forwarding
        // user with the phone number saved just above.
        String blocked = TestApp.signIn("甲").getUserId();
        TestApp.signIn(phone, "转发用户");
        befriend(blocked, "小白");
        Friend friend = FriendDao.getInstance().getFriend(blocked);
        // The local friend record for that user is saved with status -1 before the forward.
        friend.setStatus(-1);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        receive(blocked, "msg-white", "你好", 1700000400L);
        // The game page stores its share as a message and hands its id over, as it does.
        ChatMessage game = new ChatMessage();
        // A type-11000 message whose content is also its objectId, stored in chat 20001 under
        // msg-game.
        game.setType(11000);
        game.setContent("{\"title\":\"占位游戏\"}");
        game.setObjectId(game.getContent());
        game.setPacketId("msg-game");
        game.setTimeSend(1700000500L);
        ChatMessageDao.getInstance().saveNewSingleChatMessage("20001", game);

        // Started for a result with isWebGame true, the extras the game page passes, instead of
        // through startInstantMessageActivity.
        chat.startActivityForResult(new Intent(chat, InstantMessageActivity.class).putExtra("toUserId", "20001")
                .putExtra("isWebGame", true).putExtra("messageId", "msg-game"), 1);
        InstantMessageActivity forward = follow(InstantMessageActivity.class);
        RecyclerView recent = laidOut(forward.findViewById(R.id.lv_recently_message));
        row(recent, R.id.tv_recently_contacts_name, "小白").findViewById(R.id.rt_recently_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        // The failure toast must show, the screen must stay open, and no send event may be posted.
        awaitToast(forward.getString(R.string.instant_fail));
        assertFalse(forward.isFinishing());
        assertTrue(outbox.sent.isEmpty());
    }

    @Test
    public void aMemberWhoseMuteHasEndedCanForwardToTheGroup() {
        Group group = new Group();
        group.setjId("room-jid-1");
        group.setRoomId("room-1");
        group.setRoomName("读书会");
        // roomTalkTime is set in the past, so by the test's premise the mute has ended and
        // forwarding to the group must succeed.
        group.setRoomTalkTime(1700000000L);
        GroupDao.getInstance().createOrUpdateFriend(group);
        RoomMember member = new RoomMember();
        member.setRoomId("room-1");
        member.setUserId(me);
        member.setRole(3);
        // The signed-in user is saved as a member of room-1 with role 3.
        RoomMemberDao.getInstance().saveSingleRoomMember("room-1", member);
        ChatMessage said = new ChatMessage();
        said.setType(1);
        said.setContent("大家好");
        said.setFromUserId("20001");
        said.setToUserId("room-jid-1");
        said.setGroup(true);
        said.setPacketId("msg-room");
        said.setTimeSend(1700000300L);
        // A message saved under the room jid makes the group a recent chat, listed by its
        // roomName.
        ChatMessageDao.getInstance().saveNewSingleChatMessage("room-jid-1", said);

        InstantMessageActivity.startInstantMessageActivity(chat, "msg-plan", "20002");
        InstantMessageActivity forward = follow(InstantMessageActivity.class);
        RecyclerView recent = laidOut(forward.findViewById(R.id.lv_recently_message));
        row(recent, R.id.tv_recently_contacts_name, "读书会").findViewById(R.id.rt_recently_contacts).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        // Checked as the latest toast and not awaited, so the success toast must already be
        // showing when the click returns.
        assertEquals(forward.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("明天九点见", ChatMessageDao.getInstance().getLastChatMessage("room-jid-1").getContent());
    }
}
