/*
 * Each test sets up posts on the server through DynamicTestKit.Other users, then signs in as a
 * different user and opens the screen or fragment under Robolectric. It then waits until the
 * screen's RecyclerView holds, or lacks, the expected message ids. Authors must be created and
 * must post before the reader signs in, because each signIn replaces the session while an Other
 * keeps its own token for later direct calls. Lists fill from asynchronous server answers, so
 * every check on them goes through TestApp.await. Circles are picked by index from the SYSTEM
 * circle list, so that list needs at least four entries.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.TestYLApplication;
import com.evrinia.yueliao.module_base.funtion.other.pictureviewer.ImagePagerActivity;
import com.evrinia.yueliao.module_dynamic.circle.AllCircleActivity;
import com.evrinia.yueliao.module_dynamic.circle.entity.AllCircle;
import com.evrinia.yueliao.module_dynamic.personal.PersonalCenterActivityWithDy;
import com.evrinia.yueliao.module_dynamic.personal.PersonalDynamicFragment;
import com.evrinia.yueliao.module_dynamic.topic.TopicActivity;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The feeds: square (D1), followed people (D2), circles (D3), a topic (D4), a place (D5), a user's page
 * (D20), a post's picture full screen (D23).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Test
    public void squareTabShowsPublicPostsAndHotTopicsButNotFriendsOnlyOnes() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("广场作者");
        // topicNames is sent as a JSON array string, and the same topic is expected later in the
        // square header as "#周末".
        String open = author.post("大家好", "topicNames", "[\"周末\"]");
        // visible set to "6" marks the post that the square must leave out.
        String hidden = author.post("只给好友看", "visible", "6");
        // Signing in here replaces the author's session, so the feed is loaded as a reader who is
        // not the author.
        TestApp.signIn("广场读者");

        DynamicFragment tab = new DynamicFragment();
        DynamicTestKit.host(tab);
        // DynamicFragment adds the square page as a child fragment of its own, so both the child
        // and its view are awaited before square.getView() is used.
        TestApp.await(() -> child(tab, SquareFragment.class) != null && child(tab, SquareFragment.class).getView() != null,
                "the square page");
        SquareFragment square = child(tab, SquareFragment.class);
        DynamicTestKit.awaitShown(square.getView(), R.id.recyclerview, open, "the public post in the square");
        // The absence is checked only after the public post is shown, so at least one load has
        // reached the list by then.
        assertFalse(DynamicTestKit.shownPosts(square.getView(), R.id.recyclerview).contains(hidden));
        // The header's topic texts are awaited separately, since they need not arrive together
        // with the list.
        TestApp.await(() -> DynamicTestKit.texts(square.getView()).contains("#周末"), "the hot topic in the header");
    }

    @Test
    public void followingTabShowsPostsOfFollowedPeopleOnly() throws Exception {
        DynamicTestKit.Other followed = DynamicTestKit.other("被关注者");
        String wanted = followed.post("关注的人发的");
        DynamicTestKit.Other stranger = DynamicTestKit.other("陌生人");
        String unwanted = stranger.post("陌生人发的");
        TestApp.signIn("关注者");
        // The follow goes straight to the server with the reader's own token before the fragment
        // exists, so the fragment's first load already includes it.
        DynamicTestKit.self().call("friends/attention/add", "toUserId", followed.userId);

        ConcernFragment concern = new ConcernFragment();
        DynamicTestKit.host(concern);
        // Only the followed author's post may show, although the stranger posted after it.
        DynamicTestKit.awaitShown(concern.getView(), R.id.recyclerview, wanted, "the followed person's post");
        assertFalse(DynamicTestKit.shownPosts(concern.getView(), R.id.recyclerview).contains(unwanted));
    }

    @Test
    public void aNewUserCanDragTheEmptyFollowingTab() throws Exception {
        TestApp.signIn("还没关注谁");

        ConcernFragment concern = new ConcernFragment();
        DynamicTestKit.host(concern);
        // tv_empty is captured once and reused both for the wait and for the check after the drag.
        View empty = concern.getView().findViewById(R.id.tv_empty);
        TestApp.await(() -> empty.getVisibility() == View.VISIBLE, "the empty following tab");
        RecyclerView list = concern.getView().findViewById(R.id.recyclerview);
        // A downward drag from y=100 to y=400 over 100 ms. All three events share the same
        // downTime, so the list takes them as one gesture.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        // Running the main looper lets anything the drag posted, such as a refresh, take place
        // before the check.
        ShadowLooper.idleMainLooper();
        // After a drag on an empty list, the empty view must still be shown and the drag must not
        // throw.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void subscribingACircleBringsItsPostsIntoTheCircleTab() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("圈子作者");
        TestApp.signIn("圈子读者");

        AllCircleActivity all = DynamicTestKit.open(AllCircleActivity.class, new Intent());
        RecyclerView list = all.findViewById(com.evrinia.yueliao.module_base.R.id.recyclerview);
        // Both conditions are needed: the subscribe button is looked up on the view holder at
        // position 0, which exists only once the row is bound.
        TestApp.await(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null,
                "the circles");
        // The first circle's AllCircle object is kept so that the subscription's result can be
        // read from it.
        AllCircle circle = (AllCircle) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(0);
        // The subscribe button of row 0 is clicked directly. It goes through no fast-click guard,
        // so no DynamicTestKit.tap is needed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.subscribe).performClick();
        // The subscription counts as answered once this same AllCircle object has its order set to
        // "1".
        TestApp.await(() -> "1".equals(circle.getOrder()), "the subscription");

        // The author posts into the circle only after the subscription, passing the circle's id as
        // circleCode. It still uses its own token, although the reader is signed in.
        String inCircle = author.post("圈子里的动态", "circleCode", circle.getId(), "circleName", circle.getCircleName());
        CircleFragment tab = new CircleFragment();
        DynamicTestKit.host(tab);
        // The circle tab is created after the subscription, so its first load should already
        // include the new post.
        DynamicTestKit.awaitShown(tab.getView(), R.id.recyclerview, inCircle, "the post of the subscribed circle");
    }

    @Test
    public void circlePageShowsTheCircleAndItsPosts() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("圈内作者");
        // Circles are listed with the author's token. Index 1 of the data array is taken, so the
        // list needs at least two entries.
        com.google.gson.JsonObject circle = author.call("msg/ciecle/list", "page", "1", "limit", "10", "type", "SYSTEM")
                .getAsJsonArray("data").get(1).getAsJsonObject();
        String id = circle.get("id").getAsString();
        String name = circle.get("circleName").getAsString();
        String inCircle = author.post("圈内动态", "circleCode", id, "circleName", name);
        TestApp.signIn("圈子访客");

        // The circle page takes the circle's name as topicName, its id as circle_id, and flag "6".
        com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity page = DynamicTestKit.open(
                com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity.class,
                new Intent().putExtra("topicName", name).putExtra("flag", "6").putExtra("circle_id", id));
        android.widget.TextView title = page.findViewById(R.id.circle_name);
        // The title is awaited before the fragments are searched, so the page has finished its
        // setup.
        TestApp.await(() -> name.equals(title.getText().toString()), "the circle's name");
        com.evrinia.yueliao.module_dynamic.personal.CircleListFragment posts = null;
        // If several CircleListFragments were attached, the last one in the manager's list is the
        // one used.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evrinia.yueliao.module_dynamic.personal.CircleListFragment) {
                posts = (com.evrinia.yueliao.module_dynamic.personal.CircleListFragment) f;
            }
        }
        DynamicTestKit.awaitShown(posts.getView(), R.id.recyclerview, inCircle, "the circle's post");
    }

    @Test
    public void circlePageLoadsItsOlderPostsAtTheEndOfTheList() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("多帖作者");
        // Index 2 of the SYSTEM list is used here.
        com.google.gson.JsonObject circle = author.call("msg/ciecle/list", "page", "1", "limit", "10", "type", "SYSTEM")
                .getAsJsonArray("data").get(2).getAsJsonObject();
        String id = circle.get("id").getAsString();
        String name = circle.get("circleName").getAsString();
        // The oldest post is published first and then 20 more follow. That makes 21 in the circle,
        // one beyond the 20 that the test awaits as the first page.
        String oldest = author.post("最早的圈内动态", "circleCode", id, "circleName", name);
        for (int i = 0; i < 20; i++) {
            author.post("圈内动态" + i, "circleCode", id, "circleName", name);
        }
        TestApp.signIn("翻页读者");

        com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity page = DynamicTestKit.open(
                com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity.class,
                new Intent().putExtra("topicName", name).putExtra("flag", "6").putExtra("circle_id", id));
        View posts = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.evrinia.yueliao.module_dynamic.personal.CircleListFragment) {
                posts = f.getView();
            }
        }
        View root = posts;
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // At least 20 shown ids are taken as a full first page before the pull starts.
        TestApp.await(() -> DynamicTestKit.shownPosts(root, R.id.recyclerview).size() >= 20, "the first page");
        // The user scrolls to the end of the list and pulls it up to load more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // The list's parent receives the pull gesture, since that parent handles loading more.
        View refresh = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // An upward drag from y=300 to y=0 in steps of 20 pixels (280, 260, ..., 0), with all
        // events at time t, pulls the list up past its last row.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 280; y >= 0; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        // The oldest post can only appear through the next page's request.
        DynamicTestKit.awaitShown(root, R.id.recyclerview, oldest, "the oldest post, on the next page");
        List<String> shown = DynamicTestKit.shownPosts(root, R.id.recyclerview);
        // The set and the list have the same size only if no post appears twice after the next
        // page is appended.
        assertEquals(new java.util.HashSet<>(shown).size(), shown.size());
    }

    @Test
    public void aJoinThatFailedOnTheNetworkIsAJoinWhenTappedAgain() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("圈主");
        com.google.gson.JsonObject circle = author.call("msg/ciecle/list", "page", "1", "limit", "10", "type", "SYSTEM")
                .getAsJsonArray("data").get(3).getAsJsonObject();
        String id = circle.get("id").getAsString();
        String name = circle.get("circleName").getAsString();
        TestApp.signIn("想加入的人");

        com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity page = DynamicTestKit.open(
                com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity.class,
                new Intent().putExtra("topicName", name).putExtra("flag", "6").putExtra("circle_id", id));
        android.widget.TextView title = page.findViewById(R.id.circle_name);
        TestApp.await(() -> name.equals(title.getText().toString()), "the circle's name");
        // The page's startup requests are let finish first, so that only the join tap meets the
        // stopped server.
        TestYLApplication.settle();
        // The port is kept so the server comes back at the same address the program already calls.
        int port = ApiServer.port();
        ApiServer.stop();
        try {
            // DynamicTestKit.tap clears the click guards and waits 1500 ms first, so a fast-click
            // window cannot swallow this tap or the later one.
            DynamicTestKit.tap(page.findViewById(R.id.circle_focus));
            TestApp.await(() -> page.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()),
                    "the join to fail as the network is down");
        } finally {
            ApiServer.start(port);
        }
        DynamicTestKit.tap(page.findViewById(R.id.circle_focus));
        // The test waits for any toast other than the network error, and only then asserts that it
        // is the join success text.
        TestApp.await(() -> !page.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()),
                "the second tap's answer");
        assertEquals("加入圈子成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCirclePageClosedBeforeItsDetailsCameStaysClosedQuietly() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("圈主");
        com.google.gson.JsonObject circle = author.call("msg/ciecle/list", "page", "1", "limit", "10", "type", "SYSTEM")
                .getAsJsonArray("data").get(3).getAsJsonObject();
        TestApp.signIn("匆匆看一眼");

        // The activity is built step by step with create, start and resume rather than setup(), so
        // that the test can destroy it before the main looper runs.
        org.robolectric.android.controller.ActivityController<com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity> page =
                org.robolectric.Robolectric.buildActivity(com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity.class,
                        new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                                com.evrinia.yueliao.module_dynamic.topic.TopicCircleActivity.class)
                                .putExtra("topicName", circle.get("circleName").getAsString()).putExtra("flag", "6")
                                .putExtra("circle_id", circle.get("id").getAsString()))
                        .create().start().resume();
        // the user goes back at once, before the main thread has taken any answer
        page.pause().stop().destroy();
        // settle is called after destroy, so answers to the page's requests are handled with the
        // page already gone. The test only needs this to finish without throwing.
        TestYLApplication.settle();
        assertTrue(page.get().isDestroyed());
    }

    @Test
    public void topicPageShowsThePostsWithThatTopic() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("话题作者");
        String tagged = author.post("带话题", "topicNames", "[\"读书\"]");
        String other = author.post("不带话题");
        TestApp.signIn("话题读者");

        TopicActivity page = DynamicTestKit.open(TopicActivity.class, new Intent().putExtra("topicName", "读书"));
        // The decor view is the root, so the search covers the whole window and not only one
        // fragment.
        View root = page.getWindow().getDecorView();
        DynamicTestKit.awaitShown(root, R.id.recyclerview, tagged, "the post of the topic");
        // The post without the topic comes from the same author, so only the topic separates the
        // two posts.
        assertFalse(DynamicTestKit.shownPosts(root, R.id.recyclerview).contains(other));
    }

    @Test
    public void tappingAPostsPictureOpensItFullScreen() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("晒图作者");
        // The picture address is on the stub server, so loading it stays local.
        String url = com.evrinia.yueliao.stubs.server.ApiServer.baseUrl() + "upload/photo.png";
        // The images parameter is a JSON array with one picture: the same address for oUrl and
        // tUrl, 200 by 100.
        String picture = author.post("看图", "topicNames", "[\"晒图\"]", "images",
                "[{\"oUrl\":\"" + url + "\",\"tUrl\":\"" + url + "\",\"width\":200,\"height\":100}]");
        TestApp.signIn("看图的人");

        TopicActivity page = DynamicTestKit.open(TopicActivity.class, new Intent().putExtra("topicName", "晒图"));
        View root = page.getWindow().getDecorView();
        DynamicTestKit.awaitShown(root, R.id.recyclerview, picture, "the picture post");
        // The first iv_image in the window must exist and be visible before it is tapped.
        TestApp.await(() -> DynamicTestKit.find(root, R.id.iv_image, null) != null
                && DynamicTestKit.find(root, R.id.iv_image, null).getVisibility() == View.VISIBLE, "the picture");
        DynamicTestKit.tap(DynamicTestKit.find(root, R.id.iv_image, null));

        // Robolectric records the started intent instead of starting the activity. The test reads
        // that intent from the shadow.
        Intent full = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
        // The extra must be a list equal to one entry holding the posted address.
        assertEquals(java.util.Collections.singletonList(url), full.getSerializableExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));
        // Opening ImagePagerActivity with the recorded intent checks that the full-screen page
        // starts from exactly what the feed passed.
        DynamicTestKit.open(ImagePagerActivity.class, full);
    }

    @Test
    public void placePageShowsThePostsMadeThere() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("地点作者");
        // Only this post carries the place "人民公园", with latitude and longitude. The other post
        // names a different location.
        String there = author.post("在公园", "location", "人民公园", "latitude", "31.2", "longitude", "121.4");
        String elsewhere = author.post("在家", "location", "家里");
        TestApp.signIn("地点读者");

        FragmentActivity page = DynamicTestKit.open(com.evrinia.yueliao.module_dynamic.view.ShowLocationActivity.class,
                new Intent().putExtra("location", "人民公园"));
        // The main looper runs once after the open, so work posted while the page starts is done
        // before the list is awaited.
        ShadowLooper.idleMainLooper();
        View root = page.getWindow().getDecorView();
        DynamicTestKit.awaitShown(root, R.id.recyclerview, there, "the post made at the place");
        assertFalse(DynamicTestKit.shownPosts(root, R.id.recyclerview).contains(elsewhere));
    }

    @Test
    public void userPageShowsThatUsersPosts() throws Exception {
        DynamicTestKit.Other author = DynamicTestKit.other("主页主人");
        String own = author.post("我的动态");
        DynamicTestKit.Other someone = DynamicTestKit.other("别人");
        String notOwn = someone.post("别人的动态");
        TestApp.signIn("访客");

        // The page is opened for the author's userId while the visitor is signed in.
        PersonalCenterActivityWithDy page = DynamicTestKit.open(PersonalCenterActivityWithDy.class,
                new Intent().putExtra("userId", author.userId));
        // the posts tab, as the user taps it
        ((android.support.v4.view.ViewPager) page.findViewById(R.id.viewpage_personal_center)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The posts fragment is taken from the activity's fragment manager after the pager has
        // switched to it.
        PersonalDynamicFragment posts = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalDynamicFragment) {
                posts = (PersonalDynamicFragment) f;
            }
        }
        View root = posts.getView();
        DynamicTestKit.awaitShown(root, R.id.recyclerview, own, "the user's post");
        assertFalse(DynamicTestKit.shownPosts(root, R.id.recyclerview).contains(notOwn));
        // The owner's nickname must appear somewhere in the window's texts, not only in the posts
        // tab.
        assertTrue(DynamicTestKit.texts(page.getWindow().getDecorView()).contains("主页主人"));
    }

    /**
     * Returns the first direct child fragment of the given type, or null while the parent has not
     * added one yet. Callers await a non-null result.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
