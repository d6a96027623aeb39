/*
 * Robolectric tests of the share path: an ACTION_SEND plain-text intent opens
 * ShareNearChatFriendActivity, the user taps the select-friend view, then picks a friend on
 * ShareNewFriendActivity and confirms in a dialog. The text should then be stored as that friend's
 * last chat message and heard by the outbox on the default EventBus. Before each test, setUp signs
 * in, prepares the user, adds two friends and registers the outbox. tearDown unregisters it,
 * because the default bus outlives each test object.
 */
package com.evrinia.yueliao.module_base.funtion.share;

import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.follow;
import static com.evrinia.yueliao.module_base.funtion.Screens.laidOut;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.row;
import static com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivityTest.befriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.LoginHelper;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** B2: text another app shares is sent to a friend picked in this app. */
@RunWith(RobolectricTestRunner.class)
public class ShareNewFriendActivityTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets a fresh outbox whose
     * sent list starts empty.
     */
    private final InstantMessageActivityTest.Outbox outbox = new InstantMessageActivityTest.Outbox();

    @Before
    public void setUp() {
        TestApp.signIn("分享用户");
        // As the launcher screen does at every start: the signed-in user is checked and its state kept.
        LoginHelper.prepareUser(RuntimeEnvironment.getApplication());
        // Exactly two friends exist, so the picker is expected to show exactly two rows.
        befriend("20001", "小红");
        befriend("20002", "小刚");
        EventBus.getDefault().register(outbox);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(outbox);
    }

    /** The share intent as the launcher screen hands it on. */
    private static Intent share(String text) {
        // The text extra is left off when text is null, so the refusal test gets an intent with no
        // content at all.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent.setClass(RuntimeEnvironment.getApplication(), ShareNearChatFriendActivity.class);
    }

    @Test
    public void sharedTextGoesToTheChosenFriend() {
        ShareNearChatFriendActivity near = open(share("好文章 https://example.org/a"));
        click(near, R.id.tv_select_friend);
        ShareNewFriendActivity pick = follow(ShareNewFriendActivity.class);
        RecyclerView friends = pick.findViewById(R.id.pull_refresh_list);
        // The friend list fills asynchronously, so the test waits until the adapter reports both
        // friends before it looks for a row.
        await(() -> friends.getAdapter().getItemCount() == 2, "the friends");
        // The row whose nick_name_tv reads 小红 is friend 20001. Tapping it brings up the dialog
        // whose send button is pressed next.
        row(laidOut(friends), R.id.nick_name_tv, "小红").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        awaitToast(pick.getString(R.string.send_success));
        assertTrue(pick.isFinishing());
        // The stored message for 20001 must hold the shared text unchanged, with type 1. The
        // outbox must hold exactly one message, addressed to 20001, so nothing went to 20002.
        ChatMessage sent = ChatMessageDao.getInstance().getLastChatMessage("20001");
        assertEquals(1, sent.getType());
        assertEquals("好文章 https://example.org/a", sent.getContent());
        assertEquals(1, outbox.sent.size());
        assertEquals("20001", outbox.sent.get(0).getToUserId());
    }

    @Test
    public void shareWithoutContentIsRefused() {
        // With no EXTRA_TEXT, the share screen shows the data_exception toast and finishes without
        // opening the picker.
        ShareNearChatFriendActivity near = open(share(null));
        assertEquals(near.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(near.isFinishing());
    }
}
