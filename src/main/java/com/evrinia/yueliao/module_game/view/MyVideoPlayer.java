/*
 * Extends the JzvdStd player with looping playback, proxying of remote URLs and its own touch
 * layer. init finds the extra views and puts a listener on rl_touch_help that sorts each gesture
 * into a tap that toggles playback, a long press handled by a delayed LongPressedThread that calls
 * OnItemSelectListener, or a horizontal swipe reported to OnItemTouchListener with a direction.
 * The listener and the runnable share the down and current touch fields through isMoved.
 * startVideo and each tap refresh the pause overlay through resetPlayView.
 */
package com.evrinia.yueliao.module_game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evrinia.yueliao.module_base.BaseApplication;
import com.evrinia.yueliao.module_game.R;

import java.util.Calendar;

public class MyVideoPlayer extends JzvdStd {
    /**
     * Milliseconds a finger must stay down before the long-press runnable fires; also the longest
     * press still treated as a tap.
     */
    private static final long LONG_PRESS_TIME = 1000;//长按时间
    private Context context;

    /**
     * 防抖参数
     */
    private float mDownInScreenX, mDownInScreenY, mCurrentInScreenX, mCurrentInScreenY, mUpInScreenX, mUpInScreenY;
    private LinearLayout ll_start;
    private ImageView iv_start;
    private long mCurrentClickTime;
    private long mCurrentUpTime;
    /**
     * Created at construction, so the long-press runnable runs on that thread's looper.
     */
    private Handler mBaseHandler = new Handler();
    private LongPressedThread mLongPressedThread;
    private boolean isLong = true; //是否响应touch事件
    public RelativeLayout rl_touch_help;

    /**
     * 底部暂停按钮
     */
    private ImageView im_start;
    private LinearLayout start_layout_stop;

    public MyVideoPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener
                                                selectListener) {
        this.mSelectListener = selectListener;
    }

    public void setOnItemTouchListener(OnItemTouchListener touchListener) {
        // Must be set before the first horizontal swipe of more than 200 px, which calls it
        // without a null check.
        this.mTouchListener = touchListener;
    }

    private OnItemSelectListener mSelectListener;
    private OnItemTouchListener mTouchListener;

    /**
     * 长按操作
     * 延时执行，手指未在竖直方向移动时触发长按回调
     */
    public class LongPressedThread implements Runnable {
        @Override
        public void run() {
            // Fires only when the latest point is still within the tap distance of the down
            // point. mSelectListener must be set before the
            // first long press.
            if (!isMoved()) {
                mSelectListener.onItemSelect();
            }
        }
    }

    /**
     * 视频播放完成触发，第一步：设置视频播放状态为初始状态  第二步：重新赋值播放的视频源，使其开始播放
     */
    @Override
    public void onAutoCompletion() {
        // The same URL and title are set again in the current screen mode and startVideo follows,
        // so the video loops; screen 1 skips the parent's completion handling.
        thumbImageView.setVisibility(GONE);
        //全屏播放时，播放完成后依然以全屏状态重新设置视频源
        if (screen == 1) {
            onStateAutoComplete();
            setUp((String) jzDataSource.getCurrentUrl(), jzDataSource.title, 1);
        } else {
            super.onAutoCompletion();
            setUp((String) jzDataSource.getCurrentUrl(), jzDataSource.title, 0);//当前状态为初始状态
        }
        //重新开始播放
        startVideo();
    }

    @Override
    public void setUp(String url, String s, int screen) {
        // super.setUp runs first with the raw url and then again below; in that second call,
        // remote addresses, meaning any that start with http (which includes https), go through
        // the application's proxy. A null url throws here.
        super.setUp(url, s, screen);
        if (url.startsWith("http") || url.startsWith("https")) {
            super.setUp(BaseApplication.getProxy(context).getProxyUrl(url), s, screen);
        } else {
            super.setUp(url, s, screen);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // These lookups need the views built by super.init, so they come after it.
        rl_touch_help = (RelativeLayout) findViewById(R.id.rl_touch_help);
        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        iv_start = (ImageView) findViewById(R.id.iv_start);

        im_start = (ImageView) findViewById(R.id.im_start);
        start_layout_stop = (LinearLayout) findViewById(R.id.start_layout_stop);

        bottom_progress = findViewById(R.id.bottom_progress);
        current = findViewById(R.id.current);
        total = findViewById(R.id.total);
        LinearLayout layout_bottom = findViewById(R.id.layout_bottom);
        SeekBar bottom_seek_progress = findViewById(R.id.bottom_seek_progress);

        layout_bottom.setVisibility(VISIBLE);
        // The seek bar thumb is the progress_img drawable scaled to 80 by 80 pixels.
        bottom_seek_progress.setThumb(getNewDrawable(context, R.drawable.progress_img, 80, 80));

        resetPlayView();
        rl_touch_help.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The current point is updated on every event before the switch, so isMoved, here
                // and in the delayed runnable, measures the latest point against the down point.
                mCurrentInScreenX = event.getRawX();
                mCurrentInScreenY = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownInScreenX = event.getRawX();
                        mDownInScreenY = event.getRawY();
                        mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                        // 设置一个延迟的时间
                        mLongPressedThread = new LongPressedThread();
                        mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mUpInScreenY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mCurrentUpTime = Calendar.getInstance().getTimeInMillis();
                        mUpInScreenX = event.getRawX();
                        mUpInScreenY = event.getRawY();
                        if (!isMoved()) { //手指位移变化
                            //取消这次长按的延时，避免长按后开启另一个 view
                            if (Calendar.getInstance().getTimeInMillis() - mCurrentClickTime <= LONG_PRESS_TIME) {
                                mBaseHandler.removeCallbacks(mLongPressedThread);
                                if (isPlay()) {
                                    Jzvd.goOnPlayOnPause();
                                } else if (state == 5) {
                                    Jzvd.goOnPlayOnResume();
                                } else {
                                    startVideo();
                                }
                                resetPlayView();
                            }
                        } else {
                            // Example: down at x 100 and up at x 350 is 250 px to the right, so
                            // direction 0; up at x 0 gives -100, not past -200, so only the 30 px
                            // vertical check applies.
                            mBaseHandler.removeCallbacks(mLongPressedThread);
                            if (mUpInScreenX - mDownInScreenX > 200) {
                                isLong = false;
                                mTouchListener.onItemTouch(event, 0);
                            } else if (mUpInScreenX - mDownInScreenX < -200) {
                                isLong = false;
                                mTouchListener.onItemTouch(event, 1);
                            } else if (Math.abs(mUpInScreenY - mDownInScreenY) > 30) {
                                isLong = false;
                            } else {
                                isLong = true;
                            }
                        }
                        break;
                }
                // Returning true consumes every event, so views under rl_touch_help receive none
                // of them.
                return true;
            }
        });
    }

    /**
     * Decodes the resource and scales it to exact pixel sizes. Target density is taken from the
     * resources.
     */
    public BitmapDrawable getNewDrawable(Context context, int res, int width, int height) {
        final Bitmap d = BitmapFactory.decodeResource(context.getResources(), res);
        Bitmap bitmap = Bitmap.createScaledBitmap(d, width, height, true);
        BitmapDrawable BD = new BitmapDrawable(context.getResources(), bitmap);
        if (BD.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            BD.setTargetDensity(context.getResources().getDisplayMetrics());
        }
        return BD;
    }

    private boolean isMoved() {
        // Moved means more than 5 px on either axis; down (100,100) with current (104,103) counts
        // as still.
        return !(Math.abs(mDownInScreenX - mCurrentInScreenX) <= 5
                && Math.abs(mDownInScreenY - mCurrentInScreenY) <= 5);
    }

    //touch监听接口，区分touch事件的点击，滑动，长按等操作的处理回调接口

    public interface OnItemSelectListener {
        /*** item 长按选中回调*/
        void onItemSelect();
    }

    public interface OnItemTouchListener {
        /*** item 左右滑动touch回调*/
        void onItemTouch(MotionEvent event, int direction);
    }

    //开始播放视频
    @Override
    public void startVideo() {
        // In screen mode 1 the source opens in a new full-screen MyVideoPlayer and this one shows
        // ll_start; otherwise playback starts here and ll_start is hidden.
        if (screen == 1) {
            startFullscreenDirectly(context, MyVideoPlayer.class, jzDataSource);
            onStatePreparing();
            ll_start.setVisibility(View.VISIBLE);
        } else {
            super.startVideo();
            ll_start.setVisibility(View.GONE);
        }
        resetPlayView();
    }

    private void resetPlayView() {
        // The pause overlay is hidden while playing and shown with the suspend icon otherwise.
        if (isPlay()) {
            start_layout_stop.setVisibility(GONE);
        } else {
            start_layout_stop.setVisibility(VISIBLE);
            im_start.setBackgroundResource(R.drawable.icon_suspend);
        }
    }

    private boolean isPlay() {
        // States 1, 4 and -1 count as playing for the tap toggle and the overlay.
        return state == 1 || state == 4 || state == -1;
    }

    /***
     * 底部进度条
     */
    private ProgressBar bottom_progress;
    private TextView current;
    private TextView total;

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }
}
