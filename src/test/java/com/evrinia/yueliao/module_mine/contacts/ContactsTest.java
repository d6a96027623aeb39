/*
 * Covers the contact screens against the stub server. Each test makes the other users first with
 * MineTestKit.other and signs in as the owner last. It sets up relations through direct server
 * calls, then opens a screen and waits for its visible texts or list rows. Changes made through
 * the screens are checked by querying the server again. The nested AddressBook provider answers
 * every contacts query with one row, whose name and number the test sets in static fields before
 * registering it.
 */
package com.evrinia.yueliao.module_mine.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.Friend;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_mine.MineTestKit;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Contacts: the friends tab (M8), removing fans (M9), labels (M10) and phone contacts who use the app (M11). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void friendsTabListsTheServersFriends() throws Exception {
        MineTestKit.Other pal = MineTestKit.other("通讯录好友");
        TestApp.signIn("通讯录主人");
        // The friendship is made on the server before the screen opens, so the list and the count
        // must come from loading it.
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId).get("resultCode").getAsInt());

        // tabPosition selects the tab: 0 opens the friends list here, and 2 opens the fans
        // fragment in the paging test.
        ContactsTabActivity screen = MineTestKit.open(ContactsTabActivity.class, new Intent().putExtra("tabPosition", 0));
        TestApp.await(() -> MineTestKit.texts(screen).contains("通讯录好友"), "the friend in the list");
        // Both the row and the count in the title are awaited, since they load asynchronously.
        TestApp.await(() -> MineTestKit.texts(screen).contains("好友(1)"), "the friend count in the title");
    }

    @Test
    public void selectedFansAreRemoved() throws Exception {
        MineTestKit.Other fan = MineTestKit.other("要移除的粉丝");
        TestApp.signIn("有粉丝的人");
        // The owner's id is read after signIn, when CoreManager holds the owner rather than the
        // fan.
        String me = com.evrinia.yueliao.module_base.base.manager.CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId();
        // The fan follows the owner using its own token.
        fan.call("friends/attention/add", "toUserId", me);
        // The screen gets its rows from the intent, so the fan's row is built by hand with its id,
        // name and status 5 and passed under fansListKey.
        Friend row = new Friend();
        row.setUserId(fan.userId);
        row.setNickName(fan.nickName);
        row.setStatus(5);
        ArrayList<Friend> fans = new ArrayList<>();
        fans.add(row);

        Intent intent = new Intent();
        intent.putExtra(TabFansEditActivity.fansListKey, fans);
        TabFansEditActivity screen = MineTestKit.open(TabFansEditActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Rows are bound only after layout, so the test waits until the first holder exists.
        TestApp.await(() -> list.findViewHolderForAdapterPosition(0) != null, "the fan's row");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_row_sort).performClick();
        // Idling the main looper runs the work queued by the click before the checkbox is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        CheckBox box = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_msc);
        assertTrue(box.isChecked());
        // The right title button removes the checked fans.
        MineTestKit.click(screen, R.id.tv_title_right);
        // The test is done when the fan's list with status 1 no longer contains the owner's quoted
        // id. Checked exceptions from the call become AssertionError, because a BooleanSupplier
        // cannot throw them.
        TestApp.await(() -> {
            try {
                return !MineTestKit.call("friends/list", fan.token, "pageIndex", "0", "pageSize", "50", "status", "1")
                        .toString().contains("\"" + me + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, "the fan no longer following on the server");
    }

    @Test
    public void fansOfASecondPageAreListedBelowTheFirstPage() throws Exception {
        java.util.List<MineTestKit.Other> fans = new ArrayList<>();
        // 51 fans: one more than the 50 rows the first page holds, so exactly one more row arrives
        // with the second page.
        for (int i = 0; i < 51; i++) {
            fans.add(MineTestKit.other("粉丝" + i));
        }
        TestApp.signIn("粉丝很多的人");
        String me = com.evrinia.yueliao.module_base.base.manager.CoreManager.getSelf(RuntimeEnvironment.getApplication()).getUserId();
        for (MineTestKit.Other fan : fans) {
            fan.call("friends/attention/add", "toUserId", me);
        }

        ContactsTabActivity screen = MineTestKit.open(ContactsTabActivity.class, new Intent().putExtra("tabPosition", 2));
        View fansPage = null;
        // The fans tab is found among the screen's fragments by type; if none matches, fansPage
        // stays null and the next line fails.
        for (android.support.v4.app.Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page instanceof TabFansFragment) {
                fansPage = page.getView();
            }
        }
        RecyclerView list = fansPage.findViewById(R.id.pull_refresh_list);
        TestApp.await(() -> list.getAdapter().getItemCount() == 50, "the first page of fans");
        // Scrolling to the last row of the first page means the upward drag starts at the end of
        // the list.
        list.scrollToPosition(49);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The user pulls the end of the list up to load more.
        View refresh = fansPage.findViewById(R.id.refresh_layout_fans);
        // Every event shares one timestamp. The finger goes down at y 400, moves up in steps of 20
        // through 18 positions from 380 to 40, and lifts at 40.
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 40; y -= 20) {
            refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 40, 0));
        // The count growing to exactly 51 shows that the second page was added below the first and
        // did not replace it.
        TestApp.await(() -> list.getAdapter().getItemCount() == 51, "the second page below the first");
    }

    @Test
    public void newFriendIsPutIntoANewLabel() throws Exception {
        MineTestKit.Other pal = MineTestKit.other("新同事");
        TestApp.signIn("贴标签的人");
        assertEquals(1, MineTestKit.call("friends/add", MineTestKit.selfToken(), "toUserId", pal.userId).get("resultCode").getAsInt());
        // Friends are synced before the label screens open, because the pick screen below must
        // list the new friend.
        GroupTestKit.syncFriends();

        LabelActivity labels = MineTestKit.open(LabelActivity.class);
        MineTestKit.click(labels, R.id.iv_title_right);
        // Each screen in the label flow is opened from the intent that the previous screen
        // started.
        CreateLableActivity screen = MineTestKit.open(CreateLableActivity.class, MineTestKit.nextStarted(labels));
        ((EditText) screen.findViewById(R.id.edt_name)).setText("同事");
        MineTestKit.click(screen, R.id.tv_add_member);
        Intent pickIntent = MineTestKit.nextStarted(screen);
        SelectLableFriendActivity pick = MineTestKit.open(SelectLableFriendActivity.class, pickIntent);
        RecyclerView friends = pick.findViewById(R.id.recyclerview);
        TestApp.await(() -> friends.findViewHolderForAdapterPosition(0) != null, "the new friend to pick");
        View row = friends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("新同事", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        MineTestKit.click(pick, R.id.tv_title_right);
        // The pick screen's result is passed back against the intent it was started with, as the
        // system would do.
        shadowOf(screen).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        assertTrue(screen.findViewById(R.id.tv_title_right).isEnabled());
        MineTestKit.click(screen, R.id.tv_title_right);
        TestApp.await(screen::isFinishing, "the label to be saved");
        // The owner's first label on the server must carry the typed name, and its userIdList is a
        // JSON string holding only the new friend's id.
        JsonObject label = MineTestKit.call("friendgroup/list", MineTestKit.selfToken()).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("同事", label.get("groupName").getAsString());
        assertEquals("[\"" + pal.userId + "\"]", label.get("userIdList").getAsString());
    }

    /** The phone's address book: one contact, whose number the test sets. */
    public static class AddressBook extends ContentProvider {
        /**
         * Static so the test can set them before Robolectric creates the provider instance.
         */
        static String name;
        static String number;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same one-row cursor with name and number columns, whatever its
            // uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{name, number});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * insert, update and delete change nothing; the provider serves only reads.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactWhoUsesTheAppIsFound() {
        MineTestKit.routerOnThisApp();
        MineTestKit.Other known = MineTestKit.other("通讯录里的人");
        TestApp.signIn("查通讯录的人");
        AddressBook.name = "老同学";
        // The contact gets the other user's number without the area code, and the screen has to
        // match it to that account.
        AddressBook.number = known.phone;
        // Registered under the contacts authority, so queries for ContactsContract uris reach
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        NewContactsActivity screen = MineTestKit.open(NewContactsActivity.class);
        // The name expected on screen is the contact's address-book name, not the user's nickname.
        TestApp.await(() -> MineTestKit.texts(screen).contains("老同学"), "the contact who uses the app");
    }
}
