/*
 * Robolectric tests of two camera flows on a faked device. backCamera registers one back-facing
 * camera with a 480p recording profile and grants camera permission, and it must run before any
 * camera screen opens. The video test starts a chat server, opens a group chat as 甲 with 乙
 * listening as a peer, and records through VideoRecorderActivity. It writes the clip's bytes
 * itself and checks that 乙 receives an uploaded file of that size. The photo test installs
 * PhotoCamera so takePicture yields a JPEG, publishes a post from PublishActivity, and reads the
 * user's posts back from the server to count their images.
 */
package com.evrinia.yueliao.module_base.funtion.video.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.db.bean.ChatMessage;
import com.evrinia.yueliao.module_base.funtion.message.bean.MucRoomBean;
import com.evrinia.yueliao.module_dynamic.publish.PublishActivity;
import com.evrinia.yueliao.module_im.ImTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.GroupTestKit;
import com.evrinia.yueliao.module_im.chat.groupchat.MucChatActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * The camera screens: a video recorded from a group chat's camera button is sent to the group (I6),
 * a photo taken from the post screen's camera button goes up with the post (D6).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    /** The phone's back camera, recording at 480p, which the user lets the app use. */
    private static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the back camera. The profile is registered under the same id 0, so the
        // camera that opens finds a 480p profile.
        ShadowCamera.addCameraInfo(0, back);
        // The profile is 30 s long, 720x480 at 30 fps, H.264 at 2 Mbit/s in MP4, with mono AAC at
        // 96 kbit/s and 44.1 kHz.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The camera's part while it records: the bytes written into the file it was given, and the first frame read back. */
    private static void cameraRecords(VideoRecorderActivity screen, byte[] video) throws Exception {
        // The screen keeps its MediaRecorder in a private field named recorder. Renaming that
        // field breaks this test only at run time.
        java.lang.reflect.Field f = VideoRecorderActivity.class.getDeclaredField("recorder");
        f.setAccessible(true);
        String path = shadowOf((MediaRecorder) f.get(screen)).getOutputPath();
        // Robolectric's MediaRecorder writes no file, so the test writes the clip into the output
        // path the screen chose, between the start and stop taps.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(video);
        }
        // A 32x18 bitmap is registered as the frame at time 0 for that path, so reading the clip's
        // first frame returns a picture.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), 0,
                Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aVideoRecordedInAGroupChatReachesTheOtherMember() throws Exception {
        TestApp.startProsody();
        String b = TestApp.signIn("乙").getUserId();
        // The peer is built while 乙 is still the signed-in user. Signing in as 甲 afterwards makes
        // 甲 the app's user, and 甲 creates the room with 乙 as a member.
        GroupTestKit.Peer peer = new GroupTestKit.Peer(b, GroupTestKit.token());
        TestApp.signIn("甲");
        MucRoomBean room = GroupTestKit.createRoom("茶话会", b);
        // The controller returned here must be handed to disconnect in the finally block.
        ActivityController<Activity> host = GroupTestKit.connect();
        backCamera();
        // userId carries the room's JID and isGroupChat is true, so the chat opens as that group.
        ActivityController<MucChatActivity> chat = Robolectric.buildActivity(MucChatActivity.class,
                new Intent().putExtra("userId", room.getJid()).putExtra("nickName", "茶话会").putExtra("isGroupChat", true)).setup();
        try {
            chat.get().findViewById(R.id.img_bottom_camera).performClick();
            ActivityController<VideoRecorderActivity> recorder = GroupTestKit.started(VideoRecorderActivity.class);
            // The preview surface is ready.
            SurfaceView surface = recorder.get().findViewById(R.id.surface_view);
            // Robolectric's fake holder never reports a surface on its own, so every registered
            // callback is told by hand that the preview surface was created.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            // This tap starts recording and the tap after cameraRecords stops it. Stopping must
            // finish the recorder screen.
            recorder.get().findViewById(R.id.iv_record).performClick();
            // These 16 bytes are the clip's whole content, so the message's file size must be 16.
            byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4};
            cameraRecords(recorder.get(), video);
            recorder.get().findViewById(R.id.iv_record).performClick();
            assertTrue(recorder.get().isFinishing());

            ChatMessage clip = peer.next(6);
            // The content must be an address on the local stub server, which shows the clip was
            // uploaded before the message was sent to the room's JID.
            assertTrue(clip.getContent(), clip.getContent().startsWith("http://127.0.0.1"));
            assertEquals(video.length, clip.getFileSize());
            assertEquals(room.getJid(), clip.getToUserId());
        } finally {
            // Teardown runs even after a failed assertion: the chat screen is destroyed, the peer
            // closed and the host disconnected, so later tests find no open connection.
            chat.pause().stop().destroy();
            peer.close();
            GroupTestKit.disconnect(host);
        }
    }

    /** The camera's part when it takes a picture: the JPEG its sensor gives. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * The shadow calls only the JPEG callback, at once, with a real 64x48 single-colour JPEG
         * at quality 90. The shutter and raw callbacks are never called, and the camera argument
         * is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff3366cc);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp", shadows = PhotoCamera.class)
    public void aPhotoTakenForAPostGoesUpWithIt() throws Exception {
        TestApp.signIn("拍照者");
        // This token is used at the end to list the signed-in user's own posts through the server
        // API.
        String token = GroupTestKit.token();
        backCamera();
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishActivity.class).putExtra("public_type", "1").putExtra("flag", 0)).setup().get();
        publish.findViewById(R.id.image_camera).performClick();
        ActivityController<EasyCameraActivity> camera = GroupTestKit.started(EasyCameraActivity.class);
        camera.get().findViewById(R.id.iv_capture).performClick();
        // Capturing must finish the camera screen and hand the photo back to the post screen.
        assertTrue(camera.get().isFinishing());

        View send = publish.findViewById(R.id.btn_title_right);
        // The send button is only waited on once the photo has reached the post.
        TestApp.await(send::isEnabled, "the photo in the post");
        ((EditText) publish.findViewById(R.id.edit_text)).setText("刚拍的");
        Thread.sleep(1000); // the send button ignores a tap within a second of the last one
        send.performClick();
        TestApp.await(publish::isFinishing, "the publish screen closing");
        // The first post in the returned data must carry exactly one image, the photo just taken.
        JsonArray posts = new JsonParser().parse(ImTestKit.call("myself/dynamic/list", token, "pageSize", "20"))
                .getAsJsonObject().getAsJsonArray("data");
        JsonArray images = posts.get(0).getAsJsonObject().getAsJsonObject("body").getAsJsonArray("images");
        assertEquals(1, images.size());
    }
}
