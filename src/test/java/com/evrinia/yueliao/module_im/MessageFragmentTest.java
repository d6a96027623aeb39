/*
 * Robolectric tests of the conversation list on the main screen, run against a local chat server.
 * Setup starts the server and signs in three users in turn, taking each token right after its
 * sign-in. It then opens the main screen as the last one, "me", and has the peer send "在吗", so
 * every test starts with one unread row. Tests act through row menus, search pages and friend
 * requests, and check both the screen's texts and the stored sessions or friends. Teardown closes
 * the peer's client and the main screen.
 */
package com.evrinia.yueliao.module_im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.MainActivity;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.db.dao.SessionDao;
import com.evrinia.yueliao.module_im.friend.NewFriendActivity;
import com.evrinia.yueliao.module_im.search.SearchActivity;
import com.evrinia.yueliao.module_im.search.user.AddFriendActivity;
import com.evrinia.yueliao.module_im.search.user.SearchUserAndRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The conversation list (I1..I3), its search (I22, I23), the add-friend page (I24) and new-friend
 * notices (I25): what arrives is listed, and each row's menu acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * The second user's own XMPP client; what it receives is queued for the tests to read.
     */
    private ImTestKit.Peer peer;
    private String otherId;
    /**
     * Saved right after 丙 signs in, because ImTestKit.token reads whoever is signed in at that
     * moment; it later logs 丙's client in.
     */
    private String otherToken;
    private String me;
    private String myName;
    private String peerName;
    private ActivityController<MainActivity> main;

    /** Someone writes to the user, whose main screen is open. */
    @Before
    public void scene() throws Exception {
        TestApp.startProsody();
        // The nanoTime remainder (0..99999) makes this run's name unlikely to clash with users
        // left on the server, so name searches find this user.
        peerName = "乙" + System.nanoTime() % 100000;
        String peerId = TestApp.signIn(peerName).getUserId();
        // Built before the next signIn, since token() would then return another user's token.
        peer = new ImTestKit.Peer(peerId, ImTestKit.token());
        otherId = TestApp.signIn("丙").getUserId();
        otherToken = ImTestKit.token();
        myName = "甲" + System.nanoTime() % 100000;
        // Signed in last, so the main screen opens as this user.
        me = TestApp.signIn(myName).getUserId();
        main = ImTestKit.openMain();
        // A type-1 message from the peer to me; its text becomes the row's last message.
        peer.send(ImTestKit.message(1, peerId, peerName, me, "在吗"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("在吗"), "the message in the conversation list");
    }

    @After
    public void close() {
        peer.close();
        ImTestKit.close(main);
    }

    /**
     * Only works while the peer's row shows "在吗"; after the quick reply that row is found by "马上到"
     * instead.
     */
    private View row(int id) {
        return ImTestKit.inRow(main.get(), "在吗", id);
    }

    /**
     * Read from the stored session keyed by the peer's id; after the conversation is deleted that
     * session is null, so this would throw.
     */
    private int unread() {
        return SessionDao.getInstance().getSession(peer.userId).getUnReadCount();
    }

    @Test
    public void unreadCountsAreShownMarkedAndClearedAll() {
        TextView num = (TextView) row(R.id.num_tv);
        // One message has arrived, so the count reads "1".
        assertEquals("1", num.getText().toString());

        // Clear all unread, confirmed in the dialog; then there is nothing left to clear.
        main.get().findViewById(R.id.img_actionbar_clear).performClick();
        ImTestKit.dialog().findViewById(R.id.confirm).performClick();
        // Waits on both the stored count and the view, because the list refreshes after the store
        // changes.
        ImTestKit.await(() -> unread() == 0 && row(R.id.num_tv).getVisibility() != View.VISIBLE, "the unread count to clear");
        main.get().findViewById(R.id.img_actionbar_clear).performClick();
        // A second clear with nothing unread only shows a toast.
        assertEquals("无未读消息要清空", ShadowToast.getTextOfLatestToast());

        // Mark as unread, then as read again, from the row's menu.
        row(R.id.read_unread_tv).performClick();
        // The same menu item toggles between unread and read; marking unread sets the count to 1.
        ImTestKit.await(() -> unread() == 1 && row(R.id.num_tv).getVisibility() == View.VISIBLE, "the row to count as unread");
        row(R.id.read_unread_tv).performClick();
        ImTestKit.await(() -> unread() == 0 && row(R.id.num_tv).getVisibility() != View.VISIBLE, "the row to count as read");
    }

    @Test
    public void aConversationIsPinnedAnsweredFromTheListAndDeleted() throws Exception {
        row(R.id.top_tv).performClick();
        // Pinning stores a positive top time and flips the item's label to "取消置顶".
        ImTestKit.await(() -> SessionDao.getInstance().getSession(peer.userId).getTopTime() > 0
                && ((TextView) row(R.id.top_tv)).getText().toString().equals("取消置顶"), "the conversation to be pinned");

        // Quick reply: an empty answer is refused, a written one reaches the other user.
        row(R.id.replay_iv).performClick();
        View dialog = ImTestKit.dialog();
        dialog.findViewById(R.id.send).performClick();
        // An empty answer gets a toast and nothing reaches the peer.
        assertEquals(main.get().getString(R.string.tip_replay_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(peer.received.isEmpty());
        ((EditText) dialog.findViewById(R.id.verify_et)).setText("马上到");
        dialog.findViewById(R.id.send).performClick();
        // next(1) waits for the next type-1 message and skips any others.
        assertEquals("马上到", peer.next(1).getContent());
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("马上到"), "the reply in the conversation list");

        // Another conversation stays when this one is deleted.
        ImTestKit.Peer other = new ImTestKit.Peer(otherId, otherToken);
        // 丙 writes through its own client, logged in with the token saved in setup.
        other.send(ImTestKit.message(1, otherId, "丙", me, "有空吗"));
        ImTestKit.await(() -> ImTestKit.texts(main.get()).contains("有空吗")
                && ImTestKit.inRow(main.get(), "有空吗", R.id.num_tv).isShown(), "the other conversation, unread");
        other.close();
        // The peer's row now shows the reply as its last message, so the reply's text finds it.
        ImTestKit.inRow(main.get(), "马上到", R.id.delete_tv).performClick();
        ImTestKit.await(() -> !ImTestKit.texts(main.get()).contains("马上到"), "the conversation to go");
        // Deleting removes the stored session, not just the row.
        assertNull(SessionDao.getInstance().getSession(peer.userId));
        assertTrue(ImTestKit.texts(main.get()).contains("有空吗"));
    }

    @Test
    public void strangersAreRecommendedAndChangedOnRequest() {
        View change = main.get().findViewById(R.id.tv_head_change);
        ImTestKit.await(change::isShown, "the recommended users");
        // The change button replaces the recommended users; the test waits until the list shows
        // some text.
        change.performClick();
        ImTestKit.await(() -> ImTestKit.texts(main.get().findViewById(R.id.recyclerview_head_friend)).size() > 0,
                "the recommended users");
        List<String> shown = ImTestKit.texts(main.get().findViewById(R.id.recyclerview_head_friend));
        // The signed-in user is never recommended to itself.
        assertFalse(shown.contains(myName));
        // Each one's last sign-in, which the server gives in seconds, reads as recent.
        assertFalse(shown.toString(), shown.toString().contains("1970"));
    }

    @Test
    public void chatRecordsAreFoundOnThePhoneAndPeopleOnTheServer() {
        main.get().findViewById(R.id.layout_message_search).performClick();
        // started() takes the intent the search tap recorded and builds that activity.
        ActivityController<SearchActivity> search = ImTestKit.started(SearchActivity.class);
        EditText box = search.get().findViewById(R.id.et_search_user);
        box.setText("没有这句");
        // A query with no match shows the empty layout.
        ImTestKit.await(() -> search.get().findViewById(R.id.ll_layout_search_empty).isShown(), "nothing to be found");
        box.setText("在吗");
        ImTestKit.await(() -> search.get().findViewById(R.id.ll_chat_record).isShown()
                && ImTestKit.texts(search.get().findViewById(R.id.recy_chat_record)).contains(peerName), "the chat record");

        // A name found nowhere locally is searched on the server through the search tip.
        box.setText(peerName);
        search.get().findViewById(R.id.linear_search_tip).performClick();
        ActivityController<SearchUserAndRoomActivity> online = ImTestKit.started(SearchUserAndRoomActivity.class);
        ImTestKit.await(() -> ImTestKit.texts(online.get().findViewById(R.id.recy_user)).contains(peerName), "the user found online");
        // Pages opened by a test are closed here, since teardown closes only the main screen.
        online.pause().stop().destroy();
        search.pause().stop().destroy();
    }

    @Test
    public void aFriendRequestIsListedAndAccepted() throws Exception {
        // The peer asks the server to add me, with a greeting and add type "6"; the main screen
        // then shows the new-friends row.
        peer.call("add/friend/by/identify", "toUserId", me, "text", "我是老同学", "fromAddType", "6");
        ImTestKit.await(() -> main.get().findViewById(R.id.layout_relation_item) != null
                && main.get().findViewById(R.id.layout_relation_item).isShown(), "the new-friends row");
        main.get().findViewById(R.id.layout_relation_item).performClick();
        ActivityController<NewFriendActivity> notices = ImTestKit.started(NewFriendActivity.class);
        ImTestKit.await(() -> ImTestKit.texts(notices.get()).contains(peerName), "the request in the list");
        ImTestKit.inRow(notices.get(), peerName, R.id.handle_tv).performClick();
        // Accepting sends the peer a message of type 513.
        assertEquals(513, peer.next(513).getType());
        // After accepting, the stored friend has status 3.
        ImTestKit.await(() -> FriendDao.getInstance().getFriend(peer.userId).getStatusFriend() == 3, "the friend to be added");
        notices.pause().stop().destroy();
    }

    @Test
    public void peopleAreFoundByNicknameOnTheAddFriendPage() {
        main.get().findViewById(R.id.img_actionbar_add).performClick();
        // started() fails if nothing has started yet, so this waits for the add button's start to
        // be recorded.
        ImTestKit.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the add-friend page to open");
        ActivityController<AddFriendActivity> page = ImTestKit.started(AddFriendActivity.class);
        ((EditText) page.get().findViewById(R.id.et_search_user)).setText(peerName);
        page.get().findViewById(R.id.linear_search_tip).performClick();
        ImTestKit.await(() -> ImTestKit.texts(page.get().findViewById(R.id.recycler_search_friend)).contains(peerName),
                "the user found by nickname");
        // My own nickname is not among the results.
        assertFalse(ImTestKit.texts(page.get().findViewById(R.id.recycler_search_friend)).contains(myName));
        page.pause().stop().destroy();
    }
}
