/*
 * Tests publishing a voice post and a video post through PublishActivity, then checking the stored
 * post and its uploaded files. The voice test plays the microphone by writing bytes straight into
 * the recorder's file between the start and stop taps; the video test writes a blank file and
 * registers its duration, size and frames with ShadowMediaMetadataRetriever, so the app reads them
 * as a decoder would. Both then read the user's only post from myself/dynamic/list and fetch each
 * uploaded file's URL, expecting HTTP 200.
 */
package com.evrinia.yueliao.module_dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.funtion.audio.record.RecordManager;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Publishing a post with a recorded voice clip or a picked video (D6): the file is uploaded, then the post names it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PublishMediaTest {

    /**
     * Reads the first 20 own posts and requires exactly one, so a test only passes if its publish
     * made a single post.
     */
    private static JsonObject onlyOwnPost(DynamicTestKit.Other who) {
        JsonArray mine = who.call("myself/dynamic/list", "pageSize", "20").getAsJsonArray("data");
        assertEquals(1, mine.size());
        return mine.get(0).getAsJsonObject();
    }

    private static void assertServed(String url) throws Exception {
        // getResponseCode sends the request; anything but 200 means the stored file is not served
        // at that URL.
        HttpURLConnection stored = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("the uploaded file should be served", 200, stored.getResponseCode());
    }

    /** The microphone's part: the bytes the recorder writes into the file it was given. */
    private static void microphoneWrites(byte[] sound) throws Exception {
        // RecordManager keeps its output file in a private "file" field, read here by reflection
        // from the singleton; it is called between the start and stop taps.
        java.lang.reflect.Field f = RecordManager.class.getDeclaredField("file");
        f.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) f.get(RecordManager.getInstance()))) {
            out.write(sound);
        }
    }

    @Test
    public void voicePostUploadsTheRecordingFirst() throws Exception {
        TestApp.signIn("录音者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        // Granted up front so the permission check passes when recording starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "1").putExtra("flag", 0));
        View send = publish.findViewById(R.id.btn_title_right);
        DynamicTestKit.tap(publish.findViewById(R.id.image_voice));
        DynamicTestKit.tap(publish.findViewById(R.id.btn_Voice)); // start
        microphoneWrites(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 1, 2, 3, 4});
        // Without this sleep the stop tap lands under a second after start and the clip is
        // dropped.
        Thread.sleep(1100); // a clip under a second is dropped; the recorder times it by the wall clock
        DynamicTestKit.tap(publish.findViewById(R.id.btn_Voice)); // stop, more than a second later
        // After stopping, the clip still waits for the confirm button; only then is the send
        // button enabled.
        assertFalse("a recording not yet confirmed is not sent", send.isEnabled());
        DynamicTestKit.tap(publish.findViewById(R.id.btn_record_sure));
        assertTrue(send.isEnabled());
        ((EditText) publish.findViewById(R.id.edit_text)).setText("听听我的声音");
        DynamicTestKit.tap(send);
        TestApp.await(publish::isFinishing, "the publish screen closing");
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        JsonObject body = onlyOwnPost(me).getAsJsonObject("body");
        assertEquals("听听我的声音", body.get("text").getAsString());
        JsonArray audios = body.getAsJsonArray("audios");
        assertEquals(1, audios.size());
        JsonObject audio = audios.get(0).getAsJsonObject();
        // 8 is the number of bytes microphoneWrites put into the file, so the upload carried the
        // recording unchanged.
        assertEquals(8, audio.get("size").getAsLong());
        // The 1100 ms between start and stop gives a length of at least 1.
        assertTrue("the recorded length goes with the clip", audio.get("length").getAsInt() >= 1);
        assertServed(audio.get("originalUrl").getAsString());
    }

    @Test
    public void videoPostUploadsTheClipAndItsCover() throws Exception {
        TestApp.signIn("发视频者");
        DynamicTestKit.Other me = DynamicTestKit.self();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 2048 zero bytes; the upload's size below must equal this.
            out.write(new byte[2048]);
        }
        // What the device's decoder reads from the clip: 5 seconds, 64x48, and a frame for the cover.
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The same frame is registered at -1, 0 and 2,500,000 µs (half of 5000 ms), so the cover
        // is found whichever of these times the app asks for.
        for (long t : new long[]{-1L, 0L, 2_500_000L}) {
            ShadowMediaMetadataRetriever.addFrame(path, t, frame);
        }

        PublishActivity publish = DynamicTestKit.open(PublishActivity.class,
                new Intent().putExtra("public_type", "2").putExtra("flag", 0));
        View send = publish.findViewById(R.id.btn_title_right);
        ((EditText) publish.findViewById(R.id.edit_text)).setText("看我的视频");
        // On a video post, text alone does not enable sending.
        assertFalse("a video post waits for its video", send.isEnabled());
        DynamicTestKit.tap(publish.findViewById(R.id.choose_video));
        Intent picker = shadowOf(publish).getNextStartedActivity();
        assertNotNull("the video picker should open", picker);
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(path);
        // The picker's answer is the clip's path in Matisse's result list, as the real picker
        // would return it.
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(com.zhihu.matisse.ui.MatisseActivity.EXTRA_RESULT_SELECTION_PATH, picked));
        assertTrue(send.isEnabled());
        DynamicTestKit.tap(send);
        TestApp.await(publish::isFinishing, "the publish screen closing");

        JsonObject body = onlyOwnPost(me).getAsJsonObject("body");
        JsonArray videos = body.getAsJsonArray("videos");
        assertEquals(1, videos.size());
        JsonObject video = videos.get(0).getAsJsonObject();
        assertEquals(2048, video.get("size").getAsLong());
        // 5000 is the duration registered for the clip, passed on unchanged.
        assertEquals(5000, video.get("length").getAsInt());
        assertServed(video.get("originalUrl").getAsString());
        JsonArray images = body.getAsJsonArray("images");
        // The cover frame is uploaded as the post's one image next to the video.
        assertEquals("the cover goes up with the clip", 1, images.size());
        assertServed(images.get(0).getAsJsonObject().get("originalUrl").getAsString());
    }
}
