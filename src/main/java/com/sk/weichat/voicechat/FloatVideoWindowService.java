/*
 * Keeps a small draggable overlay window on screen during a voice call and shows the elapsed call
 * time in it. onCreate adds the overlay through the WindowManager and registers for EventBus
 * events. onBind reads which side opened the call and the connect time from the binding intent,
 * and a later CallConnectedEvent can supply the connect time instead. Either path starts
 * timeTicker, which reposts itself every second until onDestroy removes it along with the overlay.
 * Dragging moves the window and snaps it to the nearer side on release, and a tap reopens the
 * matching call screen.
 */
package com.sk.weichat.voicechat;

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
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrinia.handlerlib.WeakHandler;
import com.sk.weichat.R;
import com.sk.weichat.util.AppUtils;
import com.sk.weichat.util.LogUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FloatVideoWindowService extends Service {
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private View floatView;
    private LinearLayout previewLayout;

    private String fromType;

    private TextView durationText;
    private long connectTime;
    private Handler handler = new WeakHandler(this);

    /**
     * Last position of the previous touch event, so each move shifts the window by only the
     * distance since that event.
     */
    private int lastRawX;
    private int lastRawY;
    private int currentRawX;
    private int currentRawY;
    /**
     * Press and release positions, compared on ACTION_UP to decide whether the gesture was a drag
     * or a tap.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private boolean moved;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info("floatService", "onBind():" + intent);
        fromType = intent.getStringExtra("from");
        connectTime = intent.getLongExtra("connectTime", 0);
        // A connect time of 0 means the call has not connected yet, so the ticker waits for
        // CallConnectedEvent.
        if (connectTime != 0) {
            handler.post(timeTicker);
        }
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("floatService", "onCreate():");
        initWindow();
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("floatService", "onStartCommand():" + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The ticker reposts itself, so it must be removed here or it keeps running after the
        // service is gone.
        handler.removeCallbacks(timeTicker);
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onConnectTime(CallConnectedEvent event) {
        connectTime = event.connectTime;
        handler.post(timeTicker);
    }

    private void initWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        // Starts at the left edge, 210 px below the top of the screen.
        layoutParams.y = 210;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatView = inflater.inflate(R.layout.alert_float_video_layout, null);
        windowManager.addView(floatView, layoutParams);
    }

    private LayoutParams createLayoutParams() {
        // Also assigns the field, and initWindow then assigns the same object again.
        layoutParams = new LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TYPE_APPLICATION_OVERLAY
            layoutParams.type = 2038;
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes
        // touches outside the overlay to the windows behind it.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    private void initViews() {
        previewLayout = (LinearLayout) floatView.findViewById(R.id.small_size_preview);
        durationText = (TextView) floatView.findViewById(R.id.tv_float_video_dsc);

        previewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentRawX = (int) event.getRawX();
                        currentRawY = (int) event.getRawY();
                        // Moves by the delta since the last event: with last x 100 and current x
                        // 130, the window's x grows by 30.
                        layoutParams.x += currentRawX - lastRawX;
                        layoutParams.y += currentRawY - lastRawY;
                        windowManager.updateViewLayout(floatView, layoutParams);
                        lastRawX = currentRawX;
                        lastRawY = currentRawY;
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        // Any difference of one pixel or more counts as a drag, so only a press
                        // released at exactly the same point stays a tap.
                        if (Math.abs(downX - upX) >= 1 || Math.abs(downY - upY) >= 1) {
                            moved = true;
                        }
                        final int widthPixels = windowManager.getDefaultDisplay().getWidth();
                        final float centerX = event.getRawX();
                        final int halfOfScreenWidth = widthPixels / 2;
                        LogUtils.info("floatService", "centerX = " + centerX + "......halfOfScreenWidth=" + halfOfScreenWidth);
                        // snap the window to the nearest horizontal edge
                        if (centerX > halfOfScreenWidth) {
                            layoutParams.x = widthPixels;
                        } else {
                            layoutParams.x = 0;
                        }
                        windowManager.updateViewLayout(floatView, layoutParams);
                        LogUtils.info("floatService", "mStartX=" + downX + "...mStopX=" + upX + "...mStartY=" + downY + "...mStopY=" + upY + "...isMove=" + moved + moved);

                        break;
                }
                // Returning true only after a drag keeps ACTION_UP from the view's own handling,
                // so the click listener fires for taps but not for drags; down and move events
                // return false and still reach it.
                return moved;
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app is brought forward first so the call screen opens above whatever app is
                // currently in front.
                if (!AppUtils.isAppForeground(getApplicationContext())) {
                    AppUtils.bringAppToFront(getApplicationContext());
                }

                openCallActivity();
            }
        });
    }

    private void openCallActivity() {
        Intent intent;
        // Only "send" opens the sender screen; any other value, including null before onBind,
        // opens the accept screen.
        if (TextUtils.equals(fromType, "send")) {
            intent = new Intent(getApplicationContext(), VoiceSendChatViewActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), VoiceAcceptChatViewActivity.class);
        }
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
    }

    private Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // Milliseconds since connection, narrowed to int, are passed to the player library
            // call, and its string result is shown.
            String time = fm.jiecao.jcvideoplayer_lib.e.a((int) (System.currentTimeMillis() - connectTime));
            durationText.setText(time);
            handler.postDelayed(this, 1000);
        }
    };
}
