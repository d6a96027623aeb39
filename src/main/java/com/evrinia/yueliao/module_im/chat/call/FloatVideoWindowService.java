/*
 * Keeps a small draggable overlay on screen during a voice call and shows the elapsed call time in
 * it. onCreate adds the overlay through WindowManager, then initFloating finds views inside it and
 * wires touch and click, so the two must run in that order. The connection time comes from the
 * bind intent or an EventFloatVideo event, and either one starts a Handler runnable that refreshes
 * the text each second. Dragging moves the window and snaps it to the nearer side on release; a
 * tap reopens the sending or accepting call screen chosen by the bind intent's "from" extra.
 */
package com.evrinia.yueliao.module_im.chat.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.yueliao.module_base.base.config.EventMessageObj;
import com.evrinia.yueliao.module_base.base.handler.WeakRefHandler;
import com.evrinia.yueliao.module_base.base.util.log.LogUtil;
import com.evrinia.yueliao.module_base.base.util.tools.AppUtil;
import com.evrinia.yueliao.module_im.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import fm.jiecao.jcvideoplayer_lib.JCUtils;

public class FloatVideoWindowService extends Service {

    //悬浮框相关
    private View mFloatingLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LayoutInflater inflater;
    private LinearLayout smallSizePreviewLayout;
    private TextView mTvFloatVideoDsc;
    private Handler mHandler = new WeakRefHandler(this);

    //解决悬浮窗和点击事件的冲突
    private boolean clickflag; //是否需要调用onClick实现效果
    /**
     * Last raw touch point during a drag; each move shifts the window by the distance from it.
     */
    private int mTouchStartX, mTouchStartY, mTouchCurrentX, mTouchCurrentY;
    /**
     * Raw points at press and release, compared on release to tell a tap from a drag.
     */
    private int mStartX, mStartY, mStopX, mStopY;
    /**
     * Set after a release that moved; returned from onTouch so that a drag does not also fire the
     * click.
     */
    private boolean isMove;

    /**
     * Connection time on the System.currentTimeMillis clock; 0 means it is not known yet.
     */
    private long mConnectTime;//连接成功以后时间
    /**
     * Any value other than "send", including null, opens the accepting side when the overlay is
     * tapped.
     */
    private String mFromActivity;//send 发送端 accept 接收端

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.i("floatService========onBind():" + intent);
        // An intent without connectTime leaves the counter stopped until an EventFloatVideo event
        // supplies one.
        mFromActivity = intent.getStringExtra("from");
        mConnectTime = intent.getLongExtra("connectTime", 0);
        if (mConnectTime != 0) {
            mHandler.post(mConnectCounter);
        }
        // Each bind gets a new binder whose getService returns this same service instance.
        return new MyBinder();
    }

    public class MyBinder extends Binder {

        /**
         * 获取当前Service对象
         */
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("floatService=======onCreate():");
        initWindow();
        initFloating();
        // Registers only after the overlay exists, since the counter started by EventFloat writes
        // into its text view.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("floatService========onStartCommand():" + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing the runnable ends its once-a-second self-reposting.
        mHandler.removeCallbacks(mConnectCounter);
        if (mFloatingLayout != null) {

            // The overlay added in onCreate is taken off the screen here.
            mWindowManager.removeView(mFloatingLayout);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void EventFloat(EventMessageObj.EventFloatVideo message) {
        // The event's time replaces any time taken from the bind intent.
        mConnectTime = message.connectTime;
        mHandler.post(mConnectCounter);
    }

    /**
     * 悬浮窗初始化
     */
    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        //生成一个浮动对象
        wmParams = getWindowParams();
        wmParams.format = PixelFormat.RGBA_8888; //设置图片格式，效果为背景透明
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;  // 调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.x = 0; // 开始时的x、y *布局*
        wmParams.y = 210;

        //初始化浮动界面布局
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mFloatingLayout = inflater.inflate(R.layout.alert_float_video_layout, null);
        //添加mFloatingLayout
        mWindowManager.addView(mFloatingLayout, wmParams);

    }

    /**
     * 初始化之前进行生成
     */
    private WindowManager.LayoutParams getWindowParams() {
        wmParams = new WindowManager.LayoutParams();
        // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlays; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input stays with the app underneath; not touch-modal, so touches
        // outside the small window reach whatever is below it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    /**
     * 初始化悬浮窗
     */
    private void initFloating() {
        smallSizePreviewLayout = (LinearLayout) mFloatingLayout.findViewById(R.id.small_size_preview);
        mTvFloatVideoDsc = (TextView) mFloatingLayout.findViewById(R.id.tv_float_video_dsc);
        smallSizePreviewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press counts as a tap until the release shows that it moved.
                        isMove = false;
                        // Raw screen coordinates drive the drag and decide whether it was a tap or a
                        // move: the view follows the finger, so its own coordinates barely change.
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        mStartX = (int) event.getRawX();
                        mStartY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mTouchCurrentX = (int) event.getRawX();
                        mTouchCurrentY = (int) event.getRawY();
                        // Adds only the change since the previous event, then moves the reference
                        // point. Example: press at (100, 300), move to (130, 320): x grows by 30
                        // and y by 20.
                        wmParams.x += mTouchCurrentX - mTouchStartX;
                        wmParams.y += mTouchCurrentY - mTouchStartY;
                        mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                        mTouchStartX = mTouchCurrentX;
                        mTouchStartY = mTouchCurrentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        mStopX = (int) event.getRawX();
                        mStopY = (int) event.getRawY();
                        // Any movement of 1 px or more on the screen counts as a drag.
                        if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                            isMove = true;
                        }
                        //监听到抬起，即手指离开屏幕，判断x轴坐标，将view移动到屏幕左右两侧
                        WindowManager wm = mWindowManager;
                        int screenWidth = wm.getDefaultDisplay().getWidth();
                        float centerX = event.getRawX();
                        int halfOfScreenWidth = screenWidth / 2;
                        LogUtil.i("floatService=====centerX = " + centerX + "......halfOfScreenWidth=" + halfOfScreenWidth);
                        // Example on a 1080 px wide screen: a release at x 600 sets x to 1080, and
                        // one at 540 or less sets it to 0; y keeps its dragged value.
                        if (centerX > (halfOfScreenWidth)) {
                            wmParams.x = screenWidth;
                        } else {
                            wmParams.x = 0;
                        }
                        mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                        LogUtil.i("floatService======mStartX=" + mStartX + "...mStopX=" + mStopX + "...mStartY=" + mStartY + "...mStopY=" + mStopY + "...isMove=" + isMove + isMove);
                        break;
                }
                // Returning true after a drag consumes the release so the click listener does not
                // run; returning false lets the view's own handling turn a tap into a click.
                return isMove;
            }
        });

        smallSizePreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the app's task forward first when the app is in the background.
                if (!AppUtil.isAppForeground(getApplicationContext())) {
                    AppUtil.moveToFront(getApplicationContext());
                }
                onClickView();
            }
        });
    }

    private Runnable mConnectCounter = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is now minus the connection time, formatted by JCUtils.stringForTime
            // and reposted every 1000 ms until onDestroy removes it.
            String dur = JCUtils.stringForTime((int) (System.currentTimeMillis() - mConnectTime));
            mTvFloatVideoDsc.setText(dur);
            mHandler.postDelayed(this, 1000);
        }
    };

    private void onClickView() {
        Intent intent;
        if (TextUtils.equals(mFromActivity, "send")) {
            intent = new Intent(getApplicationContext(), VoiceSendChatViewActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), VoiceAcceptChatViewActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);

    }

}
