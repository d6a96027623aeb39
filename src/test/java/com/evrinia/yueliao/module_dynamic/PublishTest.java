/*
 * Tests for the publish screen and for reposting and sharing a post from its detail page. Each
 * test drives PublishActivity or the detail page by tapping views; screens they start are opened
 * by the test from the recorded intent, and pickers are answered with receiveResult. What was sent
 * is then checked on the stub server through the user's own post list, through toasts, or in the
 * local chat store. Some tests wait on the wall clock to let late server answers arrive before
 * asserting that they changed nothing.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.funtion.Screens;
import com.evrinia.yueliao.module_base.funtion.dynamic.DynamicBean;
import com.evrinia.yueliao.module_base.funtion.share.InstantMessageActivity;
import com.evrinia.yueliao.module_base.funtion.share.SelectNewContactsActivity;
import com.evrinia.yueliao.module_dynamic.detail.DetailsActivity;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_dynamic.publish.location.LoactionBean;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a post with text or a picture (D6), reposting one (D7) and sharing one into a chat (D18). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PublishTest {

    /**
     * Returns the first 20 posts of that user from myself/dynamic/list, newest assumed at index 0
     * by the callers.
     */
    private static JsonArray ownPosts(DynamicTestKit.Other who) {
        return who.call("myself/dynamic/list", "pageSize", "20").getAsJsonArray("data");
    }

    @Test
    public void textPostIsPublishedAndTheButtonWaitsForText() {
        TestApp.signIn("发布者");
        DynamicTestKit.Other me = DynamicTestKit.self();

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        View send = publish.findViewById(R.id.btn_title_right);
        EditText text = publish.findViewById(R.id.edit_text);
        text.setText("第一条动态");
        // The send button follows the text: enabled with text, disabled again when it is emptied.
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse("an empty post cannot be sent", send.isEnabled());

        text.setText("第一条动态");
        DynamicTestKit.tap(send);
        TestApp.await(publish::isFinishing, "the publish screen closing");
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        JsonArray mine = ownPosts(me);
        assertEquals(1, mine.size());
        assertEquals("第一条动态", mine.get(0).getAsJsonObject().getAsJsonObject("body").get("text").getAsString());
    }

    @Test
    public void aPlaceTakenOffAgainIsNotSentWithThePost() {
        TestApp.signIn("不报地点的人");
        DynamicTestKit.Other me = DynamicTestKit.self();

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        // The location tap starts the place list; the test answers it with a LoactionResult under
        // the "LoactionResult" extra instead of opening it.
        DynamicTestKit.tap(publish.findViewById(R.id.ll_location));
        Intent places = shadowOf(publish).getNextStartedActivity();
        LoactionBean.LoactionResult place = new LoactionBean.LoactionResult();
        place.setName("人民公园");
        LoactionBean.Location at = new LoactionBean.Location();
        at.setLat(31.23);
        at.setLng(121.47);
        place.setLocation(at);
        shadowOf(publish).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra("LoactionResult", place));
        // The close icon removes the chosen place again before sending.
        DynamicTestKit.tap(publish.findViewById(R.id.image_location_close));
        ((EditText) publish.findViewById(R.id.edit_text)).setText("不说在哪");
        DynamicTestKit.tap(publish.findViewById(R.id.btn_title_right));
        TestApp.await(publish::isFinishing, "the publish screen closing");

        JsonObject post = ownPosts(me).get(0).getAsJsonObject();
        // With the place removed, the post carries an empty location and a latitude of exactly 0
        // (delta 0).
        assertEquals("", post.get("location").getAsString());
        assertEquals(0, post.get("latitude").getAsDouble(), 0);
    }

    @Test
    public void picturePostUploadsThePictureFirst() throws Exception {
        TestApp.signIn("发图者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        java.io.File photo = new java.io.File(publishDir(), "photo.png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // A real 64x48 PNG is written with the JVM's ImageIO, so the picture picked below is a
        // valid image file.
        javax.imageio.ImageIO.write(image, "png", photo);

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.image_pic));
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertNotNull("the picture picker should open", picker);
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.zhihu.matisse.ui.MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
        View send = publish.findViewById(R.id.btn_title_right);
        // Waits rather than asserting at once, because the picked picture is added to the post
        // asynchronously.
        TestApp.await(send::isEnabled, "the picture in the post");
        ((EditText) publish.findViewById(R.id.edit_text)).setText("一张图");
        DynamicTestKit.tap(send);
        TestApp.await(publish::isFinishing, "the publish screen closing");

        JsonObject post = ownPosts(me).get(0).getAsJsonObject();
        JsonArray images = post.getAsJsonObject("body").getAsJsonArray("images");
        assertEquals(1, images.size());
        String url = images.get(0).getAsJsonObject().get("originalUrl").getAsString();
        java.net.HttpURLConnection stored = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals("the uploaded picture should be served", 200, stored.getResponseCode());
    }

    @Test
    public void gamesShowOnceWhenTheGameChoiceOpensAgain() {
        TestApp.signIn("选游戏的人");
        // A page size of 200 fetches the whole game list, whose count the popup must match.
        int games = DynamicTestKit.self().call("get/game/list", "pageSize", "200", "page", "1").getAsJsonArray("data").size();

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.image_small_progress));
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        TestApp.await(() -> app.getLatestPopupWindow() != null, "the game choice");
        View choice = app.getLatestPopupWindow().getContentView();
        RecyclerView list = choice.findViewById(R.id.recycler_small_progress);
        // Waits for the first opening to list every game before closing the choice.
        TestApp.await(() -> list.getAdapter().getItemCount() == games, "the games");
        DynamicTestKit.tap(choice.findViewById(R.id.tv_subject_close));
        DynamicTestKit.tap(publish.findViewById(R.id.image_small_progress));
        // Waits two seconds of wall clock so the answers to the second opening have arrived before
        // counting.
        long end = System.currentTimeMillis() + 2000;
        TestApp.await(() -> System.currentTimeMillis() > end, "both answers to the second opening");
        // The count is unchanged after reopening, so the games are not added a second time.
        assertEquals(games, list.getAdapter().getItemCount());
    }

    @Test
    public void theCircleChoiceLeadsToAllCircles() {
        TestApp.signIn("选圈子的人");
        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.image_circle));
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        TestApp.await(() -> app.getLatestPopupWindow() != null, "the circle choice");
        // The "choose circle" row starts AllCircleActivity, checked by class name on the next
        // started intent.
        DynamicTestKit.tap(app.getLatestPopupWindow().getContentView().findViewById(R.id.ll_choose_circle));
        assertEquals(com.evrinia.yueliao.module_dynamic.circle.AllCircleActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPicturePostSentAgainAfterAFailureCarriesThePictureOnce() throws Exception {
        TestApp.signIn("重发图的人");
        DynamicTestKit.Other me = DynamicTestKit.self();
        java.io.File photo = new java.io.File(publishDir(), "again.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.image_pic));
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.zhihu.matisse.ui.MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
        View send = publish.findViewById(R.id.btn_title_right);
        TestApp.await(send::isEnabled, "the picture in the post");
        ((EditText) publish.findViewById(R.id.edit_text)).setText("再发一次");

        // The network drops once the picture is up, so the post itself fails and the screen stays.
        int port = com.evrinia.yueliao.stubs.server.ApiServer.port();
        // Every AsyncTask started through the shadow runs to completion and then stops the server,
        // so the first task (the picture upload) succeeds and the post request after it meets a
        // stopped server.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(upload -> {
            upload.run();
            com.evrinia.yueliao.stubs.server.ApiServer.stop();
        });
        try {
            DynamicTestKit.tap(send);
            // Reset right after the tap so tasks started later run normally.
            org.robolectric.shadows.ShadowPausedAsyncTask.reset();
            // The net_exception toast is the sign the post failed.
            TestApp.await(() -> publish.getString(R.string.net_exception).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()),
                    "the post to fail");
        } finally {
            // Repeated in finally so the executor is restored and the server restarted even if the
            // wait fails.
            org.robolectric.shadows.ShadowPausedAsyncTask.reset();
            com.evrinia.yueliao.stubs.server.ApiServer.start(port);
        }
        // The screen is still open after the failure, so the same post can be sent again.
        assertFalse(publish.isFinishing());
        DynamicTestKit.tap(send);
        TestApp.await(publish::isFinishing, "the publish screen closing");

        JsonArray mine = ownPosts(me);
        assertEquals(1, mine.size());
        // The resent post has one image, not the picture twice from the two attempts.
        assertEquals(1, mine.get(0).getAsJsonObject().getAsJsonObject("body").getAsJsonArray("images").size());
    }

    @Test
    public void theScreenComesBackWithTheVoicePanelOpen() throws Exception {
        TestApp.signIn("回来录音的人");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Exceptions escaping any thread are collected instead of being lost, so a crash on a
        // background thread fails the test; the previous handler is put back in finally.
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            org.robolectric.android.controller.ActivityController<PublishActivity> screen = org.robolectric.Robolectric.buildActivity(PublishActivity.class,
                    new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishActivity.class)
                            .putExtra("public_type", "1").putExtra("flag", 0)).setup();
            PublishActivity publish = screen.get();
            View voice = publish.findViewById(R.id.dynamic_voice_view);
            // Opens the voice panel only if the screen did not already show it, and runs the main
            // looper for 300 ms so it shows.
            if (voice.getVisibility() != View.VISIBLE) {
                DynamicTestKit.tap(publish.findViewById(R.id.image_voice));
                org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertEquals("the voice panel is open", View.VISIBLE, voice.getVisibility());

            // Away to another app and back.
            screen.pause().stop().restart().start().resume();
            // Gives threads started on resume time to fail before the crash list is checked.
            Thread.sleep(500);
            assertTrue("no crash after coming back: " + crashes, crashes.isEmpty());
            assertFalse(publish.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aSearchClearedBeforeItsAnswerShowsNoPlaces() {
        DynamicTestKit.Other author = DynamicTestKit.other("去过公园的人");
        // The other user's post is placed at the location helper's current coordinates, so the
        // search near the user finds "人民公园".
        double lat = com.evrinia.yueliao.module_base.ModuleBase.getBdLocationHelper().getLatitude();
        double lng = com.evrinia.yueliao.module_base.ModuleBase.getBdLocationHelper().getLongitude();
        author.post("在公园", "location", "人民公园", "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
        TestApp.signIn("找地点的人");

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.ll_location));
        // Each screen in the chain is opened from the intent the previous one recorded: publish,
        // then the place list, then the search.
        com.evrinia.yueliao.module_dynamic.publish.location.LocationListActivity places = DynamicTestKit.open(
                com.evrinia.yueliao.module_dynamic.publish.location.LocationListActivity.class, shadowOf(publish).getNextStartedActivity());
        DynamicTestKit.tap(places.findViewById(R.id.layout_message_search));
        com.evrinia.yueliao.module_dynamic.publish.location.SearchLocationListActivity search = DynamicTestKit.open(
                com.evrinia.yueliao.module_dynamic.publish.location.SearchLocationListActivity.class, shadowOf(places).getNextStartedActivity());
        EditText box = search.findViewById(R.id.et_search_user);
        RecyclerView list = search.findViewById(R.id.recy_location);
        box.setText("人民公园");
        // Typing the full name finds exactly one place.
        TestApp.await(() -> list.getAdapter().getItemCount() == 1, "the place found");

        // A new word, then the box cleared before the answer for that word comes.
        box.setText("人民");
        // The clear button empties the box before the answer for "人民" arrives.
        search.findViewById(R.id.iv_clear_user).performClick();
        long end = System.currentTimeMillis() + 2000;
        // Waits two seconds so the answer for the cleared word has come in.
        TestApp.await(() -> System.currentTimeMillis() > end, "the answer for the cleared word");
        assertEquals("", box.getText().toString());
        // The late answer must not fill the list after the box was cleared.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aVideoOverAMinuteIsRefusedAndTextAloneCannotBeSent() throws Exception {
        TestApp.signIn("发长视频的人");
        java.io.File clip = new java.io.File(publishDir(), "long.mp4");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // What the device's decoder reads from the clip: 90 seconds.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "2").putExtra("flag", 0));
        DynamicTestKit.tap(publish.findViewById(R.id.choose_video));
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(clip.getAbsolutePath());
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.zhihu.matisse.ui.MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
        // The long clip is refused with this toast rather than added to the post.
        assertEquals("目前只支持上传1分钟以内的短视频", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_text)).setText("只有字");
        // With the video refused, the post still has no video, so text alone keeps send disabled.
        assertFalse("a video post without its video cannot be sent", publish.findViewById(R.id.btn_title_right).isEnabled());
    }

    private static java.io.File publishDir() {
        // The picked files live under the app's cache dir in "picked"; mkdirs does nothing if the
        // folder already exists.
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        return dir;
    }

    private static DetailsActivity openPost(String messageId) {
        return DynamicTestKit.open(DetailsActivity.class, new Intent().putExtra("DynamicBean", DynamicTestKit.bean(messageId)));
    }

    /**
     * Waits for the share button on the loaded page, taps it, and returns the latest dialog,
     * failing if none is showing.
     */
    private static Dialog shareDialogOf(DetailsActivity page) {
        TestApp.await(() -> DynamicTestKit.find(page.getWindow().getDecorView(), R.id.tv_send_to_other, null) != null,
                "the share button");
        DynamicTestKit.tap(DynamicTestKit.find(page.getWindow().getDecorView(), R.id.tv_send_to_other, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the share choices should show", dialog);
        return dialog;
    }

    @Test
    public void repostFromThePostPageCarriesTheOriginal() {
        DynamicTestKit.Other author = DynamicTestKit.other("原作者");
        String original = author.post("原文");
        TestApp.signIn("转发者");
        DynamicTestKit.Other me = DynamicTestKit.self();

        DetailsActivity page = openPost(original);
        // The repost choice in the share dialog starts PublishActivity, which the test opens
        // itself from the recorded intent.
        DynamicTestKit.tap(shareDialogOf(page).findViewById(R.id.tv_dynamic));
        Intent forward = shadowOf(page).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), forward.getComponent().getClassName());

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class, forward);
        ((EditText) publish.findViewById(R.id.edit_text)).setText("转给大家看");
        DynamicTestKit.tap(publish.findViewById(R.id.btn_title_right));
        TestApp.await(publish::isFinishing, "the repost screen closing");

        JsonArray mine = ownPosts(me);
        assertEquals(1, mine.size());
        JsonObject repost = mine.get(0).getAsJsonObject();
        // The repost names the original through transmitBody.messageId.
        assertEquals(original, repost.getAsJsonObject("transmitBody").get("messageId").getAsString());
        // The original's forward count rises to 1.
        assertEquals(1, author.call("msg/get", "messageId", original).getAsJsonObject("data")
                .getAsJsonObject("count").get("forward").getAsInt());
    }

    @Test
    public void aPostIsSentToANewFriendFromItsShareMenu() {
        DynamicTestKit.Other author = DynamicTestKit.other("分享作者");
        String post = author.post("分享给朋友");
        DynamicTestKit.Other friend = DynamicTestKit.other("新朋友");
        TestApp.signIn("分享者");
        // resultCode 1 is taken as a successful friend add.
        assertEquals(1, DynamicTestKit.self().call("friends/add", "toUserId", friend.userId).get("resultCode").getAsInt());
        // Friends are synced before opening the picker, which must then list exactly the one new
        // friend.
        GroupTestKit.syncFriends();

        DetailsActivity page = openPost(post);
        DynamicTestKit.tap(shareDialogOf(page).findViewById(R.id.tv_friend));
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(InstantMessageActivity.class.getName(), pick.getComponent().getClassName());
        // The share intent carries dynamicShare = true.
        assertTrue(pick.getBooleanExtra("dynamicShare", false));
        InstantMessageActivity share = DynamicTestKit.open(InstantMessageActivity.class, pick);
        DynamicTestKit.tap(share.findViewById(R.id.tv_select_friend));
        SelectNewContactsActivity friends = DynamicTestKit.open(SelectNewContactsActivity.class, shadowOf(share).getNextStartedActivity());
        RecyclerView list = friends.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getAdapter().getItemCount() == 1, "the new friend to share with");
        Screens.row(Screens.laidOut(list), R.id.nick_name_tv, "新朋友").performClick();
        // The confirm dialog's send button sends the post into the chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();

        // The friend picker closes after sending.
        assertTrue(friends.isFinishing());
        ChatMessage sent = ChatMessageDao.getInstance().getLastChatMessage(friend.userId);
        assertEquals(13, sent.getType());
        assertEquals(1, sent.getMessageState());
        // The chat message's objectId holds the post as DynamicBean JSON, and parsing it back
        // gives the shared post's id.
        assertEquals(post, new Gson().fromJson(sent.getObjectId(), DynamicBean.class).getMessageId());
    }
}
