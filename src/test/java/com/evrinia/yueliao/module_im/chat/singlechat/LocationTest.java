/*
 * Drives the chat's location tool from the picker to the friend's XMPP client and back.
 * pickAndSend opens the map picker through the tool entry, waits for its send button, presses it
 * and forwards the picker's result to the chat by hand. The first test gives the shadow
 * LocationManager a last known GPS fix. It then checks the sent message's coordinates, address
 * field and link, has the friend send a location, and opens it on the map. The second test runs
 * the same steps with no fix, checking for a toast and an unchanged last stored message.
 */
package com.evrinia.yueliao.module_im.chat.singlechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.base.db.dao.ChatMessageDao;
import com.evrinia.yueliao.module_base.funtion.map.MapActivity;
import com.evrinia.yueliao.module_base.funtion.map.MapPickerActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Sending a location (I8): picked on the map, it reaches the friend over XMPP; a received one opens on the map. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** Opens the map from the chat tools' location entry and sends what it shows. */
    private static void pickAndSend(ChatActivity chat) {
        ImTestKit.tool(chat, chat.getString(R.string.chat_loc));
        // The picker's Intent is taken off the application queue here and reused in receiveResult
        // so the chat can match the result to its request.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MapPickerActivity> picker = ImTestKit.startedFrom(pick, MapPickerActivity.class);
        View send = picker.get().findViewById(R.id.map_send_data);
        // Waiting for the send button to be shown lets the picker finish its startup before the
        // click.
        ImTestKit.await(send::isShown, "the map to show a location");
        send.performClick();
        // A finishing picker shows that the click was taken and a result was set.
        assertTrue(picker.get().isFinishing());
        // Robolectric does not carry results between separately built controllers, so the picker's
        // result code and intent are delivered to the chat explicitly.
        shadowOf(chat).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
    }

    @Test
    public void thePhonesLocationReachesTheFriendAndTheFriendsOpensOnTheMap() throws Exception {
        // The phone knows where it is.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // These values are checked against the outgoing message below to within 1e-9.
        here.setLatitude(22.5431);
        here.setLongitude(114.0579);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With this set, getLastKnownLocation for the GPS provider returns this fix instead of
        // null.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            pickAndSend(chat);

            // The peer waits for its next received message of type 4, the same type the friend
            // uses for a location further down.
            ChatMessage sent = s.peer.next(4);
            assertEquals(22.5431, Double.parseDouble(sent.getLocation_x()), 1e-9);
            assertEquals(114.0579, Double.parseDouble(sent.getLocation_y()), 1e-9);
            // No place lookup answers here: the user's nickname stands for the address.
            assertEquals("甲", sent.getObjectId());
            // The content is passed as the assertion message, so a failure shows what was actually
            // sent.
            assertTrue(sent.getContent(), sent.getContent().startsWith("http://127.0.0.1"));

            // The friend's location has empty content; its coordinates go in location_x and
            // location_y and its place name in objectId, the same fields checked on the sent
            // message.
            ChatMessage there = ImTestKit.message(4, s.peer.userId, "乙", s.me, "");
            there.setLocation_x("31.2397");
            there.setLocation_y("121.4998");
            there.setObjectId("外滩观景台");
            s.peer.send(there);
            View list = chat.findViewById(R.id.chat_content_view);
            ImTestKit.await(() -> ImTestKit.texts(list).contains("外滩观景台"), "the friend's location in the chat");
            // The place name shown in the chat row is what gets tapped to open the map.
            ImTestKit.tap(list, "外滩观景台");
            ActivityController<MapActivity> map = ImTestKit.started(MapActivity.class);
            // The friend sent the coordinates as strings, and the map reads them as double extras;
            // the default 0 would fail these checks if they were missing.
            assertEquals(31.2397, map.getIntent().getDoubleExtra("latitude", 0), 1e-9);
            assertEquals(121.4998, map.getIntent().getDoubleExtra("longitude", 0), 1e-9);
            // The map screen's texts are exactly the location title followed by the place name.
            assertEquals(Arrays.asList(chat.getString(R.string.chat_loc), "外滩观景台"), ImTestKit.texts(map.get()));
            map.pause().stop().destroy();
        }
    }

    @Test
    public void withoutAKnownLocationNothingIsSent() throws Exception {
        // No last known location is set in this test, so the picker has no fix to send.
        try (ChatScene s = new ChatScene(false)) {
            ChatActivity chat = s.activity();
            // The packet id of the newest stored message with the friend is kept, so a send that
            // stored anything would change it.
            String last = ChatMessageDao.getInstance().getLastChatMessage(s.peer.userId).getPacketId();
            pickAndSend(chat);
            assertEquals("请先开启定位", ShadowToast.getTextOfLatestToast());
            assertEquals(last, ChatMessageDao.getInstance().getLastChatMessage(s.peer.userId).getPacketId());
        }
    }
}
