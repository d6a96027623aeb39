/*
 * Tests search both on the phone and on the server. On the phone it finds friends, followed users
 * and groups in SearchActivity and SearchContactActivity, including each one's "more" page. On the
 * server, SearchUserAndRoomActivity is opened with the keyword in its search_user extra. From
 * there the test adds a person, joins a group, opens AddFriendActivity once and pages it by a
 * pull-up gesture. A group created with different settings is expected to open the application
 * page instead of joining. Each test builds its names from a keyword with a time-based suffix, so
 * one search matches only that test's users and groups.
 */
package com.evrinia.yueliao.module_im.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.Group;
import com.evrinia.yueliao.module_base.base.db.dao.GroupDao;
import com.evrinia.yueliao.module_base.base.manager.BaseHttpManager;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.groupchat.ApplyForAddGroupActivity;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.evrinia.yueliao.module_im.search.group.SearchGroupActivity;
import com.evrinia.yueliao.module_im.search.group.SearchRoomsActivity;
import com.evrinia.yueliao.module_im.search.user.AddFriendActivity;
import com.evrinia.yueliao.module_im.search.user.SearchContactActivity;
import com.evrinia.yueliao.module_im.search.user.SearchUserAndRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Searching on the phone for friends and groups (I22), and on the server for people and groups to add and join (I23). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * isShown is false if the view or any parent is hidden, so text in a hidden list does not
     * count as shown.
     */
    private static boolean shows(View root, String text) {
        return root.isShown() && ImTestKit.texts(root).contains(text);
    }

    @Test
    public void friendsAndGroupsAreFoundOnThePhone() throws Exception {
        TestApp.startProsody();
        // The suffix lies between 0 and 99999, and every name below starts with the key, so a
        // single search for the key matches them all.
        String key = "书友" + System.nanoTime() % 100000;
        String friendId = TestApp.signIn(key + "乙").getUserId();
        String followedId = TestApp.signIn(key + "丙").getUserId();
        TestApp.signIn("甲");
        GroupTestKit.befriend(friendId);
        // The second user is only followed, never befriended, so that user is expected under
        // following rather than among friends.
        ImTestKit.call("friends/attention/add", ImTestKit.token(), "toUserId", followedId);
        GroupTestKit.syncFriends();
        // Four groups named key+"会1" to key+"会4" are created, one more than the preview list
        // holds.
        for (int k = 1; k <= 4; k++) {
            GroupTestKit.createRoom(key + "会" + k);
        }

        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        ((EditText) search.get().findViewById(R.id.et_search_user)).setText(key);
        ImTestKit.await(() -> shows(search.get().findViewById(R.id.recy_friends), key + "乙")
                && search.get().findViewById(R.id.ll_group_chat).isShown(), "the friend and the groups");
        // Three groups are listed; the fourth is behind "more".
        assertEquals(3, ((RecyclerView) search.get().findViewById(R.id.recy_img_group_chat)).getAdapter().getItemCount());
        search.get().findViewById(R.id.tv_more_group_chat).performClick();
        ActivityController<SearchGroupActivity> groups = ImTestKit.started(SearchGroupActivity.class);
        RecyclerView found = groups.get().findViewById(R.id.recy_group_chat);
        // Counting laid-out rows checks that all four groups are listed on the "more" page.
        ImTestKit.await(() -> found.isShown() && found.getChildCount() == 4, "all four groups");
        groups.pause().stop().destroy();

        // The contacts-only search, typed anew: one the user only follows is listed under following.
        search.get().findViewById(R.id.tv_search_contact).performClick();
        ActivityController<SearchContactActivity> contacts = ImTestKit.started(SearchContactActivity.class);
        ((EditText) contacts.get().findViewById(R.id.et_search_user)).setText(key);
        ImTestKit.await(() -> shows(contacts.get().findViewById(R.id.recy_attention), key + "丙"), "the followed user");
        contacts.pause().stop().destroy();
        search.pause().stop().destroy();
    }

    @Test
    public void peopleAreAddedAndGroupsJoinedFromTheOnlineSearch() throws Exception {
        TestApp.startProsody();
        String key = "琴友" + System.nanoTime() % 100000;
        String ownerName = key + "丙";
        String owner = TestApp.signIn(ownerName).getUserId();
        MucRoomBean last = null;
        for (int k = 1; k <= 4; k++) {
            // The groups are created while the owner is signed in, and the last one is kept to
            // check the join below.
            last = GroupTestKit.first(BaseHttpManager.createGroupChat(key + "会" + k, "", 0, 0, 0, 1, 1)).getData();
        }
        String lastName = last.getName();
        String lastJid = last.getJid();
        String me = TestApp.signIn("丁").getUserId();

        // The key arrives through the search_user extra, so the search runs as soon as the screen
        // opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserAndRoomActivity.class)
                .putExtra("search_user", key);
        ActivityController<SearchUserAndRoomActivity> online = Robolectric.buildActivity(SearchUserAndRoomActivity.class, intent).setup();
        ImTestKit.await(() -> shows(online.get().findViewById(R.id.recy_user), ownerName)
                && online.get().findViewById(R.id.tv_more_query_group).isShown(), "the user and the groups found");

        // Added as a friend: the button goes once the search is run again.
        ImTestKit.inRow(online.get(), ownerName, R.id.layout_search_attention_btn).performClick();
        // The add button on the owner's row is expected to disappear once the search has run
        // again.
        ImTestKit.await(() -> ImTestKit.inRow(online.get(), ownerName, R.id.layout_search_attention_btn).getVisibility() == View.GONE,
                "the user to be added");
        // The server's side is checked too: statusFriend is read from user/get/url with the app
        // user's token, and the test expects it to be 3.
        assertEquals(3, com.alibaba.fastjson.JSON.parseObject(ImTestKit.call("user/get/url", ImTestKit.token(), "userId", owner))
                .getJSONObject("data").getJSONObject("friends").getIntValue("statusFriend"));

        // All groups, then one joined: its chat opens and the phone keeps the group.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        online.get().findViewById(R.id.tv_more_query_group).performClick();
        ActivityController<SearchRoomsActivity> rooms = ImTestKit.started(SearchRoomsActivity.class);
        ImTestKit.await(() -> shows(rooms.get().findViewById(R.id.recy_group), lastName), "all the groups");
        ImTestKit.inRow(rooms.get(), lastName, R.id.tv_search_add).performClick();
        // The rooms screen finishing is taken as the sign that the join completed.
        ImTestKit.await(rooms.get()::isFinishing, "the group to be joined");
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MucChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(lastJid, chat.getStringExtra("userId"));
        Group group = GroupDao.getInstance().getGroup(lastJid);
        assertNotNull(group);
        assertEquals(lastName, group.getRoomName());
        // The joined group must also appear in the server's room list for the app user.
        assertTrue(ImTestKit.call("room/list/his", ImTestKit.token()).contains(lastJid));
        rooms.pause().stop().destroy();
        online.pause().stop().destroy();
    }

    @Test
    public void moreFoundPeopleOpenTheAddFriendPageOnceWithTheKeyword() {
        TestApp.startProsody();
        String key = "棋友" + System.nanoTime() % 100000;
        // Four users share the key, which is one more than the preview list shows, so the "more"
        // link appears.
        for (int k = 1; k <= 4; k++) {
            TestApp.signIn(key + k);
        }
        TestApp.signIn("庚");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserAndRoomActivity.class)
                .putExtra("search_user", key);
        ActivityController<SearchUserAndRoomActivity> online = Robolectric.buildActivity(SearchUserAndRoomActivity.class, intent).setup();
        View more = online.get().findViewById(R.id.tv_more_query_user);
        ImTestKit.await(more::isShown, "more people than the list shows");
        assertEquals(3, ((RecyclerView) online.get().findViewById(R.id.recy_user)).getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        more.performClick();
        // Routed pages open after the router's checks, off the main thread: give them time.
        long until = System.currentTimeMillis() + 1500;
        ImTestKit.await(() -> System.currentTimeMillis() > until, "the pages to open");
        java.util.List<Intent> opened = new java.util.ArrayList<>();
        // All recorded intents are drained, so a duplicate start would make the count exceed one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(i);
        }
        assertEquals(1, opened.size());
        assertEquals(AddFriendActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(key, opened.get(0).getStringExtra("search_user"));
        online.pause().stop().destroy();
    }

    @Test
    public void aLastPageWithOnePersonAddsThemToTheList() {
        TestApp.startProsody();
        String key = "书友" + System.nanoTime() % 100000;
        // Twenty-one users share the key. The first page is expected to hold 20 of them, leaving
        // one for the next page.
        for (int k = 1; k <= 21; k++) {
            TestApp.signIn(key + k);
        }
        TestApp.signIn("壬");
        ImTestKit.routerOnThisApp(RuntimeEnvironment.getApplication());
        ActivityController<AddFriendActivity> add = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class).putExtra("search_user", key)).setup();
        RecyclerView list = add.get().findViewById(R.id.recycler_search_friend);
        ImTestKit.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20, "the first page");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The user scrolls to the end of the list and pulls it up to load more.
        list.scrollToPosition(19);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View refresh = add.get().findViewById(R.id.refresh_search_layout);
        long t = android.os.SystemClock.uptimeMillis();
        // The drag uses one timestamp throughout: a press at y=300, then fifteen moves from 280 up
        // to 0 in steps of 20, then a release at 0.
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 0, 0));
        // The count reaching 21 shows the single person on the next page was appended to the list.
        ImTestKit.await(() -> list.getAdapter().getItemCount() == 21, "the last person, on the next page");
        // After the fixed wait, no page may have been opened by the pull-up.
        long until = System.currentTimeMillis() + 1500;
        ImTestKit.await(() -> System.currentTimeMillis() > until, "any page to open");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        add.pause().stop().destroy();
    }

    @Test
    public void aGroupThatVerifiesOpensTheApplicationInstead() {
        TestApp.startProsody();
        String name = "画友" + System.nanoTime() % 100000;
        TestApp.signIn("辛");
        // This group is created with 1 as the fifth argument, where the online-search test passes
        // 0. The checks below expect tapping join to open the application page.
        MucRoomBean room = GroupTestKit.first(BaseHttpManager.createGroupChat(name, "", 0, 0, 1, 1, 1)).getData();
        TestApp.signIn("壬");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchRoomsActivity.class).putExtra("search_user", name);
        ActivityController<SearchRoomsActivity> rooms = Robolectric.buildActivity(SearchRoomsActivity.class, intent).setup();
        ImTestKit.await(() -> shows(rooms.get().findViewById(R.id.recy_group), name), "the group found");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ImTestKit.inRow(rooms.get(), name, R.id.tv_search_add).performClick();
        ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, "a page to open");
        Intent apply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApplyForAddGroupActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(room.getId(), apply.getStringExtra("RoomId"));
        // Tapping join must leave the search screen open and must not store the group on the
        // phone.
        assertFalse(rooms.get().isFinishing());
        assertNull(GroupDao.getInstance().getGroup(room.getJid()));
        rooms.pause().stop().destroy();
    }
}
