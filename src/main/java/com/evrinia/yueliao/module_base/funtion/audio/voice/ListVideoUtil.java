/*
 * Drives one IjkVideoView that is moved between RecyclerView items, so a single player serves the
 * whole list. Unless it is resuming the same paused video, showVideoView releases the previous
 * player, builds a fresh one, puts it into the item's videoview_container and tags that container
 * with the caller's id. findVideoViewTag reads the tag back, so each pause, hide or destroy can
 * save the position under that id in the static progressMap, which the next show or resume seeks
 * to. A Handler polls the player every 300 ms while it exists and pushes position and formatted
 * duration to the item's ShortVideoControlView, held weakly. The host screen must forward its
 * onResume and onPause calls.
 */
package com.evrinia.yueliao.module_base.funtion.audio.voice;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrinia.yueliao.module_base.ModuleBase;
import com.evrinia.yueliao.module_base.R;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.sp.SPUtils;
import com.evrinia.yueliao.module_base.funtion.audio.AudioManagerUtil;
import com.evrinia.yueliao.module_base.funtion.dynamic.ShortVideoControlView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * 循环播放 ListView,手动停止播放，调用hideVideoView();即可
 * <p>
 * 必须在onResume方法内调用  onResume();
 * <p>
 * 必须在onPause方法内调用  onPause();
 */
public class ListVideoUtil implements ShortVideoControlView.VideoViewController {
    /**
     * Mirror of volume for other classes; set by the constructor and toggleSlientPlay, but not by
     * setVolume.
     */
    public static int voice_volume;
    /**
     * Static, so all instances share it and each new instance overwrites it from the preference; 0
     * mutes and 1 plays at the player's full level.
     */
    private static int volume;
    /**
     * The single player; null after hideVideoView and rebuilt on demand by showVideoView.
     */
    private IjkVideoView videoItemView;
    /**
     * Read only when a player is built, so setLoop affects the next player, not the current one.
     */
    private boolean loop = true;
    private Context context;
    /**
     * Item view of the last shown position; it keeps its old value when showVideoView gets a null
     * RecyclerView.
     */
    private View view;
    /**
     * Held weakly, so it does not keep a recycled item's control view alive; every use checks
     * get() for null.
     */
    private WeakReference<ShortVideoControlView> dynamicShortVideoControlViewRef;

    /**
     * Saved playback positions keyed by the caller's tag id; static, so positions outlive an
     * instance and are shared by all instances.
     */
    public static Map<String, Integer> progressMap = new HashMap<>();

    DecimalFormat decimalFormat = new DecimalFormat("00");
    AudioManagerUtil audioManagerUtil;
    //播放进度的触发事件
    private static final int START_UPDATEPROGRESSMSG = 653;
    private static final int STOP_UPDATEPROGRESSMSG = 323;
    private static final int UPDATEPROGRESS_ALTERNATION = 300;//进度环 更新频率  毫秒/次

    // 上次更新的播放进度，用于防止进度回弹
    private int last_pos = -1;
    /**
     * Set by onResume before its seek, so the next tick accepts the restored position even if it
     * is behind last_pos.
     */
    private boolean is_onResume_seekTo = false;

    public ListVideoUtil(Context context) {
        this.context = context.getApplicationContext();
        // A missing preference counts as silent, so video starts muted until toggled.
        boolean slient = SPUtils.getBoolean(context, "DYNAMIC_VIDEO_SILENT", true);
        volume = slient ? 0 : 1;
        initVideoView();
        audioManagerUtil = new AudioManagerUtil(this.context);
        voice_volume = volume;
    }

    /**
     * 格式化视频时长
     *
     * @param millisecond
     */
    private String formatVideoDuration(long millisecond) {
        String text = "";
        if (millisecond <= 0) {
            return text;
        } else {
            // Rounds to whole seconds before splitting: 3725400 ms becomes 3725 s, giving 1 h, 2
            // min, 5 s and "01:02:05". 65000 ms gives "01:05" because a zero hour part is dropped,
            // and input of zero or less returns an empty string.
            int total = Math.round((float) (millisecond * 1.0 / 1000));
            int seconds = total % 60;
            int minutes = total / 60 % 60;
            int hours = total / 3600;
            text = hours == 0 ? "" : decimalFormat.format(hours) + ":";
            text += decimalFormat.format(minutes) + ":";
            text += decimalFormat.format(seconds);
            return text;
        }
    }

    /**
     * Pauses the video when its item scrolls out of the list; each call adds another listener.
     */
    public void bind(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // Acts only when the detached item's container holds this player as its first
                // child; pausing saves the position, and the player stays in the container,
                // hidden.
                FrameLayout videoContainer = view.findViewById(R.id.videoview_container);
                if (videoContainer != null && videoContainer.getChildCount() > 0 && videoItemView != null
                        && videoContainer.getChildAt(0) == videoItemView) {
                    pauseVideoView();
                    videoItemView.setVisibility(View.INVISIBLE);
                    LogUtil.i("onChildViewDetachedFromWindow  stopPlayback");
                }
            }
        });
    }

    /**
     * 更新进度和时间
     *
     * @param duration
     * @param currentPosition
     */
    private void updateProgressAndTime(int duration, int currentPosition) {
        if (dynamicShortVideoControlViewRef != null && dynamicShortVideoControlViewRef.get() != null) {
            // A zero duration or position is skipped, so the control keeps its last values while
            // the player is preparing.
            if (duration == 0 || currentPosition == 0)
                return;
            dynamicShortVideoControlViewRef.get().updateProgress(duration, currentPosition);
            dynamicShortVideoControlViewRef.get().setTime(formatVideoDuration(duration));
        }
    }

    /**
     * 开始播放进度计时器
     */
    private void startProgressUpdateTimer() {
        if (progressTimer != null) {
            // Removing a pending tick before posting keeps at most one in the queue, so repeated
            // starts don't speed up the polling.
            progressTimer.removeMessages(START_UPDATEPROGRESSMSG);
            progressTimer.sendEmptyMessageDelayed(START_UPDATEPROGRESSMSG, UPDATEPROGRESS_ALTERNATION);
        }
    }

    /**
     * 停止播放进度计时器
     */
    private void stopProgressUpdateTimer() {
        if (progressTimer != null) {
            progressTimer.removeMessages(STOP_UPDATEPROGRESSMSG);
            // Clears every pending message, which ends the self-reposting tick loop.
            progressTimer.removeCallbacksAndMessages(null);
        }
    }

    private Handler progressTimer = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            long current = System.currentTimeMillis();
            if (msg.what == START_UPDATEPROGRESSMSG) {
                // Polling stops by itself once the player is null, since the next tick is only
                // posted inside this branch.
                if (videoItemView != null) {
                    int currentPosition = videoItemView.getCurrentPosition();
                    int duration = videoItemView.getDuration();
                    // Accepts the reported position when it is zero, moved forward, follows an
                    // onResume seek, or fell below a third of last_pos (a large backward jump);
                    // otherwise last_pos is shown again. With last_pos 9000, a report of 8700
                    // shows 9000, while 2000 is below 9000 / 3 = 3000 and is accepted.
                    if ((currentPosition == 0) || (currentPosition > last_pos) || (is_onResume_seekTo)
                            || (last_pos / 3 > currentPosition)) {
                        last_pos = currentPosition;
                        is_onResume_seekTo = false;
                        updateProgressAndTime(duration, currentPosition);
                    } else {//异常状态，将seektoposition 更新操作丢弃--进度ui不会回弹
                        updateProgressAndTime(duration, last_pos);
                    }
                    startProgressUpdateTimer();
                }
            } else if (STOP_UPDATEPROGRESSMSG == msg.what) {
                stopProgressUpdateTimer();
            }
            LogUtil.i("progressTimer time:" + (System.currentTimeMillis() - current));
            return true;
        }
    });


    /**
     * 初始化视频播布局
     */
    private void initVideoView() {
        videoItemView = new IjkVideoView(context);
        videoItemView.setmVolume(volume);
        videoItemView.setmLoop(loop);
    }

    /**
     * 显示播放视频内容
     *
     * @param itemPosition
     * @param mRecyclerview
     * @param videoPath
     * @param tagId
     */
    public void showVideoView(int itemPosition, RecyclerView mRecyclerview, final String videoPath, String tagId) {
        long current = System.currentTimeMillis();
        Integer progress = progressMap.get(tagId);
        ModuleBase.getProxy();
        LogUtil.i("showVideoView progress:" + progress+"    tagID:"+tagId);
        //暂停状态(4)的视频，再次点击后不刷新，继续从当前进度播放
        if (videoItemView != null && videoItemView.getmCurrentState() == 4) {
            LogUtil.i("pause " + videoItemView.getCurrentPosition());
            // A matching tag means the paused player is still in this item, so it resumes in place
            // without being rebuilt or seeking.
            String ttagId = findVideoViewTag(videoItemView);
            //同一个视频则继续播放
            if (!TextUtils.isEmpty(ttagId) && ttagId.equals(tagId)) {
                LogUtil.i("restart " + videoItemView.getCurrentPosition());
                videoItemView.setVisibility(View.VISIBLE);
                clearScreenOn();
                // VoiceManager is stopped before every video start in this class.
                VoiceManager.instance().stop();
                start();
                return;
            }
        }
        if (videoItemView == null) {
            initVideoView();
        } else {
            // Saves the old video's position under its tag and releases it before a new player is
            // built.
            hideVideoView();
            initVideoView();
        }
        if (videoItemView.getParent() != null) {
            ViewGroup tempGroup = (ViewGroup) videoItemView.getParent();
            tempGroup.removeAllViews();
        }
        //1 初始化itemview
        if (mRecyclerview != null) {
            // If no holder is bound at that adapter position, view becomes null and nothing is
            // shown or played.
            RecyclerView.ViewHolder viewHolder = mRecyclerview.findViewHolderForAdapterPosition(itemPosition);
            view = viewHolder != null ? viewHolder.itemView : null;
        }
        //2 初始化容器：
        if (view != null) {
            FrameLayout videoViewContainer = view.findViewById(R.id.videoview_container);
            // Refreshed for each item, so progress ticks update the control of the item now
            // playing.
            dynamicShortVideoControlViewRef = new WeakReference<>(view.findViewById(R.id.view_controll));
            //3 将播放器添加到容器
            if (videoViewContainer != null) {
                videoViewContainer.removeAllViews();
                videoViewContainer.addView(videoItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Object tag = videoViewContainer.getTag();
                if (tag != null && tag instanceof String) {
                    if (((String) tag).equals(tagId) && videoItemView.getmCurrentState() == 3) {
                        //正在播放(3)则不重新播放
                        return;
                    } else if (videoItemView.getmCurrentState() == 4) {//暂停状态则继续播放
                        // Stores the saved position, or 0, so the id always has an entry.
                        progressMap.put(tagId, progress != null ? progress : 0);
                        VoiceManager.instance().stop();
                        videoItemView.start();
                        if (progress != null && progress > 0) {
                            LogUtil.i("seekTo");
                            videoItemView.seekTo(progress);
                        }
                        return;
                    }
                }
                //将语音模式切换到扬声器播放模式
                audioManagerUtil.setSpeakerphoneOn(true);
                // Both branches set the path, start, apply the static volume and seek to the
                // stored position when it is above zero; only the non-playing branch calls
                // stopPlayback first.
                if (videoItemView.isPlaying()) {
                    videoItemView.setVideoPath(videoPath);
                    progressMap.put(tagId, progress != null ? progress : 0);
                    VoiceManager.instance().stop();
                    videoItemView.start();
                    videoItemView.setmVolume(volume);
                    if (progress != null && progress > 0) {
                        LogUtil.i("seekTo");
                        videoItemView.seekTo(progress);
                    }
                } else {
                    videoItemView.stopPlayback();
                    videoItemView.setVideoPath(videoPath);
                    progressMap.put(tagId, progress != null ? progress : 0);
                    VoiceManager.instance().stop();
                    videoItemView.start();
                    videoItemView.setmVolume(volume);
                    if (progress != null && progress > 0) {
                        LogUtil.i("seekTo");
                        videoItemView.seekTo(progress);
                    }
                }
                // Tagging the container lets findVideoViewTag map the player back to this id for
                // later saves and resumes.
                videoViewContainer.setTag(tagId);
                keeyScreenOn();
                startProgressUpdateTimer();
            }
        }
        LogUtil.i("showVideoView time:" + (System.currentTimeMillis()-current));
    }

    public void hideVideoView() {
        if (videoItemView != null) {
            clearScreenOn();
            // The position is read and saved before stopping and releasing, while the player still
            // reports it.
            String tagId = findVideoViewTag(videoItemView);
            if (!TextUtils.isEmpty(tagId)) {
                int currentPosition = videoItemView.getCurrentPosition();
                progressMap.put(tagId, currentPosition);
            }
            //1 先停止
            videoItemView.stopPlayback();
            //2 再释放
            videoItemView.release(true);
            //3 再清空容器
            if (videoItemView.getParent() != null) {
                // Empties the container, so the next show starts from a bare container.
                ViewGroup tempGroup = (ViewGroup) videoItemView.getParent();
                tempGroup.removeAllViews();
            }
            videoItemView = null;
        }
    }

    /**
     * Returns an empty string when there is no player, no parent or no String tag, and callers
     * check with TextUtils.isEmpty. The parent is cast to FrameLayout because showVideoView only
     * adds the player to a FrameLayout container.
     */
    private String findVideoViewTag(IjkVideoView videoView) {
        String tagId = "";
        if (videoView != null) {
            FrameLayout videoViewContainer = (FrameLayout) videoView.getParent();
            if (videoViewContainer == null)
                return tagId;
            Object object = videoViewContainer.getTag();
            if (object != null && object instanceof String) {
                tagId = (String) object;
            }
        }
        return tagId;
    }

    public void pauseVideoView() {
        // The speakerphone is set from the SPEAKERPHONE_OFF preference (on when it is absent),
        // even if no video is playing.
        boolean shouldSpeak = !SPUtils.getBoolean(context, "SPEAKERPHONE_OFF", false);
        audioManagerUtil.setSpeakerphoneOn(shouldSpeak);
        // Only state 3, which showVideoView treats as playing, is paused and saved; other states
        // are left alone.
        if (videoItemView != null && videoItemView.getmCurrentState() == 3) {
            String tagId = findVideoViewTag(videoItemView);
            videoItemView.pause();
            if (!TextUtils.isEmpty(tagId)) {
                int currentPos = videoItemView.getCurrentPosition();
                LogUtil.i("pauseVideoView current:" + currentPos);
                progressMap.put(tagId, currentPos);
            }
        }
    }

    /**
     * 回到主界面，将视频重新播放
     */
    public void onResume() {
        startProgressUpdateTimer();
        // Only state 4, which this class treats as paused, is resumed; the volume is reapplied to
        // the media player because the static value may have changed meanwhile.
        if (videoItemView != null && videoItemView.getmCurrentState() == 4) {
            LogUtil.i("onResume volume:"+volume);
            if (videoItemView.getMediaPlayer() != null) {
                videoItemView.getMediaPlayer().setVolume(volume, volume);
            }
            VoiceManager.instance().stop();
            videoItemView.setVisibility(View.VISIBLE);
            videoItemView.start();
            String tagId = findVideoViewTag(videoItemView);
            if (!TextUtils.isEmpty(tagId)) {
                Integer currentPos = progressMap.get(tagId);
                if (currentPos != null && currentPos > 0) {
                    is_onResume_seekTo = true;
                    LogUtil.i("onResume seekTo currentPos:" + currentPos);
                    videoItemView.seekTo(currentPos);
                }
            }else{
                LogUtil.i("tagID is null");
            }
        }
    }

    public void onPause() {
        // Stops polling first, then pauses in any state and saves the position under the
        // container's tag.
        stopProgressUpdateTimer();
        if (videoItemView != null) {
            String tagId = findVideoViewTag(videoItemView);
            videoItemView.pause();
            if (!TextUtils.isEmpty(tagId)) {
                int currentPosition = videoItemView.getCurrentPosition();
                progressMap.put(tagId, currentPosition);
            }
        }
    }

    public void start() {
        // Reapplies the static volume to both the view and its media player, since setVolume only
        // changes the field.
        startProgressUpdateTimer();
        if (videoItemView != null) {
            videoItemView.setmVolume(volume);
            if (videoItemView.getMediaPlayer() != null) {
                videoItemView.getMediaPlayer().setVolume(volume, volume);
            }
            VoiceManager.instance().stop();
            videoItemView.setVisibility(View.VISIBLE);
            videoItemView.start();
        }
    }

    public void onDestory() {
        stopProgressUpdateTimer();
        // Unlike hideVideoView, the player is released but neither removed from its container nor
        // set to null.
        audioManagerUtil.release();
        if (videoItemView != null) {
            String tagId = findVideoViewTag(videoItemView);
            if (!TextUtils.isEmpty(tagId)) {
                int currentPosition = videoItemView.getCurrentPosition();
                progressMap.put(tagId, currentPosition);
            }
            videoItemView.stopPlayback();
            videoItemView.release(true);
        }
    }


    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        ListVideoUtil.volume = volume;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * 查询视频进度
     *
     * @param ttagId
     */
    public int getCurrentProgress(String ttagId) {
        // ttagId must not be null. When it matches the current player's tag, a nonzero live
        // position wins; otherwise, or when the live position is 0, the saved entry is returned,
        // or 0 if there is none.
        if (ttagId.equals(findVideoViewTag(videoItemView))) {
            int videoProgress = videoItemView.getCurrentPosition();
            if (videoProgress != 0) {
                return videoProgress;
            }
            Integer progress = progressMap.get(ttagId);
            if (progress != null) {
                return progress;
            }
        }
        Integer progress = progressMap.get(ttagId);
        if (progress != null) {
            return progress;
        }
        return 0;
    }

    /**
     * 切换视频静音播放
     */
    public void toggleSlientPlay() {
        boolean slient = SPUtils.getBoolean(context, "DYNAMIC_VIDEO_SILENT", true);
        // Flips the stored flag and derives the volume from it: a stored true (silent) becomes
        // volume 1 and stores false, and the reverse.
        if (!slient) {
            volume = 0;
        } else {

            volume = 1;
        }
        SPUtils.putBoolean(context, "DYNAMIC_VIDEO_SILENT", !slient);
        // Applied to the live media player at once, so the change is heard without a restart.
        if (videoItemView != null && videoItemView.getMediaPlayer() != null) {
            videoItemView.getMediaPlayer().setVolume(volume, volume);
        }
        voice_volume = volume;
    }

    /**
     * Lets other code store a position that the next show or resume of that id seeks to.
     */
    public static final void updateProgress(String ttagId, int position) {
        progressMap.put(ttagId, position);
    }

    public void seekToProgress(int progress) {
        if (videoItemView != null) {
            // Seeks only while playing; a paused or idle player ignores the request.
            if (videoItemView.isPlaying()) {
                videoItemView.seekTo(progress);
            }
        }
    }

    private void keeyScreenOn() {
    }

    private void clearScreenOn() {
    }


    @Override
    public void onPauseClick(ImageView imageView) {

    }

    @Override
    public void onVoiceClick(ImageView imageView) {

    }

    /**
     * Clips a view to a rounded rectangle of the given radius, sized from the view's visible area
     * on screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
        private float mRadius;

        public TextureVideoViewOutlineProvider(float radius) {
            this.mRadius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Starts at 0,0 in view coordinates and takes the width and height of the global
            // visible rect, so a partly off-screen view gets a smaller outline.
            Rect selfRect = new Rect(0, 0, rect.right - rect.left - 0,
                    rect.bottom - rect.top - 0);
            outline.setRoundRect(selfRect, mRadius);
        }
    }

}
