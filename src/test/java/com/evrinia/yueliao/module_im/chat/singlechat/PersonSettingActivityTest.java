/*
 * Tests the chat settings page, opened from the title bar of a chat with an added friend, and the
 * screens it starts. openSettings waits for the page and for the other user's profile to load.
 * relation reads the server's side of the friendship through the user/get/url call, so local state
 * can be compared with the server. One test sets the save period, screenshot notice and remark
 * name and starts a report. Another downloads and applies a chat background, then clears it. The
 * third searches for pictures, files and links after the friend sends a picture and a file. Each
 * page started for a result is its own controller, so its result is forwarded by hand with
 * receiveResult.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.base.db.dao.FriendDao;
import com.evrinia.yueliao.module_base.base.util.ChangeBackgroundHelper;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;
import com.evrinia.yueliao.module_im.chat.view.background.ChatBackgroundActivity;
import com.evrinia.yueliao.module_im.chat.view.background.ChatBackgroundListActivity;
import com.evrinia.yueliao.module_im.search.SearchChatHistoryActivity;
import com.evrinia.yueliao.module_im.search.media.SearchDesignationActivity;
import com.evrinia.yueliao.module_im.search.media.SearchImageVideoActivity;
import com.evrinia.yueliao.module_mine.personal.SetRemarkActivity;
import com.evrinia.yueliao.module_mine.report.ReportWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The chat's settings page (I19), the chat background (I20) and the search for pictures and files (I21) opened from it. */
@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest {

    private static ActivityController<PersonSettingActivity> openSettings(ChatScene s) {
        // The chat's title-bar right button is what starts the settings page.
        s.activity().findViewById(R.id.iv_title_right).performClick();
        // The page may be started after the click returns, so this waits until an activity is
        // queued before ImTestKit.started takes it.
        ImTestKit.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
                "the settings to open");
        ActivityController<PersonSettingActivity> settings = ImTestKit.started(PersonSettingActivity.class);
        // The page has the other user's profile (the age is shown) before anything is toggled.
        ImTestKit.await(() -> ((TextView) settings.get().findViewById(R.id.checkbox_center_sex)).getText().length() > 0,
                "the other user's profile");
        return settings;
    }

    /** The relation to the other user as the server keeps it (USER_GET_URL's "friends"). */
    private static JSONObject relation(ChatScene s) throws Exception {
        // The call returns JSON text; data.friends holds the relation fields read below, such as
        // chatRecordTimeOut and screenShotNotice.
        return JSON.parseObject(ImTestKit.call("user/get/url", s.myToken, "userId", s.peer.userId))
                .getJSONObject("data").getJSONObject("friends");
    }

    @Test
    public void savePeriodScreenshotNoticeRemarkAndReport() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ActivityController<PersonSettingActivity> settings = openSettings(s);
            PersonSettingActivity page = settings.get();

            // Messages kept for a week, chosen in the dialog.
            page.findViewById(R.id.msg_save_days_rl).performClick();
            // The dialog's options are loaded before "1周" is tapped.
            ImTestKit.await(() -> ImTestKit.texts(ImTestKit.dialog()).contains("1周"), "the save periods");
            ImTestKit.tap(ImTestKit.dialog(), "1周");
            // The one-week choice is stored locally as 7, and the server's relation is checked for
            // the same 7 below.
            ImTestKit.await(() -> FriendDao.getInstance().getFriend(s.peer.userId).getChatRecordTimeOut() == 7,
                    "the save period");
            assertEquals("1周", ((TextView) page.findViewById(R.id.msg_save_days_tv)).getText().toString());
            // Reading it as a double with a delta of 0 accepts the value whether the server sends
            // an integer or a decimal.
            assertEquals(7, relation(s).getDoubleValue("chatRecordTimeOut"), 0);

            // The screenshot notice, switched on.
            ImTestKit.tapSwitch(page.findViewById(R.id.sb_sreenshot_notice));
            ImTestKit.await(() -> {
                try {
                    // relation throws a checked Exception, which the await lambda cannot throw, so
                    // it is wrapped to end the test with the cause attached.
                    return relation(s).getIntValue("screenShotNotice") == 1;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, "the screenshot notice on the server");

            // A remark name, set on its own page, then shown here.
            page.findViewById(R.id.layout_more_remark).performClick();
            // The remark page is started for a result; the IntentForResult keeps the request
            // intent that receiveResult needs.
            ShadowActivity.IntentForResult remarkIntent = shadowOf(page).getNextStartedActivityForResult();
            ActivityController<SetRemarkActivity> remark = ImTestKit.startedFrom(remarkIntent.intent, SetRemarkActivity.class);
            ((EditText) remark.get().findViewById(R.id.department_edit)).setText("老同学");
            // The title bar's right button saves the remark and finishes the page.
            remark.get().findViewById(R.id.tv_title_right).performClick();
            ImTestKit.await(() -> remark.get().isFinishing(), "the remark to be saved");
            shadowOf(page).receiveResult(remarkIntent.intent, shadowOf(remark.get()).getResultCode(),
                    shadowOf(remark.get()).getResultIntent());
            // Pausing and resuming runs the page's resume step again, as when returning from the
            // remark screen.
            settings.pause().resume();
            ImTestKit.await(() -> "老同学".equals(((TextView) page.findViewById(R.id.nick_name_tv)).getText().toString()),
                    "the remark name");
            // The remark name is also kept in the local friend record.
            assertEquals("老同学", FriendDao.getInstance().getFriend(s.peer.userId).getRemarkName());

            // A report about this user.
            page.findViewById(R.id.layout_more_report).performClick();
            // The report page is only read from the application's queue, not launched; its extras
            // carry the target user.
            Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ReportWebActivity.class.getName(), report.getComponent().getClassName());
            assertEquals(s.peer.userId, report.getStringExtra("toUserId"));
            remark.pause().stop().destroy();
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void aDownloadedBackgroundIsShownInTheChat() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            ActivityController<PersonSettingActivity> settings = openSettings(s);
            // The background is chosen through a chain of two pages, each started for a result:
            // settings, then the background page, then the picture list.
            settings.get().findViewById(R.id.set_chat_background).performClick();
            ShadowActivity.IntentForResult bgIntent = shadowOf(settings.get()).getNextStartedActivityForResult();
            ActivityController<ChatBackgroundActivity> bg = ImTestKit.startedFrom(bgIntent.intent, ChatBackgroundActivity.class);
            bg.get().findViewById(R.id.tv_select_bg).performClick();
            ShadowActivity.IntentForResult listIntent = shadowOf(bg.get()).getNextStartedActivityForResult();
            ActivityController<ChatBackgroundListActivity> list = ImTestKit.startedFrom(listIntent.intent,
                    ChatBackgroundListActivity.class);

            // The offered pictures follow the blank entry; the first one is downloaded, then chosen.
            RecyclerView grid = list.get().findViewById(R.id.recyclerview);
            // Position 0 is the blank entry, so waiting for more than one item and a laid-out
            // holder at position 1 means the first offered picture is on screen.
            ImTestKit.await(() -> grid.getAdapter().getItemCount() > 1 && grid.findViewHolderForAdapterPosition(1) != null,
                    "the backgrounds");
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_download).performClick();
            // The holder is fetched again on each check because the adapter may rebind it during
            // the download.
            ImTestKit.await(() -> {
                RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(1);
                // The download is taken as done only when both the progress bar and the download
                // icon are gone.
                return h != null && h.itemView.findViewById(R.id.progressBar).getVisibility() == View.GONE
                        && h.itemView.findViewById(R.id.iv_download).getVisibility() == View.GONE;
            }, "the download");
            // Clicking the downloaded picture chooses it, which finishes the list with RESULT_OK.
            grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_bg).performClick();
            assertTrue(list.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());

            // Results go up the chain by hand: the list's intent reaches the background page, and
            // then the background page's code reaches settings with no data.
            shadowOf(bg.get()).receiveResult(listIntent.intent, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
            assertTrue(bg.get().isFinishing());
            shadowOf(settings.get()).receiveResult(bgIntent.intent, shadowOf(bg.get()).getResultCode(), null);
            // Settings also finish once a background is chosen, so the chat is what shows next.
            assertTrue(settings.get().isFinishing());

            ImTestKit.await(() -> ((ImageView) s.activity().findViewById(R.id.chat_bg)).getDrawable() != null,
                    "the background in the chat");
            // The background flag is looked up by the user's id followed by the friend's id, so
            // user "a" chatting with "b" uses the key "ab".
            assertTrue(ChangeBackgroundHelper.isSetBackground(s.activity(), s.me + s.peer.userId));
            list.pause().stop().destroy();
            bg.pause().stop().destroy();
            settings.pause().stop().destroy();

            // Opened again, the list marks the chosen picture; the blank entry brings back the default look.
            ActivityController<PersonSettingActivity> again = Robolectric.buildActivity(PersonSettingActivity.class,
                    settings.getIntent()).setup();
            again.get().findViewById(R.id.set_chat_background).performClick();
            ShadowActivity.IntentForResult bgIntent2 = shadowOf(again.get()).getNextStartedActivityForResult();
            ActivityController<ChatBackgroundActivity> bg2 = ImTestKit.startedFrom(bgIntent2.intent, ChatBackgroundActivity.class);
            bg2.get().findViewById(R.id.tv_select_bg).performClick();
            ShadowActivity.IntentForResult listIntent2 = shadowOf(bg2.get()).getNextStartedActivityForResult();
            ActivityController<ChatBackgroundListActivity> list2 = ImTestKit.startedFrom(listIntent2.intent,
                    ChatBackgroundListActivity.class);
            RecyclerView grid2 = list2.get().findViewById(R.id.recyclerview);
            ImTestKit.await(() -> grid2.getAdapter().getItemCount() > 1 && grid2.findViewHolderForAdapterPosition(1) != null,
                    "the backgrounds");
            // On reopening, the chosen picture at position 1 carries the check mark and the blank
            // entry does not.
            assertEquals(View.VISIBLE, grid2.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_check).getVisibility());
            assertEquals(View.GONE, grid2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_check).getVisibility());
            // Choosing the blank entry at position 0 asks for the default look.
            grid2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_bg).performClick();
            // Here the result is forwarded only to the background page, and the chat's background
            // is expected to clear from that alone.
            shadowOf(bg2.get()).receiveResult(listIntent2.intent, Activity.RESULT_OK, shadowOf(list2.get()).getResultIntent());
            ImTestKit.await(() -> ((ImageView) s.activity().findViewById(R.id.chat_bg)).getDrawable() == null,
                    "the default look in the chat");
            assertFalse(ChangeBackgroundHelper.isSetBackground(s.activity(), s.me + s.peer.userId));
            list2.pause().stop().destroy();
            bg2.pause().stop().destroy();
            again.pause().stop().destroy();
        }
    }

    @Test
    public void picturesAndFilesAreFoundInsideTheChat() throws Exception {
        try (ChatScene s = new ChatScene(false)) {
            // The friend sends a picture link, then a file link with a file size of 2048.
            ChatMessage picture = ImTestKit.message(2, s.peer.userId, "乙", s.me, "http://127.0.0.1/p.png");
            s.peer.send(picture);
            ChatMessage file = ImTestKit.message(9, s.peer.userId, "乙", s.me, "http://127.0.0.1/files/Plan.PDF");
            file.setFileSize(2048);
            s.peer.send(file);
            // The search reads the local store, so the file message must be stored before the
            // settings page opens.
            ImTestKit.await(() -> !ChatMessageDao.getInstance().queryChatMessageByType(s.peer.userId, 9).isEmpty(),
                    "the file in the chat");

            ActivityController<PersonSettingActivity> settings = openSettings(s);
            settings.get().findViewById(R.id.chat_history_search).performClick();
            ActivityController<SearchChatHistoryActivity> search = ImTestKit.started(SearchChatHistoryActivity.class);

            search.get().findViewById(R.id.s_image_tv).performClick();
            ActivityController<SearchImageVideoActivity> pictures = ImTestKit.started(SearchImageVideoActivity.class);
            // The picture list shows and its empty notice does not, so the friend's picture was
            // found.
            assertFalse(pictures.get().findViewById(R.id.tv_record_empty).isShown());
            assertTrue(pictures.get().findViewById(R.id.s_image_video_rcy).isShown());
            pictures.pause().stop().destroy();

            search.get().findViewById(R.id.s_file_tv).performClick();
            ActivityController<SearchDesignationActivity> files = ImTestKit.started(SearchDesignationActivity.class);
            // The file is listed as "plan.pdf", in lower case, though its link ends in "Plan.PDF".
            ImTestKit.await(() -> ImTestKit.texts(files.get()).contains("plan.pdf"), "the file's name");
            files.pause().stop().destroy();

            // No links were sent: that list is empty.
            search.get().findViewById(R.id.s_link_tv).performClick();
            ActivityController<SearchDesignationActivity> links = ImTestKit.started(SearchDesignationActivity.class);
            // For links, the empty notice shows.
            assertTrue(links.get().findViewById(R.id.tv_file_record_empty).isShown());
            links.pause().stop().destroy();
            search.pause().stop().destroy();
            settings.pause().stop().destroy();
        }
    }
}
