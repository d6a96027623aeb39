/*
 * Robolectric tests of ChatVideoPreviewActivity, which takes its video from the video_file_path
 * extra, either a local file or a server address. The first test uses a local file: taps on the
 * cover toggle the control bar, and a long press opens a dialog whose save item copies the file
 * into the video folder on external storage. The second test uploads a file and opens its address
 * while the stub server is stopped, then restarts the server before saving. The third test opens
 * the player, gives it a surface, closes it at once, and checks that the shared player is not
 * playing afterwards.
 */
package com.evrinia.yueliao.module_base.funtion.video.view;

import static com.evrinia.yueliao.module_base.funtion.Screens.await;
import static com.evrinia.yueliao.module_base.funtion.Screens.awaitToast;
import static com.evrinia.yueliao.module_base.funtion.Screens.click;
import static com.evrinia.yueliao.module_base.funtion.Screens.open;
import static com.evrinia.yueliao.module_base.funtion.Screens.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evrinia.yueliao.TestApp;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.manager.CoreManager;
import com.evrinia.yueliao.module_base.base.thread.upload.UploadService;
import com.evrinia.yueliao.module_base.funtion.video.utils.MediaPlayerUtil;
import com.evrinia.yueliao.stubs.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** B14: a chat video full screen, its controls, and saving it to the phone's video folder. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoPreviewActivityTest {

    @Test
    public void controlsToggleAndTheVideoIsSavedToTheVideoFolder() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // These 12 bytes are the file's entire content, and the saved copy must match them byte
        // for byte.
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files.write(video.toPath(), bytes);
        ChatVideoPreviewActivity player = open(new Intent(RuntimeEnvironment.getApplication(), ChatVideoPreviewActivity.class)
                .putExtra("video_file_path", video.getAbsolutePath()));

        View controls = player.findViewById(R.id.rl_control);
        // The controls start INVISIBLE, not GONE. Each tap on the cover flips them, so two taps
        // bring back the starting state.
        assertEquals(View.INVISIBLE, controls.getVisibility());
        click(player, R.id.iv_cover);
        assertEquals(View.VISIBLE, controls.getVisibility());
        click(player, R.id.iv_cover);
        assertEquals(View.INVISIBLE, controls.getVisibility());

        player.findViewById(R.id.iv_cover).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        awaitToast("视频保存成功");
        // Exactly one file must appear in the video folder. The app picks its name, so only the
        // .mp4 ending is checked.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "video").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));

        click(player, R.id.back_tiny);
        // The test waits for closing rather than asserting it right after the tap.
        await(player::isFinishing, "the player to close");
    }

    @Test
    public void aVideoFromItsAddressIsSavedOnceItsDownloadFinishes() throws Exception {
        TestApp.signIn("存视频用户");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.mp4");
        byte[] bytes = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
        Files.write(video.toPath(), bytes);
        // The upload goes through UploadService with the signed-in user's token. originalUrl is
        // taken from the first entry of data.videos in the reply.
        String answer = new UploadService().uploadFile(CoreManager.getConfig().UPLOAD_URL, Collections.singletonMap("access_token",
                CoreManager.getSelfStatus(RuntimeEnvironment.getApplication()).accessToken), Collections.singletonList(video.getAbsolutePath()));
        String address = JSON.parseObject(answer).getJSONObject("data").getJSONArray("videos").getJSONObject(0).getString("originalUrl");

        // Opened while the server is out of reach, the video's download fails; saved once it is back, the save waits for the download.
        int port = ApiServer.port();
        ApiServer.stop();
        ChatVideoPreviewActivity player;
        try {
            player = open(new Intent(RuntimeEnvironment.getApplication(), ChatVideoPreviewActivity.class)
                    .putExtra("video_file_path", address));
            View error = player.findViewById(R.id.rl_error);
            await(() -> error.getVisibility() == View.VISIBLE, "the download to fail");
        } finally {
            // Restarting in finally keeps a failure during the outage from leaving the server
            // stopped for later tests.
            ApiServer.start(port);
        }
        player.findViewById(R.id.iv_cover).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        // This toast text differs from the one expected when saving a local file.
        awaitToast("视频已保存至相册");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "video").listFiles();
        assertEquals(1, saved.length);
        // The saved file must equal the uploaded bytes, so its content came from the server.
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aPlayerClosedRightAfterOpeningPlaysNothing() throws Exception {
        // Every source reports 1000 ms of duration and no preparation delay, so preparing never
        // holds playback back.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ActivityController<ChatVideoPreviewActivity> screen = Robolectric.buildActivity(ChatVideoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatVideoPreviewActivity.class)
                        .putExtra("video_file_path", video.getAbsolutePath())).setup();
        ChatVideoPreviewActivity player = screen.get();
        // The system hands over the video's surface once the screen is drawn; the user goes back at once.
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        click(player, R.id.back_tiny);
        // The screen is taken through pause, stop and destroy right after the back tap, as the
        // system would when it closes.
        screen.pause().stop().destroy();

        // After 1500 ms of settling, anything the screen left pending has had its chance to run.
        // The shared MediaPlayerUtil instance must still not be in its playing state.
        settle(1500);
        assertNotEquals(MediaPlayerUtil.state_playing, MediaPlayerUtil.getInstance().getPlayerState());
    }
}
